/*
 * Wraps one HTTP request's string reply, sorting it by the JSON "status" field into the
 * OnNetworkResponse callbacks while uploading timing and content logs through AliyunLogHelper. The
 * library calls onBefore first, which records the URL and start time. onResponse or onError then
 * read those fields to compute the elapsed time. An instance therefore holds per-request state, so
 * each request needs its own one, as NetworkUtil creates. The query string is used only for
 * logging and for recognising the payment paths.
 */
package com.quadelin.android.web

import android.util.ArrayMap

import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper
import com.quadelin.android.utils.LogUtil
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class MyNetworkCallback : StringCallback {
    var mCallback: OnNetworkResponse
    /**
     * Set only by the two-argument constructor, so with the other constructor it stays empty and
     * the payment-path match in onResponse never fires.
     */
    var mQueryString = ""
    var mUrl = ""
    var startTime = 0L
    var endTime = 0L

    constructor(callback: OnNetworkResponse) : super() {
        mCallback = callback
    }

    constructor(callback: OnNetworkResponse, querystring: String) : super() {
        this.mCallback = callback
        this.mQueryString = querystring
    }

    override fun inProgress(progress: Float, total: Long, id: Int) {
        super.inProgress(progress, total, id)
    }

    override fun onAfter(id: Int) {
        super.onAfter(id)
    }

    override fun onBefore(request: Request?, id: Int) {
        super.onBefore(request, id)
        // Must run before onResponse or onError, since both read mUrl and startTime; if they ran
        // first, the URL would be empty and the elapsed time would be counted from zero.
        mUrl = request!!.url().toString()
        startTime = System.currentTimeMillis()
    }

    override fun onError(call: Call?, e: Exception?, id: Int) {
        endTime = System.currentTimeMillis()
        val usetime = endTime - startTime
        // A null exception skips the type 3 log, but the server error callback still fires.
        e?.let {
            uploadErrorLog(3, mUrl, mQueryString, e.message, usetime)
        }
        mCallback.OnNetworkServerError()
    }

    fun uploadErrorLog(type: Int, url: String, queryString: String, res: String?, usetime: Long) {

        //阿里云日志服务
        val params = ArrayMap<String, String>()
        params.put("url", url)
        params.put("querystring", queryString)
        params.put("response", res)
        // Elapsed time is sent as text, for example a start of 1000 and an end of 1350 give
        // "350ms".
        params.put("conn_time", usetime.toString() + "ms")
        AliyunLogHelper().asyncUploadLog(type, params)
    }

    fun uploadSuccessLog(url: String, queryString: String, res: String, usetime: Long) {

        //阿里云日志服务
        val params = ArrayMap<String, String>()
        params.put("url", url)
        params.put("querystring", queryString)
        params.put("response", res)
        params.put("conn_time", usetime.toString() + "ms")
        val helper = AliyunLogHelper()
        helper.asyncUploadLog(1, params)
    }

    override fun validateReponse(response: Response?, id: Int): Boolean {
        return super.validateReponse(response, id)
    }

    override fun onResponse(response: String?, id: Int) {
        LogUtil.d("oNResp")
        endTime = System.currentTimeMillis()
        val usetime = endTime - startTime
        LogUtil.d("NetworkUtil resp:" + response)
        try {
            // Logged as type 1 before parsing, so a body that is not JSON gets this log and then a
            // type 4 log from the catch.
            uploadSuccessLog(mUrl, mQueryString, response!!, usetime)
            val jsonObject = JSONObject(response)
            if (jsonObject.has("status")) {
                // optInt yields 0 for a value that is not a number, so only status 1 (or "1")
                // counts as success; {"status":0} goes to OnNetworkFail.
                when (jsonObject.optInt("status")) {
                    1 -> {
                        mCallback.OnNetworkSuccess(response)
                    }
                    else -> {
                        mCallback.OnNetworkFail(response)
                        // For the two payment paths a failure is never logged as an error. It is
                        // logged again as type 1 only when "data" contains one of three fixed
                        // messages, and otherwise nothing more is uploaded.
                        if (mQueryString.contains("imapp/transferEasy/pay") || mQueryString.contains("imapp/its/aliPay")) {
                            if (jsonObject.has("data")) {
                                val mesStr = jsonObject.getString("data")
                                if (mesStr.contains("订单已超时失效") || mesStr.contains("请勿重复支付") || mesStr.contains("该订单已支付")) {
                                    uploadSuccessLog(mUrl, mQueryString, response, usetime)
                                }
                            }
                        } else {
                            uploadErrorLog(4, mUrl, mQueryString, response, usetime)
                        }
                    }
                }

            } else {
                // A body without "status" reaches OnNetworkFail with no extra log.
                mCallback.OnNetworkFail(response)
            }
        } catch (e: JSONException) {
            mCallback.OnNetworkServerError()
            uploadErrorLog(4, mUrl, mQueryString, response, usetime)
            e.printStackTrace()
        }
    }

}
