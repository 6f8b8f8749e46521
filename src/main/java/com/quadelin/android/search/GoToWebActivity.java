/*
 * Opens a Cordova web page at a hash route that ends with the URL-encoded "data" extra. When the
 * locally stored web content has a higher version than the bundled asset copy, the asset prefix of
 * launchUrl is replaced with the local path up to "www". A non-empty "rootName" extra selects the
 * route "#/<rootName>;img=", otherwise "#/imgSearch/" is used.
 */
package com.quadelin.android.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;

import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;

public class GoToWebActivity extends CordovaActivity {
    public static GoToWebActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        String url = intent.getStringExtra("data");

        if(CheckVersionHelper.getInstance().getAssetVersion()<CheckVersionHelper.getInstance().getLocalVersion()){
            String normalPath = "www";
            String[] localUrl =  CheckVersionHelper.getInstance().getLocalUrl().split(normalPath);
            if(launchUrl.contains("android_asset")){
                launchUrl = launchUrl.replace("file:///android_asset/",localUrl[0]);
            }

        }
        if(!TextUtils.isEmpty(intent.getStringExtra("rootName"))) {
            LogUtil.d("rootName---"+intent.getStringExtra("rootName"));
            launchUrl = launchUrl+"#/"+intent.getStringExtra("rootName")+";img=";
        }
        else
            launchUrl = launchUrl+"#/imgSearch/";
        // The single-argument URLEncoder.encode uses the platform default charset, and a null
        // "data" extra makes it throw a NullPointerException.
        this.loadUrl(launchUrl+ URLEncoder.encode (url));
    }
}
