/*
 * Shared base for the tab screens. It keeps each one registered with the event bus for its
 * lifetime and defines the tab tag names. It also holds the flags that subclasses use to gate tab
 * switching and to defer reloads.
 */
package com.quadelin.android.home;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quadelin.android.BaseActivity;
import com.quadelin.android.eventbus.EventBusHelper;
import com.quadelin.android.utils.LogUtil;

public abstract class BaseTabActivity extends BaseActivity {

    public static final String TAB_TAG_MAIN = "Home";
    public static final String TAB_TAG_SELL_CENTER = "Seller";
    public static final String TAB_TAG_CART = "Cart";
    public static final String TAB_TAG_CATEGORY = "Filter";
    public static final String TAB_TAG_ME = "Me";
    /**
     * When set, the subclasses reload their page on the next onResume, which clears it.
     */
    public boolean needRefreshPage = false;

    /**
     * Subclasses set this once their page reports it has finished loading; until then switchTab
     * sends nothing.
     */
    public boolean isLoadFinished = false;


    abstract protected void switchTab(String tabName, String params);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, so a destroyed activity gets no further events.
        EventBusHelper.register(this, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void reLauncherUrl() {
        LogUtil.d("reLauncherUrl-----" + webUrl);
        loadUrl(webUrl);
    }

    /**
     * app里面hold住用户，不让其退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so none of the superclass's
        // key handling runs.
        return false;
    }


}
