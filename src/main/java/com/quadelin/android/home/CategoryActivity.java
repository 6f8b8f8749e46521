/*
 * Shows the filter page, home/sift, in a shared Cordova web view from WebViewManager, in the same
 * way as the cart tab. onMessage marks the page as loaded, and after that switchTab posts a tab
 * event into it. Event bus tags either reload now or flag a reload for onResume.
 */
package com.quadelin.android.home;

import android.os.Bundle;

import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.WebViewManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryActivity extends BaseTabActivity {
    @Override
    protected void switchTab(String tabName, String params) {
        if (isLoadFinished && cordovaWebView != null) {
            LogUtil.d("sendTabInfo::" + tabName);
            // The script carries the TAB_TAG_CATEGORY constant, Filter, in place of the tabName
            // argument.
            getWebView().sendJavascript("cordova.fireDocumentEvent('getNativeData',{name: 'switchTab',tabName:'" + TAB_TAG_CATEGORY + "'} ,false);");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getting the web view throws, the error is only logged and the content view stays
        // unset, but loadUrl still runs.
        try {
            cordovaWebView = WebViewManager.getInstance().obtain(this, preferences, cordovaInterface, pluginEntries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cordovaWebView != null) {
            LogUtil.d("webView ojbk1");
            setContentView(cordovaWebView.getView());
        }
        webUrl = getRealUrl("home/sift");
        LogUtil.d("weburl::" + webUrl);
        loadUrl(webUrl);

    }

    @Override
    public Object onMessage(String id, Object data) {
        LogUtil.d("QuadeLin", "onMessage: id:" + id + "  data:" + data);
        // Only a finished URL ending in home/sift sets the flag, and nothing here sets it back to
        // false.
        if (id.equals("onPageFinished") && data.toString().endsWith("home/sift")) {
            if (!isLoadFinished)
                isLoadFinished = true;

        }
        return super.onMessage(id, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Tags 1 and 2 reload at once, and tag 10 defers a fresh load to onResume. Other tags do
        // nothing.
        switch (event.tag) {
            case 1:
            case 2:
                reload();
                break;
            case 10:
                LogUtil.d("onMessageEvent--CategoryActivity------------h5--更新成功---------");
                needRefreshPage = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("BaseTabActivity onResume-----------CategoryActivity------------------" + needRefreshPage);
        if (needRefreshPage) {
            webUrl = getRealUrl("home/sift");
            LogUtil.d("weburl::" + webUrl);
            loadUrl(webUrl);
            needRefreshPage = false;
        }
    }

}
