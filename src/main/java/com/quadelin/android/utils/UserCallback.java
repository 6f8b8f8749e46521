/*
 * Parses an OkHttp response body as JSON into a User with Gson, leaving the remaining callbacks to
 * subclasses.
 */
package com.quadelin.android.utils;

import com.google.gson.Gson;
import com.quadelin.android.request.User;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class UserCallback extends Callback<User> {

    @Override
    public User parseNetworkResponse(Response response, int id) throws IOException {
        String responseStr = response.body().string();

        return new Gson().fromJson(responseStr, User.class);
    }
}
