package com.evnoza.common.util;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.BuildConfig;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.constant.ParamConstants;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpInvoker {

    private final String TAG = "invoker";

    private static final String CHARSET = "UTF-8";

    /**
     * Posts the request to the app server and returns the reply envelope. The logged-in user, when
     * one is stored, goes along as the "user" parameter. Returns null for a non-200 reply or an
     * empty body; connect and read failures are thrown.
     */
    public Common loadFromNetwork(Context context, Common common) throws IOException {
        Gson gson = new Gson();
        String body = getQuery(context, gson, common);
        String desireUrl = BuildConfig.PATH + BuildConfig.ROOT;

        URL url = new URL(desireUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        String result;
        try {
            conn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
            conn.setReadTimeout(AppConstants.READ_TIME_OUT);
            conn.setRequestMethod(AppConstants.REQUEST_METHOD_POST);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            Log.d(TAG, "Connecting : " + desireUrl);

            writeBody(conn, body);

            int responseCode = conn.getResponseCode();
            Log.d(TAG, "Response Code::" + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            result = readIt(conn.getInputStream());
        } finally {
            conn.disconnect();
        }

        if (result == null || result.trim().length() == 0) {
            Log.e(TAG, "Result : Connection error");
            return null;
        }
        Log.d(TAG, "Result : " + result);
        return gson.fromJson(result, Common.class);
    }

    /**
     * Builds the form body: request=<common JSON>, and &user=<stored user JSON> when a user is
     * stored.
     */
    private String getQuery(Context context, Gson gson, Common common) throws IOException {
        StringBuilder result = new StringBuilder();
        result.append(ParamConstants.PARAM_REQUEST);
        result.append("=");
        result.append(URLEncoder.encode(gson.toJson(common), CHARSET));

        User user = PreferenceUtil.getUser(context);
        if (user != null) {
            result.append("&");
            result.append(ParamConstants.PARAM_USER);
            result.append("=");
            result.append(URLEncoder.encode(gson.toJson(user), CHARSET));
        }
        return result.toString();
    }

    /**
     * Writes the body as the request's fixed-length content, in UTF-8.
     */
    public static void writeBody(HttpURLConnection conn, String body) throws IOException {
        byte[] bytes = body.getBytes(CHARSET);
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream os = conn.getOutputStream();
        try {
            os.write(bytes);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; null when there is no stream.
     */
    public static String readIt(InputStream stream) throws IOException {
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
}
