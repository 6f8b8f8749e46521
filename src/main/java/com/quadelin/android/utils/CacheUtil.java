/*
 * Clears and locates cache data for the app's web views. clearWebCache wipes cookies and the
 * Cordova web view's cache, and clearWebviewCache deletes the files under the WebView cache folder
 * in the app's data directory. The remaining methods build cache directory paths from the package
 * name. Failures in the clearing methods are caught, printed and uploaded through AliyunLogHelper
 * instead of thrown.
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;

import java.io.File;

import org.apache.cordova.CordovaWebView;

public class CacheUtil {

    /**
     * Removes all cookies, then clears the given web view's cache; the API-level branch chooses
     * the synchronous pre-21 cookie calls or the asynchronous removal.
     */
    public static void clearWebCache(CordovaWebView webView) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(MyApplication.getAppContext());
                CookieManager.getInstance().removeAllCookie(); // Obsolete from API 21
                CookieSyncManager.getInstance().sync();
            } else {
                // Removal completes later in this callback, which flushes the cookie store only
                // when cookies were actually removed; clearCache below runs without waiting for
                // it.
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        if (aBoolean) {//有cookie
                            CookieManager.getInstance().flush();
                        }
                    }
                });
            }
            webView.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
            AliyunLogHelper.getLogInstance().asyncUploadLog(2, "clearWebCache"+e.getMessage());
        }
    }

    /**
     * Deletes every file beneath the WebView cache folder while keeping the directories
     * themselves, so the tree remains but holds no files; a missing folder does nothing.
     */
    public static void clearWebviewCache(Context context) {
        try {
            String localImagePath = getWebImageCacheFilePath(context);
            File file = new File(localImagePath);
            if (file.exists() && file.isDirectory()) {
                for (File f : file.listFiles()) {
                    if (!f.isDirectory()) {
                        f.delete();
                    } else {
                        deleteFile(f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AliyunLogHelper.getLogInstance().asyncUploadLog(2, "clearWebviewCache:" + e.getMessage());
        }
    }


    /**
     * Recursively deletes files under the given directory and leaves each directory in place; a
     * null listing makes the loop throw, which is caught and logged.
     */
    public static void deleteFile(File file) {
        try {
            for (File f : file.listFiles()) {
                if (!f.isDirectory()) {
                    f.delete();
                } else {
                    deleteFile(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AliyunLogHelper.getLogInstance().asyncUploadLog(2, "deleteFile:" + e.getMessage());
        }
    }

    /**
     * Builds <external storage root>/data/data/<package>/cache/, a path on shared storage rather
     * than the internal /data/data path used by the methods below.
     */
    public static String getAppCachePath(Context context) {
        String packageName = AppUtil.getPackageName(context);
        File sdFile = Environment.getExternalStorageDirectory();
        File dataDir = new File(sdFile, "data/data");
        return dataDir.getAbsolutePath() + "/" + packageName + "/cache/";
    }

    /**
     * 系统暂存图片的cache文件夹
     */
    public static String getLocalImageCacheFilePath(Context context) {
        return "/data/data/" + AppUtil.getPackageName(context) + "/cache/image_manager_disk_cache";
    }

    /**
     * Rn webView暂存图片的cache文件夹
     */
    public static String getWebImageCacheFilePath(Context context) {
        return "/data/data/" + AppUtil.getPackageName(context) + "/cache/org.chromium.android_webview";
    }

    /**
     * Joins the external-storage cache path with image_manager_disk_cache, unlike
     * getLocalImageCacheFilePath, which uses the internal /data/data path.
     */
    public static String getWebImageCacheFile(Context context) {
        String appCachePath = getAppCachePath(context);
        File imageCacheDir = new File(appCachePath, "image_manager_disk_cache");
        return imageCacheDir.getAbsolutePath();
    }

}
