/*
 * Starts a WeChat payment in two steps: OnPreparePay posts the order with a fixed payment type,
 * and OnMakeupPay turns the returned "data" into a PayReq. PayReq fields are read from a nested
 * JSON string, and the request goes out through a lazily created IWXAPI. OnPreparePay sets the
 * order id that later logs use. The result of a sent request is not reported here; the listener
 * hears only about failures to fetch or build the request, plus onGetParamsSuccess once parameters
 * arrive.
 */
package com.quadelin.android.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginWechatPayment implements  IPayment {

    public Activity mContext;
    /**
     * Created once per instance by initWXAPI and then reused, so only the first appid passed in is
     * ever registered.
     */
    private IWXAPI sIWXAPI;
    public String mOrderId ="";

    public OriginWechatPayment(Activity context){
        this.mContext = context;
    }

    /**
     * Uploads an order id and message asynchronously; level 2 marks errors, and the catch in
     * OnMakeupPay logs its failure at level 1.
     */
    private void AliLog(final int level,final String orderId,final String msg){
        ArrayMap<String,String> logMap=new ArrayMap<String, String>(  );
        logMap.put( "orderId",orderId );
        logMap.put( "msg",msg );
        AliyunLogHelper.getLogInstance().asyncUploadLog(level, logMap);
    }

    /**
     * Uses double-checked locking on the Activity so concurrent first calls create and register
     * the API only once, and later calls return the existing instance.
     */
    private IWXAPI initWXAPI(String appId){
        if(sIWXAPI == null){
            synchronized (mContext) {
                if(sIWXAPI == null) {
                    LogUtil.d("appid----------"+appId);
                    sIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, true);
                    sIWXAPI.registerApp(appId);
                }
            }
        }
        return sIWXAPI;
    }
    @Override
    public void OnMakeupPay(final JSONObject payParams,OnPaymentResult result) {
        new Thread() {
            @Override
            public void run() {
                // With null parameters the thread shows a toast and returns without calling any
                // listener method.
                if (payParams == null) {
                    ToastUtil.show("失败请重试");
                    AliLog(2, mOrderId, "wxPaySDK方法:起调参数接口:,返回结果result==null，支付终止");
                    return;
                }

                // An empty order id is only logged; the payment still goes ahead.
                if(TextUtils.isEmpty(mOrderId)){
                    AliLog(2, mOrderId, "requestAllpay requestIdJS设置orderNum失败，orderNum为空");
                }

                AliLog(1, mOrderId, "requestAllpay requestIdJS设置orderNum:" + mOrderId);
                LogUtil.d("requestIdJS设置orderNum:" + mOrderId);

                try {
                    LogUtil.d("params---" + payParams.toString());

                    // "packageParams" holds JSON as a string, so it is parsed a second time; a
                    // value that is not valid JSON throws, and the catch below reports failure.
                    JSONObject params = new JSONObject(payParams.optString("packageParams"));
                    initWXAPI(params.optString("appid"));
                    final PayReq req = new PayReq();

                    // Each field uses optString, so a missing key becomes an empty value in the
                    // request instead of an error.
                    req.appId = params.optString("appid");
                    req.partnerId = params.optString("partnerid");
                    req.prepayId = params.optString("prepayid");
                    req.packageValue = params.optString("package");
                    req.nonceStr = params.optString("noncestr");
                    req.timeStamp = params.optString("timestamp");
                    req.sign = params.optString("sign");
                    AliLog(1, mOrderId, "wxPaySDK方法:起调参数接口:获取requestId:" + mOrderId + ",起调WX支付");
                    if (sIWXAPI == null) {
                        AliLog(2, mOrderId, "wxPaySDK方法: ,微信支付实例为空，重新创建对象后尝试发送支付请求）");
                        MyApplication.getApplication().getGlobalHandler().postDelayed(() -> {
                            sIWXAPI.sendReq(req);
                        }, 200);
                    } else {
                        AliLog(1, mOrderId, "wxPaySDK方法: 微信支付实例发送支付请求");
                        // This method makes no success or cancel callback after sendReq; only an
                        // exception leads to a listener call.
                        sIWXAPI.sendReq(req);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AliLog(1, mOrderId, mOrderId + "支付失败，code:" + e.getMessage());
                    LogUtil.d("json ex====" + e.getMessage());
                    // Called directly on the worker thread, not posted to the UI thread.
                    result.OnPayFailure();
                }
            }
        }.start();
    }

    @Override
    public void OnPreparePay(String url, String token, String params,
                             final OnPaymentResult listener) {
        LogUtil.d("OnPreparePay url:" + url);

        JSONObject obj;
        try {
            //生成参数
            obj = this.getDefaultJSONObject();
            //传进来的参数
            JSONObject jsonParams = new JSONObject(params);
            obj.put("orderId", jsonParams.getString("orderId"));

            mOrderId = jsonParams.getString("orderId");

            obj.put("source", "2");
            // The payment type is always the number 33, and the header below is always "token".
            obj.put("paymentType", 33);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            AliLog(2, mOrderId , "AliPayment-OnPreparePay 准备起调参数错误,Error:" + e.getMessage());
            listener.OnPayFailure();
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);
        AliLog(1, mOrderId , "AliPayment-OnPreparePay 准备起调参数接口：" + url);
        LogUtil.d("obj------" + obj.toString());

        NetworkUtil.Companion.getInstance()
                .doHttpPostString(url, url, headers, obj.toString(),
                        new OnNetworkResponse() {
                            @Override
                            public void
                            OnNetworkFail(@NotNull String message) {
                                LogUtil.d("OnNetworkFail:" + message);
                                ToastUtil.show("支付失败,请重试");
                                listener.OnPayFailure();
                                AliLog(2, mOrderId , "AliPayment--OnPreparePay--接口返回值status=-1，支付终止");
                            }

                            @Override
                            public void OnNetworkServerError() {
                                LogUtil.d("OnNetworkServerError:");
                                ToastUtil.show("支付失败,请重试");
                                listener.OnPayFailure();
                                AliLog(2, mOrderId , "AliPayment--OnPreparePay--接口连接错误，支付终止");
                            }

                            @Override
                            public void OnNetworkSuccess(@NotNull String message) {
                                LogUtil.d("OnNetworkSuccess:" + message);
                                try {
                                    JSONObject response = new JSONObject(message);
                                    AliLog(1, mOrderId , "AliPayment--OnPreparePay--获取起调参数成功:" + response.toString());
                                    // OnMakeupPay returns as soon as its thread starts, so
                                    // onGetParamsSuccess comes before the request is sent to
                                    // WeChat.
                                    OnMakeupPay(response.getJSONObject("data"),listener);
                                    listener.onGetParamsSuccess();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.show("支付失败,请重试");
                                    listener.OnPayFailure();
                                    AliLog(2, mOrderId , "AliPayment--OnPreparePay--onResponse返回值解析错误，支付终止。 Error:" + e.getMessage());
                                }
                            }
                        });
    }
}
