/*
 * Shown at launch with an AppInfo JSON in the intent, this activity picks one of two update paths
 * and then opens MainActivity. A full app update is offered when appVersion is above the built-in
 * 200035 and above the version the user chose to ignore. That dialog can download the APK and open
 * the system installer, or skip and go to MainActivity. Otherwise, if the package version is newer
 * than the local one, DownloadPackageHelper downloads the zip with a progress dialog, tells the
 * React Native view through a TabEventReminder event, and waits in an unpacking dialog until
 * OnComplete opens MainActivity. The React root view is built before either path runs and torn
 * down in onDestroy. If neither condition holds, the activity stays open with only the React view
 * loaded.
 */
package com.quadelin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.reactnative.modules.update.UpdateContext;
import cn.reactnative.modules.update.UpdatePackage;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.growingio.android.plugin.rn.GrowingIOPackage;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.reactnative.pkg.NativeExecutorPackage;
import com.quadelin.android.tools.FixMemLeakUtils;
import com.quadelin.android.utils.CacheUtil;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.DownloadPackageHelper;
import com.quadelin.android.utils.PermissionUtil;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.List;

public class VersionUpdateActivity extends Activity {
    /**
     * Parsed in onCreate from the "app_info_online" extra; both update paths and the dialogs read
     * from it.
     */
    AppInfo appInfo;
    private AlertDialog appUpdateDialog;
    private AlertDialog downloadDialog;
    ProgressBar pb;
    TextView tv;
    /**
     * Read from the intent and forwarded to MainActivity only when mJumpType is 1.
     */
    String banner_pos_id = "";
    /**
     * 1 表示banner跳转,2表示pop跳转
     */
    int mJumpType = 2;

    /**
     * Created only in the package branch of onCreate, so delZipH5Package and doUnzipH5Package need
     * that branch to have run.
     */
    private DownloadPackageHelper mDownloadPkgHelper;
    /**
     * Built by initAndLoadReactView at the start of onCreate and released in onDestroy.
     */
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mRNRootView;
    private AlertDialog rnUpdateDialog;
    /**
     * Set by doUnzipH5Package; when non-empty, OnComplete sets the initRNUpdate flag, and the
     * value is always passed to MainActivity as "rnUpdate".
     */
    private String rnHashName = "";

    private void createAndShowAppUpdate() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_app_update, null);
        dialogBuilder.setView(view);
        TextView textViewTitle = view.findViewById(R.id.alertTitle);
        textViewTitle.setVisibility(View.VISIBLE);
        // An empty title or description leaves the text already in the layout.
        if (!TextUtils.isEmpty(appInfo.title)) {
            textViewTitle.setText(appInfo.title);
        }

        TextView textView = view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(appInfo.description)) {
            textView.setText(appInfo.description);
        }
        View noUpdateButton = view.findViewById(R.id.button2);
        View ignoreUpdateButton = view.findViewById(R.id.button3);
        View updateButton = view.findViewById(R.id.button1);

        // A forced update hides the decline buttons and their dividers; since the dialog is not
        // cancelable, update becomes the only way out.
        if (appInfo.force) {
            noUpdateButton.setVisibility(View.GONE);
            ignoreUpdateButton.setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line1).setVisibility(View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
        } else {
            noUpdateButton.setVisibility(View.VISIBLE);
            ignoreUpdateButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.title_divider_line1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.VISIBLE);
        }

        final VersionUpdateActivity activity = this;
        // Declining opens MainActivity without recording anything, so the same version is offered
        // again on the next launch.
        noUpdateButton.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MainActivity.class);
            // launchUrl is added only when the downloaded local package is newer than the bundled
            // one: asset 3 and local 5 adds it, while equal versions leave MainActivity on its
            // default.
            if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
            }
            intent.putExtra("type", String.valueOf(mJumpType));
            if (mJumpType == 1) {
                intent.putExtra("banner_pos_id", banner_pos_id);
            }
            activity.startActivity(intent);
            if (!activity.isFinishing() && (appUpdateDialog != null && appUpdateDialog.isShowing())) {
                appUpdateDialog.dismiss();
            }
            finish();
        });

        // Ignoring stores appVersion, and onCreate offers an update only when appVersion is
        // strictly greater: after ignoring 200040, that version is skipped but 200041 is shown.
        ignoreUpdateButton.setOnClickListener(v -> {
            if (!activity.isFinishing() && (appUpdateDialog != null && appUpdateDialog.isShowing())) {
                appUpdateDialog.dismiss();
            }
            Intent intent = new Intent(activity, MainActivity.class);
            if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
            }
            intent.putExtra("type", String.valueOf(mJumpType));
            if (mJumpType == 1) {
                intent.putExtra("banner_pos_id", banner_pos_id);
            }
            activity.startActivity(intent);
            finish();
            ShareprefrenceHelper.setIgnoreVersion(appInfo.appVersion);
        });

        updateButton.setOnClickListener(v -> {

            // These guards make the button act only while the activity is alive and the dialog is
            // still showing. The dialog is dismissed on the first tap, so further taps return here
            // and do not start a second download.
            if (appUpdateDialog == null) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            // isDestroyed is available only from API 17, so older versions skip that check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            if (!appUpdateDialog.isShowing()) {
                return;
            }
            appUpdateDialog.dismiss();
            ToastUtil.show("开始下载app");
            // The log text holds the same current app version as the threshold used in onCreate.
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "开始更新Apk, 当前版本:200035 目标版本:" + appInfo.appVersion);

            createAndShowDownload();
            CacheUtil.clearWebviewCache(activity);
            // Every callback wraps its work in runOnUiThread because each one touches views or
            // starts activities.
            CheckVersionHelper.getInstance().downLoadApp(appInfo, new CheckVersionHelper.CheckVersionCallback() {
                @Override
                public void onDownloadSuccess() {
                    activity.runOnUiThread(() -> {
                        File apkfile = CheckVersionHelper.getInstance().getApkFile(appInfo);
                        Intent intent = new Intent();
                        //意图，安装软件
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(activity, "com.quadelin.android.provider", apkfile);
                            //给目标应用一个临时授权
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(apkfile);
                        }
                        //用于打开文件的uri
                        //用于指定文件类型
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        finish();
                    });
                }

                @Override
                public void onFail(long code, String reason) {
                    activity.runOnUiThread(() -> {
                        Intent intent = new Intent(activity, MainActivity.class);
                        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                            intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
                        }
                        intent.putExtra("type", String.valueOf(mJumpType));
                        if (mJumpType == 1) {
                            intent.putExtra("banner_pos_id", banner_pos_id);
                        }
                        activity.startActivity(intent);
                        finish();
                    });

                }

                @Override
                public void onLoading(int percent) {
                    activity.runOnUiThread(() -> {
                        if (pb != null) {
                            pb.setProgress(percent);
                        }
                        if (tv != null) {
                            tv.setText(getString(R.string.uplodad_progress, percent));
                        }
                    });
                }
            });
        });
        appUpdateDialog = dialogBuilder.create();

        appUpdateDialog.setCancelable(false);
        if (!isFinishing()) {
            appUpdateDialog.show();
        }
    }

    /**
     * Builds the progress dialog once and reuses it; each call resets the bar and text to 0 before
     * showing it.
     */
    private void createAndShowDownload() {
        if (downloadDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
            pb = view.findViewById(R.id.pb);
            tv = view.findViewById(R.id.tv_precent);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        if (!downloadDialog.isShowing() && !isFinishing()) {
            downloadDialog.show();
        }
    }

    /**
     * Shown after the zip download while the package is unpacked; it closes in doUnzipH5Package
     * when no update is running, or in OnComplete.
     */
    private void createRNDownload() {
        if (rnUpdateDialog == null) {
            rnUpdateDialog = new ProgressDialog(this);
            rnUpdateDialog.setMessage("资源包解压中...");
            rnUpdateDialog.setCancelable(false);
        }
        if (!rnUpdateDialog.isShowing()) {
            rnUpdateDialog.show();
        }
    }


    /**
     * Mounts a new React root view into rn_rootview, replacing any earlier children, and builds
     * the React instance for it.
     */
    private void initAndLoadReactView() {
        mRNRootView = new ReactRootView(this);
        FrameLayout vg = findViewById(R.id.rn_rootview);
        vg.removeAllViews();
        vg.addView(mRNRootView);
        String jsBundleFile = UpdateContext.getBundleUrl(MyApplication.getAppContext());
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(MyApplication.getApplication())
                .setCurrentActivity(this)
                .addPackage(new MainReactPackage())
                .addPackage(new NativeExecutorPackage())
                .addPackage(new GrowingIOPackage())
                .addPackage(new UpdatePackage())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);
        // A bundle path from UpdateContext takes priority; when it is empty, the builder keeps the
        // asset bundle name set above.
        if (!TextUtils.isEmpty(jsBundleFile)) {
            builder.setJSBundleFile(jsBundleFile);
        } else {

            Log.d("QuadeLin", "jsFile is null");
        }
        mReactInstanceManager = builder.build();
        // Starts the JS component registered as "PushyUpdate" with no initial properties.
        mRNRootView.startReactApplication(mReactInstanceManager, "PushyUpdate", null);

    }


    /**
     * Sends a named event with its data to JS listeners through the device event emitter; the
     * context passed in must already be initialized.
     */
    private void setEvent(ReactContext reactContext, String eventName, @Nullable WritableMap eventData) {
        Log.d("QuadeLin", "Update setEvent:" + eventName);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
    }

    /**
     * 删除zip包
     */
    public void delZipH5Package() {
        mDownloadPkgHelper.delUpdateFiles();
    }

    /**
     * 更新中则解压zip包，否则关闭解压对话框
     */
    public void doUnzipH5Package(String hashName) {
        // The hash is stored before branching so OnComplete can read it whichever branch runs.
        this.rnHashName = hashName;
        // Unpacking starts only while the application reports an update in progress; otherwise
        // just the unpacking dialog is closed.
        if (MyApplication.getApplication().isUpdating()) {
            mDownloadPkgHelper.doUpdateFiles();
        } else {
            if (rnUpdateDialog != null && rnUpdateDialog.isShowing()) {
                rnUpdateDialog.dismiss();
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        initAndLoadReactView();
        String appInfoJson = getIntent().getStringExtra("app_info_online");
        // Defaults to 2, the pop type given in the field's comment, when the extra is absent.
        mJumpType = getIntent().getIntExtra("jump_type", 2);
        if (mJumpType == 1) {
            banner_pos_id = getIntent().getStringExtra("banner_pos_id");
        }
        appInfo = AppInfo.parse(appInfoJson);
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "本地版本:" + CheckVersionHelper.getInstance().getLocalVersion() + "  远程版本:" + appInfo.version);
        // Both conditions are needed: newer than the built-in version and newer than the ignored
        // one.
        if (appInfo.appVersion > 200035 && appInfo.appVersion > ShareprefrenceHelper.getIgnoreVersion()) {
            // The returned flag decides what happens now. The Action is a separate path that calls
            // createAndShowAppUpdate from the permission callback.
            boolean hasPermission = PermissionUtil.checkStoragePemission(this, new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    createAndShowAppUpdate();
                }
            });
            if (hasPermission) {
                createAndShowAppUpdate();
            } else {
                // Without storage permission right away, the app update is skipped and
                // MainActivity opens with the usual extras.
                Intent intent = new Intent(this, MainActivity.class);
                if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                    intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
                }
                intent.putExtra("type", String.valueOf(mJumpType));
                if (mJumpType == 1) {
                    intent.putExtra("banner_pos_id", banner_pos_id);
                }
                startActivity(intent);
                finish();
            }

        } else if (appInfo.version > CheckVersionHelper.getInstance().getLocalVersion()) {
            ToastUtil.show("开始下载h5");
            createAndShowDownload();
            CacheUtil.clearWebviewCache(this);
            // The package goes under cacheDir/files/<file_path>, the same root from which
            // SplashActivity reads www/version.
            File filesDir = new File(MyApplication.getAppContext().getCacheDir(), "files/" + MyApplication.getAppContext().getString(R.string.file_path));
            // appInfo.version is passed both as a number and as a string. The two download URLs,
            // downloadSec and downloadPer come straight from AppInfo.
            mDownloadPkgHelper = new DownloadPackageHelper(appInfo.downloadUrl, appInfo.downloadUrlV2, filesDir, appInfo.downloadSec, appInfo.downloadPer, appInfo.version, true, String.valueOf(appInfo.version));
            mDownloadPkgHelper.setProcessCallback(new DownloadPackageHelper.OnProgressResult() {
                @Override
                public void OnProgress(int progress) {
                    if (pb != null) {
                        pb.setProgress(progress);
                    }
                    if (tv != null) {
                        tv.setText(getString(R.string.uplodad_progress, progress));
                    }

                }

                @Override
                public void OnDownLoadSuccess(File zipFile) {
                    // The download dialog is closed before the JS side is told to check the
                    // version.
                    if (!isFinishing() && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "checkVersion");
                    // If the React context already exists, the event goes at once. Otherwise a
                    // listener sends it when the context is ready and then removes itself, so it
                    // fires only once.
                    if (mReactInstanceManager.getCurrentReactContext() != null) {
                        setEvent(mReactInstanceManager.getCurrentReactContext(), "TabEventReminder", params);
                    } else {
                        mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                            @Override
                            public void onReactContextInitialized(ReactContext reactContext) {
                                setEvent(reactContext, "TabEventReminder", params);
                                // 只执行一次
                                mReactInstanceManager.removeReactInstanceEventListener(this);
                            }
                        });
                    }
                    // The unpacking dialog stays up until doUnzipH5Package or OnComplete closes
                    // it.
                    createRNDownload();

                }

                @Override
                public void OnDownloadError(Exception e) {
                    if (!isFinishing() && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    // A failed package download falls back to MainActivity with the same extras as
                    // the other fallback paths.
                    Intent intent = new Intent(VersionUpdateActivity.this, MainActivity.class);
                    if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                        intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
                    }
                    intent.putExtra("type", String.valueOf(mJumpType));
                    if (mJumpType == 1) {
                        intent.putExtra("banner_pos_id", banner_pos_id);
                    }
                    startActivity(intent);
                    finish();

                }

                @Override
                public void OnComplete() {
                    if (rnUpdateDialog != null && rnUpdateDialog.isShowing()) {
                        rnUpdateDialog.dismiss();
                    }

                    // initRNUpdate is stored only when doUnzipH5Package has given a non-empty
                    // hash.
                    if (!TextUtils.isEmpty(rnHashName)) {
                        SpUtils.putBoolean(MyApplication.getAppContext(), "initRNUpdate", true);
                    }

                    Intent intent = new Intent(VersionUpdateActivity.this, MainActivity.class);
                    //直接从h5目录启动
                    String url = CheckVersionHelper.getInstance().getH5SourcePath();
                    // Unlike the other paths, launchUrl is always set here, pointing at the
                    // unpacked package's source path.
                    intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getH5SourcePath());
                    Log.d("QuadeLin", "onComplete：url" + url);
                    intent.putExtra("type", String.valueOf(mJumpType));
                    intent.putExtra("rnUpdate", rnHashName);
                    if (mJumpType == 1) {
                        intent.putExtra("banner_pos_id", banner_pos_id);
                    }
                    startActivity(intent);
                    finish();
                }
            });

            // Started only after the callback is set, so the first progress and result events
            // reach the dialogs.
            mDownloadPkgHelper.startDownloadTask();

        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both React fields are set at the start of onCreate, so they exist here; the view is
        // unmounted before its instance manager is destroyed.
        mRNRootView.unmountReactApplication();
        mReactInstanceManager.destroy();
        FixMemLeakUtils.fixLeak(MyApplication.getAppContext());
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
