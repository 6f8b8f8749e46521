/*
 * Runs an Alipay payment in two steps for the IPayment contract. OnPreparePay reads orderId from
 * the orderInfo JSON, posts it with a token header, and on a response carrying a data object
 * passes that object to OnMakeupPay. OnMakeupPay runs PayTask on a background thread with
 * data.response.prepay_params and maps the result status to a success, cancel or failure callback
 * on the UI thread. mOrderId is set during OnPreparePay and tagged onto every AliLog upload. Each
 * failure path shows a toast where applicable, calls OnPayFailure and uploads a level 2 log.
 */
package com.quadelin.android.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alipay.sdk.app.PayTask;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class TEAliPayment implements IPayment{
    /**
     * Stays empty until OnPreparePay parses orderInfo, so a log written before that carries an
     * empty orderId.
     */
    public String mOrderId = "";
    public Activity mContext;
    public TEAliPayment(Activity context){
        mContext = context;
    }

    /**
     * Wraps the order id and message in a map for an asynchronous upload; this class uses level 1
     * for progress and level 2 for errors.
     */
    private void AliLog(int level, String orderId, String msg) {
        ArrayMap<String, String> mapLog = new ArrayMap<>();
        mapLog.put("orderId", orderId);
        mapLog.put("msg", msg);
        AliyunLogHelper.getLogInstance().asyncUploadLog(level, mapLog);
    }


    @Override
    public void OnMakeupPay(JSONObject data,OnPaymentResult callback) {

        // PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread instead of
        // the caller's thread.
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                try {
                    // A missing response or prepay_params key throws JSONException, which is
                    // caught below and reported as a failure.
                    String paymentSchema = data.getJSONObject("response").getString("prepay_params");
                    AliLog(1,mOrderId,"TEAliPayment-OnmakeupPay-获取prepay_params成功，准备起调支付宝");

                    final String result = alipay.pay(paymentSchema, true);

                    AliPayResponse payResponse = new AliPayResponse(result);
                    String resultStatus = payResponse.getResultStatus();



                    // Callbacks are posted to the UI thread. For example, "9000" gives
                    // OnPaySuccess, "6001" gives OnPayCancel, and any other value, null included,
                    // gives OnPayFailure.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                callback.OnPaySuccess();
                            } else if(TextUtils.equals(resultStatus, "6001")) {
                                callback.OnPayCancel();
                            }else{
                                callback.OnPayFailure();
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any exception after the thread starts ends in a single OnPayFailure on the
                    // UI thread.
                    AliLog(2,mOrderId,"TEAliPayment--OnMakeupPay--调用支付宝支付出错，支付终止。Error:"+e.getMessage());
                    e.printStackTrace();
                    mContext.runOnUiThread(() -> callback.OnPayFailure());
                }

            }
        }.start();

    }

    @Override
    public void OnPreparePay(final String url, String token, String orderInfo, final OnPaymentResult callback) {
        JSONObject postParam;
        try {
            postParam = getDefaultJSONObject();
            JSONObject jsonObject = new JSONObject(orderInfo);
            postParam.put("orderId",jsonObject.getString("orderId"));
            // mOrderId is assigned only after the orderId put succeeds, so the error log above may
            // still use the previous value.
            mOrderId = jsonObject.getString("orderId");
            postParam.put("source", "2");
            postParam.put("paymentType", "15");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            AliLog(2,mOrderId,"AliPayment-OnPreparePay 准备起调参数错误,Error:"+e.getMessage());
            callback.OnPayFailure();
            return;
        }
        final Map<String, String> header = new HashMap<String, String>();
        header.put("token", token);

        NetworkUtil.Companion
                .getInstance()
                .doHttpPostString(url,"imapp/transferEasy/pay", header, postParam.toString(), new OnNetworkResponse() {
                    @Override
                    public void OnNetworkSuccess(@NotNull String json) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(json);
                            if(jsonObject.optJSONObject("data")!=null) {
                                AliLog(1,mOrderId,"TEAliPayment--OnPreparePay--获取起调参数成功:"+jsonObject.toString());
                                // OnMakeupPay only starts a thread and returns, so
                                // onGetParamsSuccess fires before the payment result callback.
                                OnMakeupPay((JSONObject)jsonObject.get("data"),callback);
                                callback.onGetParamsSuccess();
                            }else{
                                ToastUtil.show("支付失败,请重试");
                                callback.OnPayFailure();
                                AliLog(2,mOrderId,"TEAliPayment--OnPreparePay--获取起调参数错误。 Error: data返回值null");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("支付失败,请重试");
                            callback.OnPayFailure();
                            AliLog(2,mOrderId,"TEAliPayment--OnPreparePay--onResponse返回值解析错误，支付终止。 Error:"+e.getMessage());
                        }catch (Exception e){
                            ToastUtil.show("支付失败,请重试");
                            callback.OnPayFailure();
                            AliLog(2,mOrderId,"TEAliPayment--TEOnPreparePay--onResponse返回值解析错误，支付终止。 Error:"+e.getMessage());
                        }

                    }

                    @Override
                    public void OnNetworkFail(@NotNull String json) {
                        ToastUtil.show("支付失败,请重试");
                        callback.OnPayFailure();
                        AliLog(2,mOrderId,"TEAliPayment--OnPreparePay--接口返回值status=-1，支付终止");
                    }

                    @Override
                    public void OnNetworkServerError() {
                        ToastUtil.show("支付失败,请重试");
                        callback.OnPayFailure();
                        AliLog(2,mOrderId,"TEAliPayment--OnPreparePay--接口连接错误，支付终止");
                    }
                });
    }
}
