/*
 * Receives the user's pick from WXShareDialogFragment and shares the callback's title, description
 * and link, with the loaded bitmap, as a WeChat web page. onChooseFriend posts to the Timeline
 * scene and onChooseWX to a chat session. Both pass "" as the first argument.
 */
package com.quadelin.android.plugins;

import android.graphics.Bitmap;

import com.quadelin.android.share.WXShareDialogFragment;
import com.quadelin.android.utils.WXShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

class ShareChooseListener implements WXShareDialogFragment.OnShareChooseListener {

    final ShareImageCallback callback;
    final Bitmap bitmap;

    ShareChooseListener(ShareImageCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void onChooseFriend() {
        WXShareHelper.shareWeb("", callback.title, callback.description, callback.link, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Override
    public void onChooseWX() {
        WXShareHelper.shareWeb("", callback.title, callback.description, callback.link, bitmap, SendMessageToWX.Req.WXSceneSession);
    }
}
