/*
 * Hosts a React Native page and also drives in-app APK updates. onCreate creates and loads a
 * Cordova web view with the logon page when none exists yet. It then builds the page named in the
 * "data" bundle extra through initAndLoadReactView, and reloadRNUpdate repeats that build later.
 * Native code sends events to the page through sendEvent or setEvent: these emit at once, or wait
 * for the React context to exist. An update runs checkPermissionAndLoadApk, then
 * createAndShowAppDownload, then installApk; the permission and install-source answers come back
 * through onRequestPermissionsResult and onActivityResult, sharing mAppInfo and the download
 * dialog fields.
 */
package com.quadelin.android.reactnative;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.BaseActivity;
import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.utils.CacheUtil;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.PermissionHelper;
import com.quadelin.android.utils.ToastUtil;

import java.io.File;
import java.util.Locale;

import org.apache.cordova.CordovaWebView;

public class BaseReactActivity extends BaseActivity {

    private ReactRootView mRNRootView; //承载react页面的容器
    private ReactInstanceManager mReactInstanceManager;
    private AppInfo mAppInfo;
    /**
     * 保存RN需要的数据
     */
    private Bundle mBundle;
    /**
     * RN页面名
     */
    private String mPageName;

    /**
     * The dialog, bar and label are created together by createAndShowDownload and updated from the
     * download callback. Setting the dialog to null after success makes the next download build a
     * fresh one.
     */
    private AlertDialog downloadDialog;
    private ProgressBar pb;
    private TextView tv;
    private static final int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 0x00000011;

    /**
     * Set from outside through setNeedUploadRN; while true, every onStart rebuilds the React view,
     * because nothing here clears it.
     */
    private boolean needUploadRN = false;
    private String mCurrentAction = "";//当前页面响应的action
    /**
     * Forwards "topicStatusChange" broadcasts to the page as a "reloadRNpage" event carrying key,
     * topicId and status. status defaults to false when the extra is absent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            final String action = intent.getAction();
            // A broadcast whose action equals mCurrentAction is dropped. The field holds the
            // action being handled and is set back to "" once a topicStatusChange has been
            // forwarded.
            if (mCurrentAction.equals(action)){
                return;
            }
            mCurrentAction = action;
            if ("topicStatusChange".equals(action)){
                String topicId = intent.getStringExtra("topicId");
                boolean status = intent.getBooleanExtra("status",false);
                WritableMap event = Arguments.createMap();
                event.putString("key","topicStatusChange");
                event.putString("topicId",topicId);
                event.putBoolean("status",status);
                sendEvent(mReactInstanceManager,"reloadRNpage",event);
                mCurrentAction = "";
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cordovaWebView comes from BaseActivity; it is created only once, so a recreated activity
        // that already has one skips the logon load.
        if(cordovaWebView==null){
            initCordovaAndLoadLogon();
        }
        mRNRootView = new ReactRootView(this);
        // Expects the caller to put a "data" bundle holding "pageName"; that same bundle becomes
        // the page's initial props and is kept for reloadRNUpdate.
        if (getIntent() != null) {
            mBundle = getIntent().getBundleExtra("data");
            mPageName = mBundle.getString("pageName");
            initAndLoadReactView(mPageName, mBundle);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("topicStatusChange");
        registerReceiver(mReceiver,filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start while the flag is set, including the first start right after
        // onCreate, which then builds the view a second time.
        if (needUploadRN) {
            reloadRNUpdate();
        }
    }

    /**
     * Builds the dialog only once and reuses it on later calls. Each call resets the bar and label
     * to 0 before showing, and the dialog cannot be cancelled by the user. All of this runs on the
     * UI thread because installApk may be reached from callbacks.
     */
    private void createAndShowDownload(Activity activity) {
        activity.runOnUiThread(() -> {
            if (downloadDialog == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.progress_dialog, null);
                pb = view.findViewById(R.id.pb);
                tv = view.findViewById(R.id.tv_precent);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);
                downloadDialog = builder.create();
                downloadDialog.setCancelable(false);
            }
            if (pb != null) {
                pb.setProgress(0);
            }
            if (tv != null) {
                tv.setText(getString(R.string.uplodad_progress, 0));
            }
            if (downloadDialog != null && !downloadDialog.isShowing()) {
                downloadDialog.show();
                VdsAgent.showDialog(downloadDialog);
            }
        });

    }

    public static final int REQUEST_INSTALL_APK_CODE = 0x1011; // FragmentActivity takes only the lower 16 bits

    /**
     * 初始化RN容器，加载rn 项目
     */
    private void initAndLoadReactView(String pageName, Bundle bundle) {

        // Gets a manager from the application and starts the named component in the current
        // mRNRootView. setContentView then replaces whatever view was shown, which is how
        // reloadRNUpdate swaps in its new root view.
        mReactInstanceManager = MyApplication.getApplication().getReactBuilder(this);
        mRNRootView.startReactApplication(mReactInstanceManager, pageName, bundle);
        setContentView(mRNRootView);
    }

    public void checkPermissionAndLoadApk(AppInfo appInfo) {
        // Stores the update info before any asynchronous step, because the permission result and
        // the install-settings result both read mAppInfo later.
        this.mAppInfo = appInfo;
        if (ContextCompat.checkSelfPermission(this.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            createAndShowAppDownload(appInfo);
        } else {
            // Shows an explanation dialog first; only its confirm button asks the system for the
            // permission, and the answer arrives in onRequestPermissionsResult. Cancel leaves the
            // update undone.
            PermissionHelper.showAndRequestPermissionDialog(this, getResources().getString(R.string.permission_media_storage_request), getResources().getString(R.string.permission_media_storage_request_msg), new PermissionHelper.OnPermissionDialogCallback() {
                @Override
                public void OnConfirmClick() {
                    ActivityCompat.requestPermissions(BaseReactActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
                }

                @Override
                public void OnCancelClick() {
                }
            });
        }
    }

    public void createAndShowAppDownload(AppInfo appInfo) {
        // Stops when the activity is finishing or, on API 17 and up where isDestroyed exists,
        // already destroyed, so no dialog is shown on a dead window.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        try {
            PackageManager pm = getPackageManager();
            // Before Android O there is no per-app install permission, so it counts as granted;
            // from O on, canRequestPackageInstalls decides.
            boolean haveInstallPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || pm.canRequestPackageInstalls();
            LogUtil.d("haveInstallPermission:" + haveInstallPermission);
            if (haveInstallPermission) {
                ToastUtil.show("开始下载app");
                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "开始更新Apk, 当前版本:300014 目标版本:" + appInfo.appVersion);
                installApk(appInfo);
            } else {
                // Opens this app's "install unknown apps" settings page. Whatever the user picks,
                // onActivityResult gets REQUEST_INSTALL_APK_CODE and calls installApk.
                Uri packageUri = Uri.parse("package:" + getPackageName());
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        packageUri), REQUEST_INSTALL_APK_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int OVERLAY_PERMISSION_REQ_CODE = 300;

    /**
     * app更新，清缓存
     *
     * @param appInfo
     */
    private void installApk(AppInfo appInfo) {
        // Shows the progress dialog and clears the web view cache before the download starts; the
        // callback below then handles progress, success and failure.
        createAndShowDownload(this);
        CacheUtil.clearWebviewCache(this);
        CheckVersionHelper.CheckVersionCallback callback = new CheckVersionHelper.CheckVersionCallback() {
            @Override
            public void onDownloadSuccess() {
                // Hides the dialog and drops it on the UI thread, so the next update builds a new
                // one.
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        runOnUiThread(() -> {
                            downloadDialog.hide();
                            downloadDialog = null;
                        });
                    }
                }
                // Takes the file name from the last path segment of the download URL, so
                // "a/b/app.apk" gives "app.apk".
                String[] split = appInfo.appDownloadUrl.split("/");
                File apkFile;
                // Below Android R the file is looked for in Download under external storage; from
                // R on, in Download under the app's external Pictures directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    apkFile = new File(Environment.getExternalStorageDirectory(), "Download");
                } else {
                    apkFile = new File(MyApplication.getApplication().getMyExternalFilesDir(Environment.DIRECTORY_PICTURES), "Download");
                }
                File file = new File(apkFile, split[split.length - 1]);
                LogUtil.d("apkurl----" + file.getAbsolutePath());
                Intent intent = new
                        Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android N, passing a file URI to another app is refused, so a content URI
                // from the FileProvider authority is used, with a read grant for the installer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LogUtil.d("sdk--------N");
                    Uri uri = FileProvider.getUriForFile(MyApplication.getAppContext(), "com.quadelin.android.provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    LogUtil.d("sdk--------N----------");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                // Hands the APK to the system installer and closes this screen.
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(long requestId, String msg) {
                // On a failed download the app goes back to MainActivity with type "2". It passes
                // the local launch URL only when the asset version is older than the local one.
                Intent intent = new Intent(BaseReactActivity.this, MainActivity.class);
                if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                    intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
                }
                intent.putExtra("type", String.valueOf(2));
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoading(int progress) {
                // Progress can be reported off the main thread, so view updates are posted to the
                // UI thread; the bar and label show the same percentage.
                runOnUiThread(() -> {
                    if (pb != null) {
                        pb.setProgress(progress);
                    }
                    if (tv != null) {
                        tv.setText(getString(R.string.uplodad_progress, progress));
                    }
                });
            }
        };
        // Starts the download; every result arrives through the callback above.
        CheckVersionHelper.getInstance().downLoadApp(appInfo, callback);
    }

    /**
     * 通过指定的ReactInstanceManager向rn传递事件
     */
    private void sendEvent(ReactInstanceManager reactInstanceManager, String eventName, WritableMap params) {
        // Emits right away when the React context exists. Otherwise a listener emits once the
        // context is initialized and then removes itself, so each event is delivered at most once.
        ReactContext jSContext = reactInstanceManager.getCurrentReactContext();
        if (jSContext != null) {
            jSContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } else {
            reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(eventName, params);
                    // 只执行一次
                    reactInstanceManager.removeReactInstanceEventListener(this);
                }
            });
        }
    }

    /**
     * 向rn传递事件
     *
     * @param eventName
     * @param params
     */
    // RN 渲染组件的时间，切换入口的时候（多次加载组件）会出现jscontext 未初始化的问题；
    public void setEvent(String eventName, @Nullable WritableMap params) {
        // Same emit-or-wait logic as sendEvent, but always uses mReactInstanceManager and allows
        // null params.
        ReactContext jSContext = mReactInstanceManager.getCurrentReactContext();
        if (jSContext != null) {
            jSContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } else {
            mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext reactContext) {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
                    // 只执行一次
                    mReactInstanceManager.removeReactInstanceEventListener(this);
                }
            });
        }
    }

    public void reloadRNUpdate() {
        // Builds a new root view and a new manager for the same page and bundle; setContentView
        // inside initAndLoadReactView replaces the old view.
        mRNRootView = new ReactRootView(this);
        initAndLoadReactView(mPageName, mBundle);
    }

    public void setNeedUploadRN(boolean needUploadRN) {
        this.needUploadRN = needUploadRN;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d("onActivityResult1");
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than the install-settings one are handled only when cancelled with a
        // "result" extra; that string goes to the page as an "EventReminder" event.
        if (resultCode == RESULT_CANCELED && requestCode != REQUEST_INSTALL_APK_CODE) {
            LogUtil.d("onActivityResult");
            if (intent != null && intent.getStringExtra("result") != null) {
                String result = intent.getStringExtra("result");
                WritableMap params = Arguments.createMap();
                params.putString("result", result);
                sendEvent(mReactInstanceManager, "EventReminder", params);
            }
        } else if (requestCode == REQUEST_INSTALL_APK_CODE) {
            // Reached for any result code of the install-settings screen, so installApk runs again
            // even if the user did not grant the permission.
            installApk(mAppInfo);
        }
    }

    public void sendEvent(String eventName, WritableMap params) {
        ReactContext jSContext = mReactInstanceManager.getCurrentReactContext();
        if (jSContext != null) {
            jSContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } else {
            mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext jSContext) {
                    jSContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(eventName, params);
                    // 只执行一次
                    mReactInstanceManager.removeReactInstanceEventListener(this);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells React Native the host is paused or resumed; the null check covers a start without
        // an intent, where no manager is made.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this);
        }
    }

    @Override
    public void onBackPressed() {
        // With a React page shown, back closes the screen at once instead of going through the
        // default back handling.
        if (mReactInstanceManager != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host is destroyed before the root view is unmounted and the instance destroyed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
            // the instance is this screen's own (getReactBuilder makes a new one): it goes with it
            mRNRootView.unmountReactApplication();
            mReactInstanceManager.destroy();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 菜单键打开RN调试菜单
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the React Native developer menu and consumes the key; without a
            // manager the key falls through to the default handling.
            if (mReactInstanceManager != null) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onVersionCheck() {
        LogUtil.d("onVersionCheck");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_REQUEST_CODE:
                // Only a granted first result continues the update, and only if
                // checkPermissionAndLoadApk stored the app info; a denial shows a toast and goes
                // no further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mAppInfo != null) {
                        createAndShowAppDownload(mAppInfo);
                    }
                } else {
                    ToastUtil.show("您尚未开启存储权限");
                }
                break;
        }
    }

    /**
     * 初始化cordova的基础配置并加载登录页
     */
    protected void initCordovaAndLoadLogon() {
        // Initializes the web view once and allows file access, including from file URLs, which
        // the locally stored pages need. The plugin manager is registered on every call.
        cordovaWebView = makeWebView();
        if (!cordovaWebView.isInitialized()) {
            cordovaWebView.init(cordovaInterface, pluginEntries, preferences);

            ((WebView) cordovaWebView.getView()).getSettings().setAllowFileAccess(true);
            ((WebView) cordovaWebView.getView()).getSettings().setAllowFileAccessFromFileURLs(true);
        }
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());

        // A "media" preference, in any letter case, makes the volume keys control the music
        // stream.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        String logonUrl;
        // The base URL is the downloaded local one when the asset version is older than the latest
        // recorded version, else the bundled asset one. Everything before the first "feature" is
        // kept, and "feature/logon/logon.html" is added: "x/www/feature/home/i.html" becomes
        // "x/www/feature/logon/logon.html".
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()) {
            logonUrl = CheckVersionHelper.getInstance().getLocalUrl().split("feature")[0] + "feature/logon/logon.html";
        } else {
            logonUrl = CheckVersionHelper.getInstance().getAssetLanchUrl().split("feature")[0] + "feature/logon/logon.html";
        }

        cordovaWebView.loadUrl(logonUrl);
    }

    public CordovaWebView getAppWebview() {
        return cordovaWebView;
    }
    /**
     * Gives callers the manager this screen uses; it is null until onCreate has loaded a page.
     */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
