/*
 * Shows the "home/seller-settle" web page as a home tab. It loads the route in onCreate and
 * ignores tab switches. Event-bus tags 1 and 2 reload the page now, and tag 10 marks it for a
 * single reload in the next onResume.
 */
package com.quadelin.android.home;

import android.os.Bundle;

import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SellerSettleActivity extends BaseTabActivity {

    /**
     * Left empty, so tab-switch requests sent to this tab have no effect.
     */
    @Override
    protected void switchTab(String tabName, String params) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webUrl = getRealUrl("home/seller-settle");
        LogUtil.d("weburl::" + webUrl);
        loadUrl(webUrl);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage message) {
        // Tags 1 and 2 reload at once, tag 10 defers to onResume, and other tags are ignored.
        switch (message.tag) {
            case 1:
            case 2:
                reload();
                break;
            case 10:
                LogUtil.d("onMessageEvent----SellerSettleActivity ----------h5--更新成功---------");
                needRefreshPage = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("BaseTabActivity onResume-----------SellerSettleActivity------------------" + needRefreshPage);
        // Reloads the route and resets the flag, so each tag-10 event causes at most one reload.
        if (needRefreshPage) {
            webUrl = getRealUrl("home/seller-settle");
            LogUtil.d("weburl::" + webUrl);
            loadUrl(webUrl);
            needRefreshPage = false;
        }
    }

}
