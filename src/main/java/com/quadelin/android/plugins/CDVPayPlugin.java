/*
 * Connects a Cordova page's "getPay" action to several native payment flows for one order. execute
 * checks the network and the four arguments, reads the order JSON in argument 1 and maps the
 * channel name in argument 3 to a numeric code through getPayType. With that code it either hands
 * the order to an IPayment implementation, which reports back through onGetParamsSuccess,
 * OnPaySuccess, OnPayFailure and OnPayCancel, or it runs its own request in wxPaySDK,
 * makeNewWxOrder, requestAllHKPay or requestAllpay. WeChat outcomes come back as WX_PAY_*
 * broadcasts to mReceiver, and AllPayEngine outcomes come back through onActivityResult. The flows
 * share mutable state: mCallbackContext from the latest execute, requestIdJS echoed in result
 * objects, the lazily built loadingDialog and the single IWXAPI instance.
 */
package com.quadelin.android.plugins;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;

import cn.tongdun.mobrisk.TDRisk;

import com.allpayx.sdk.AllPayEngine;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.model.HipoPay;
import com.quadelin.android.payment.AliPayment;
import com.quadelin.android.payment.IPayment;
import com.quadelin.android.payment.NewITSWeixinPayment;
import com.quadelin.android.payment.NewItsAliPayment;
import com.quadelin.android.payment.NewPayment;
import com.quadelin.android.payment.OriginAliPayment;
import com.quadelin.android.payment.OriginWechatPayment;
import com.quadelin.android.payment.TEAliPayment;
import com.quadelin.android.payment.WechatNativePayment;
import com.quadelin.android.payment.WechatPayment;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.utils.WXShareHelper;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVPayPlugin extends CordovaPlugin implements IPayment.OnPaymentResult {

    /**
     * The ORDER_PAY_STYPE_* codes are what getPayType returns when the order JSON has no
     * isNewPayWay key, except WEIXIN_HK (17) and ALIPAY_HK (16), which come from the other table.
     * Code 6 is used both here and by NEWTYPE_ALLPAY_YINLIAN, so a code only has meaning together
     * with the branch of execute that produced it.
     */
    private static final int ORDER_PAY_STYPE_ONLINE = 0;
    private static final int ORDER_PAY_STYPE_ONLINE_ALIPAY = 1;
    private static final int ORDER_PAY_STYPE_ONLINE_WECHAT = 2;
    private static final int ORDER_PAY_STYPE_ONLINE_APPLEPAY = 3;
    private static final int ORDER_PAY_STYPE_ONLINE_WECHAT_SDK_NT = 4;
    private static final int ORDER_PAY_STYPE_ONLINE_WECHAT_EASY = 5;
    @Deprecated
    private static final int ORDER_PAY_STYPE_ONLINE_WECHAT_HK = 6;
    private static final int ORDER_PAY_STYPE_ONLINE_ITS_ALIPAY_CN = 14;
    private static final int ORDER_PAY_STYPE_WEIXIN_HK = 17;
    private static final int ORDER_PAY_STYPE_ALIPAY_HK = 16;

    private static final int ORDER_PAY_STYPE_ONLINE_ALIPAY_EASY = 9;
    @Deprecated
    private static final int ORDER_PAY_STYPE_ONLINE_ALIPAY_HK = 7;
    //----------新方式----------
    private static final int NEWTYPE_ITS_WECHAT_MAINLAND = 8;
    private static final int NEWTYPE_ITS_ALIPAY = 51;
    private static final int NEWTYPE_ALLPAY_WECHAT = 20;
    private static final int NEWTYPE_ALLPAY_ALIPAY = 21;
    private static final int NEWTYPE_ALLPAY_YINLIAN = 6;
    private static final int TYPE_ORIGIN_WEIXIN = 33;
    private static final int TYPE_ORIGIN_ALIPAY = 32;
    private static final int TYPE_ORIGIN_ALIPAY_DEPOSIT = 44;
    private static final int APP_WEIXIN_MINI = 54;
    private static final int AWX_ITS_WECHAT_MAINLAND = 70;
    private static final int AWX_ITS_ALIPAY_MAINLAND = 71;
    /**
     * These are compared against the optional sdkType in the order JSON, but only when getPayType
     * finds no specific channel. In execute, only MAINLAND_WECHAT_NATIVE leads to a payment
     * (WechatNativePayment). Any other non-empty sdkType ends with a toast and a log entry.
     */
    private static final String MAINLAND_ALIPAY_NATIVE = "ALIPAY_NATIVE";
    private static final String MAINLAND_WECHAT_NATIVE = "WECHAT_NATIVE";

    /**
     * Built on the first createAndShowLoading call and reused after that. The dismiss paths call
     * isShowing on it without a null check, so they rely on createAndShowLoading having run
     * earlier.
     */
    private AlertDialog loadingDialog;
    /**
     * Replaced on every execute call, so a result always goes to the most recent page request. The
     * sendPay*Msg helpers use it without a null check. For that reason the receiver, OnPaySuccess,
     * OnPayFailure and OnPayCancel return early when it is null.
     */
    private CallbackContext mCallbackContext;
    private String TAG_PAY_ERROR = "支付出错";
    /**
     * Created once by initWXAPI with the first app id it receives. Later calls with a different
     * app id get the same instance back.
     */
    private IWXAPI sIWXAPI;

    /**
     * Sent as "requestId" in the result objects. It starts as the order id from the page. wxPaySDK
     * replaces it with the server's requestId, and the AllPay flows replace it with the returned
     * orderNum.
     */
    String requestIdJS = "";

    /**
     * Runs once when the plugin is created. The receiver registered here stays active until
     * onDestroy unregisters it, so both calls must stay paired.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordova.setActivityResultCallback(this);

        // The three actions are the outcomes of a WeChat payment; mReceiver maps each one to a
        // success, error or cancel result.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WX_PAY_SUCCESS");
        intentFilter.addAction("WX_PAY_FAIL");
        intentFilter.addAction("WX_PAY_CANCEL");
        // On API 33 and later the receiver is registered as not exported, so broadcasts sent by
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cordova.getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            cordova.getActivity().registerReceiver(mReceiver, intentFilter);
        }

    }

    /**
     * Uses a double-checked lock so that only one instance is created and registered even under
     * concurrent calls. The appid argument only matters on the first call.
     */
    private IWXAPI initWXAPI(String appid) {
        if (sIWXAPI == null) {
            synchronized (this) {
                if (sIWXAPI == null) {
                    sIWXAPI = WXAPIFactory.createWXAPI(cordova.getContext(), appid, true);
                    sIWXAPI.registerApp(appid);
                }
            }
        }
        return sIWXAPI;

    }

    /**
     * Uploads asynchronously a map with keys "orderId" and "msg". The callers in this class pass
     * level 1 for progress steps and level 2 for failures.
     */
    final void AliLog(int level, String orderId, String message) {

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("orderId", orderId);
        map.put("msg", message);
        AliyunLogHelper.getLogInstance()
                .asyncUploadLog(level, map);
    }

    /**
     * Always uploads at level 1 with a "CDVPayPlugin::" prefix. It has no order id, so failure
     * messages logged here are not tagged with the order.
     */
    private void AliLog(String message) {
        AliyunLogHelper.getLogInstance()
                .asyncUploadLog(1, "CDVPayPlugin::" + message);
    }

    /**
     * Runs the older WeChat SDK flow. It builds a GET URL from argument 0 and the order id, then
     * checks the response in order: parse, status, errorCode, requestId. Finally it sends a PayReq
     * built from "pay_apptrade". The final outcome arrives later as a WX_PAY_* broadcast. Every
     * earlier exit dismisses the loading dialog and reports an error.
     */
    private void wxPaySDK(CordovaArgs args, final CallbackContext callbackContext) {

        boolean isRequest = false;
        String baseUrl = args.optString(0);
        String paramStr = args.optString(1);

        args.optString(3);

        try {
            JSONObject paramJson = new JSONObject(paramStr);
            // Only the presence of the key is checked. optLong puts 0 into the URL when the id is
            // not numeric, while requestIdJS keeps the raw string. For example, base "B" with
            // {"orderId":123} becomes "B?orderId=123&source=2", and {"orderId":"A1"} becomes
            // "B?orderId=0&source=2".
            if (paramJson.has("orderId")) {
                baseUrl += "?orderId=" + paramJson.optLong("orderId") + "&source=2";
                isRequest = true;
                requestIdJS = paramJson.optString("orderId");
                AliLog(1, requestIdJS, "wxPaySDK方法:获取订单信息");
            }
            String orderId = paramJson.optString("orderId");

            // Without an orderId no request is made; the dialog is closed and the page gets the
            // error status object.
            if (!isRequest) {
                ToastUtil.show(R.string.create_order_error);
                LogUtil.d("ShopApp", args.toString() + " getPay | - error - 订单号为空 - error - 订单号为空");
                if (!cordova.getActivity().isFinishing()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                AliLog(2, "", "wxPaySDK方法:未获取订单信息-orderID,支付终止");
                sendPayErrorMsg();
                return;
            }
            AliLog(1, orderId, "wxPaySDK方法:链接起调参数接口:"+baseUrl);

            final String url = baseUrl;

            // NetUtils delivers the body to onScucess. Transport failures and other failures go to
            // onNetError or onError, which report only if the dialog was still showing.
            NetUtils.getInstance().request(baseUrl, null, new NetUtils.Callback() {
                @Override
                public void onScucess(String result) {
                    JSONObject jsonResult;
                    try {
                        jsonResult = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AliLog(2, orderId, "wxPaySDK方法:起调参数接口:" + url+",返回结果解析失败，支付终止");
                        jsonResult = null;
                    }
                    String errMsg = "失败请重试";
                    // A body that is not JSON leaves jsonResult null, and this branch turns that
                    // into a toast and an error result.
                    if (jsonResult == null) {
                        ToastUtil.show(errMsg);
                        if (!cordova.getActivity().isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        sendPayErrorMsg();
                        AliLog(2, orderId, "wxPaySDK方法:起调参数接口:" + url+",返回结果result==null，支付终止");

                        return;
                    }
                    // A status of -1 is checked before errorCode. The server's errMsg is shown
                    // when it is present, and the generic retry text is shown otherwise.
                    if (jsonResult.has("status") && jsonResult.optInt("status") == -1) {

                        errMsg = jsonResult.optString("errMsg");
                        errMsg = TextUtils.isEmpty(errMsg) ? "失败请重试" : errMsg;
                        ToastUtil.show(errMsg);
                        if (!cordova.getActivity().isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        sendPayErrorMsg();
                        AliLog(2, orderId, "wxPaySDK方法:起调参数接口:" + url+",返回状态码-1，支付终止");
                        return;
                    }
                    // optInt gives 0 for a missing errorCode, so only an explicit non-zero code
                    // stops the payment here.
                    if (jsonResult.optInt("errorCode") != 0) {
                        errMsg = jsonResult.optString("errMsg");

                        errMsg = TextUtils.isEmpty(errMsg) ? "失败请重试" : errMsg;
                        ToastUtil.show(errMsg);

                        // This object only feeds the debug log line below; it is not sent to the
                        // page.
                        JSONObject info = null;
                        try {
                            info = new JSONObject();
                            info.put("jsonDict", result);
                            info.put("url", url);
                            info.put("parameters", paramStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!cordova.getActivity().isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        AliLog(2, orderId, "wxPaySDK方法:起调参数接口:" + url+",支付错误码："+errMsg +" ,支付终止");
                        LogUtil.d("ShopApp", args.toString() + " getPay | - error - errorCode!=0 - error - errorCode!=0 " + info.toString());

                        sendPayErrorMsg();
                        return;
                    }
                    String requestId = jsonResult.optString("requestId");
                    // A response without requestId fails here. Both the local callbackContext
                    // (with an empty message) and mCallbackContext (through sendPayErrorMsg)
                    // receive an error.
                    if (TextUtils.isEmpty(requestId)) {
                        ToastUtil.show("支付失败，请重新支付！");
                        callbackContext.error("");
                        if (!cordova.getActivity().isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        AliLog(2, orderId, "wxPaySDK方法:起调参数接口:" + url+" requesetId为空  ,支付失败");
                        sendPayErrorMsg();
                        return;
                    }
                    // From here on, results carry the server's requestId instead of the order id
                    // set earlier.
                    requestIdJS = requestId;
                    WechatPayment pay = WechatPayment.parse(jsonResult.optJSONObject("pay_apptrade"));
                    if (pay != null) {
                        // The fixed string only takes effect if no instance exists yet. The
                        // request itself carries pay.appid from the response.
                        initWXAPI("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        req.appId = pay.appid;
                        req.partnerId = pay.partnerId;
                        req.prepayId = pay.prepayId;
                        req.packageValue = pay.pkg;
                        req.nonceStr = pay.nonceStr;
                        req.timeStamp = pay.timeStamp;
                        req.sign = pay.sign;
                        AliLog(1, orderId, "wxPaySDK方法:起调参数接口:" + url+"获取requestId:"+requestId+",起调WX支付");
                        // If the instance is still null, sendReq is posted once to the global
                        // handler 200 ms later, and the field is read again at that time.
                        if (sIWXAPI == null) {
                            AliLog(2, orderId, "wxPaySDK方法: requestIdJS="+requestIdJS+",微信支付实例为空，重新创建对象后尝试发送支付请求）");
                            MyApplication.getGlobalHandler().postDelayed(() -> sIWXAPI.sendReq(req), 200L);
                        } else {
                            AliLog(1, orderId, "wxPaySDK方法: requestIdJS="+requestIdJS+"微信支付实例发送支付请求");

                            sIWXAPI.sendReq(req);
                        }
                    } else {
                        sendPayErrorMsg();
                    }
                    // The dialog is closed after the request is sent, and also after the error
                    // path when pay_apptrade could not be parsed.
                    if (!cordova.getActivity().isFinishing()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                // The page is told about the failure only when the dialog was showing and the
                // activity is not finishing; otherwise it gets no result.
                @Override
                public void onNetError(int code, String error) {
                    if (!cordova.getActivity().isFinishing()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            sendPayErrorMsg();
                        }
                    }
                }

                @Override
                public void onError(int code, String error) {
                    if (!cordova.getActivity().isFinishing()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            sendPayErrorMsg();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pays through the AllPay HK wallet. It sends a GET to "shoplus-buyer/apppay/get/tn" with
     * orderId, paymentSchema "alipayhk" and source "2", then passes the returned tn to
     * AllPayEngine.pay in production mode. No loading dialog is used. The final outcome comes back
     * through onActivityResult with request code 100.
     */
    private void requestAllHKPay(CordovaArgs args) {
        String url = args.optString(0);
        String paramStr = args.optString(1);
        args.optString(3);
        try {
            JSONObject object = new JSONObject(paramStr);
            String orderId = object.optString("orderId");
            // An empty or missing orderId stops here with only a toast and a log entry; no result
            // is sent to the page.
            if (TextUtils.isEmpty(orderId)) {
                ToastUtil.show(R.string.order_id_empty_tip);
                AliLog(2, "", "requestAllHKPay方法，未获取oderId，支付终止");
                return;
            }
            Map<String, String> param = new HashMap<>();
            param.put("orderId", orderId);
            param.put("paymentSchema", "alipayhk");
            param.put("source", "2");

            Log.d("ShopApp", "request str-" + new Gson().toJson(param) + "  url:" + url);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Accept", "application/json");

            NetworkUtil.Companion.getInstance().doHttpGet(url, "shoplus-buyer/apppay/get/tn", header, param, new OnNetworkResponse() {
                @Override
                public void OnNetworkSuccess(@NotNull String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString sets requestIdJS to an empty string when orderNum is missing
                        // from the response.
                        requestIdJS = jsonObject.optString("orderNum");
                        // get throws when "tn" is absent, which leads to the catch below and an
                        // error result. A tn that is present but empty leads to the toast branch
                        // instead.
                        String tn = jsonObject.get("tn").toString();
                        AliLog(1, orderId, "requestAllHKPay方法 requesetId取orderNum:" + requestIdJS );
                        if (TextUtils.isEmpty(tn)) {
                            ToastUtil.show(R.string.failed_retry);
                            JSONObject info = new JSONObject();
                            info.put("jsonDict", result);
                            info.put("url", url);
                            info.put("parameters", new Gson().toJson(param));
                            sendPayErrorMsg();
                            AliLog(2, orderId, "requestAllHKPay方法未获取tn，支付终止。 info:" + info.toString());
                        } else {
                            // AllPayEngine.pay runs on a new thread, not on the network callback's
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AliLog(1, orderId, "requestAllHKPay方法获取tn开始起调支付宝" );
                                    AllPayEngine.pay(cordova.getActivity(), tn, true);
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        sendPayErrorMsg();
                        AliLog(2, orderId, "requestAllHKPay方法解析返回数据错误,支付终止。 catch exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnNetworkFail(@NotNull String result) {
                    // The server's errMsg is shown when the body parses and has one. A body that
                    // is not JSON is logged and reported the same way as a normal failure.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String errMsg = jsonObject.optString("errMsg");
                        if (TextUtils.isEmpty(errMsg)) {
                            ToastUtil.show(R.string.failed_retry);
                        } else {
                            ToastUtil.show(errMsg);
                        }
                        sendPayErrorMsg();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AliLog(2, orderId, "requestAllHKPay方法接口返回数据错误 status=-1,支付终止");
                        sendPayErrorMsg();
                    }
                }


                @Override
                public void OnNetworkServerError() {
                    sendPayErrorMsg();
                    AliLog(2, orderId, "requestAllHKPay方法连接起调接口失败，url：" + url);
                }
            });

        } catch (Exception e) {
            AliLog(2, "", "requestAllHKPay方法解析前端传递参数错误,支付终止。 catch exception:" + e.getMessage());
            sendPayErrorMsg();
            e.printStackTrace();
        }
    }

    /**
     * 全能支付: the tn for the order from args[0] (AllPay's cashier picks the channel), paid through
     * AllPayEngine; the page hears the outcome in onActivityResult (request code 100).
     */
    private void requestAllpay(CordovaArgs args) {
        String url = args.optString(0);
        final String orderId;
        try {
            // getString throws when the key is missing, so a missing orderId and a non-JSON
            // argument 1 both end in the toast and the error result.
            orderId = new JSONObject(args.optString(1)).getString("orderId");
        } catch (JSONException e) {
            ToastUtil.show(R.string.order_id_empty_tip);
            sendPayErrorMsg();
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("source", "2");
        Map<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        NetworkUtil.Companion.getInstance().doHttpGet(url, "shoplus-buyer/apppay/get/tn", header, param, new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    sendPayErrorMsg();
                    return;
                }
                // Falls back to the order id when the response has no orderNum. For example, a
                // response {"tn":"T"} for orderId "123" sets requestIdJS to "123".
                requestIdJS = jsonObject.optString("orderNum", orderId);
                String tn = jsonObject.optString("tn");
                AliLog(1, orderId, "requestAllpay requestIdJS设置orderNum:" + requestIdJS);
                if (TextUtils.isEmpty(tn)) {
                    ToastUtil.show(R.string.failed_retry);
                    sendPayErrorMsg();
                    AliLog(2, orderId, "requestAllpay 获取起调参数tn失败，支付终止");
                    return;
                }
                // The final state comes back through onActivityResult with request code 100;
                // nothing more is sent from here.
                new Thread(() -> AllPayEngine.pay(cordova.getActivity(), tn, true)).start();
            }

            @Override
            public void OnNetworkFail(@NotNull String result) {
                ToastUtil.show(R.string.failed_retry);
                sendPayErrorMsg();
                AliLog(2, orderId, "requestAllpay 接口返回数据错误,支付终止");
            }

            @Override
            public void OnNetworkServerError() {
                sendPayErrorMsg();
                AliLog(2, orderId, "requestAllpay 连接起调接口失败，url：" + url);
            }
        });
    }

    /**
     * Maps a channel name to a code with exact, case-sensitive matches. newPayWay "1" selects the
     * new table and any other value selects the old one; unmatched names give -1. The same name
     * can give different codes: "APP-WEIXIN-P2P2" gives 8 in the new table and 4 in the old one,
     * and "APP-ALIPAY-P2P" gives 21 against 1. newPayWay must not be null; name may be null.
     */
    private int getPayType(String name, String newPayWay) {
        int type = -1;
        if (newPayWay.equals("1")) {
            if (TextUtils.equals("BANK_CARD-EXPRESS", name)) {
                type = NEWTYPE_ALLPAY_YINLIAN;
            } else if (TextUtils.equals("APP-WEIXIN-P2P2", name)) {
                type = NEWTYPE_ITS_WECHAT_MAINLAND;
            } else if (TextUtils.equals("APP-ALIPAY-P2P", name)) {
                type = NEWTYPE_ALLPAY_ALIPAY;
            } else if (TextUtils.equals("APP-WEIXIN_ALLPAY", name)) {
                type = NEWTYPE_ALLPAY_WECHAT;
            } else if (TextUtils.equals("TYPE_ORIGIN_WEIXIN", name)) {
                type = TYPE_ORIGIN_WEIXIN;
            } else if (TextUtils.equals("TYPE_ORIGIN_ALIPAY", name)) {
                type = TYPE_ORIGIN_ALIPAY;
            } else if (TextUtils.equals("TYPE_ORIGIN_ALIPAY_DEPOSIT", name)) {
                type = TYPE_ORIGIN_ALIPAY_DEPOSIT;
            } else if (TextUtils.equals("NEWTYPE_ITS_ALIPAY", name)) {
                type = NEWTYPE_ITS_ALIPAY;
            } else if (TextUtils.equals("APP-WEIXIN-MINI", name)) {
                type = APP_WEIXIN_MINI;
            } else if (TextUtils.equals("APP-WEIXIN-HK", name)) {
                // 微信香港钱包支付
                type = ORDER_PAY_STYPE_WEIXIN_HK;
            } else if (TextUtils.equals("APP-ALIPAY-HK", name)) {
                // 支付宝香港钱包支付
                type = ORDER_PAY_STYPE_ALIPAY_HK;
            } else if (TextUtils.equals("APP-WEIXIN-AWX", name)) {
                type = AWX_ITS_WECHAT_MAINLAND;
            } else if (TextUtils.equals("APP-ALIPAY-AWX", name)) {
                type = AWX_ITS_ALIPAY_MAINLAND;
            }

        } else {
            if (TextUtils.equals("APP-ALIPAY-P2P", name)) {
                type = ORDER_PAY_STYPE_ONLINE_ALIPAY;
            } else if (TextUtils.equals("APP-WEIXIN-P2P", name)) {
                type = ORDER_PAY_STYPE_ONLINE_WECHAT;
            } else if (TextUtils.equals("APP-WEIXIN-P2P2", name)) {
                type = ORDER_PAY_STYPE_ONLINE_WECHAT_SDK_NT;
            } else if (TextUtils.equals("APP-WEIXIN-P2P3", name)) {
                type = ORDER_PAY_STYPE_ONLINE_WECHAT_EASY;
            } else if (TextUtils.equals("APP-APPLEPAY-P2P", name)) {
                type = ORDER_PAY_STYPE_ONLINE_APPLEPAY;
            } else if (TextUtils.equals("APP-WEIXIN-P2P4", name)) {
                type = ORDER_PAY_STYPE_ONLINE_WECHAT_HK;
            } else if (TextUtils.equals("APP-ALIPAY-P2P2", name)) {
                type = ORDER_PAY_STYPE_ONLINE_ALIPAY_HK;
            } else if (TextUtils.equals("APP-ALIPAY-ITS_ANDROID", name)) {
                type = ORDER_PAY_STYPE_ONLINE_ITS_ALIPAY_CN;
            } else if (TextUtils.equals("alipay_te_pay", name)) {
                type = ORDER_PAY_STYPE_ONLINE_ALIPAY_EASY;

            }
        }
        return type;
    }

    /**
     * Sends a mainland WeChat payment. The fields come from HipoPay's prepay params, and the
     * package value is the fixed "Sign=WXPay". The instance is set up with the response's app id
     * when none exists yet, and the outcome returns as a WX_PAY_* broadcast.
     */
    private void callWXPay(final String orderId, final HipoPay pay) {
        initWXAPI(pay.getPrepay_params().getAppid());
        PayReq request = new PayReq();
        request.appId = pay.getPrepay_params().getAppid();
        request.partnerId = pay.getPrepay_params().getPartnerId();
        request.prepayId = pay.getPrepay_params().getPrepayId();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = pay.getPrepay_params().getNonceStr();
        request.timeStamp = pay.getPrepay_params().getTimeStamp();
        request.sign = pay.getPrepay_params().getSign();

        // Same delayed single retry as in wxPaySDK: the field is read again after 200 ms on the
        // global handler.
        if (sIWXAPI == null) {
            AliLog(2, orderId, "callWXPay方法: requestIdJS="+requestIdJS+",微信支付实例为空，重新创建对象后尝试发送支付请求）");

            MyApplication.getGlobalHandler().postDelayed(() -> {
                sIWXAPI.sendReq(request);
            }, 200);
        } else {
            AliLog(1, orderId, "callWXPay方法: requestIdJS="+requestIdJS+"微信支付实例发送支付请求");

            sIWXAPI.sendReq(request);
        }
    }

    /**
     * Sends an HK wallet request. Only appId and the prepay id (read with getPrepay_id, not
     * getPrepayId) come from the response; partnerId, package, nonce, timestamp and sign are fixed
     * literals.
     */
    private void callHKWXPay(final String orderId, final HipoPay pay) {
        initWXAPI(pay.getPrepay_params().getAppid());

        PayReq request = new PayReq();
        request.appId = pay.getPrepay_params().getAppid();
        request.partnerId = "hk";
        request.prepayId = pay.getPrepay_params().getPrepay_id();
        request.packageValue = "hk";
        request.nonceStr = "hk";
        request.timeStamp = "0";
        request.sign = "hk";

        if (sIWXAPI == null) {
            AliLog(2, orderId, "callHKWXPay方法: requestIdJS="+requestIdJS+",微信支付实例为空，重新创建对象后尝试发送支付请求）");
            MyApplication.getGlobalHandler().postDelayed(() -> {
                sIWXAPI.sendReq(request);
            }, 200);
        } else {
            AliLog(1, orderId, "callHKWXPay方法: requestIdJS="+requestIdJS+"微信支付实例发送支付请求");
            sIWXAPI.sendReq(request);
        }
    }

    /**
     * Runs the WeChat flow through "imapp/transferEasy/pay". It posts JSON {orderId, source "2",
     * paymentType} with the stored token, parses data.response into HipoPay, and dispatches on
     * paymentType: 1 goes to callWXPay and 3 goes to callHKWXPay. For any other paymentType,
     * including a missing one (read as 0), no request is sent and no result is reported.
     */
    private void makeNewWxOrder(CordovaArgs args, final CallbackContext callbackContext) {
        boolean isRequest = false;
        String url = args.optString(0);
        String data = args.optString(1);
        args.optString(3);

        try {
            JSONObject object = new JSONObject(data);
            // Presence of the key decides; requestIdJS takes the order id before the request is
            // made.
            if (object.has("orderId")) {
                isRequest = true;
                requestIdJS = object.optString("orderId");
                AliLog(1, requestIdJS, "makeNewWxOrder方法:获取订单信息");

            }
            String orderId = object.optString("orderId");

            if (!isRequest) {
                ToastUtil.show(R.string.create_order_error);
                LogUtil.d("ShopApp", args.toString() + "getPay | - error - 订单号为空 - error - 订单号为空");
                if (!cordova.getActivity().isFinishing()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                AliLog(2, orderId, "makeNewWxOrder方法:未获取订单信息-orderID,支付终止");
                sendPayErrorMsg();
                return;

            }


            AliLog(1, orderId, "makeNewWxOrder方法:链接起调参数接口:"+url);
            Map<String, String> params = new HashMap<>();

            int paymentType = object.optInt("paymentType");

            params.put("orderId", orderId);
            params.put("source", "2");
            params.put("paymentType", String.valueOf(paymentType));
            Map<String, String> header = new HashMap<>();
            // The token header comes from shared preferences, not from argument 2 of execute.
            header.put("token", SpUtils.getString(cordova.getContext(), "token"));

            NetworkUtil.Companion.getInstance().doHttpPostString(url, "imapp/transferEasy/pay", header, new Gson().toJson(params), new OnNetworkResponse() {
                @Override
                public void OnNetworkServerError() {
                    if (!cordova.getActivity().isFinishing()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    sendPayErrorMsg();
                }

                @Override
                public void OnNetworkSuccess(@NotNull String result) {
                    // The dialog is closed first, so it is gone even when parsing below fails.
                    if (!cordova.getActivity().isFinishing()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        JSONObject response = new JSONObject(result);
                        // getJSONObject and get throw when "data" or "response" is missing, which
                        // leads to the catch below and an error result.
                        JSONObject data = response.getJSONObject("data");

                        HipoPay pay = new Gson().fromJson(data.get("response").toString(),
                                HipoPay.class);
                        if (paymentType == 1) {
                            AliLog(1, orderId, "makeNewWxOrder方法:准备起调微信大陆钱包");

                            callWXPay(orderId, pay);
                        } else if (paymentType == 3) {
                            AliLog(1, orderId, "makeNewWxOrder方法:准备起调微信香港钱包");
                            callHKWXPay(orderId, pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AliLog(2, orderId, "makeNewWxOrder方法:准备起调微信过程中出错,支付终止. Error:"+e.getMessage());
                        sendPayErrorMsg();

                    }

                }

                @Override
                public void OnNetworkFail(@NotNull String result) {
                    // The error is reported before the body is read; the body's "data" field is
                    // only written to the debug log.
                    if (!cordova.getActivity().isFinishing()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    sendPayErrorMsg();
                    AliLog(2, orderId, "makeNewWxOrder方法:OnNetworkFail，支付终止");

                    try {
                        JSONObject errorObj = new JSONObject(result);
                        String error = errorObj.get("data").toString();
                        if (error != null) {
                            LogUtil.d("ShopApp", "error msg:" + error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            AliLog(2, requestIdJS, "makeNewWxOrder方法错误，支付终止。 catch Exception:" + e.getMessage());
            if (!cordova.getActivity().isFinishing()) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        // each payment reports to its own callback, and its activity result (Cordova hands one
        // result per setActivityResultCallback) comes back here
        mCallbackContext = callbackContext;
        cordova.setActivityResultCallback(this);
        // The TDRisk black box is fetched only once the SDK has been initialised, and otherwise
        // stays empty. Here it is only written to the log.
        boolean isInitTDRisk = MyApplication.getApplication().isInitTDRisk;
        String blackBox = isInitTDRisk ? TDRisk.getBlackBox() : "";

        // the token (argument 2) is kept out of both logs
        String loggedArgs = args.optString(0) + ", " + args.optString(1) + ", ***, " + args.optString(3);
        LogUtil.d("ShopApp", "payPlugin action: " + action + "  args:" + loggedArgs);
        LogUtil.d("ShopApp", "isInitTDRisk: " + isInitTDRisk + ", blackBox: " + blackBox);
        AliLog("用户发起支付： "+action+"  前端参数:"+loggedArgs);

        // Only "getPay" is handled. Returning false for any other action lets Cordova report it as
        // unknown.
        if (TextUtils.equals(action, "getPay")) {
            // With no network the page gets {"networkError":"P004"} at once, and no payment state
            // changes.
            if (!NetUtils.isNetActiveAndAvailable(cordova.getContext())) {
                AliLog("Network not Available!");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("networkError", "P004");
                    callbackContext.error(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // When argument 3 is missing or null, the else branch at the end shows a toast and
            // logs; no callback is sent.
            if (!args.isNull(3)) {
                String url = args.optString(0);
                // Despite its name, this holds the whole order JSON string from argument 1; the
                // real id is read from it below.
                String orderId = args.optString(1);
                String token = args.optString(2);

                // the token itself is not written to the log
                LogUtil.d("pay token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
                String channelType = args.optString(3);
                // Any empty argument ends the call with a toast and a log entry; the page gets no
                // result.
                if (TextUtils.isEmpty(url)
                        || TextUtils.isEmpty(orderId)
                        || TextUtils.isEmpty(token)
                        || TextUtils.isEmpty(channelType)) {
                    LogUtil.d("参数错误，无法完成支付");
                    ToastUtil.show(R.string.retry_create_order);
                    AliLog("CDVPayPlugin ::参数错误，无法完成支付");

                    return true;
                }
                String sdkType = null;
                String newPayWay = "0";
                try {
                    // getString throws when orderId is missing. That skips the reads below, so
                    // isNewPayWay and sdkType keep their defaults. For example, {"isNewPayWay":1}
                    // with no orderId still goes down the old branch.
                    JSONObject object = new JSONObject(orderId);
                    requestIdJS = object.getString("orderId");
                    // Only the key's presence counts; {"isNewPayWay":false} also selects the new
                    // table.
                    newPayWay = object.has("isNewPayWay") ? "1" : "0";
                    if (object.has("sdkType")) {
                        sdkType = object.getString("sdkType");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (newPayWay.equals("1")) {
                    // The dialog is shown before any new-way flow. The IPayment implementations
                    // call onGetParamsSuccess or OnPayFailure to close it.
                    createAndShowLoading();
                    int payType = getPayType(channelType, "1");
                    LogUtil.d("paymentWay----------：" + payType);

                    if (payType == NEWTYPE_ITS_WECHAT_MAINLAND || payType == ORDER_PAY_STYPE_WEIXIN_HK || payType == AWX_ITS_WECHAT_MAINLAND) {
                        new NewITSWeixinPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                    } else if (payType == TYPE_ORIGIN_WEIXIN) {
                        new OriginWechatPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                    } else if (payType == TYPE_ORIGIN_ALIPAY || payType == TYPE_ORIGIN_ALIPAY_DEPOSIT || payType == AWX_ITS_ALIPAY_MAINLAND) {
                        new OriginAliPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                    } else if (payType == NEWTYPE_ITS_ALIPAY || payType == ORDER_PAY_STYPE_ALIPAY_HK) {
                        new NewItsAliPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                    } else if (payType == APP_WEIXIN_MINI) {//跳转到小程序支付
                        MyApplication.getApplication().isShangMengPaying = true;
                        try {
                            JSONObject object = new JSONObject(orderId);
                            String orderIds = object.optString("orderId");
                            String orderNum = object.optString("orderNum");
                            String originId = object.optString("originId");
                            String appId = object.optString("appId");
                            String miniPath = object.optString("miniPath");
                            String paymentType = object.optString("paymentType");
                            String totalAmount = object.optString("amount");
                            WXShareHelper.launchMini(cordova.getActivity(), orderIds, orderNum, paymentType, totalAmount, originId, appId, miniPath, token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached for -1 and for new-way codes without a specific handler (20, 21,
                        // 6). A non-empty sdkType is checked first, and NewPayment handles the
                        // rest.
                        if (sdkType != null && !sdkType.isEmpty()) {
                            if (MAINLAND_WECHAT_NATIVE.equals(sdkType)) {
                                // 大陆微信支付
                                new WechatNativePayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                            } else {
                                LogUtil.d("参数错误，无法完成支付");
                                ToastUtil.show(R.string.retry_create_order);
                                AliLog("CDVPayPlugin ::参数错误，无法完成支付");
                            }
                        } else {
                            new NewPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                        }
                    }
                } else {
                    // In the old branch, each flow decides for itself whether to show the dialog;
                    // requestAllHKPay and requestAllpay never show it.
                    int payType = getPayType(channelType, "0");
                    if (payType == ORDER_PAY_STYPE_ONLINE_WECHAT_SDK_NT) {
                        AliLog("获取支付类型 老WECHAT");
                        createAndShowLoading();
                        wxPaySDK(args, callbackContext);
                    } else if (payType == ORDER_PAY_STYPE_ONLINE_WECHAT_EASY || payType == ORDER_PAY_STYPE_ONLINE_WECHAT_HK) {
                        AliLog("获取支付类型 TransforEasy WECHAT");
                        createAndShowLoading();
                        makeNewWxOrder(args, callbackContext);
                    } else if (payType == ORDER_PAY_STYPE_ONLINE_ALIPAY_HK) {
                        AliLog("获取支付类型 支付宝香港钱包");
                        requestAllHKPay(args);
                    } else if (payType == ORDER_PAY_STYPE_ONLINE_ITS_ALIPAY_CN) {
                        AliLog("获取支付类型 支付宝ITS(requestId=orderId)");
                        try {
                            // requestIdJS is read again here, so a missing orderId ends with an
                            // error result before AliPayment starts.
                            requestIdJS = new JSONObject(orderId).getString("orderId");
                        } catch (JSONException e) {
                            AliLog(2, "", "支付宝ITS获取前端参数错误,支付终止");
                            sendPayErrorMsg();
                            e.printStackTrace();
                            return true;
                        }
                        createAndShowLoading();
                        new AliPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                    } else if (payType == ORDER_PAY_STYPE_ONLINE_ALIPAY_EASY) {
                        AliLog("获取支付类型 支付宝TransforEasy(requestId=orderId)");
                        try {
                            requestIdJS = new JSONObject(orderId).getString("orderId");
                        } catch (JSONException e) {
                            AliLog(2, "", "支付宝TransforEasy获取前端参数错误,支付终止");
                            sendPayErrorMsg();
                            e.printStackTrace();
                            return true;
                        }
                        createAndShowLoading();
                        new TEAliPayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                    } else {
                        // Reached for -1 and for old codes without a handler (1, 2, 3). Without an
                        // sdkType, the order falls through to the AllPay cashier in requestAllpay.
                        if (sdkType != null && !sdkType.isEmpty()) {
                            if (MAINLAND_WECHAT_NATIVE.equals(sdkType)) {
                                // 大陆微信支付
                                createAndShowLoading();
                                new WechatNativePayment(cordova.getActivity()).OnPreparePay(url, token, orderId, this);
                            } else {
                                LogUtil.d("参数错误，无法完成支付");
                                ToastUtil.show(R.string.retry_create_order);
                                AliLog("CDVPayPlugin ::参数错误，无法完成支付");
                            }
                        } else {
                            AliLog("获取支付类型 全能支付");
                            requestAllpay(args);
                        }

                    }

                }
            } else {
                ToastUtil.show(R.string.retry_create_order);
                AliyunLogHelper.getLogInstance()
                        .asyncUploadLog(2, "CDVPayPlugin ::参数错误，无法完成支付2");
            }
            return true;
        }

        return false;
    }

    /**
     * Builds the dialog once from R.layout.dialog_loading and reuses it. It is shown only while
     * the activity is not finishing and the dialog is not already visible, and VdsAgent is told
     * about each show.
     */
    private void createAndShowLoading() {
        if (loadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
            builder.setView(LayoutInflater.from(cordova.getActivity()).inflate(R.layout.dialog_loading, null));
            loadingDialog = builder.create();
        }

        if (!cordova.getActivity().isFinishing()) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                VdsAgent.showDialog(loadingDialog);
            }
        }
    }

    /**
     * Runs AllPayEngine.pay on Cordova's thread pool rather than on a new Thread.
     */
    private void pay(String tn, boolean isProduction) {
        cordova.getThreadPool().execute(() -> {
            AllPayEngine.pay(cordova.getActivity(), tn, isProduction);
        });
    }

    /**
     * The AWX Alipay request code counts as success whatever the resultCode or intent. Other
     * results need a non-null intent, request code 100 and result code 200, plus a "pay_result"
     * JSON extra with a "state" key; anything else gets no callback. The object sent here carries
     * only requestId and has no status field, unlike sendPay*Msg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("ShopApp", "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        if (requestCode == OriginAliPayment.AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE) {
            LogUtil.d("ShopApp", "AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE");
            OnPaySuccess();
        } else if (intent == null) {

        } else if (requestCode == 100 && resultCode == 200) {
            try {
                JSONObject resultObj = new JSONObject(intent.getExtras().getString("pay_result"));
                JSONObject rs = new JSONObject();
                rs.put("requestId", requestIdJS);
                if (resultObj.has("state")) {
                    String state = resultObj.optString("state");
                    // For example, {"state":"fail","errorDetail":"tn error"} is sent as success,
                    // while any other fail detail and any other state are sent as error.
                    if (TextUtils.equals("success", state)) {
                        if (mCallbackContext != null) {
                            mCallbackContext.success(rs);
                        }
                    } else if (TextUtils.equals("fail", state)) {
                        String errDetail = resultObj.optString("errorDetail");
                        if (TextUtils.equals("tn error", errDetail)) {
                            if (mCallbackContext != null) {
                                mCallbackContext.success(rs);
                            }
                        } else if (TextUtils.equals("The environment does not support", errDetail)) {
                            if (mCallbackContext != null) {
                                mCallbackContext.error(rs);
                            }
                        } else {
                            if (mCallbackContext != null) {
                                mCallbackContext.error(rs);
                            }
                        }
                    } else {
                        if (mCallbackContext != null) {
                            mCallbackContext.error(rs);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the WX_PAY_* broadcasts into page results. Broadcasts without an action, or received
     * before any execute has set a callback, are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            LogUtil.d("Pay onReceiver");
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (mCallbackContext == null) {
                return;
            }
            if (TextUtils.equals("WX_PAY_SUCCESS", action)) {
                sendPaySuccessMsg();
            } else if (TextUtils.equals("WX_PAY_FAIL", action)) {
                sendPayErrorMsg();
            } else if (TextUtils.equals("WX_PAY_CANCEL", action)) {
                sendPayCancelMsg();
            }
        }
    };

    /**
     * Pairs with the registration in initialize; the receiver must be unregistered while the
     * activity still exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cordova.getActivity().unregisterReceiver(mReceiver);
    }

    public CordovaInterface getCordova() {
        return cordova;
    }

    /**
     * Called by an IPayment once its parameters have been fetched, and only closes the loading
     * dialog.
     */
    @Override
    public void onGetParamsSuccess() {
        hideLoading();
    }

    /**
     * Needs loadingDialog to exist, so createAndShowLoading must have run first.
     */
    private void hideLoading() {
        if (!cordova.getActivity().isFinishing()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Also called from onActivityResult for the AWX Alipay request code; without a callback it
     * returns silently.
     */
    @Override
    public void OnPaySuccess() {
        if (mCallbackContext == null) {
            return;
        }
        sendPaySuccessMsg();
    }

    /**
     * Closes the dialog before reporting the error, because IPayment failures can arrive while it
     * is still showing.
     */
    @Override
    public void OnPayFailure() {
        if (mCallbackContext == null) {
            return;
        }
        hideLoading();
        sendPayErrorMsg();
    }

    @Override
    public void OnPayCancel() {
        if (mCallbackContext == null) {
            return;
        }

        sendPayCancelMsg();

    }

    /**
     * Sends {"status":"error","requestId":requestIdJS} through the error callback and logs it.
     * mCallbackContext must be non-null.
     */
    final void sendPayErrorMsg() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", "error");
            obj.put("requestId", requestIdJS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("sendPayErrorMsg");
        mCallbackContext.error(obj);
        AliLog("requesetId:"+requestIdJS+",支付失败");

    }

    /**
     * Sends {"status":"success","requestId":requestIdJS} through the success callback.
     * mCallbackContext must be non-null.
     */
    private void sendPaySuccessMsg() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", "success");
            obj.put("requestId", requestIdJS);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        LogUtil.d("sendPaySuccessMsg, obj: " + new Gson().toJson(obj));
        mCallbackContext.success(obj);
        AliLog("requesetId:"+requestIdJS+",支付成功");

    }


    /**
     * A cancel is delivered through the error callback, so the page can tell it apart from a
     * failure only by status "cancel".
     */
    private void sendPayCancelMsg() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", "cancel");
            obj.put("requestId", requestIdJS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mCallbackContext.error(obj);
        AliLog("requesetId:"+requestIdJS+",用户取消支付");

    }

    /**
     * Runs when the activity becomes visible again after a mini-program payment launched from
     * execute. The flag is cleared before the error is reported, so only the first onStart after
     * the launch reports, and later starts do nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MyApplication.isShangMengPaying) {
            MyApplication.isShangMengPaying = false;
            if (mCallbackContext != null) {
                sendPayErrorMsg();
            } else {
                LogUtil.d("商盟支付callbackcontext is null");
            }
        }
    }
}
