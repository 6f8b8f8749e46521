// Replacement for OkHttpUtils (com.zhy:okhttputils, not served by Maven Central): turns a response
// string into an object of the given class (the app implements it with Gson).
package com.zhy.http.okhttp.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
