/*
 * Image-load callback for CDVSharePlugin. When the share image loads, it shows the WeChat share
 * dialog, whose listener shares the stored title, description and link with that bitmap.
 */
package com.quadelin.android.plugins;

import android.graphics.Bitmap;

import com.quadelin.android.share.WXShareDialogFragment;
import com.quadelin.android.utils.ImageUtils;

class ShareImageCallback implements ImageUtils.Callback {

    final CDVSharePlugin sharePlugin;
    final String title;
    final String description;
    final String link;

    ShareImageCallback(CDVSharePlugin sharePlugin, String title, String description, String link) {
        this.sharePlugin = sharePlugin;
        this.title = title;
        this.description = description;
        this.link = link;
    }

    @Override
    public void onScucess(String url, Bitmap bitmap) {
        try{
            // A dialog already found under the tag "mAppShareDialog" is shown again with the
            // listener it already had, so the new bitmap is not attached to it.
            WXShareDialogFragment dialog = (WXShareDialogFragment) sharePlugin.cordova.getActivity().getFragmentManager().findFragmentByTag("mAppShareDialog");
            if (dialog == null) {
                dialog = new WXShareDialogFragment();
                dialog.setOnShareChooseListener(new ShareChooseListener(this, bitmap));
            }
            dialog.show(sharePlugin.cordova.getActivity().getFragmentManager(), "mAppShareDialog");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int status, String error) {

    }
}
