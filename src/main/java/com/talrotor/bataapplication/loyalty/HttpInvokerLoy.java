package com.talrotor.bataapplication.loyalty;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.constant.AppConstants;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the XML loyalty programme: posts an XML request and returns the XML reply.
 */
public class HttpInvokerLoy {

    private final String TAG = "loy";

    private static final String CHARSET = "UTF-8";

    /**
     * Posts the XML as the raw body and returns the reply body, whatever the HTTP status. Returns
     * null when the reply has no body; connect and read failures are thrown.
     */
    public String loadFromNetwork(Context context, String xml, String apiUrl) throws IOException {
        URL url = new URL(apiUrl);
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        String result;
        try {
            conn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
            conn.setReadTimeout(AppConstants.READ_TIME_OUT);
            conn.setRequestMethod(AppConstants.REQUEST_METHOD_POST);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/xml; charset=" + CHARSET);
            conn.setRequestProperty("Accept", "application/xml");
            Log.d(TAG, "Connecting : " + apiUrl);

            byte[] bytes = xml.getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(bytes);
                os.flush();
            } finally {
                os.close();
            }

            int responseCode = conn.getResponseCode();
            Log.d(TAG, "Response Code::" + responseCode);
            InputStream is = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            result = readIt(is);
        } finally {
            conn.disconnect();
        }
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
}
