/*
 * Sends a GET whose URL carries the params, built by getUrlWithParams, and returns the whole
 * response body as a string. No request body is written, and the status argument is not used.
 */
package com.synconset;

import com.quadelin.android.utils.NetUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * GET with the params as the query; onScucess gets the answer's body.
 */
public class CordovaHttpGet extends CordovaHttp {

    public CordovaHttpGet(String url, Map<String, String> params, Map<String, String> headers, NetUtils.Callback callback) {
        super(url, params, headers, callback);
    }

    @Override
    protected HttpURLConnection openConnection() throws IOException {
        // open is given the URL with the encoded params already appended, so the request needs no
        // output stream.
        return open(getUrlWithParams(), "GET");
    }

    @Override
    protected String readResponse(HttpURLConnection connection, int status) throws IOException {
        // getInputStream throws an IOException for error statuses such as 404 or 500, so this only
        // returns a string for successful replies.
        return readString(connection.getInputStream());
    }
}
