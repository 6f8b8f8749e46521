package com.quadelin.android;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import cn.reactnative.modules.update.UpdateContext;
import cn.reactnative.modules.update.UpdatePackage;
import cn.tongdun.mobrisk.TDRisk;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.growingio.android.plugin.rn.GrowingIOPackage;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.quadelin.android.eventbus.EventBusHelper;
import com.quadelin.android.model.ActivityModel;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.reactnative.pkg.NativeExecutorPackage;
import com.quadelin.android.reactnative.pkg.TakeViewManagerPackage;
import com.quadelin.android.reactnative.pkg.ToastPackage;
import com.quadelin.android.unicorn.UnicornRequestPermissionEvent;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.DownloadPackageHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.web.NetBroadcastReceiver;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app. It tracks the live activities, holds the app-wide flags, handler, thread pool and
 * folders, builds the React Native hosts and checks for app and H5 updates. The SDKs that need
 * the user's consent (Qiyu, Tongdun, ...) are started by FlashActivity after the privacy dialog,
 * not here.
 */
public class MyApplication extends Application {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QIYU_APP_KEY = "YOUR_QIYU_APP_KEY";
    private static final String TONGDUN_PARTNER_CODE = "YOUR_TONGDUN_PARTNER_CODE";
    private static final String TONGDUN_APP_KEY = "YOUR_TONGDUN_APP_KEY";
    /**
     * Qiyu's event type for a permission request.
     */
    private static final int QIYU_EVENT_REQUEST_PERMISSION = 5;
    /**
     * EventBus tag of "the H5 package has been updated"; the home tabs reload on their next
     * resume.
     */
    static final int TAG_H5_UPDATED = 10;

    public static long START_APP_TIME = 0;
    public static long HOMEPAGE_OVER_TIME = 0;
    public static boolean IS_NETWORK_AVAILABLE = true;
    public static boolean IS_SHOWN_PRIVACY = false;
    /**
     * Set while a ShangMeng (WeChat mini-program) payment is out.
     */
    public static boolean isShangMengPaying = false;

    private static MyApplication sApplication;
    private static Context sContext;
    private static Handler sGlobalHandler;
    private static IWXAPI sIWXAPI;
    private static String sWXAppId;

    /**
     * True until the home page has told the web page that this is the first page of this run.
     */
    public boolean isEnterApp = true;
    public boolean isInitTDRisk = false;
    public ExecutorService mThreadPool;
    /**
     * Where pictures the user saves go.
     */
    public File FILE_IMAGE;

    private final List<ActivityModel> mActivities = new ArrayList<>();
    private boolean isUpdating = false;
    private boolean isH5Update = false;
    private boolean needToProcessDeepLink = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        sContext = getApplicationContext();
        sGlobalHandler = new Handler(Looper.getMainLooper());
        mThreadPool = Executors.newFixedThreadPool(5);
        FILE_IMAGE = getMyExternalFilesDir(Environment.DIRECTORY_PICTURES);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(new ActivityModel(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (int i = mActivities.size() - 1; i >= 0; i--) {
                    if (mActivities.get(i).getmActivity() == activity) {
                        mActivities.remove(i);
                    }
                }
            }
        });

        // Connectivity changes reach only a receiver registered at run time.
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new NetBroadcastReceiver(), netFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new NetBroadcastReceiver(), netFilter);
        }
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static MyApplication getApplication() {
        return sApplication;
    }

    /**
     * A handler on the main thread.
     */
    public static Handler getGlobalHandler() {
        return sGlobalHandler;
    }

    /**
     * The WeChat API registered for the app's own WeChat app id.
     */
    public static IWXAPI getIWXAPI() {
        return getIWXAPI(WX_APP_ID);
    }

    /**
     * The WeChat API registered for appId (the app's own id when appId is empty).
     */
    public static IWXAPI getIWXAPI(String appId) {
        if (TextUtils.isEmpty(appId)) {
            appId = WX_APP_ID;
        }
        if (sIWXAPI == null || !appId.equals(sWXAppId)) {
            sIWXAPI = WXAPIFactory.createWXAPI(sContext, appId, true);
            sIWXAPI.registerApp(appId);
            sWXAppId = appId;
        }
        return sIWXAPI;
    }

    /**
     * The live activities, oldest first.
     */
    public List<ActivityModel> getmActivities() {
        return mActivities;
    }

    public static List<Activity> getActivities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityModel model : sApplication.mActivities) {
            activities.add(model.getmActivity());
        }
        return activities;
    }

    /**
     * Whether a live activity has the simple class name simpleName.
     */
    public boolean isContainActivity(String simpleName) {
        for (ActivityModel model : mActivities) {
            if (model.getActivityName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    /**
     * Set while an H5 package is being downloaded and unpacked.
     */
    public void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    public boolean isH5Update() {
        return isH5Update;
    }

    /**
     * Set when a new H5 package is in place and the home page has not yet reloaded from it.
     */
    public void setH5Update(boolean h5Update) {
        isH5Update = h5Update;
    }

    public boolean isNeedToProcessDeepLink() {
        return needToProcessDeepLink;
    }

    public void setNeedToProcessDeepLink(boolean needToProcessDeepLink) {
        this.needToProcessDeepLink = needToProcessDeepLink;
    }

    /**
     * The app's own folder of the given type (Environment.DIRECTORY_*) on external storage, or
     * under its internal files when there is no external storage.
     */
    public File getMyExternalFilesDir(String type) {
        File dir = getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(getFilesDir(), type);
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Folder of the pictures the user saves and shares.
     */
    public String getImageDir() {
        return FILE_IMAGE.getAbsolutePath();
    }

    /**
     * Folder of downloaded start-screen pictures.
     */
    public String getImgCacheDir() {
        File dir = new File(getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A React Native host for activity with the app's native packages, running the hot-updated
     * bundle when there is one, else the bundled one.
     */
    public ReactInstanceManager getReactBuilder(Activity activity) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(this)
                .setCurrentActivity(activity)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new TakeViewManagerPackage())
                .addPackage(new NativeExecutorPackage())
                .addPackage(new ToastPackage())
                .addPackage(new GrowingIOPackage())
                .addPackage(new UpdatePackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);
        String jsBundleFile = UpdateContext.getBundleUrl(this);
        if (!TextUtils.isEmpty(jsBundleFile)) {
            builder.setJSBundleFile(jsBundleFile);
        }
        return builder.build();
    }

    /**
     * Starts Tongdun risk; payments then send its device token (black box).
     */
    public void initTDRisk() {
        TDRisk.Builder builder = new TDRisk.Builder()
                .partnerCode(TONGDUN_PARTNER_CODE)
                .appName(getPackageName())
                .appKey(TONGDUN_APP_KEY)
                .country(TDRisk.COUNTRY_CN);
        TDRisk.initWithOptions(this, builder);
        isInitTDRisk = true;
    }

    /**
     * Starts Qiyu customer service; its permission requests are first explained to the user by
     * UnicornRequestPermissionEvent.
     */
    public void QYinit() {
        YSFOptions options = new YSFOptions();
        options.sdkEvents = new SDKEvents();
        options.sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int eventType) {
                if (eventType == QIYU_EVENT_REQUEST_PERMISSION) {
                    return new UnicornRequestPermissionEvent(getAppContext());
                }
                return null;
            }
        };
        Unicorn.init(this, QIYU_APP_KEY, options, null);
    }

    /**
     * Hands the text on the clipboard (a shared link or code) to the web page of activity as the
     * event getNativeData {name:'clipInfo', data:text}.
     */
    public void sendClipInfo(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        if (text.trim().isEmpty() || !(activity instanceof BaseActivity)) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("name", "clipInfo");
            event.put("data", text);
            ((BaseActivity) activity).getWebView().sendJavascript(
                    "cordova.fireDocumentEvent('getNativeData', " + event + " ,false);");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for a newer app or H5 package; jumpType goes on to VersionUpdateActivity.
     */
    public void checkUpdate(int jumpType, Activity activity) {
        checkVersion(activity, jumpType, "");
    }

    /**
     * Checks for a newer app or H5 package; a banner position (when not empty) goes on to
     * VersionUpdateActivity, which opens the banner after the update.
     */
    public void checkUpdate(Activity activity, String bannerPosId) {
        checkVersion(activity, TextUtils.isEmpty(bannerPosId) ? 2 : 1, bannerPosId);
    }

    public void checkVersion(int jumpType, Activity activity) {
        checkVersion(activity, jumpType, "");
    }

    /**
     * Asks the server for the newest versions. A newer app that the user has not chosen to ignore
     * is offered by VersionUpdateActivity; otherwise a newer H5 package is downloaded in the
     * background into its version folder, and when it is in place the pages are told to reload
     * (EventBus tag 10) and isH5Update is set.
     */
    private void checkVersion(final Activity activity, final int jumpType, final String bannerPosId) {
        CheckVersionHelper.getInstance().getOnlineVersion(new NetUtils.Callback() {
            @Override
            public void onScucess(final String response) {
                LogUtil.d("checkVersion---" + response);
                // The activity list and the update flags belong to the main thread.
                sGlobalHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppInfo appInfo = AppInfo.parse(response);
                        if (appInfo.appVersion > getAppVersionCode()
                                && appInfo.appVersion > ShareprefrenceHelper.getIgnoreVersion()) {
                            if (!isContainActivity(VersionUpdateActivity.class.getSimpleName())) {
                                offerAppUpdate(activity, response, jumpType, bannerPosId);
                            }
                        } else if (!"0".equals(appInfo.hotupdate) && !isUpdating()
                                && appInfo.version > CheckVersionHelper.getInstance().getLocalVersion()) {
                            startH5Update(appInfo);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.d("checkVersion error " + code + ": " + msg);
            }

            @Override
            public void onNetError(int code, String msg) {
                LogUtil.d("checkVersion net error " + code + ": " + msg);
            }
        });
    }

    private long getAppVersionCode() {
        try {
            return PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void offerAppUpdate(Activity activity, String appInfoJson, int jumpType, String bannerPosId) {
        Context context = activity != null ? activity : this;
        Intent intent = new Intent(context, VersionUpdateActivity.class);
        intent.putExtra("app_info_online", appInfoJson);
        intent.putExtra("jump_type", jumpType);
        intent.putExtra("banner_pos_id", bannerPosId);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startH5Update(AppInfo appInfo) {
        final String version = String.valueOf(appInfo.version);
        File filesDir = new File(getCacheDir(), "files/" + getString(R.string.file_path));
        DownloadPackageHelper helper = new DownloadPackageHelper(appInfo.downloadUrl, appInfo.downloadUrlV2,
                filesDir, appInfo.downloadSec, appInfo.downloadPer, appInfo.version, false, version);
        helper.setProcessCallback(new DownloadPackageHelper.OnProgressResult() {
            @Override
            public void OnProgress(int process) {
            }

            @Override
            public void OnComplete(String newVersion) {
                LogUtil.d("h5 package " + newVersion + " in place");
                setH5Update(true);
                EventBusHelper.post(newVersion, TAG_H5_UPDATED);
            }

            @Override
            public void OnDownloadError(Exception e) {
                LogUtil.d("h5 package download failed: " + e.getMessage());
            }
        });
        helper.startDownloadTask();
    }
}
