/*
 * Runs a WeChat app payment in two stages. OnPreparePay posts the order details to a server URL
 * and, on a successful reply, passes the reply's "data" object to OnMakeupPay. OnMakeupPay checks
 * that object on a background thread, copies it into a PayReq and sends it through the WeChat SDK.
 * The order id read in OnPreparePay is kept in mOrderId and attached to every log upload, so
 * OnPreparePay has to run before OnMakeupPay for the logs to carry it. Each rejected step shows a
 * toast, calls OnPayFailure and uploads a level-2 log.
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

public class WechatNativePayment implements IPayment {

    /**
     * Host activity, also used as the lock for the lazy creation of sIWXAPI.
     */
    public  Activity mContext;
    /**
     * WeChat API handle, created at most once per instance by initWXAPI and then reused.
     */
    private IWXAPI sIWXAPI;
    /**
     * Order id copied from orderInfo in OnPreparePay; it stays "" until then, so earlier logs
     * carry an empty id.
     */
    public String mOrderId = "";
    /**
     * Holds the "payway" value from orderInfo.
     */
    public String paymentType = "";

    public WechatNativePayment(Activity activity){
        mContext = activity;
    }

    /**
     * Uploads a log at the given level as a map of the order id and the message.
     */
    private  void AliLog(int level,String requestId,String msg){
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("orderId",requestId);
        arrayMap.put("msg",msg);
        AliyunLogHelper.getLogInstance().asyncUploadLog(level, arrayMap);
    }

    /**
     * Level-1 upload of a plain string prefixed with "CDVPayPlugin::".
     */
    private  void AliLog(String msg){
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "CDVPayPlugin::" + msg);
    }

    /**
     * Double-checked creation: the outer check avoids locking once the handle exists, and the
     * inner check stops two threads from both creating and registering it. appId is only used on
     * first creation; later calls return the existing handle whatever appId they pass.
     */
    private  IWXAPI initWXAPI(String appId) {
        if (sIWXAPI == null) {
            synchronized (mContext) {
                if (sIWXAPI == null) {
                    sIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, true);
                    sIWXAPI.registerApp(appId);
                }
            }
        }
        return sIWXAPI;
    }

    @Override
    public void OnMakeupPay(final JSONObject response,final OnPaymentResult paymentResult) {
        new Thread(){
            @Override
            public void run() {
                LogUtil.d("OnMakeupPay---params: " + new Gson().toJson(response));
                if (response == null) {
                    ToastUtil.show("失败请重试");
                    sendPayErrorMsg(paymentResult);
                    AliLog(2,mOrderId,"wxPaySDK方法:起调参数接口:,返回结果result==null，支付终止");
                    return;
                }
                // An empty order id is only logged; the payment still goes ahead.
                if(TextUtils.isEmpty(mOrderId)) {
                    AliLog(2, mOrderId, "requestAllpay requestIdJS设置orderNum失败，orderNum为空");
                }
                AliLog(1,mOrderId,"requestAllpay requestIdJS设置orderNum:"+mOrderId);
                // The status is checked only when present, and only an exact -1 stops the payment;
                // optInt gives 0 for a non-numeric value.
                if (response.has("status") && response.optInt("status") == -1) {
                    String errMsg = response.optString("errMsg");
                    ToastUtil.show(!TextUtils.isEmpty(errMsg)?errMsg:"失败请重试");
                    sendPayErrorMsg(paymentResult);
                    AliLog(2,mOrderId,"wxPaySDK方法:起调参数接口:,返回状态码-1，支付终止");
                    return;
                }
                // response is non-null here, so parse returns an object; missing keys become ""
                // through optString rather than failing.
                WechatPayment wxPayment = WechatPayment.parse(response);
                LogUtil.d("OnMakeupPay---model: " + new Gson().toJson(wxPayment));
                if (wxPayment != null) {
                    initWXAPI("YOUR_WECHAT_APP_ID");
                    PayReq req = new PayReq();

                    // The PayReq fields are copied one to one from the parsed server keys,
                    // including the sign, which is passed through unchanged.
                    req.appId = wxPayment.appid;

                    req.partnerId = wxPayment.partnerId;

                    req.prepayId = wxPayment.prepayId;

                    req.packageValue = wxPayment.pkg;

                    req.nonceStr = wxPayment.nonceStr;

                    req.timeStamp = wxPayment.timeStamp;

                    req.sign = wxPayment.sign;

                    AliLog(1,mOrderId,"wxPaySDK方法:起调参数接口:获取requestId:"+mOrderId+",起调WX支付");

                    // A null handle defers the send by 200 ms on the app's global handler instead
                    // of sending at once.
                    if(null == sIWXAPI){
                        AliLog(2,mOrderId,"wxPaySDK方法: ,微信支付实例为空，重新创建对象后尝试发送支付请求）");
                        MyApplication.getGlobalHandler().postDelayed(()->{sIWXAPI.sendReq(req);},200);
                    }else {
                        AliLog(1,mOrderId,"wxPaySDK方法: 微信支付实例发送支付请求");
                        sIWXAPI.sendReq(req);
                    }
                }
            }
        }.start();
    }
    /**
     * orderInfo must be JSON with orderId, payway and paymentType. A missing key lands in the
     * catch, reports failure and skips the network call.
     */
    @Override
    public void OnPreparePay(String url, String token, String orderInfo,final OnPaymentResult paymentResult) {
        // Example: orderInfo {"orderId":"A1","payway":"wx","paymentType":"3"} posts the default
        // object plus orderId "A1", source "2" and paymentType "3". It also sets mOrderId to "A1"
        // and the paymentType field to "wx".
        JSONObject postParam;
        try {
            postParam = getDefaultJSONObject();
            JSONObject params = new JSONObject(orderInfo);
            postParam.put("orderId", params.getString("orderId"));
            mOrderId = params.getString("orderId");
            paymentType = params.getString("payway");
            // This local paymentType is the one sent to the server; the field of the same name
            // keeps the payway value.
            String paymentType = params.getString("paymentType");
            postParam.put("source", "2");
            postParam.put("paymentType",paymentType);
            } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            AliLog(2, mOrderId, "AliPayment-OnPreparePay 准备起调参数错误,Error:" + e.getMessage());
            paymentResult.OnPayFailure();
            return;
        }
        LogUtil.d("new URL:"+url+" parasm--"+postParam.toString());
        AliLog(1,mOrderId,"AliPayment-OnPreparePay 准备起调参数接口："+url);

        // The same url is passed as both of the first two arguments. A transport failure and a
        // server error each end the payment with a toast and OnPayFailure.
        NetworkUtil.Companion.getInstance().doHttpPostString(url, url, null, postParam.toString(), new OnNetworkResponse() {
            @Override
            public void OnNetworkFail(@NotNull String result) {
                ToastUtil.show("支付失败,请重试");
                paymentResult.OnPayFailure();
                AliLog(2, mOrderId, "AliPayment--OnPreparePay--接口返回值status=-1，支付终止");
            }

            @Override
            public void OnNetworkServerError() {
                ToastUtil.show("支付失败,请重试");
                paymentResult.OnPayFailure();
                AliLog(2,mOrderId,"AliPayment--OnPreparePay--接口连接错误，支付终止");
            }

            @Override
            public void OnNetworkSuccess(@NotNull String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    AliLog(1,mOrderId,"AliPayment--OnPreparePay--获取起调参数成功:"+response.toString());
                    LogUtil.d("AliPayment--OnPreparePay, response: "+new Gson().toJson(response));
                    // A "data" that is absent or not an object throws JSONException, handled below.
                    // OnMakeupPay only starts its thread, so onGetParamsSuccess can fire before a
                    // failure reported from that thread.
                    OnMakeupPay(response.getJSONObject("data"),paymentResult);
                    paymentResult.onGetParamsSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("支付失败,请重试");
                    paymentResult.OnPayFailure();
                    AliLog(2, mOrderId, "AliPayment--OnPreparePay--onResponse返回值解析错误，支付终止。 Error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Calls OnPayFailure, then uploads a level-1 log with the order id through the short AliLog
     * overload.
     */
    private void sendPayErrorMsg(final OnPaymentResult paymentResult) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", "error");
            obj.put("requestId", mOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("sendPayErrorMsg");
        paymentResult.OnPayFailure();
        AliLog("requesetId:"+mOrderId+",支付失败");
    }
}
