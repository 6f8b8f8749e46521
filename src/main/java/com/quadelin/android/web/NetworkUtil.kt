/*
 * Gives one shared entry point for GET, multipart POST, JSON POST and PUT requests through
 * OkHttpUtils, and each request hands its reply to a new MyNetworkCallback. The caller's
 * queryString goes only into that callback, where it tags uploaded logs and picks out payment
 * paths. reoperateHeader builds a header map with the common baseparams entry, which callers can
 * pass as the header argument.
 */
package com.quadelin.android.web

import android.util.ArrayMap

import com.google.gson.Gson
import com.quadelin.android.MyApplication
import com.quadelin.android.utils.CommonUtils
import com.quadelin.android.utils.LogUtil
import com.zhy.http.okhttp.OkHttpUtils

import java.io.File

import okhttp3.MediaType

class NetworkUtil private constructor() {

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one instance.
         */
        val Instance: NetworkUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NetworkUtil() }
    }

    //get公共方法
    fun doHttpGet(url: String, queryString: String, header: Map<String, String>?, body: Map<String, String>?, callback:  OnNetworkResponse) {
        LogUtil.d("doHttpGet_Url:" + url)
        OkHttpUtils.get().url(url).headers(header).params(body).build().execute(MyNetworkCallback(callback,queryString))
    }


    //post 公共方法
    fun doHttpPost(url: String, queryString: String,header: Map<String, String>?, body: Map<String, String>?,file:File,filename:String, callback:  OnNetworkResponse) {
        LogUtil.d("doHttpPost:" + url)
        // Sends a multipart body with the file under the form field "file", plus body as extra
        // form fields.
        OkHttpUtils.post().addFile("file",filename,file).url(url).params(body).headers(header).build().execute(MyNetworkCallback(callback,queryString))
    }

    //post 公共方法
    fun doHttpPostString(url: String, queryString: String,header: Map<String, String>?, bodystr: String, callback:  OnNetworkResponse) {
        LogUtil.d("doHttpPostString_Url:" + url)
        // The string is sent as-is with a JSON UTF-8 content type; nothing checks that it is valid
        // JSON.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(header).content(bodystr).build().execute(MyNetworkCallback(callback,queryString))
    }

    //put 公共方法
    fun doHttpPut(url: String, queryString: String, header: Map<String, String>?, body: String, callback:  OnNetworkResponse) {
        LogUtil.d("doHttpPut_Url:" + url)
        // Here body is a plain string used as the request body rather than a parameter map.
        OkHttpUtils.put().url(url).headers(header).requestBody(body).build().execute(MyNetworkCallback(callback,queryString))
    }


    /**
     * With a header that lacks both "baseparams" and "seller-token", this adds baseparams. The
     * header is then copied, so the caller's entries win.
     */
    fun reoperateHeader(header: Map<String, String>?) :ArrayMap<String,String>{
        val headerMap = ArrayMap<String, String>()

        header?.let {
            if(!header.containsKey("baseparams") && !header.containsKey("seller-token")){
                // Any exception from getCommonInfo here is not caught and reaches the caller,
                // unlike in the null branch.
                val baseparams = CommonUtils.getCommonInfo(MyApplication.getAppContext()).toString()
                headerMap.put("baseparams", baseparams)
            }
            for ((key, value) in header) {
                headerMap.put(key, value)
            }
        } ?: try {
            val commonParams = CommonUtils.getCommonInfo(MyApplication.getAppContext())
                    .toString()
            // The common info string is Gson-encoded once more, so it is stored as a quoted JSON
            // string rather than as the raw text used above, for example {"a":1} becomes
            // "{\"a\":1}".
            var base = Gson().toJson(commonParams)
            headerMap.put("baseparams",base)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return headerMap
    }

    //get公共方法
    fun doHttpGet(url: String, queryString: String, timeout: Long, header: Map<String, String>?, body: Map<String, String>?, callback:  OnNetworkResponse) {
        LogUtil.d("doHttpGet_Url:" + url)
        // The same timeout value is applied to connect, read and write.
        OkHttpUtils.get().url(url).headers(header).params(body).build().connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout).execute(MyNetworkCallback(callback,queryString))
    }

}
