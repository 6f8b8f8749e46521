/*
 * Runs an Alipay app payment for one order in two stages. OnPreparePay posts the order id and
 * payment type to a server URL with a token header, and passes the "data" object of a parsable
 * reply to OnMakeupPay. OnMakeupPay gives that object's pay_apptrade string to the Alipay SDK's
 * PayTask on a worker thread, then maps the returned status to the success, cancel or failure
 * callback on the UI thread. mOrderId is set while preparing and tags every log record that AliLog
 * uploads.
 */
package com.quadelin.android.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class NewItsAliPayment implements IPayment {
    /**
     * PayTask is built with this Activity, and OnMakeupPay delivers its payment callbacks on this
     * Activity's UI thread.
     */
    public Activity mContext;

    public NewItsAliPayment(Activity context) {
        this.mContext = context;
    }

    /**
     * Starts empty, so logs from an OnMakeupPay call made without a prior OnPreparePay carry an
     * empty orderId.
     */
    public String mOrderId = "";

    /**
     * 记录日志
     */
    private void AliLog(int logLevel,String requestId,String message){
        // Each record has two string fields, the order id and the message; callers pass level 1
        // for progress steps and 2 for errors.
        ArrayMap<String, String> logData = new ArrayMap<>();
        logData.put("orderId", requestId);
        logData.put("msg", message);
        AliyunLogHelper.getLogInstance().asyncUploadLog(logLevel, logData);
    }

    @Override
    public void OnMakeupPay(final JSONObject data, final OnPaymentResult result) {
        // PayTask.pay blocks until the Alipay flow returns, so the whole call runs on a new thread
        // and the outcome is posted back with runOnUiThread.
        new Thread() {
            public void run() {


                PayTask alipay = new PayTask(mContext);
                try {
                    // getString throws when pay_apptrade is absent, and the catch below then
                    // reports failure without opening Alipay.
                    String order = data.getString("pay_apptrade");
                    Log.d("order",order);
                    AliLog(1,mOrderId,"AliPayment-OnmakeupPay-"+"获取order成功,准备起调支付宝");
                    // The raw string is wrapped in AliPayResponse only to read its resultStatus;
                    // any other status, including null, goes to the failure branch below.
                    String rawResult = alipay.pay(order, true);
                    AliPayResponse alipayResponse = new AliPayResponse(rawResult);
                    String resultStatus = alipayResponse.getResultStatus();

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {

                                result.OnPaySuccess();
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                result.OnPayCancel();
                            }else{
                                result.OnPayFailure();

                            }
                        }
                    });
                } catch (Exception e){
                    // The catch takes any Exception, not just JSONException, so failures thrown by
                    // PayTask or AliPayResponse also end in OnPayFailure on the UI thread.
                    AliLog(2,mOrderId,"AliPayment--OnMakeupPay--"+"调用支付宝支付出错，支付终止。Error:"+e.getMessage());
                    e.printStackTrace();
                    mContext.runOnUiThread(() -> result.OnPayFailure());
                }


            }
        }.start();
    }

    @Override
    public void OnPreparePay(String payurl, String token, final String params, final OnPaymentResult result) {
        LogUtil.d("OnPreparePay url:"+payurl);
        JSONObject obj = null;
        JSONObject jsonParams = null;
        try {
            obj = getDefaultJSONObject();

            jsonParams= new JSONObject(params);
            LogUtil.d("arg:"+jsonParams.toString());
            // getString throws before the assignment when orderId is missing, so the failure log
            // then carries the previous order id, or an empty one.
            mOrderId = jsonParams.getString("orderId");
            obj.put("orderId",jsonParams.getString("orderId"));
            obj.put("source","2");

            // optString sends an empty paymentType when params has no such key, instead of
            // failing.
            obj.put("paymentType",jsonParams.optString("paymentType"));
            LogUtil.d("----obj22----"+obj);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            AliLog(2,mOrderId,"AliPayment-OnPreparePay 准备起调参数错误,Error:"+e.getMessage());
            result.OnPayFailure();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);

        LogUtil.d("paraamss-----" + obj.toString());
        AliLog(1,mOrderId,"AliPayment-OnPreparePay 准备起调参数接口："+payurl+ "   params----"+ obj.toString());
        // The success callback forwards the reply's data object, while both failure callbacks show
        // the same toast, report failure and upload an error log.
        NetworkUtil.Companion.getInstance().doHttpPostString(payurl, payurl, headers, obj.toString(), new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String response) {
                LogUtil.d("OnNetworkSuccess:"+response);
                try {
                    JSONObject responseJson=new JSONObject(response);
                    // A response whose "data" is absent or not an object throws JSONException and
                    // is reported as failure. onGetParamsSuccess runs right after the worker thread
                    // starts, so it normally fires before the payment outcome.
                    OnMakeupPay(responseJson.getJSONObject("data"), result);
                    result.onGetParamsSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("支付失败,请重试");
                    result.OnPayFailure();
                    AliLog(2,mOrderId,"AliPayment--OnPreparePay--onResponse返回值解析错误，支付终止。 Error:"+e.getMessage());
                }

            }

            @Override
            public void OnNetworkFail(@NotNull String errorMessage) {
                LogUtil.d("OnNetworkFail:"+errorMessage);
                ToastUtil.show("支付失败,请重试");
                result.OnPayFailure();
                AliLog(2,mOrderId,"AliPayment--OnPreparePay--接口返回值status=-1，支付终止");
            }

            @Override
            public void OnNetworkServerError() {
                LogUtil.d("OnNetworkServerError:");
                ToastUtil.show("支付失败,请重试");
                result.OnPayFailure();
                AliLog(2,mOrderId,"AliPayment--OnPreparePay--接口连接错误，支付终止");
            }
        });
    }
}
