/*
 * Sends GET requests built from a base URL plus URL-encoded name/value pairs and returns the
 * response body as one string. loadFromNetwork calls downloadUrl, which builds the query with
 * getQuery and opens an instrumented connection, then passes the stream to readIt. Each call uses
 * a fresh connection and holds no shared state. Callers must run it off the main thread, since it
 * blocks on the network.
 */
package com.talrotor.bataapplication.cpi;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.evnoza.common.model.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpCpiInvoker {

    private final String TAG = "jdoe";


    /**
     * Runs a GET request and returns the body. An empty string is logged as a connection error but
     * still returned, and connect, HTTP or read failures are thrown.
     */
    public String loadFromNetwork(String base_url, List<NameValuePair> values) throws IOException {
        InputStream is = null;
        String result;

        try {
            is = downloadUrl(base_url, values);
            result = readIt(is);

        } finally {
            // readIt already closes the stream on every path; this also covers a failure before
            // readIt takes over.
            if (is != null) {
                is.close();
            }
        }

        if (result != null && result.trim().length() > 0) {
            Log.i(TAG, "Result : " + result);

        } else {
            Log.e(TAG, "Result : Connection error");
        }
        return result;
    }

    private InputStream downloadUrl(String base_url, List<NameValuePair> values) throws IOException {


        // A null list is treated as empty, so the request goes to base_url unchanged.
        if (values == null) {
            values = new ArrayList<NameValuePair>();
        }

        String query = getQuery(values);


        // The query is appended with no separator, so base_url must already end in "?" or "&";
        // e.g. "…track?" plus pairs (a,"1"),(b,"x y") gives "…track?a=1&b=x+y".
        String desireUrl = base_url + query;

        URL url = new URL(desireUrl);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Read timeout 10 s and connect timeout 15 s; exceeding either raises an IOException to
        // the caller.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        Log.d(TAG, "Connectiong : " + desireUrl);

        conn.connect();

        // For HTTP error statuses getInputStream throws, so the response code below is logged only
        // for successful requests.
        InputStream is = conn.getInputStream();
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "Response Code::" + responseCode);


        return is;
    }

    /**
     * Joins the lines with no line breaks. A read error is thrown, and the stream is closed in
     * every case.
     */
    private String readIt(InputStream stream) throws IOException {

        if (stream == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Logged and rethrown, so the caller still sees the failure.
            throw e;
        } finally {
            stream.close();
        }

        return stringBuilder.toString();
    }


    private String getQuery(List<NameValuePair> values) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : values) {

            // The separator is added before the null check, so (a,"1"),(b,null),(c,"2") gives
            // "a=1&&c=2", and a null first value gives a leading "&".
            if (first) first = false;
            else result.append("&");

            if (pair.getValue() != null) {
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }


        return result.toString();
    }


}
