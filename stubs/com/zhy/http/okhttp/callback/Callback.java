// Replacement for OkHttpUtils (com.zhy:okhttputils, not served by Maven Central): the request callback.
// parseNetworkResponse runs on OkHttp's thread; onResponse, onError, onAfter and inProgress run on
// the Android main thread, onBefore on the thread that calls execute.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Only 2xx answers are parsed; any other goes to onError.
     */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
