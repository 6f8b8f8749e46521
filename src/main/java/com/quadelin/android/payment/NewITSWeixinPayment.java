/*
 * Runs a WeChat payment in two steps. OnPreparePay reads the orderId and payway from the caller's
 * JSON, maps the payway to a numeric paymentType, and posts both to the given url. It passes the
 * response's "data" object to OnMakeupPay. On a background thread, OnMakeupPay checks that object,
 * parses it into a WechatPayment in the AWX form or the pay_apptrade form, and sends a PayReq
 * through a lazily created IWXAPI. OnPreparePay stores mOrderId and paymentType as fields for
 * OnMakeupPay to read, so it has to run first.
 */
package com.quadelin.android.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class NewITSWeixinPayment implements IPayment {


    /**
     * These are the numeric paymentType codes sent to the server, chosen from the payway string by
     * getPaymentSchema.
     */
    private static final int NEWTYPE_ALLPAY_WECHAT = 20;
    private static final int NEWTYPE_ALLPAY_ALIPAY = 21;
    private static final int NEWTYPE_ALLPAY_ALIPAY_HK = 22;
    /**
     * Inside this class, this int hides IPayment's string constant of the same name. Code that
     * compares payway strings must therefore write IPayment.AWX_ITS_WECHAT_MAINLAND explicitly.
     */
    private static final int AWX_ITS_WECHAT_MAINLAND = 70;
    private static final int NEWTYPE_ITS_WECHAT_MAINLAND = 8;
    private static final int NEWTYPE_ITS_WEIXIN_HK = 17;
    private static final int NEWTYPE_ALLPAY_YINLIAN = 6;
    /**
     * initWXAPI creates this client on the first payment made through this instance, and later
     * payments reuse it.
     */
    private IWXAPI sIWXAPI;

    public Activity mContext;
    public String mOrderId = "";
    /**
     * Holds the payway string from OnPreparePay's param, not the numeric code. OnMakeupPay uses it
     * to choose the parser.
     */
    public String paymentType = "";

    public NewITSWeixinPayment(Activity context) {
        mContext = context;
    }

    @Override
    public void OnMakeupPay(final JSONObject payParams, final OnPaymentResult listener) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                String errorMsg = "失败请重试";
                LogUtil.d("OnMakeupPay---params: " + new Gson().toJson(payParams));
                // Every listener call in this method, including the one reached through
                // sendPayErrorMsg, runs on the payment thread rather than the UI thread.
                if (payParams == null) {
                    ToastUtil.show(errorMsg);
                    sendPayErrorMsg(listener);
                    AliLog(2, mOrderId, "wxPaySDK方法:起调参数接口:" + ",返回结果result==null，支付终止");
                    return;
                }
                // An empty order id is only logged, and the payment continues.
                if (TextUtils.isEmpty(mOrderId)) {
                    AliLog(2, mOrderId, "requestAllpay requestIdJS设置orderNum失败，orderNum为空");
                }
                AliLog(1, mOrderId, "requestAllpay requestIdJS设置orderNum:" + mOrderId);
                // optInt returns 0 for a non-numeric status, so only a numeric -1 stops the
                // payment here. For example, {"status":-1,"errMsg":""} shows the default message.
                if (payParams.has("status") && payParams.optInt("status") == -1) {
                    errorMsg = payParams.optString("errMsg");
                    ToastUtil.show(TextUtils.isEmpty(errorMsg) ? "失败请重试" : errorMsg);
                    sendPayErrorMsg(listener);
                    AliLog(2, mOrderId, "wxPaySDK方法:起调参数接口:" + ",返回状态码-1，支付终止");
                    return;
                }

                WechatPayment wechatPayment;
                // For the APP-WEIXIN-AWX payway the fields are read from payParams itself. Any
                // other payway passes the nested pay_apptrade object to parse.
                if (IPayment.AWX_ITS_WECHAT_MAINLAND.equals(paymentType)) {
                    wechatPayment = WechatPayment.parseByAWX(payParams);
                } else {
                    wechatPayment = WechatPayment.parse(payParams.optJSONObject("pay_apptrade"));
                }
                LogUtil.d("OnMakeupPay---model: " + new Gson().toJson(wechatPayment));
                // When parsing yields null ("pay_apptrade" missing), failure is reported.
                if (wechatPayment != null) {
                    initWXAPI("YOUR_WECHAT_APP_ID");
                    // Each PayReq field is copied one-to-one from the parsed model, with pkg going
                    // into packageValue.
                    PayReq req = new PayReq();
                    req.appId = wechatPayment.appid;
                    req.partnerId = wechatPayment.partnerId;
                    req.prepayId = wechatPayment.prepayId;
                    req.packageValue = wechatPayment.pkg;
                    req.nonceStr = wechatPayment.nonceStr;
                    req.timeStamp = wechatPayment.timeStamp;
                    req.sign = wechatPayment.sign;
                    // 调用微信支付加日志
                    AliLog(1, mOrderId, "wxPaySDK方法:起调参数接口:" + "获取requestId:" + mOrderId + ",起调WX支付");
                    if (sIWXAPI == null) {
                        AliLog(2,  mOrderId, "wxPaySDK方法: ,微信支付实例为空，重新创建对象后尝试发送支付请求）");
                        // If the client is null, the send is queued on the global handler and runs
                        // after 200 ms.
                        MyApplication.getGlobalHandler().postDelayed(() -> sIWXAPI.sendReq(req), 200);
                    } else {
                        AliLog(1,  mOrderId, "wxPaySDK方法: 微信支付实例发送支付请求");
                        // After sending, this method reports nothing more to the listener.
                        sIWXAPI.sendReq(req);
                    }

                } else {
                    sendPayErrorMsg(listener);
                }


            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void OnPreparePay(String url, String token, String param, OnPaymentResult listener) {
        JSONObject postParam;
        try {
            postParam = getDefaultJSONObject();
            // Both orderId and payway are required, and a missing key reports failure
            // synchronously. mOrderId is assigned before payway is read, so it is kept even when
            // payway is missing.
            JSONObject object = new JSONObject(param);
            postParam.put("orderId", object.getString("orderId"));
            mOrderId = object.getString("orderId");
            paymentType = object.getString("payway");
            // For example, the payway APP-WEIXIN-HK gives 17, which is sent as the string "17".
            int payType = getPaymentSchema(paymentType);
            postParam.put("source", "2");
            postParam.put("paymentType", String.valueOf(payType));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            String msg = "AliPayment-OnPreparePay " + "准备起调参数错误," + "Error:" + e.getMessage();
            AliLog(2, mOrderId, msg);
            listener.OnPayFailure();
            return;
        }

        LogUtil.d("new URL:" + url + " parasm--" + postParam.toString());
        AliLog(1, this.mOrderId, "AliPayment-OnPreparePay " + "准备起调参数接口：" + url);
        NetworkUtil.Companion
                .getInstance()
                .doHttpPostString(url, url, null, postParam.toString(), new OnNetworkResponse() {
                    @Override
                    public void OnNetworkFail(@NotNull String message) {
                        ToastUtil.show("支付失败,请重试");
                        listener.OnPayFailure();
                        AliLog(2, mOrderId, "AliPayment--OnPreparePay--接口返回值status=-1，支付终止");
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
                            LogUtil.d("AliPayment--OnPreparePay, response: " + new Gson().toJson(response));
                            // OnMakeupPay only starts a thread, so onGetParamsSuccess is reported
                            // while the WeChat request is still pending. If "data" is absent, the
                            // catch reports failure and onGetParamsSuccess is skipped.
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
     * Matches the payway exactly and case-sensitively, and any unlisted payway falls through to 8.
     * For example, BANK_CARD-EXPRESS gives 6, APP-ALIPAY-P2P gives 21, and APP-WEIXIN-AWX gives
     * 70.
     */
    private int getPaymentSchema(String payway) {
        switch (payway) {
            case IPayment.AWX_ITS_WECHAT_MAINLAND:
                return AWX_ITS_WECHAT_MAINLAND;
            case "APP-ALIPAY-P2P":
                return NEWTYPE_ALLPAY_ALIPAY;
            case "APP-WEIXIN-HK":
                return NEWTYPE_ITS_WEIXIN_HK;
            case "APP-WEIXIN_ALLPAY":
                return NEWTYPE_ALLPAY_WECHAT;
            case "BANK_CARD-EXPRESS":
                return NEWTYPE_ALLPAY_YINLIAN;
            default:
                return NEWTYPE_ITS_WECHAT_MAINLAND;
        }
    }

    /**
     * Calls OnPayFailure on the calling thread, then uploads a plain-string log entry that names
     * the order id.
     */
    private void sendPayErrorMsg(OnPaymentResult result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "error");
            jsonObject.put("requestId", mOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("sendPayErrorMsg");
        result.OnPayFailure();
        AliLog("requesetId:" + mOrderId + ",支付失败");
    }

    /**
     * Checks for null both before and inside a lock on mContext. A caller that waited on the lock
     * therefore reuses the client the first caller created and registered, instead of creating
     * another.
     */
    private IWXAPI initWXAPI(String wxPayAppId) {
        if (sIWXAPI == null) {
            synchronized (mContext) {
                if (sIWXAPI == null) {
                    sIWXAPI = WXAPIFactory.createWXAPI(mContext, wxPayAppId, true);
                    // 将该app注册到微信
                    sIWXAPI.registerApp(wxPayAppId);
                }
            }
        }
        return sIWXAPI;
    }

    /**
     * This string overload prefixes the message and uploads it at level 1, without the order-id
     * map.
     */
    private void AliLog(String msg) {
        String resultMsg = "CDVPayPlugin::" + msg;
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, resultMsg);
    }

    /**
     * Uploads the order id and message as a map. This class uses level 2 both for stops and for
     * anomalies such as an empty order id or a null client.
     */
    private void AliLog(int level, String orderId, String msg) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("orderId", orderId);
        map.put("msg", msg);
        AliyunLogHelper.getLogInstance().asyncUploadLog(level, map);
    }
}
