/*
 * Downloads a web bundle zip from a main URL and, if that download is slow, from a backup URL as
 * well, then unpacks it into a www folder under a root directory. startDownloadTask starts the
 * main download and a main-thread handler that ticks once a second; when the time limit is reached
 * with progress still below the threshold, the handler starts the backup download. Whichever
 * download finishes first cancels the other. In force mode the zip is handed to the listener
 * through OnDownLoadSuccess, and a later doUpdateFiles call unpacks it; otherwise doUpdateFilesV2
 * unpacks it at once. Both downloads share mProgress and mDownloadErrorStatus, and they set or
 * clear the application's updating flag as work starts, fails or ends.
 */
package com.quadelin.android.utils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPackageHelper {
    private String mUrl1;
    private String mUrl2;
    private OnProgressResult mProcesCall;
    private boolean isTask1Start = false;
    private boolean isTask2Start = false;
    /**
     * Highest percentage seen across both downloads; it only rises.
     */
    private int mProgress = 0;
    /**
     * Seconds counted by the handler since the first tick.
     */
    private int mCrtTime = 0;
    private long mRemoteVersion = 0L;
    private final int MSG_UPDATE = 1;
    private int mLimitTime;
    /**
     * 0 while neither download has failed, 1 after the main one fails, 2 after the backup one
     * fails.
     */
    private int mDownloadErrorStatus = 0;
    private Handler mTimeHandler;
    private boolean isForceUpdate = true;
    /**
     * Percentage the main download must reach by the time limit to avoid starting the backup.
     */
    private int mPer;
    private File rootFile;
    private File dirFile;
    private RequestCall mMainCall;
    private RequestCall mBackupCall;
    /**
     * Downloaded zip kept in force mode for a later doUpdateFiles call.
     */
    private File sourceFile = null;
    private String sourceFilePath = "";
    /**
     * Version folder name; it stays empty unless the eight-argument constructor sets it.
     */
    private String crtVersion = "";

    public DownloadPackageHelper(String url1, String url2, File rootFile, int limitTime, int per) {
        // Starts the backup download when the first one is too slow after the time limit
        mTimeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The first tick comes 1 s after start and each later tick adds one second, so
                // with limitTime 3 the backup decision is made at about 4 s.
                if (mCrtTime < mLimitTime) {
                    mCrtTime++;
                    sendMessageDelayed(obtainMessage(MSG_UPDATE), 1000);
                } else {
                    removeMessages(MSG_UPDATE);
                    // For example, with per 30 and the main download at 25%, the backup starts; at
                    // 30% or more the main download continues alone.
                    if (mProgress < mPer) {
                        mBackupCall = downloadZip(DownloadPackageHelper.this.rootFile, mUrl2, "wwwv2.zip");
                        isTask2Start = true;
                        AliyunLogHelper.getLogInstance().asyncUploadLog(1, mUrl2 + " 开始下载任务");
                        mBackupCall.execute(new FileCallBack(DownloadPackageHelper.this.rootFile.getAbsolutePath(), "wwwv2.zip") {
                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                int tmpProgress = (int) (progress * 100);
                                // Taking the maximum keeps the reported progress from dropping
                                // back when the backup starts again from 0.
                                if (mProgress < tmpProgress) {
                                    mProgress = tmpProgress;
                                }
                                if (mProcesCall != null) {
                                    mProcesCall.OnProgress(mProgress);
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A backup failure is reported only when the main download has
                                // already failed; otherwise the main download may still succeed.
                                // Status 2 lets a later main failure report instead.
                                if (mDownloadErrorStatus == 1 && mProcesCall != null) {
                                    mProcesCall.OnDownloadError(e);
                                }
                                mDownloadErrorStatus = 2;
                                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "task url：" + mUrl2 + " onError");
                                MyApplication.getApplication().setUpdating(false);
                            }

                            @Override
                            public void onResponse(File file, int id) {
                                LogUtil.d("QuadeLin", "task2 download complete");
                                // The main download is cancelled only if it has been started, so
                                // the two downloads never both finish.
                                if (isTask1Start && mMainCall != null) {
                                    mMainCall.cancel();
                                    AliyunLogHelper.getLogInstance().asyncUploadLog(1, mMainCall.getRequest().url() + "取消下载");
                                    LogUtil.d("QuadeLin", "task1 cancel");
                                }
                                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "task url：" + mUrl2 + " 完成下载，开始解压");

                                // mProcesCall is called here without a null check, so
                                // setProcessCallback must have been called before the download
                                // ends.
                                if (isForceUpdate) {
                                    sourceFile = file;
                                    mProcesCall.OnDownLoadSuccess(file);
                                } else {
                                    doUpdateFilesV2(DownloadPackageHelper.this.rootFile, file, mProcesCall);
                                }
                            }
                        });
                    }
                }
                super.handleMessage(msg);
            }
        };
        mUrl1 = url1;
        mUrl2 = url2;
        this.rootFile = rootFile;
        dirFile = new File(rootFile, "www-new");
        mLimitTime = limitTime;
        mPer = per;
        // The five-argument form always uses force mode.
        isForceUpdate = true;
    }

    public DownloadPackageHelper(String url1, String url2, File rootFile, int limitTime, int per, long remoteVersion, boolean isForceUpdate) {
        this(url1, url2, rootFile, limitTime, per);
        mRemoteVersion = remoteVersion;
        this.isForceUpdate = isForceUpdate;
    }

    public DownloadPackageHelper(String url1, String url2, File rootFile, int limitTime, int per, long remoteVersion, boolean isForceUpdate, String version) {
        this(url1, url2, rootFile, limitTime, per);
        mRemoteVersion = remoteVersion;
        this.isForceUpdate = isForceUpdate;
        crtVersion = version;

        // Each version unpacks into its own subfolder of rootFile; the handler reads this field
        // too, so the backup zip lands in the same folder.
        this.rootFile = new File(rootFile, version);
        dirFile = new File(this.rootFile, "www-new");
    }

    /**
     * 判断是否是同一天
     */
    private boolean isSameDay(long time) {
        // The first call stores the given time, so that call counts as today. When the stored day
        // differs from today, the new time is stored, so a later call on the same day returns
        // true.
        boolean res = false;
        long updatetime = ShareprefrenceHelper.getPreferences().getLong("updatetime", 0);
        if (updatetime <= 0) {
            updatetime = time;
            ShareprefrenceHelper.getPreferences().edit().putLong("updatetime", updatetime).commit();
        }

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar crt = Calendar.getInstance();
        crt.setTimeInMillis(updatetime);
        if (TimeRange.sameDay(today, crt)) {
            res = true;
        } else {
            ShareprefrenceHelper.getPreferences().edit().putLong("updatetime", time).commit();
        }
        return res;
    }

    private void sendUpdateMsg() {
        // Counts update starts per day: with a stored count of 2, a same-day start stores and logs
        // 3, while the first start on a new day resets the count to 0.
        boolean isToday = isSameDay(System.currentTimeMillis());
        int h5updatetoday = 0;
        if (isToday) {
            h5updatetoday++;
            h5updatetoday += ShareprefrenceHelper.getH5UpdateCount();
            ShareprefrenceHelper.setH5UpdateCount(h5updatetoday);
        } else {
            h5updatetoday = 0;
            ShareprefrenceHelper.setH5UpdateCount(h5updatetoday);
        }
        ArrayMap<String, String> labels = new ArrayMap<>();
        labels.put("todayCount", String.valueOf(h5updatetoday));
        labels.put("msg", "开始新更新任务");

        AliyunLogHelper.getLogInstance().asyncUploadLog(1, labels);
    }

    @Nullable
    private void unZipPackage(File root, File filePath, @Nullable OnProgressResult listener) {
        String filePathname = filePath.getAbsolutePath();
        String rootPath = root.getAbsolutePath();
        Log.d("QuadeLin", "unZipPackage srcPath--" + filePathname + "  destPath--" + rootPath + File.separator + "www-new");
        boolean unzipped = FileUtils.unZipPackage(filePath.getAbsolutePath() == null ? sourceFilePath : filePath.getAbsolutePath(), root.getAbsolutePath() + File.separator + "www-new");

        if (unzipped) {
            //transfer static assets
            FileUtils.copyAssetTo("font", root.getAbsolutePath() + File.separator + "font", true);
            FileUtils.copyAssetTo("img", root.getAbsolutePath() + File.separator + "img", true);
            FileUtils.copyAssetTo("www", root.getAbsolutePath() + File.separator + "www", true);
            // feature is cleared first so that no files from the old bundle remain; the other
            // folders are only overwritten.
            FileUtils.delete(root.getAbsolutePath() + File.separator + "www/feature");
            //transfer dynamic assets
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/feature", root.getAbsolutePath() + File.separator + "www/feature", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/assets", root.getAbsolutePath() + File.separator + "www/assets", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/css", root.getAbsolutePath() + File.separator + "www/css", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/img", root.getAbsolutePath() + File.separator + "www/img", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/js", root.getAbsolutePath() + File.separator + "www/js", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/version", root.getAbsolutePath() + File.separator + "www/version", true);

            // The staging folder is removed only after every copy has finished.
            FileUtils.delete(root.getAbsolutePath() + File.separator + "www-new");
            // The listener is told on the main thread; the unzip above ran off it
            mTimeHandler.post(() -> {
                if (listener != null) {
                    // The version is recorded only when the eight-argument constructor supplied
                    // one.
                    if (!crtVersion.isEmpty()) {
                        CheckVersionHelper.getInstance().writeLatestVersion(String.valueOf(crtVersion));
                    }
                    listener.OnComplete(crtVersion);
                    AbstractGrowingIO growingIO = AbstractGrowingIO.getInstance();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginUserId", ShareprefrenceHelper.getUserId());
                        jsonObject.put("device_id", CommonUtils.getUUID(MyApplication.getAppContext()));
                        jsonObject.put("hot_update_name_var", "H5zip替换成功");
                        jsonObject.put("environment", "production");
                        jsonObject.put("exposure_time", DateUtils.getStringDate());
                        growingIO.track("hot_update", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1, "更新包解压替换完成!");
                    MyApplication.getApplication().setUpdating(false);
                }
            });
        } else {
            AbstractGrowingIO growingIO = AbstractGrowingIO.getInstance();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("loginUserId", ShareprefrenceHelper.getUserId());
                jsonObject.put("device_id", CommonUtils.getUUID(MyApplication.getAppContext()));
                jsonObject.put("hot_update_name_var", "H5zip解压失败");
                jsonObject.put("environment", "production");
                jsonObject.put("exposure_time", DateUtils.getStringDate());
                growingIO.track("hot_update", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On unzip failure the updating flag is cleared here, and the error goes to the
            // listener on the main thread.
            MyApplication.getApplication().setUpdating(false);
            if (listener != null) {
                mTimeHandler.post(() -> listener.OnDownloadError(new IOException("unzip failed: " + filePathname)));
            }
        }
    }

    public void delUpdateFiles() {
        // Clears the staging folder under this helper's own root, which is the version folder when
        // one was given.
        delUpdateFiles(rootFile);
    }

    public void doUpdateFiles() {
        // sourceFile is set only when a download finishes in force mode, so this must follow
        // OnDownLoadSuccess; the unzip runs on an IO thread.
        Schedulers.io().scheduleDirect(() -> unZipPackage(rootFile, sourceFile, mProcesCall));
    }

    public void delUpdateFiles(File rootFile) {
        // Only the www-new staging folder is removed; www itself is left untouched.
        FileUtils.delete(rootFile.getAbsolutePath() + File.separator + "www-new");
    }

    /**
     * 将下载好的文件替换相应的位置
     *
     * @param root
     * @param filePath
     * @param listener
     */
    @Nullable
    public void doUpdateFilesV2(File root, File filePath, @Nullable OnProgressResult listener) {
        // unZipPackageV2 runs on an IO thread because of subscribeOn, and its result reaches the
        // observer on the main thread.
        Observable observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                LogUtil.d("V3开始解压zip!");
                e.onNext(unZipPackageV2(root, filePath));
                e.onComplete();
            }
        });

        Observer observer = new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.d("oberver onSubscribe");
                // The updating flag is raised again on subscribe, because a download error may
                // already have cleared it.
                MyApplication.getApplication().setUpdating(true);
            }

            @Override
            public void onNext(Boolean resp) {
                LogUtil.d("oberver onNext");
                if (resp) {//success
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1, "V3更新包解压完成!");
                    LogUtil.d("V3更新包解压完成!");
                    //处理回调
                    if (listener != null) {
                        LogUtil.d("onNext-->");
                        listener.OnComplete(crtVersion);
                    }
                    MyApplication.getApplication().setUpdating(false);
                } else if (listener != null) {
                    // After a failed unzip, onComplete still runs and clears the updating flag.
                    listener.OnDownloadError(new IOException("unzip failed: " + filePath));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d("oberver onError");
                // An exception thrown inside unZipPackageV2 ends here, and the listener is not
                // notified.
                MyApplication.getApplication().setUpdating(false);
            }

            @Override
            public void onComplete() {
                LogUtil.d("oberver OnComplete");
                MyApplication.getApplication().setUpdating(false);
            }
        };
        observable.
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(observer);

    }

    /**
     * 下载zip包
     *
     * @param rootFile
     * @param url
     * @param fileName
     * @return
     */
    public RequestCall downloadZip(File rootFile, String url, String fileName) {
        // Deleting an older file with the same name makes FileCallBack write a fresh copy. The
        // call is only built here; the caller executes it.
        final File file = new File(rootFile, fileName);
        if (file.exists()) {
            file.delete();
        }
        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        return requestCall;
    }

    public void setProcessCallback(OnProgressResult callback) {
        mProcesCall = callback;
    }

    public void startDownloadTask() {
        LogUtil.d("startDownloadTask");
        // The order matters: the updating flag and log come first, then the timer, then the main
        // download.
        MyApplication.getApplication().setUpdating(true);
        sendUpdateMsg();
        mTimeHandler.sendMessageDelayed(mTimeHandler.obtainMessage(MSG_UPDATE), 1000);
        mMainCall = downloadZip(rootFile, mUrl1, "www.zip");
        mMainCall.execute(new FileCallBack(rootFile.getAbsolutePath(), "www.zip") {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                int tmpProgress = (int) (progress * 100);
                if (mProgress < tmpProgress) {
                    mProgress = tmpProgress;
                }
                if (mProcesCall != null) {
                    mProcesCall.OnProgress(mProgress);
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Reported here when the backup has failed already, or will not start: it starts
                // only at the time limit, and only while the progress is below mPer
                if (mDownloadErrorStatus == 2 || !isTask2Start && (mProgress >= mPer || !mTimeHandler.hasMessages(MSG_UPDATE))) {
                    if (mProcesCall != null) {
                        mProcesCall.OnDownloadError(e);
                    }
                }
                // Marks the main download as failed, so a later backup failure is passed to the
                // listener.
                mDownloadErrorStatus = 1;
                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "task url：" + mUrl1 + " onError");
                MyApplication.getApplication().setUpdating(false);
            }

            @Override
            public void onResponse(File file, int id) {
                // A finished main download cancels the backup only if the timer has already
                // started it.
                if (isTask2Start && mBackupCall != null) {
                    mBackupCall.cancel();
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1, mBackupCall.getRequest().url() + "取消下载");
                    LogUtil.d("QuadeLin", "task2 cancel");
                }
                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "task url：" + mUrl1 + " 完成下载，开始解压");
                if (isForceUpdate) {
                    sourceFile = file;
                    mProcesCall.OnDownLoadSuccess(file);
                } else {
                    LogUtil.d("root--" + rootFile + "    file---" + file);
                    doUpdateFilesV2(rootFile, file, mProcesCall);
                }
            }
        });
        // Set after execute, and read by the backup's onResponse to decide whether to cancel the
        // main call.
        isTask1Start = true;
    }

    /**
     * unzip zip package
     *
     * @param root
     * @param filePath
     * @return
     */
    public boolean unZipPackageV2(File root, File filePath) {
        // Unlike unZipPackage, font and img are copied only when they are missing, www/feature is
        // not cleared first, and www-new is kept. The method returns whether the unzip succeeded.
        String filePathname = filePath.getAbsolutePath();
        String rootPath = root.getAbsolutePath();
        LogUtil.d("unzip srcPath--" + filePathname + "  destPath--" + rootPath + File.separator + "www-new");
        boolean unzipped = FileUtils.unZipPackage(filePath.getAbsolutePath(), root.getAbsolutePath() + File.separator + "www-new");
        File fontFile = new File(root.getAbsolutePath() + File.separator + "font");
        File imgFile = new File(root.getAbsolutePath() + File.separator + "img");
        File wwwFile = new File(root.getAbsolutePath() + File.separator + "www");
        // www is created before the unzip result is checked, so it exists even after a failure.
        if (!wwwFile.exists()) {
            wwwFile.mkdirs();
        }
        if (unzipped) {
            //transfer static assets
            if (!fontFile.exists()) {
                FileUtils.copyAssetTo("font", root.getAbsolutePath() + File.separator + "font", true);
            }
            if (!imgFile.exists()) {
                FileUtils.copyAssetTo("img", root.getAbsolutePath() + File.separator + "img", true);
            }
            FileUtils.copyAssetTo("www", wwwFile.getAbsolutePath(), true);

            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/feature", wwwFile.getAbsolutePath() + File.separator + "feature", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/assets", wwwFile.getAbsolutePath() + File.separator + "assets", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/css", wwwFile.getAbsolutePath() + File.separator + "css", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/img", wwwFile.getAbsolutePath() + File.separator + "img", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/js", wwwFile.getAbsolutePath() + File.separator + "js", true);
            FileUtils.copyTo(root.getAbsolutePath() + File.separator + "www-new/version", wwwFile.getAbsolutePath() + File.separator + "version", true);

            if (!crtVersion.isEmpty()) {
                // The version is written on the IO thread before the observer reports success.
                CheckVersionHelper.getInstance().writeLatestVersion(crtVersion);
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Progress arrives as 0–100. The versioned OnComplete forwards to the plain one, so a listener
     * can implement either.
     */
    public interface OnProgressResult {
        public void OnProgress(int progress);

        public default void OnComplete(String version) {
            OnComplete();
        }

        public default void OnComplete() {
        }

        public default void OnDownLoadSuccess(File zipFile) {
        }

        public void OnDownloadError(Exception e);
    }
}
