package com.talrotor.bataapplication.loyalty;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.constant.AppConstants;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Client of the JSON loyalty programme. Both calls return the reply body, whatever the HTTP
 * status, or null when the reply has no body; connect and read failures are thrown.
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
        HttpURLConnection conn = openConnection(desireUrl);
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
        String body = new Gson().toJson(registerToBataClub);
        HttpURLConnection conn = openConnection(url);
        try {
            conn.setRequestMethod(AppConstants.REQUEST_METHOD_POST);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
            Log.d(TAG, "Body : " + body);

            byte[] bytes = body.getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(bytes);
                os.flush();
            } finally {
                os.close();
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection openConnection(String desireUrl) throws IOException {
        URL url = new URL(desireUrl);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
        conn.setReadTimeout(AppConstants.READ_TIME_OUT);
        conn.setDoInput(true);
        conn.setRequestProperty("Accept", "application/json");
        Log.d(TAG, "Connecting : " + desireUrl);
        return conn;
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "Response Code::" + responseCode);
        InputStream is = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        String result = readIt(is);
        Log.d(TAG, "Result : " + result);
        return result;
    }

    private String readIt(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, CHARSET));
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
        return stringBuilder.toString();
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
