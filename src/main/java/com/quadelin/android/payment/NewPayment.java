/*
 * Prepares and launches a payment through the AllPayEngine SDK for one order. OnPreparePay builds
 * a request body from the caller's JSON params and posts it to the given URL; getPaymentSchema
 * translates the payway name into a numeric payment type for that body. The "data" object of a
 * parsable reply goes to OnMakeupPay, which reads its tn value on a worker thread. It passes tn to
 * AllPayEngine.pay, or reports failure through sendPayErrorMsg when tn is empty. mOrderId and
 * paymentType are set during preparation, and mOrderId tags the uploaded log records.
 */
package com.quadelin.android.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.allpayx.sdk.AllPayEngine;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPayment implements IPayment{

    public Activity mContext;

    public NewPayment(Activity context) {
        this.mContext = context;
    }

    public String mOrderId="";
    /**
     * Holds the raw payway string from the latest OnPreparePay params, before it is mapped to a
     * number.
     */
    public String paymentType="";

    /**
     * These are the numeric codes for the paymentType field of the prepare request, and
     * getPaymentSchema chooses the code.
     */
    private static final int NEWTYPE_ALLPAY_YINLIAN=6;//银联
    private static final int NEWTYPE_ALLPAY_WECHAT=20;//微信
    private static final int NEWTYPE_ITS_WECHAT_MAINLAND=8;//微信中国大陆
    private static final int NEWTYPE_ALLPAY_ALIPAY=21;//支付宝中国大陆
    private static final int NEWTYPE_ALLPAY_ALIPAY_HK=22;//支付宝中国香港
    /**
     * 记录日志
     */
    private void AliLog(int logLevel,String requestId,String message){
        ArrayMap<String, String> logData = new ArrayMap<>();
        logData.put("orderId", requestId);
        logData.put("msg", message);
        AliyunLogHelper.getLogInstance().asyncUploadLog(logLevel, logData);
    }


    @Override
    public void OnMakeupPay(final JSONObject data, final OnPaymentResult result) {

        new Thread() {
            public void run() {
                final String order = data.optString("tn");
                // An empty order id is only logged as an error, and the payment still goes ahead.
                if(TextUtils.isEmpty(mOrderId)){
                    AliLog(2,mOrderId,"requestAllpay requestIdJS设置orderNum失败，orderNum为空");
                }
                AliLog(1,mOrderId,"requestAllpay requestIdJS设置orderNum:"+mOrderId);
                // optString yields an empty string when tn is missing, so a missing tn and an
                // empty tn both stop here.
                if(TextUtils.isEmpty(order)){
                    ToastUtil.show(R.string.failed_retry);
                    try {
                        // jsonobj only carries the received data into the error log, and both of
                        // its keys hold the same serialized data.
                        JSONObject jsonobj=new JSONObject();
                        jsonobj.put("jsonDict",data.toString());
                        jsonobj.put("parameters",data.toString());
                        // sendPayErrorMsg calls OnPayFailure on this worker thread, not on the UI
                        // thread.
                        sendPayErrorMsg(result);
                        AliLog(2,mOrderId,"requestAllpay 获取起调参数tn失败，支付终止。Error:"+jsonobj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                AliLog(1,mOrderId,"requestAllpay 获取起调参数成功，开始支付");

                LogUtil.d("new payment tn :"+order);

                // After this call the method returns and makes no further call on result.
                AllPayEngine.pay(mContext,order,true);

            }
        }.start();
    }

    @Override
    public void OnPreparePay(String payurl, String token, final String params, final OnPaymentResult result) {
        JSONObject obj=null;
        try {
            obj = getDefaultJSONObject();

            JSONObject jsonParams = new JSONObject(params);
            // orderId and payway are both required: getString throws if either is absent, and the
            // catch reports failure before any network call. mOrderId is set after the put, so
            // when orderId is missing the failure log keeps the previous value.
            obj.put("orderId",jsonParams.getString("orderId"));
            mOrderId=jsonParams.getString("orderId");
            paymentType=jsonParams.getString("payway");
            // For example, payway "APP-ALIPAY-P2P" maps to 21 and is sent as the string "21".
            int payType=getPaymentSchema(paymentType);
            obj.put("source","2");
            obj.put("paymentType",String.valueOf(payType));
            LogUtil.d("----obj----"+obj);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            AliLog(2,mOrderId,"AliPayment-OnPreparePay 准备起调参数错误,Error:"+e.getMessage());
            result.OnPayFailure();
            return;
        }

        AliLog(1,mOrderId,"AliPayment-OnPreparePay 准备起调参数接口："+payurl);
        NetworkUtil.Companion.getInstance().doHttpPostString(payurl, payurl, null, obj.toString(), new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String response) {
                try {
                    JSONObject responseJson=new JSONObject(response);
                    // The whole reply is logged at level 1 before its data object is extracted.
                    AliLog(1,mOrderId,"AliPayment--OnPreparePay--获取起调参数成功:"+responseJson.toString());
                    // A response whose "data" is absent or not an object throws JSONException and
                    // is reported as failure.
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
                ToastUtil.show("支付失败,请重试");
                result.OnPayFailure();
                AliLog(2,mOrderId,"AliPayment--OnPreparePay--接口返回值status=-1，支付终止");
            }

            @Override
            public void OnNetworkServerError() {
                ToastUtil.show("支付失败,请重试");
                result.OnPayFailure();
                AliLog(2,mOrderId,"AliPayment--OnPreparePay--接口连接错误，支付终止");
            }
        });
    }

    /**
     * 根据支付方式返回对应支付类型
     */
    private int getPaymentSchema(String payway){

        // Matching is exact and case-sensitive, so any other payway, such as "APP-WEIXIN", falls
        // to the default and yields 8.
        switch (payway){
            case "APP-WEIXIN_ALLPAY":
                return NEWTYPE_ALLPAY_WECHAT;
            case "APP-ALIPAY-P2P":
                return NEWTYPE_ALLPAY_ALIPAY;
            case "BANK_CARD-EXPRESS":
                return NEWTYPE_ALLPAY_YINLIAN;
            default:
                return NEWTYPE_ITS_WECHAT_MAINLAND;
        }
    }

    /**
     * 未取得起调参数时的失败回调
     */
    private void sendPayErrorMsg(final OnPaymentResult result) {
        JSONObject jsonPayError=new JSONObject();
        try {
            jsonPayError.put("status","error");
            jsonPayError.put("requestId",mOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("sendPayErrorMsg");
        // Failure is reported before the log upload, which goes through the one-argument AliLog
        // overload.
        result.OnPayFailure();
        AliLog("requesetId:"+mOrderId+",支付失败");
    }

    /**
     * Uploads a prefixed plain string at level 1, using a different asyncUploadLog overload than
     * the ArrayMap-based AliLog above.
     */
    private void AliLog(String message) {
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "CDVPayPlugin::" + message);
    }


}
