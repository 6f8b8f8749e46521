/*
 * Builds and sends WeChat Open SDK requests: image shares, web page shares, mini-program cards and
 * a mini-program launch. Each sender first checks that the WeChat client is installed or that the
 * image file exists. It then fills a WXMediaMessage with a media object and an optional thumbnail,
 * wraps it in a request, and calls sendReq on an IWXAPI obtained from MyApplication or created for
 * a given app id. For image shares on a new enough client and Android N or later, the file path is
 * swapped for a FileProvider content URI that WeChat is granted read access to.
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXShareHelper {

    /**
     * Thumbnail edge length in pixels used by imageShare; the image is scaled to 150x150 whatever
     * its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Writes the bitmap into memory as PNG, which is lossless, so the quality value 100 has no
     * effect. With needRecycle the bitmap is recycled right after compression, so the caller must
     * not draw it again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out before closing; closing a ByteArrayOutputStream does nothing,
        // so the catch only logs.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Makes a transaction id from an optional prefix plus the current milliseconds, e.g. "img" at
     * 123456 ms gives "img123456". Two calls with the same prefix in the same millisecond get the
     * same id.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Compares the installed client's supported API level against a fixed hexadecimal minimum; the
     * context argument is not read. shareImage2WX uses the result to decide between a content URI
     * and a raw path.
     */
    public static boolean checkVersionValid(Context context) {
        int wxSdkVersion = MyApplication.getIWXAPI().getWXAppSupportAPI();
        return wxSdkVersion >= 0x27000D00;
    }

    /**
     * 删除临时目录的缓存
     */
    public static void deleteTempShareImage() {
        // Targets the "share" folder at the external storage root and deletes its direct children.
        // The return value of delete is ignored. The runnable is called with run(), so it executes
        // synchronously on the caller's thread.
        final String filePath = Environment.getExternalStorageDirectory() + File.separator + "share";
        Runnable runnable = () -> {
            File file = new File(filePath);
            try {
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File f : files) {
                        f.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        runnable.run();
    }

    /**
     * Returns null for a null or missing file. Otherwise it returns a content URI under the
     * authority "<package>.fileprovider", which has to match a provider declared by the app, or
     * FileProvider throws.
     */
    public static String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

            // Lets the WeChat package read this URI so it can open the file from outside this
            // app's storage.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * Uses the IWXAPI for the given app id and checks only that the file exists, not that WeChat
     * is installed.
     */
    public static void imageShare(final String appId, final String imagePath, final int scene) {
        final IWXAPI wxApi = MyApplication.getIWXAPI(appId);
        File file = new File(imagePath);
        if (!file.exists()) {
            ToastUtil.show("图片不存在");
            return;
        }
        //初始化一个 WXImageObject 对象
        WXImageObject imgObj = new WXImageObject();
        //设置文件路径
        imgObj.setImagePath(imagePath);
        //初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The full image is decoded only to build the thumbnail and is recycled once the scaled
        // copy has been set.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.setThumbImage(thumbBmp);
        msg.description = "stest" ;
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 sends to a chat session; any other value, e.g. 1 or -1, posts to the timeline.
        req.scene =scene==0? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;//0 发送给好友，否则发送到朋友圈
        wxApi.sendReq(req);
    }

    public static void launchMini(Context context, String orderId, 
    								String orderNumber, String paymentStatus, String amount, String id,
    								String appId, String miniProgramPath, String wxMiniProgramID) {

    	// The install check uses the default IWXAPI, while the request goes through a new IWXAPI
    	// created for appId.
    	if(!MyApplication.getIWXAPI().isWXAppInstalled()){
            ToastUtil.show(R.string.wx_not_installed);
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI (context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req ();
        req.userName = id;  // 小程序原始id
        // With miniProgramPath "pages/pay" and orderId "7", the path starts
        // "pages/pay?orderId=7&token=..."; the values are concatenated as given.
        req.path = miniProgramPath + "?orderId=" + orderId + "&token=" + wxMiniProgramID
        		+ "&paymentType=" + paymentStatus + "&amount=" + amount + "&orderNum=" + orderNumber;  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页

        // token 不写入日志
        LogUtil.d("URLparams---" + miniProgramPath + "?orderId=" + orderId);
        // Opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq (req);
    }

    public static void share2WX(int scene,String content) {
        if(!MyApplication.getIWXAPI().isWXAppInstalled()){
            ToastUtil.show(R.string.wx_not_installed);
            return;
        }
    }

    public static void shareImage2WX(int scene,String imgUrl){
        // imgUrl must not be null, since isEmpty is called on it directly; an empty string shows a
        // failure toast.
        if(imgUrl.isEmpty()){
            ToastUtil.show("图片分享失败，请重试");
            return;
        }
        if(!MyApplication.getIWXAPI().isWXAppInstalled()){
            ToastUtil.show(R.string.wx_not_installed);
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        // When both checks pass, a content URI is used. getFileUri returns null for a missing
        // file, and that null is then passed to setImagePath.
        if(WXShareHelper.checkVersionValid(MyApplication.getApplication())&&WXShareHelper.checkAndroidNotBelowN()){
            File file=new File(imgUrl);
            String imgUri = WXShareHelper.getFileUri(MyApplication.getApplication(), file);
            imgObj.setImagePath(imgUri);
        }else{
            imgObj.setImagePath(imgUrl);
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "img"-prefixed id is also written to the log after sending, so the request can be
        // matched to its callback.
        req.transaction = WXShareHelper.buildTransaction("img");
        req.message = msg;
        req.scene = scene==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;//0 发送给好友，否则发送到朋友圈
        MyApplication.getIWXAPI().sendReq(req);
        LogUtil.d("transaction1---"+req.transaction);
    }

    /** 分享小程序
     *
     * @param miniprogramType
     * @param webpageUrl
     * @param path
     * @param withShareTicket
     * @param id
     * @param bitmap
     */
    public static void shareMiniProgram(int miniprogramType, String webpageUrl, String path,boolean withShareTicket, String id,String title, Bitmap bitmap) {
        // Mini-program cards always go to a chat session, whatever scene other methods use. A null
        // bitmap falls back to the app icon drawable.
        if(!MyApplication.getIWXAPI().isWXAppInstalled()){
            ToastUtil.show(R.string.wx_not_installed);
            return;
        }
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.miniprogramType = miniprogramType;
        object.webpageUrl = webpageUrl;
        object.path = path;
        object.withShareTicket=withShareTicket;
        object.userName = id;
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        if(bitmap==null){
            msg.setThumbImage(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.icon));
        }else{
            msg.setThumbImage(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//发送给好友
        MyApplication.getIWXAPI().sendReq(req);
    }
    /**
     * 分享web链接
     *
     * @param appId
     * @param shareUrl
     * @param title
     * @param des
     * @param bitmap
     * @param  scene 微信场景，0微信好友，其他值为朋友圈
     */
    public static void shareWeb(final String appId, final String shareUrl, final String title,
                                final String des, Bitmap bitmap, int scene) {
        // Uses the IWXAPI for the given app id, and the install check runs against that same
        // instance.
        final IWXAPI wxApi = MyApplication.getIWXAPI(appId);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show("您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;

        // A null bitmap falls back to the default share drawable.
        if(bitmap==null){
            msg.setThumbImage(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.share_default));
        }else{
            msg.setThumbImage(bitmap);
        }

        // 缩略图超过 32KB 时改用默认图
        if(msg.getType()!=WXMediaMessage.IMediaObject.TYPE_OPENSDK_APPBRAND&&msg.thumbData!=null&&msg.thumbData.length>32*1024){
            LogUtil.d("invid args");
            // The default drawable replaces any thumbnail whose encoded bytes exceed 32 × 1024 =
            // 32768; mini-program messages are exempt, and the replacement is not measured again.
            msg.setThumbImage(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.share_default));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction ids here carry the "webpage" prefix.
        req.transaction = WXShareHelper.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;//0 发送给好友，否则发送到朋友圈
        wxApi.sendReq(req);

    }

}
