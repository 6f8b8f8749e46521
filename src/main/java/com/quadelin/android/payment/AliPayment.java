/*
 * Runs an Alipay payment in two steps. OnPreparePay builds a request body from the order id, posts
 * it, and passes the "data" object of the response to OnMakeupPay. OnMakeupPay hands the
 * pay_apptrade string from that object to the Alipay SDK on a background thread and maps the
 * returned status to one listener callback on the UI thread. mOrderId is shared state:
 * OnPreparePay sets it and the later steps use it only to tag the log entries that AliLog uploads.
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

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayment implements IPayment {
    /**
     * The payment thread builds PayTask from this Activity, and the thread also uses it to post
     * results back through runOnUiThread.
     */
    public Activity mContext;
    /**
     * OnPreparePay assigns this value, and it is only read for log entries. It stays empty if
     * OnMakeupPay is called without OnPreparePay running first.
     */
    public String mOrderId = "";

    public AliPayment(Activity context) {
        mContext = context;
    }

    @Override
    public void OnMakeupPay(JSONObject payParams, final OnPaymentResult listener) {
        // PayTask.pay blocks until the Alipay flow ends, so the whole call runs on a new thread
        // that starts at the end of this method. The listener is reached only through
        // runOnUiThread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                try {
                    String order = payParams.getString("pay_apptrade");
                    Log.d("order", order);

                    AliLog(1, mOrderId, "AliPayment-OnmakeupPay-获取order成功,准备起调支付宝");
                    String result  = alipay.pay(order, true);
                    // AliPayResponse parses the raw result string, and only its status code
                    // decides which listener method runs.
                    AliPayResponse aliPayResponse = new AliPayResponse(result);
                    String resultStatus = aliPayResponse.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，“6001”代表取消
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // TextUtils.equals is null-safe, so a null status, like any code other
                            // than the two checked here, reaches the last else and reports
                            // failure.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                listener.OnPaySuccess();
                            } else {
                                if (TextUtils.equals(resultStatus, "6001")) {
                                    listener.OnPayCancel();
                                } else {
                                    listener.OnPayFailure();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A missing "pay_apptrade" or an SDK exception ends up here. It is logged
                    // and reported as failure on the UI thread.
                    AliLog(2, mOrderId, "AliPayment--OnMakeupPay--调用支付宝支付出错，支付终止。Error:" + e.getMessage());
                    e.printStackTrace();
                    mContext.runOnUiThread(() -> listener.OnPayFailure());
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void OnPreparePay(String url, String token, String param, final OnPaymentResult listener) {
        JSONObject postParam = null;
        try {
            postParam = getDefaultJSONObject();

            JSONObject object = new JSONObject(param);
            // If orderId is missing, this getString throws before mOrderId is assigned, so the
            // failure log carries the previous or empty order id.
            postParam.put("orderId", object.getString("orderId"));
            mOrderId = object.getString("orderId");
            // Every Alipay request sends the same fixed source and paymentType strings.
            postParam.put("source", "2");
            postParam.put("paymentType", "4");
            LogUtil.d("----OnPreparePay-----" + postParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // Failures at this stage call the listener directly on the caller's thread. They do
            // not go through runOnUiThread as the payment results do.
            ToastUtil.show("支付失败,请重试");
            String msg = "AliPayment-OnPreparePay " + "准备起调参数错误," + "Error:" + e.getMessage();
            AliLog(2, mOrderId, msg);
            listener.OnPayFailure();
            return;
        }

        AliLog(1, this.mOrderId, "AliPayment-OnPreparePay " + "准备起调参数接口：" + url);
        // postParam's JSON is the request body. Each callback ends in one listener outcome:
        // failure, or OnMakeupPay followed by onGetParamsSuccess.
        NetworkUtil.Companion
                .getInstance()
                .doHttpPostString("https://imgateway.shop.example/imapp/its/aliPay", "imapp/its/aliPay", null, postParam.toString(), new OnNetworkResponse() {
                    @Override
                    public void OnNetworkFail(@NotNull String message) {
                        ToastUtil.show("支付失败,请重试");
                        listener.OnPayFailure();
                        AliLog(2, mOrderId, "AliPayment--OnPreparePay--" + "接口返回值status=-1，支付终止");
                    }

                    @Override
                    public void OnNetworkServerError() {
                        ToastUtil.show("支付失败,请重试");
                        listener.OnPayFailure();
                        AliLog(2, mOrderId, "AliPayment--OnPreparePay--" + "接口连接错误，支付终止");
                    }

                    @Override
                    public void OnNetworkSuccess(@NotNull String responseStr) {
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            AliLog(1, mOrderId, "AliPayment--OnPreparePay--" + "获取起调参数成功:" + response.toString());
                            // getJSONObject throws JSONException when "data" is absent or not an
                            // object, which lands in the catch below. OnMakeupPay returns once its
                            // thread starts, so onGetParamsSuccess fires before the payment result.
                            OnMakeupPay(response.getJSONObject("data"), listener);
                            listener.onGetParamsSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("支付失败,请重试");
                            listener.OnPayFailure();
                            AliLog(2, mOrderId, "AliPayment--OnPreparePay--onResponse返回值解析错误，支付终止。 Error:" + e.getMessage());
                        }
                    }
                });
    }


    /**
     * Puts the order id and message into a map and uploads it asynchronously. This class uses
     * level 1 for progress steps and level 2 for failures.
     */
    private void AliLog(int level, String orderId, String msg) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("orderId", orderId);
        map.put("msg", msg);
        AliyunLogHelper.getLogInstance().asyncUploadLog(level, map);
    }
}
