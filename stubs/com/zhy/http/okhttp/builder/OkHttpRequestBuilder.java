// Replacement for OkHttpUtils (com.zhy:okhttputils, not served by Maven Central): the common part of
// the request builders (url, headers, form or query parameters).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public abstract RequestCall build();

    /**
     * A request builder for the url with the headers; a null header map adds none.
     */
    protected Request.Builder requestBuilder(String requestUrl) {
        Request.Builder builder = new Request.Builder().url(requestUrl);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}
