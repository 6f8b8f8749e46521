/*
 * Opens a web page chosen by the launch extras. A banner position id leads to the promotion route;
 * otherwise a forward path is appended to the base from getRealUrl.
 */
package com.quadelin.android.guide;

import android.content.Intent;
import android.os.Bundle;

import com.quadelin.android.BaseActivity;
import com.quadelin.android.utils.LogUtil;

import java.net.URLEncoder;

public class GuideWebActivity extends BaseActivity {


    /**
     * Points at the most recently created instance, set in onCreate.
     */
    public static GuideWebActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        // banner_pos_id wins when both extras are present; with neither extra, onCreate loads
        // nothing.
        if (intent.getStringExtra("banner_pos_id") != null) {
            String bannerPosId = intent.getStringExtra("banner_pos_id");
            String guideUrl = getRealUrl("/promotion/");

            LogUtil.d("guideUrl1---" + "file:///android_asset/www/feature/homePage/homePage.html#/promotion/" + URLEncoder.encode(bannerPosId));
            // The position id is URL-encoded and appended to the promotion route as its last segment.
            loadUrl(guideUrl + URLEncoder.encode(bannerPosId));
        } else if (intent.getStringExtra("forwardurl") != null) {
            String forwardurl = intent.getStringExtra("forwardurl");
            String guideUrl = getRealUrl("");
            // forwardurl is appended exactly as given, with no encoding.
            loadUrl(guideUrl + forwardurl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


}
