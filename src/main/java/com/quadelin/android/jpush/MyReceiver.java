/*
 * Receives JPush broadcasts, logs each one with its formatted extras both locally and through the
 * Aliyun log helper, and then branches on the action. Only the notification-opened action starts
 * an activity. Its extra JSON chooses between WebActivity, loaded with a fixed notification page
 * plus fragment parameters, and HomeTabActivity. enterHomeActivity and getRealUrl both pick their
 * URL from the same CheckVersionHelper comparison of asset and local versions.
 */
package com.quadelin.android.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.WebActivity;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "PUSHJ";

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        try {
            Bundle bundle = intent.getExtras();
            // printBundle is run once for the upload and again for the local log, so the extras
            // are walked and formatted twice per broadcast.
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "MyReceiver Action:" + intent.getAction() + ", extras:" + printBundle(bundle));
            LogUtil.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtil.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                receivingNotification(context, bundle);


            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知");

                // Bundle.getInt returns 0 when the key is absent, so a missing ID is logged as 0.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // A notification without extra data is read as an empty object, so it opens home.
                String extras = bundle.getString("cn.jpush.android.EXTRA", "{}");
                LogUtil.d(TAG, "receicer extrs--" + extras);

                JSONObject jsObject = null;
                try {
                    jsObject = new JSONObject(extras);
                    String type = jsObject.optString("type");
                    // optString returns an empty string for a missing key, so extras without a
                    // type, including the "{}" default, go to the home screen.
                    if (type == null || type.isEmpty()) {
                        enterHomeActivity(context);
                    } else if (type.equals("0")) {
                        String orderId = jsObject.optString("orderId");
                        // The orderNum value, not orderId, is what reaches the page. For example,
                        // {"type":"0","orderNum":"A12"} opens the page with the fragment
                        // "#type=0&orderId=A12".
                        String orderNum = jsObject.optString("orderNum") == null ? "" : jsObject.optString("orderNum");
                        openOrderDetail(context, orderNum, type);
                    } else if (type.equals("path")) {
                        openCommonWebUrl(context, jsObject.optString("url"), type);
                    } else {
                        enterHomeActivity(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed extras JSON falls back to the home screen, so a tap still opens
                    // the app.
                    enterHomeActivity(context);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else {
                LogUtil.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Any failure while handling is printed and swallowed, so the receiver returns
            // normally.
            e.printStackTrace();
        }
    }

    private void openCommonWebUrl(Context context, String url, String type) {
        StringBuilder builder = new StringBuilder("external://feature/notification/notification.html" + "#" + "type=" + type);
        if (!TextUtils.isEmpty(url)) {
            builder.append("&url=");
            builder.append(url);
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", builder.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An empty orderNum leaves only the type in the fragment. Otherwise it is sent under the
     * orderId parameter name.
     */
    private void openOrderDetail(Context context, String orderNum, String type) {
        StringBuilder builder = new StringBuilder("external://feature/notification/notification.html" + "#" + "type=" + type);
        if (!TextUtils.isEmpty(orderNum)) {
            builder.append("&orderId=");
            builder.append(orderNum);
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", builder.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Builds the same order page URL as openOrderDetail, but reads it directly from the bundle's
     * extras. If the extras are not valid JSON, it logs a warning and starts nothing.
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = "";

        extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.d(TAG, "open:" + extras);
        try {
            JSONObject extrasJson = new JSONObject(extras);


            String type = extrasJson.optString("type");
            String orderId = extrasJson.optString("orderId");
            String orderNum = extrasJson.optString("orderNum") == null ? "" : extrasJson.optString("orderNum");
            //拼接跳转的url
            StringBuilder builder = new StringBuilder("external://feature/notification/notification.html" + "#" + "type=" + type);
            if (!TextUtils.isEmpty(orderNum)) {
                builder.append("&orderId=");
                builder.append(orderNum);
            }
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", builder.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.d(TAG, "startActivity in push");

        } catch (Exception e) {
            LogUtil.w(TAG, "Unexpected: extras is not a valid json" + e.getMessage());
            return;
        }
    }

    /**
     * CLEAR_TOP together with NEW_TASK brings an existing HomeTabActivity forward and clears the
     * activities above it. The activity then receives the URL under "JPushUrl" and the tab under
     * "tabIndex".
     */
    private void openPageinMain(Context context, int tabIndex, String url) {
        Intent intent = new Intent(context, HomeTabActivity.class);
        intent.putExtra("JPushUrl", url);
        intent.putExtra("tabIndex", tabIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key gets its own line. NOTIFICATION_ID is read as an int and CONNECTION_CHANGE as a
        // boolean. EXTRA is expanded into one line per JSON key, so {"type":"0"} yields
        // "key:cn.jpush.android.EXTRA, value: [type - 0]".
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA adds nothing to the output and only logs an info line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtil.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Invalid EXTRA JSON is logged as an error and contributes no lines, while the
                    // remaining keys are still printed.
                    LogUtil.e(TAG, "Get message extra JSON error! " + e.getMessage());
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Only reads the title, alert and extras and logs them. No notification is shown and no
     * activity is started.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        LogUtil.d(TAG, " title : " + title);
        Object message = bundle.getString("cn.jpush.android.ALERT");
        LogUtil.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        LogUtil.d(TAG, "extras : " + extras);
    }


    public void enterHomeActivity(Context context) {
        Intent intent = new Intent(context, HomeTabActivity.class);
        // When the asset version is lower than the local version, for example asset 3 and local 5,
        // the local URL is passed as "launchUrl". Otherwise HomeTabActivity gets no launch URL.
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
            intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("banner_pos_id", "");
        intent.putExtra("type", "2");
        context.startActivity(intent);
    }

    public String getRealUrl(String receiveUrl) {
        String trueUrl = "";
        // The same version comparison as enterHomeActivity picks the base URL. With receiveUrl "x"
        // and equal versions, the result is the asset launch URL followed by "#x".
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
            trueUrl = CheckVersionHelper.getInstance().getLocalUrl() + "#" + receiveUrl;
        } else {
            trueUrl = CheckVersionHelper.getInstance().getAssetLanchUrl() + "#" + receiveUrl;
        }
        LogUtil.d("trueurl::" + trueUrl);
        return trueUrl;
    }

}
