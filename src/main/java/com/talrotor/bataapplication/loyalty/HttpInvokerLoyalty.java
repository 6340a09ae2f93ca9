package com.talrotor.bataapplication.loyalty;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.util.HttpInvoker;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Client of the JSON loyalty programme, whose POST also carries the XML programme's calls. Both
 * calls return the reply body, whatever the HTTP status, or null when the reply has no body;
 * connect and read failures are thrown.
 */
public class HttpInvokerLoyalty {

    private final String TAG = "loyalty";

    private static final String CHARSET = "UTF-8";

    /**
     * GET with the parameters as query string. The query is appended as is, so url must already
     * end in '?'.
     */
    public String executeUrl(Context context, Map<String, String> params, String url) throws IOException {
        String desireUrl = url + getQuery(params);
        HttpURLConnection conn = openConnection(desireUrl, "application/json");
        try {
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the registration envelope as JSON.
     */
    public String executeUrlPost(Context context, RegisterToBataClub registerToBataClub, String url) throws IOException {
        return post(url, "application/json", new Gson().toJson(registerToBataClub));
    }

    /**
     * POSTs the body as the given content type, which is also the type asked for in reply. The XML
     * programme's client, HttpInvokerLoy, sends through here too.
     */
    String post(String url, String type, String body) throws IOException {
        HttpURLConnection conn = openConnection(url, type);
        try {
            conn.setRequestMethod(AppConstants.REQUEST_METHOD_POST);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type + "; charset=" + CHARSET);
            Log.d(TAG, "Body : " + body);
            HttpInvoker.writeBody(conn, body);
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection openConnection(String desireUrl, String accept) throws IOException {
        URL url = new URL(desireUrl);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
        conn.setReadTimeout(AppConstants.READ_TIME_OUT);
        conn.setDoInput(true);
        conn.setRequestProperty("Accept", accept);
        Log.d(TAG, "Connecting : " + desireUrl);
        return conn;
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "Response Code::" + responseCode);
        InputStream is = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        String result = HttpInvoker.readIt(is);
        Log.d(TAG, "Result : " + result);
        return result;
    }

    /**
     * UTF-8 form-encoded "k1=v1&k2=v2". A null value is sent as an empty one.
     */
    private String getQuery(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), CHARSET));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", CHARSET));
        }
        return result.toString();
    }
}
