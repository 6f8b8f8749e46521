/*
 * Starts an Alipay payment in two steps: OnPreparePay posts the order to a server, and OnMakeupPay
 * acts on the returned parameters. The server response decides the route through the `payWay`
 * field, which OnPreparePay saves and the background thread in OnMakeupPay reads later. On the
 * redirect route, a URL is opened in an installed Alipay app or, failing that, in any app that can
 * view it. Otherwise the Alipay SDK's PayTask runs off the main thread. Its status code is then
 * mapped to a success, cancel or failure callback on the UI thread. Every step is logged with the
 * current order id.
 */
package com.quadelin.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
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

public class OriginAliPayment implements IPayment {
    /**
     * The app launch and the browser fallback both start with this request code, so the host
     * Activity gets one code whichever path was taken.
     */
    public static final int AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE = 10001;
    public Activity mContext;
    /**
     * Set by OnPreparePay from the caller's "orderId" and used in every log entry; it stays empty
     * until OnPreparePay has parsed a request.
     */
    public String mOrderId = "";

    /**
     * Filled from the caller's "payway" key in OnPreparePay, with a default of empty; any value
     * other than "APP-ALIPAY-AWX" sends OnMakeupPay down the SDK path.
     */
    private String payWay = "";

    public OriginAliPayment(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Wraps the order id and message in a two-entry map for the asynchronous uploader; callers
     * here use level 1 for progress and level 2 for errors.
     */
    private void AliLog(final int level, final String orderId, final String msg) {
        ArrayMap<String, String> logMap = new ArrayMap<String, String>();
        logMap.put("orderId", orderId);
        logMap.put("msg", msg);
        AliyunLogHelper.getLogInstance().asyncUploadLog(level, logMap);
    }

    /**
     * Returns true only when the package manager returns info for the package; any exception, such
     * as the package not being found, counts as not installed.
     */
    private boolean isAvailable(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // not installed or not visible to this app
            return false;
        }
        return true;
    }

    /**
     * Chooses where to open the payment URL, launches the app with the shared request code, and
     * opens the fallback URL in a browser when no app can take it.
     */
    private void redirectAWXAliPay(Uri uri, Uri fallbackUrl, String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the server names a package, only that package is tried; the two built-in Alipay
        // package names are used only when no name is given.
        if (!TextUtils.isEmpty(packageName)) {
            if (isAvailable(packageName)) {
                try {
                    intent.setPackage(packageName);
                    mContext.startActivityForResult(intent, AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE);
                } catch (Exception e) {
                    startWebviewActivity(fallbackUrl);
                    e.printStackTrace();
                }
            } else {
                startWebviewActivity(fallbackUrl);
            }

        } else {
            // Either known package name counts as installed, and the next lines prefer the first
            // name when both exist.
            boolean isAlipayInstalled = isAvailable("com.eg.android.AlipayGphone") || isAvailable("com.alipay.android.app");
            if (isAlipayInstalled) {
                try {
                    if (isAvailable("com.eg.android.AlipayGphone")) {
                        intent.setPackage("com.eg.android.AlipayGphone");
                    } else if (isAvailable("com.alipay.android.app")) {
                        intent.setPackage("com.alipay.android.app");
                    }
                    // Any exception from the launch, such as no activity for the intent, falls
                    // back to the browser URL instead of crashing.
                    mContext.startActivityForResult(intent, AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE);
                } catch (Exception e) {
                    startWebviewActivity(fallbackUrl);
                    e.printStackTrace();
                }
            } else {
                startWebviewActivity(fallbackUrl);
            }
        }
    }

    /**
     * Checks resolveActivity before starting, so a URL that no app can open shows a toast instead
     * of throwing.
     */
    private void startWebviewActivity(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivityForResult(intent, AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE);
        } else {
            ToastUtil.show("无法打开链接，请确保已安装浏览器应用");
        }
    }

    @Override
    public void OnMakeupPay(final JSONObject payParams, OnPaymentResult listener) {
        // The work runs on a new thread because PayTask.pay blocks until the user finishes;
        // listener callbacks on the SDK path are posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                if ("APP-ALIPAY-AWX".equals(payWay)) {
                    LogUtil.d("APP-ALIPAY-AWX, params:" + new Gson().toJson(payParams));
                    String fallbackUrl = payParams.optString("fallback_url");
                    String url = payParams.optString("url");
                    String packageName = payParams.optString("package_name");
                    // This branch calls no listener method; the outcome only comes back through
                    // the Activity result for the shared request code.
                    redirectAWXAliPay(Uri.parse(url), Uri.parse(fallbackUrl), packageName);
                } else {
                    PayTask alipay = new PayTask(mContext);
                    String status;
                    try {
                        // A missing "body" key throws JSONException, which the outer catch reports
                        // as OnPayFailure.
                        String order = payParams.getString("body");
                        AliLog(1, mOrderId, "AliPayment-OnmakeupPay-获取order成功,准备起调支付宝");
                        // Blocks this worker thread until the SDK returns its result string, which
                        // AliPayResponse parses for the status.
                        String result = alipay.pay(order, false);
                        AliPayResponse payResult = new AliPayResponse(result);
                        status = payResult.getResultStatus();
                        LogUtil.d("resultStatus---" + status);
                        final String resultStatus = status;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // TextUtils.equals is null-safe, so "9000" gives success, "6001"
                                // gives cancel, and any other status, including null, gives
                                // failure.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("requestId", mOrderId);
                                        obj.put("payResultStatus", "success");
                                        listener.OnPaySuccess();
                                        AliLog(1, mOrderId, mOrderId + ":支付成功");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    if (TextUtils.equals(resultStatus, "6001")) {// 6001用户取消
                                        try {
                                            JSONObject obj = new JSONObject();
                                            obj.put("requestId", mOrderId);
                                            obj.put("payResultStatus", "fail");
                                            listener.OnPayCancel();
                                            AliLog(1, mOrderId, mOrderId + "支付失败，code:" + resultStatus);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            JSONObject obj = new JSONObject();
                                            obj.put("requestId", mOrderId);
                                            obj.put("payResultStatus", "fail");
                                            listener.OnPayFailure();
                                            AliLog(1, mOrderId, mOrderId + "支付失败，code:" + resultStatus);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception from parsing or the SDK is logged and reported as failure
                        // on the UI thread.
                        AliLog(2, mOrderId, "AliPayment--OnMakeupPay--调用支付宝支付出错，支付终止。Error:" + e.getMessage());
                        e.printStackTrace();
                        mContext.runOnUiThread(() -> listener.OnPayFailure());
                    }

                }
            }
        }.start();
    }


    @Override
    public void OnPreparePay(String url, String token, String params, final OnPaymentResult listener) {
        // Builds the request body from the caller's JSON, picks the auth header by payment type,
        // and posts it; only a server reply with a "data" object moves on to OnMakeupPay.
        LogUtil.d("OnPreparePay url:" + url);

        JSONObject obj = null;
        String paymentType = null;
        try {
            //生成参数
            obj = this.getDefaultJSONObject();
            //传进来的参数
            JSONObject jsonParams = new JSONObject(params);
            LogUtil.d("arg:" + jsonParams.toString());
            // getString throws when "orderId" is absent, so the catch below reports failure before
            // any network call is made.
            mOrderId = jsonParams.getString("orderId");

            payWay = jsonParams.optString("payway", "");

            obj.put("orderId", jsonParams.getString("orderId"));
            obj.put("source", "2");
            // optString never returns null, so a missing paymentType reaches the header check
            // below and gets the plain "token" header.
            paymentType = jsonParams.optString("paymentType");
            obj.put("paymentType", paymentType);
            LogUtil.d("----obj22----" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("支付失败,请重试");
            AliLog(2, mOrderId, "AliPayment-OnPreparePay 准备起调参数错误,Error:" + e.getMessage());
            listener.OnPayFailure();
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();

        //需要seller-token验证
        if (paymentType.equals("44")) {
            headers.put("seller-token", token);
        } else {
            headers.put("token", token);
        }

        LogUtil.d("paraamss-----" + obj.toString());
        AliLog(1, mOrderId, "AliPayment-OnPreparePay 准备起调参数接口：" + url + "   params----" + obj.toString());
        // Each of the three callbacks ends the flow: the two error callbacks and a parse failure
        // show a toast and call OnPayFailure, while success starts OnMakeupPay.
        NetworkUtil.Companion.getInstance()
                .doHttpPostString(url, url, headers, obj.toString(),
                        new OnNetworkResponse() {
                            @Override
                            public void
                            OnNetworkFail(@NotNull String message) {
                                LogUtil.d("OnNetworkFail:" + message);
                                ToastUtil.show("支付失败,请重试");
                                listener.OnPayFailure();
                                AliLog(2, mOrderId, "AliPayment--OnPreparePay--接口返回值status=-1，支付终止");
                            }

                            @Override
                            public void OnNetworkServerError() {
                                LogUtil.d("OnNetworkServerError:");
                                ToastUtil.show("支付失败,请重试");
                                listener.OnPayFailure();
                                AliLog(2, mOrderId, "AliPayment--OnPreparePay--接口连接错误，支付终止");
                            }

                            @Override
                            public void OnNetworkSuccess(@NotNull String message) {
                                LogUtil.d("OnNetworkSuccess:" + message);

                                try {
                                    JSONObject response = new JSONObject(message);
                                    // A reply without a "data" object throws here and goes to the
                                    // failure branch instead of starting payment.
                                    JSONObject payParams = response.getJSONObject("data");
                                    // OnMakeupPay only starts a thread and returns, so
                                    // onGetParamsSuccess fires right away without waiting for the
                                    // payment result.
                                    OnMakeupPay(payParams, listener);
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

}
