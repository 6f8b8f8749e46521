/*
 * Supplies the two hooks of CordovaHttp's run. openConnection sends a GET with the params in the
 * query. readResponse, called only for 2xx statuses, streams the body to filePath and builds the
 * JSON for onScucess. A failure while writing the file surfaces as an IOException, which run
 * reports through onNetError.
 */
package com.synconset;

import com.quadelin.android.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * GET whose body is written to filePath. The progress callback (when given) gets the percentage
 * done whenever it grows, if the answer states its length. onScucess gets
 * {"status": &lt;status&gt;, "file": &lt;filePath&gt;}.
 */
public class CordovaHttpDownload extends CordovaHttp {

    private final NetUtils.ProgressCallBack progressCallBack;
    private final String filePath;

    public CordovaHttpDownload(String url, Map<String, String> params, Map<String, String> headers, NetUtils.Callback callback,
                               NetUtils.ProgressCallBack progressCallBack, String filePath) {
        super(url, params, headers, callback);
        this.progressCallBack = progressCallBack;
        this.filePath = filePath;
    }

    @Override
    protected HttpURLConnection openConnection() throws IOException {
        return open(getUrlWithParams(), "GET");
    }

    @Override
    protected String readResponse(HttpURLConnection connection, int status) throws IOException {
        File file = new File(filePath);
        // Creates any missing parent folders of filePath first; otherwise opening the
        // FileOutputStream would fail.
        file.getParentFile().mkdirs();
        // -1 when the answer has no Content-Length, which turns off progress reports below.
        long total = connection.getContentLengthLong();
        long done = 0;
        int percent = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // percent starts at -1, so the first chunk always reports, and later chunks report
                // only when the whole percentage rises; with 8192-byte reads and a total of 100000
                // bytes, the reports go 8, 16, 24 and so on.
                if (progressCallBack != null && total > 0 && (int) (done * 100 / total) > percent) {
                    percent = (int) (done * 100 / total);
                    progressCallBack.onProgress(percent);
                }
            }
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", status);
            result.put("file", file.getAbsolutePath());
            return result.toString();
        } catch (JSONException e) {
            // A JSON failure is rethrown as an IOException, so run reports it like a network
            // error.
            throw new IOException(e);
        }
    }
}
