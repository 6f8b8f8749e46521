/*
 * Shows a preview image and shares a WeChat mini-program card built from a JSON object. The host
 * sets imageUrl before the view is created and passes the share data through updateContent, which
 * shareWxMini reads later. shareWxMini returns silently when no data was set or when webPageUrl,
 * path, userName or title is empty. The thumbnail is chosen in order: the app icon when
 * momentsImageUrl is empty, otherwise a cached file, otherwise a fresh download that shares once
 * it finishes.
 */
package com.quadelin.android.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.common.CommonFragment;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.WXShareHelper;

import java.io.File;

import org.json.JSONObject;

public class CommonShareFragment extends CommonFragment {

    /**
     * Bound to R.id.img in onViewCreated, so it is null before the view exists.
     */
    SimpleDraweeView previewImage;// 预览大图

    JSONObject shareInfo;
    View shareButton;
    /**
     * Read only in onViewCreated, so it must be set before the view is created; a null or empty
     * value leaves the preview without an image.
     */
    String imageUrl;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewImage = view.findViewById(R.id.img);

        if (!TextUtils.isEmpty(imageUrl)) {
            previewImage.setImageURI(Uri.parse(imageUrl));
            previewImage.setLegacyVisibilityHandlingEnabled(true);
            // The controller built here replaces the plain URI set above for the same image, and
            // it also lets the user tap to retry a failed load.
            AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                    .setUri(imageUrl)
                    .setTapToRetryEnabled(true)
                    .build();
            previewImage.setController(ctrl);
        }

    }

    /**
     * 分享到小程序
     */
    public void shareWxMini() {

        if (shareInfo == null) {
            return;
        }

        String momentsImageUrl = shareInfo.optString("momentsImageUrl");
        int miniProgramType;
        // Both key spellings are accepted, and the camel-case "miniProgramType" wins when present;
        // optInt gives 0 when neither key exists.
        if (shareInfo.has("miniProgramType")) {
            miniProgramType = shareInfo.optInt("miniProgramType");
        } else {
            miniProgramType = shareInfo.optInt("miniprogramType");
        }
        final String webPageUrl = shareInfo.optString("webPageUrl");
        if (TextUtils.isEmpty(webPageUrl)) {
            return;
        }
        final String path = shareInfo.optString("path");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final boolean withShareTicket;
        // Only the integer 1 turns the share ticket on; a missing key or any other number gives
        // false.
        if (shareInfo.optInt("withShareTicket") == 1) {
            withShareTicket = true;
        } else {
            withShareTicket = false;
        }
        final String userName = shareInfo.optString("userName");
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        final String title = shareInfo.optString("title");
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (TextUtils.isEmpty(momentsImageUrl)) {
            Bitmap thumbBmp = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.icon);
            WXShareHelper.shareMiniProgram(miniProgramType, webPageUrl, path, withShareTicket, userName, title, thumbBmp);
        } else {
            // The file name is the text after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; with
            // no slash lastIndexOf returns -1 and the whole string is kept.
            String fileName = momentsImageUrl.substring(momentsImageUrl.lastIndexOf("/") + 1);
            File cacheDir = new File(MyApplication.getAppContext().getCacheDir(), "files");
            File fileDir = new File(cacheDir, MyApplication.getAppContext().getString(R.string.file_path));
            // The cache path is cacheDir/files/<file_path string>/<fileName>, so two URLs ending
            // in the same file name share one cached file.
            final File targetFile = new File(fileDir, fileName);
            if (targetFile.exists()) {
                Bitmap thumbBmp = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                WXShareHelper.shareMiniProgram(miniProgramType, webPageUrl, path, withShareTicket, userName, title, thumbBmp);
            } else {
                // The anonymous callback needs a final copy, because miniProgramType is assigned
                // in two branches and so is not effectively final.
                final int finalMiniProgramType = miniProgramType;
                // The download writes straight to targetFile, so a later share of the same URL
                // finds it and skips the network.
                NetUtils.getInstance().downLoad(momentsImageUrl, targetFile.getAbsolutePath(), null, new NetUtils.Callback() {
                    @Override
                    public void onScucess(String message) {
                        Bitmap thumbBmp = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                        WXShareHelper.shareMiniProgram(finalMiniProgramType, webPageUrl, path, withShareTicket, userName, title, thumbBmp);
                    }

                    // On a failed or network-error download nothing is shared and no message is
                    // shown.
                    @Override
                    public void onError(int status, String error) {
                    }

                    @Override
                    public void onNetError(int status, String error) {
                    }
                }, null);
            }
        }
    }

    /**
     * 更新分享内容
     */
    public void updateContent(JSONObject shareInfo) {
        // Replaces any earlier data; the new object is read at the next shareWxMini call.
        this.shareInfo = shareInfo;
    }

}
