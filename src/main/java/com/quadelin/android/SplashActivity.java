/*
 * Shows a splash image, then asks the server for the latest package version and decides whether a
 * downloaded web package is needed. The response is parsed into AppInfo. If hot update is on, its
 * version is compared with the local version: the one stored in the cache directory, falling back
 * to the bundled assets. An equal or older remote version finishes the activity; a newer one hands
 * the package to CheckVersionHelper for download. The inner observer reads the DownloadManager row
 * whose id is in mId and drives the progress bar and percent text of the dialog built in onCreate.
 */
package com.quadelin.android;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.FileUtils;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class SplashActivity extends BaseActivity {
    private SimpleDraweeView img;
    private ProgressBar mProgressBar;
    private TextView mPrecent;
    private DownloadManager mDownloadManager;
    private Dialog mDownloadDialog;
    /**
     * DownloadManager id of the download whose progress MyContentObserver reads; it must hold a
     * valid id before the observer reacts to a change.
     */
    private long mId;
    /**
     * Raw response text of the version request, kept as received before parsing.
     */
    private String versionInfo;

    private void downloadZipPackage(AppInfo appInfo) {
        // A null callback is passed, so nothing about the download's progress or result comes back
        // to this activity.
        CheckVersionHelper.getInstance().downloadZipPackage(appInfo, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        img = (SimpleDraweeView) findViewById(R.id.splash_img);

        mDownloadDialog = new Dialog(this);

        View dialogView = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.pb);
        mPrecent = (TextView) dialogView.findViewById(R.id.tv_precent);
        mDownloadDialog.setContentView(dialogView);


        // The endpoint path is added to the host for the URL, and the same path is passed again as
        // the request's second argument.
        String url = NetUtils.getHost() + "/shoplus-buyer/package/get/version";
        NetworkUtil.Companion.getInstance().doHttpGet(url, "shoplus-buyer/package/get/version", new HashMap<String, String>(), null, new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String responseString) {
                versionInfo = responseString;
                AppInfo newVerson = AppInfo.parse(responseString);
                // A hot update flag of "0" returns without calling finish, so the splash stays on
                // screen.
                if (newVerson.hotupdate.equals("0")) {
                    return;
                } else {
                    // Version text is read first from the unpacked package in the cache directory,
                    // and only if that is empty from the copy bundled in assets.
                    String versionString = FileUtils.getFromCacheDir(SplashActivity.this, "/files/" + getString(R.string.file_path) + "/www/version", "utf-8");
                    if (TextUtils.isEmpty(versionString)) {
                        versionString = FileUtils.getFromAssets(SplashActivity.this, "www/version", "utf-8");
                    }

                    // Defaults to 0 when neither file gives a number or parsing throws, so any
                    // positive remote version then counts as newer.
                    Long oldVersion = 0L;
                    if (!TextUtils.isEmpty(versionString)) {
                        try {
                            oldVersion = Long.parseLong(versionString);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d("QuadeLin", "newVerson--" + newVerson + "  oldVersion--" + oldVersion);

                    // Example: remote 5 and local 5 means finish; remote 6 and local 5 means
                    // download.
                    if (newVerson.version <= oldVersion) {
                        finish();
                    } else {
                        downloadZipPackage(newVerson);
                    }
                }
            }

            // Network failures and server errors are ignored, so the activity neither finishes nor
            // retries.
            @Override
            public void OnNetworkFail(@NotNull String msg) {

            }

            @Override
            public void OnNetworkServerError() {

            }

        });

    }


    class MyContentObserver extends ContentObserver {


        public MyContentObserver(Handler handler) {
            super(handler);
        }


        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mId);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSize = cursor.getInt(totalColumn);
                int currentSize = cursor.getInt(currentColumn);
                // Example: 512 of 2048 bytes gives 0.25, floored to 25.0 and shown as "25.0%".
                float precent = currentSize / (float) totalSize;
                float progress = (float) Math.floor(precent * 100);
                //更新进度
                mPrecent.setText(progress + "%");

                // This two-argument setProgress overload exists only from API 24, which is why
                // onChange is marked with TargetApi N.
                mProgressBar.setProgress((int) progress, true);
                // Because of the floor, this equals 100 only once the downloaded bytes reach the
                // total.
                if (progress == 100) {
                    mDownloadDialog.dismiss();
                }
            }
        }

    }
}
