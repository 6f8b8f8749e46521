/*
 * Lets the HTTP callback library turn a response body into an instance of the requested class with
 * one shared Gson.
 */
package com.quadelin.android.utils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.IGenericsSerializator;

/**
 * OkHttp成功回调通用类
 */
public class JsonGenericsSerializator implements IGenericsSerializator {
    Gson gson = new Gson();
    @Override
    public <T> T transform(String response, Class<T> classOfT) {

        return gson.fromJson(response, classOfT);
    }
}
