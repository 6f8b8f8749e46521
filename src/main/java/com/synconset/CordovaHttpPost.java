/*
 * Sends a POST to the plain URL. openConnection writes the form-encoded params as a UTF-8 body
 * before it returns the connection, so by then the request is complete and only the reply remains
 * to read. readResponse then returns the whole response body as a string.
 */
package com.synconset;

import com.quadelin.android.utils.NetUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * POST with the params as a form body; onScucess gets the answer's body.
 */
public class CordovaHttpPost extends CordovaHttp {

    public CordovaHttpPost(String url, Map<String, String> params, Map<String, String> headers, NetUtils.Callback callback) {
        super(url, params, headers, callback);
    }

    @Override
    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = open(url, "POST");
        // A Content-Type already set on the connection is kept. The form default is added only
        // when none is present.
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        // HttpURLConnection refuses getOutputStream unless doOutput is set first.
        connection.setDoOutput(true);
        // The stream is closed by try-with-resources, so the body is finished before the
        // connection is returned to the caller.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(encodeParams().getBytes("UTF-8"));
        }
        return connection;
    }

    @Override
    protected String readResponse(HttpURLConnection connection, int status) throws IOException {
        return readString(connection.getInputStream());
    }
}
