/*
 * Keeps one process-wide helper that downloads a React Native bundle update through
 * RNUpdateContext and later switches the running React instance onto that bundle. init must run
 * before downloadFullUpdate or reloadUpdate, because both call methods on updateContext, and
 * setActivity must have supplied an activity before reloadUpdate. isRNUpdating is set when a
 * download starts and cleared when it completes or fails, and again at the end of a reload.
 * hasDownloaded is set by a completed download and cleared by any reload attempt. Each stage is
 * reported through the Aliyun log uploader.
 */
package com.quadelin.android.reactnative.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.UiThreadUtil;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;

import java.lang.reflect.Field;

public class RNUpgradeHelper {

    private Activity mCurrentActivity;
    private String version = "";
    private RNUpdateContext updateContext;

    public  boolean isRNUpdating=false;
    public boolean hasDownloaded=false;

    /**
     * The instance is created when getInstance first loads this holder class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static RNUpgradeHelper instance = new RNUpgradeHelper();
    }

    private RNUpgradeHelper() {
    }

    public static RNUpgradeHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only a completed download records the version, so after a failure getVersion still returns
     * the previous value.
     */
    public void downloadFullUpdate(String url, final String version) {
        isRNUpdating=true;
        AliyunLogHelper.getLogInstance().asyncUploadLog(1,"RN热更下载更新包");
        Log.d("Intra", "downloadFullUpdate  url----" + url);
        updateContext.downloadFullUpdate(url, version, new RNUpdateContext.DownloadFileListener() {
            @Override
            public void onDownloadCompleted(RNDownloadTaskParams params) {
                Log.d("Intra", "onDownloadCompleted:" + version + "  Thread：" + Thread.currentThread());
                hasDownloaded=true;
                setVersion(version);
                isRNUpdating=false;
                AliyunLogHelper.getLogInstance().asyncUploadLog(1,"RN热更更新包下载完成");
            }

            @Override
            public void onDownloadFailed(Throwable throwable) {
                isRNUpdating=false;
                AliyunLogHelper.getLogInstance().asyncUploadLog(1,"RN热更更新包下载失败");
                Log.d("Intra", "onDownloadFailed:" + throwable.getMessage());
            }
        });
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public String getVersion() {
        return version;
    }

    public void init(Context context) {
        updateContext = new RNUpdateContext(context);
    }

    /**
     * The work is posted to the UI thread, so the caller returns before the switch happens and
     * before the flags are reset.
     */
    public void reloadUpdate(final String version) {
        Log.d("Intra", "------reloadUpdate--------");
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateContext.switchVersion(version);
                    Activity currentActivity = getCurrentActivity();
                    Application application = currentActivity.getApplication();
                    ReactInstanceManager instanceManager = updateContext.getCustomReactInstanceManager();
                    Log.d("Intra", "instanceManager2---" + instanceManager);
                    // This fallback casts the Application to ReactApplication; if it is not one,
                    // the ClassCastException lands in the outer catch below.
                    if (instanceManager == null)
                        instanceManager = ((ReactApplication) application).getReactNativeHost()
                                .getReactInstanceManager();
                    LogUtil.d("mReactInstanceManager222-----------"+instanceManager);
                    try {
                        JSBundleLoader loader;


                        loader = JSBundleLoader.createFileLoader(RNUpdateContext.getBundleUrl(application));
                        // getDeclaredField sees only fields declared by the runtime class itself,
                        // so if that class does not declare mBundleLoader the NoSuchFieldException
                        // sends control to the catch block.
                        Field bundleLoaderField = instanceManager.getClass().getDeclaredField("mBundleLoader");
                        bundleLoaderField.setAccessible(true);
                        bundleLoaderField.set(instanceManager, loader);
                    } catch (Throwable e) {
                        // If mJSBundleFile is missing as well, this throws out of the catch into
                        // the outer handler, which resets both flags and logs the message.
                        Field jsBundleFileFiled = instanceManager.getClass().getDeclaredField("mJSBundleFile");
                        jsBundleFileFiled.setAccessible(true);
                        jsBundleFileFiled.set(instanceManager, RNUpdateContext.getBundleUrl(application));
                    }

                    try {
                        instanceManager.recreateReactContextInBackground();
                        AliyunLogHelper.getLogInstance().asyncUploadLog(1,"RN热更更新版本成功");
                    } catch (Throwable e) {
                        AliyunLogHelper.getLogInstance().asyncUploadLog(1,"RN热更recreateActivity");
                        // Recreating the activity is the fallback when rebuilding the React
                        // context in the background throws.
                        currentActivity.recreate();
                    }
                    // Both flags are cleared whether the context was rebuilt or the activity was
                    // recreated.
                    isRNUpdating=false;
                    hasDownloaded=false;
                } catch (Throwable e) {
                    Log.e("Intra", "switchVersion failed", e);
                    isRNUpdating=false;
                    hasDownloaded=false;
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1,"RN热更reloadUpdate error:"+e.getMessage());
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.mCurrentActivity = activity;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
