/*
 * Streams a multipart/form-data POST straight into the connection. Text parts go through a
 * PrintWriter, and file bytes are copied onto the raw stream beneath that writer. Because both
 * write to one stream, the writer is flushed before and after raw bytes so that headers and
 * contents stay in order. Once finish() has closed the writer and disconnected, the object cannot
 * be used again.
 */
package com.evnoza.common.util;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.constant.ParamConstants;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts a multipart/form-data request. The connection is opened by the constructor, parts are
 * written as they are added, and finish() closes the body and reads the reply.
 */
public class HttpInvokerMultipart {

    /**
     * Multipart framing needs CRLF line ends, whatever the platform's line separator is.
     */
    private static final String LINE_FEED = "\r\n";

    private final String TAG = "multipart";

    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public HttpInvokerMultipart(String requestURL, String charset) throws IOException {
        this.charset = charset;

        // The boundary only has to be absent from the parts' contents.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
        httpConn.setReadTimeout(AppConstants.READ_TIME_OUT);
        httpConn.setRequestMethod(AppConstants.REQUEST_METHOD_POST);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        Log.d(TAG, "Connecting : " + requestURL);

        // getOutputStream opens the connection, so every request property must be set above this
        // line; setting one afterwards throws IllegalStateException.
        outputStream = httpConn.getOutputStream();
        // autoFlush only acts on println, printf and format, which append never calls, so the
        // explicit flush() calls below are still needed.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds the request envelope as the "request" field, and the stored user as the "user" field
     * when one is stored.
     */
    public void addCommon(Context context, Common common) {
        Gson gson = new Gson();
        addFormField(ParamConstants.PARAM_REQUEST, gson.toJson(common));

        User user = PreferenceUtil.getUser(context);
        if (user != null) {
            addFormField(ParamConstants.PARAM_USER, gson.toJson(user));
        }
    }

    /**
     * Writes one text part: boundary line, headers, a blank line, the value and a CRLF. The value
     * is written raw, so it must not contain the boundary string.
     */
    private void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type is guessed from the file name's extension alone; when the extension is unknown
        // the guess is null and application/octet-stream is used.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // This flush pushes the buffered headers into outputStream before raw bytes are written
        // beneath the writer; without it, the file bytes would land ahead of their headers.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // The CRLF after the file bytes ends the part, so the next boundary starts on its own
        // line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the reply body, or null when the reply is not 200.
     */
    public String finish() throws IOException {
        // The closing delimiter is the boundary with two trailing dashes, and close() then also
        // closes outputStream, which ends the request body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        StringBuilder response = new StringBuilder();
        try {
            // getResponseCode waits for the reply, so connect and read timeouts surface here as an
            // IOException.
            int status = httpConn.getResponseCode();
            Log.d(TAG, "Response Code::" + status);
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-200 reply returns null without its body being read; the finally block
                // still disconnects.
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            try {
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    response.append(buffer, 0, read);
                }
            } finally {
                reader.close();
            }
        } finally {
            httpConn.disconnect();
        }
        return response.toString();
    }
}
