/*
 * Shows the "home/me" web page inside a Cordova web view as a tab of the home screen. onCreate
 * gets the web view from WebViewManager, sets it as the content and loads the route. onMessage
 * sets isLoadFinished once that page reports it has finished. switchTab depends on that flag
 * before it sends tab events to the page. Event-bus tags 1 and 2 reload the page at once. Tag 10
 * sets needRefreshPage, and onResume then reloads the route a single time.
 */
package com.quadelin.android.home;

import android.os.Bundle;

import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.WebViewManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeActivity extends BaseTabActivity {

    /**
     * Drops the request unless the page has finished loading and a web view exists. Otherwise it
     * fires a 'getNativeData' document event whose name is 'switchTab', carrying tabName; params
     * is not used.
     */
    @Override
    protected void switchTab(String tabName, String params) {
        if (isLoadFinished && cordovaWebView != null) {
            LogUtil.d("sendTabInf::" + tabName);
            cordovaWebView.sendJavascript("cordova.fireDocumentEvent('getNativeData', {name: 'switchTab',tabName:'" + tabName + "'} ,false);");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from obtain is only printed, so the null check below decides whether
            // the web view is set as the content.
            cordovaWebView = WebViewManager.getInstance().obtain(this, preferences, cordovaInterface, pluginEntries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cordovaWebView != null) {
            LogUtil.d("webView ojbk3");
            setContentView(cordovaWebView.getView());
        }
        webUrl = getRealUrl("home/me");
        LogUtil.d("weburl::" + webUrl);
        loadUrl(webUrl);
    }

    @Override
    public Object onMessage(String id, Object data) {
        LogUtil.d("QuadeLin", "onMessage: id:" + id + "  data:" + data);
        // Only a finished URL ending in "home/me" counts, so a URL such as "…/home/me?x=1" leaves
        // isLoadFinished false.
        if (id.equals("onPageFinished")) {
            if (data.toString().endsWith("home/me")) {
                if (!isLoadFinished) {
                    isLoadFinished = true;
                }
            }
        }
        return super.onMessage(id, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage message) {
        // Tags 1 and 2 reload immediately, tag 10 defers a reload to the next onResume, and every
        // other tag is ignored.
        switch (message.tag) {
            case 1:
            case 2:
                reload();
                break;
            case 10:
                LogUtil.d("onMessageEvent---MeActivity-----------h5--更新成功---------");
                needRefreshPage = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("BaseTabActivity onResume-----------MeActivity------------------" + needRefreshPage);
        // Clearing the flag after loading means one tag-10 event causes exactly one reload.
        if (needRefreshPage) {
            webUrl = getRealUrl("home/me");
            LogUtil.d("weburl::" + webUrl);
            loadUrl(webUrl);
            needRefreshPage = false;
        }
    }
}
