/*
 * Shows the seller-center web page as a home tab and lets native code steer it. onCreate loads
 * ROUTER, and onMessage sets isLoadFinished after that page finishes. switchTab then either fires
 * a 'switchTab' document event into the page or loads a different route. Event-bus tags 1 and 2
 * reload at once, while tag 10 marks the page for a reload on the next onResume.
 */
package com.quadelin.android.home;

import android.os.Bundle;

import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SellCenterActivity extends BaseTabActivity {
    /**
     * Route loaded both in onCreate and on a deferred refresh in onResume.
     */
    public static String ROUTER = "home/seller-center";

    @Override
    protected void switchTab(String tabName, String params) {
        LogUtil.d("sendTabInf::" + tabName);
        // Requests that arrive before the page has finished loading, or while there is no web
        // view, are logged and then dropped.
        if (isLoadFinished && cordovaWebView != null) {
            LogUtil.d("sendTabInf 22::" + tabName);
            // An empty params only fires a tab event. A non-empty params is taken as a route, for
            // example "home/x", and replaces the current page.
            if (params.isEmpty()) {
                String script = "cordova.fireDocumentEvent('getNativeData', {name: 'switchTab',tabName:'" + tabName + "'} ,false);";
                cordovaWebView.sendJavascript(script);
            } else {
                webUrl = getRealUrl(params);
                LogUtil.d("weburl22::" + webUrl);
                // webUrl is assigned on the calling thread, but the load itself is posted to the
                // UI thread.
                runOnUiThread(() -> loadUrl(webUrl));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webUrl = getRealUrl(ROUTER);
        LogUtil.d("weburl::" + webUrl);
        loadUrl(webUrl);
    }

    @Override
    public Object onMessage(String id, Object data) {
        LogUtil.d("QuadeLin", "onMessage: id:" + id + "  data:" + data);
        if (id.equals("onPageFinished")) {
            // Uses contains rather than endsWith, so "…/home/seller-center?tab=1" still marks the
            // page as loaded.
            if (data.toString().contains("home/seller-center")) {
                if (!isLoadFinished) {
                    isLoadFinished = true;
                }
            }
        }
        return super.onMessage(id, data);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage message) {
        // Tags 1 and 2 reload now, tag 10 only sets the refresh flag, and other tags fall through
        // unchanged.
        switch (message.tag) {
            case 1:
            case 2:
                reload();
                break;
            case 10:
                LogUtil.d("onMessageEvent---SellCenterActivity-----------h5--更新成功---------");
                needRefreshPage = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("BaseTabActivity onResume--------------SellCenterActivity---------------" + needRefreshPage);
        // Reloads ROUTER once and clears the flag, so repeated resumes without a new tag-10 event
        // do nothing.
        if (needRefreshPage) {
            webUrl = getRealUrl(ROUTER);
            LogUtil.d("weburl::" + webUrl);
            loadUrl(webUrl);
            needRefreshPage = false;
        }
    }

}
