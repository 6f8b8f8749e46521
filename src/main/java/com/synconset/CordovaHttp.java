package com.synconset;

import com.quadelin.android.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Base of the HTTP workers of the cordova-advanced-http plugin, run as Runnables on NetUtils'
 * executor. A 2xx answer goes to onScucess, any other status to onError(status, body), and a
 * request that gets no answer (no connection, unknown host, broken stream) to onNetError(0, message).
 */
public abstract class CordovaHttp implements Runnable {

    protected final String url;
    protected final Map<String, String> params;
    protected final Map<String, String> headers;
    protected final NetUtils.Callback callback;

    public CordovaHttp(String url, Map<String, String> params, Map<String, String> headers, NetUtils.Callback callback) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                callback.onScucess(readResponse(connection, status));
            } else {
                callback.onError(status, readString(connection.getErrorStream()));
            }
        } catch (IOException e) {
            callback.onNetError(0, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the connection and sends the request.
     */
    protected abstract HttpURLConnection openConnection() throws IOException;

    /**
     * Reads a 2xx answer and returns what onScucess gets.
     */
    protected abstract String readResponse(HttpURLConnection connection, int status) throws IOException;

    protected HttpURLConnection open(String requestUrl, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * The url with the params added as its query.
     */
    protected String getUrlWithParams() throws UnsupportedEncodingException {
        String query = encodeParams();
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The params as application/x-www-form-urlencoded text.
     */
    protected String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * The stream's text as UTF-8; "" for a missing stream (an error answer without a body).
     */
    protected static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
