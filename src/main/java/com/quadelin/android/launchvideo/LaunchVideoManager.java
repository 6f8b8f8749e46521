/*
 * Downloads, caches and gates one launch video described by a remote URL and a start/end time
 * window, keeping its state in preferences so it survives restarts. A remote config enters through
 * handleRemoteConfig. It compares the URL with the stored config and wipes old files and
 * preferences when the URL changes. It then calls startDownload when the window allows and no
 * completed download is recorded. startDownload fetches into an MD5-named .tmp file, renames it to
 * .mp4 on success, and retries once after three seconds on failure. The launch path asks
 * hasAvailableVideoForLaunch or getAvailableVideoPath, then reports back through markVideoPlayed,
 * saveLastFrameImage or handlePlayFailure.
 */
package com.quadelin.android.launchvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the cached config and the two download flags live in memory; every other value is read from
 * preferences on each call, so getters reflect the last write.
 */
public class LaunchVideoManager {

    private static final String TAG = "LaunchVideoManager";

    /**
     * Preference keys: the config JSON, the MD5 of the URL whose file is current, the download
     * state code, whether that video was played, and the MD5 recorded at download or play time.
     */
    private static final String SP_CONFIG = "SJLaunchVideo_Config";
    private static final String SP_CURRENT_MD5 = "SJLaunchVideo_CurrentMD5";
    private static final String SP_DOWNLOAD_STATUS = "SJLaunchVideo_DownloadStatus";
    private static final String SP_PLAY_STATUS = "SJLaunchVideo_PlayStatus";
    private static final String SP_PLAY_MD5 = "SJLaunchVideo_PlayMD5";

    /**
     * Persisted download state codes. A normal run goes NONE, PREPARING, DOWNLOADING, then
     * COMPLETED. A failure writes FAILED while one retry is pending and NONE once it is given up.
     * EXPIRED is set only by handleRemoteConfig.
     */
    public static final int DOWNLOAD_STATUS_NONE = 0;
    public static final int DOWNLOAD_STATUS_EXPIRED = 1;
    public static final int DOWNLOAD_STATUS_PREPARING = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 3;
    public static final int DOWNLOAD_STATUS_FAILED = 4;
    public static final int DOWNLOAD_STATUS_COMPLETED = 5;

    /**
     * Created lazily inside the synchronized getInstance, so the constructor and its stale-state
     * repair run once per process.
     */
    private static LaunchVideoManager instance;

    /**
     * Mirror of the persisted config; null until a config is stored, or when the stored JSON is
     * empty or unparseable.
     */
    private LaunchVideoConfig mCurrentConfig;
    /**
     * Kept only in memory, so it starts false in a new process; fixStaleDownloadStatus relies on
     * that to spot a state left by a killed download.
     */
    private volatile boolean isDownloading = false;
    // 标记当前下载是否已经重试过一次
    private volatile boolean hasRetried = false;

    private LaunchVideoManager() {
        // The repair inside must run while isDownloading still holds its initial false.
        loadPersistedData();
    }

    public static synchronized LaunchVideoManager getInstance() {
        if (instance == null) {
            instance = new LaunchVideoManager();
        }
        return instance;
    }

    /**
     * 修复僵尸状态：上次运行时状态卡在 PREPARING/DOWNLOADING，但实际没有在下载
     */
    private void fixStaleDownloadStatus() {
        int status = getDownloadStatus();
        // Example: the process died with status 3 persisted. A fresh instance has isDownloading
        // false, so the branch runs and the status returns to 0, letting a later
        // handleRemoteConfig start over.
        if ((status == DOWNLOAD_STATUS_PREPARING || status == DOWNLOAD_STATUS_DOWNLOADING) && !isDownloading) {
            LogUtil.d("LaunchVideoManager fixStaleStatus, oldStatus:" + status);
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "fixStaleStatus, " +
                    "oldStatus:" + status);

            // 删除可能无效的视频文件
            String md5 = getCurrentMD5();
            if (!TextUtils.isEmpty(md5)) {
                // hasAvailableVideoForLaunch checks only existence and non-zero size, not the
                // status, so a leftover file here would otherwise be offered for playback.
                File videoFile = getVideoFile(md5);
                if (videoFile != null && videoFile.exists()) {
                    videoFile.delete();
                }
            }
            setDownloadStatus(DOWNLOAD_STATUS_NONE);
        }
    }

    private void loadPersistedData() {
        String configJson = SpUtils.getString(MyApplication.getAppContext(), SP_CONFIG);
        mCurrentConfig = LaunchVideoConfig.fromJsonString(configJson);
        fixStaleDownloadStatus();
    }

    /**
     * URL 变化时彻底清理所有数据
     */
    public void clearAllData() {
        // 删除本地视频文件、最后一帧图片和残留的 .tmp 临时文件
        String md5 = getCurrentMD5();
        // File names come from the MD5 stored in preferences, so the files must be deleted before
        // that key is reset below. With an empty MD5 nothing can be located, and only the
        // preferences are reset.
        if (!TextUtils.isEmpty(md5)) {
            File videoFile = getVideoFile(md5);
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }
            File lastFrameFile = new File(getVideoStorageDir(), md5 + "_last_frame.png");
            if (lastFrameFile.exists()) {
                lastFrameFile.delete();
            }
            // 清理可能残留的 .tmp 文件
            File tmpFile = new File(getVideoStorageDir(), md5 + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

        // 重置所有 SP
        Context appContext = MyApplication.getAppContext();
        // mCurrentConfig is left as it was in memory; handleRemoteConfig replaces it right after
        // through saveConfig.
        SpUtils.putString(appContext, SP_CURRENT_MD5, "");
        SpUtils.putString(appContext, SP_CONFIG, "");
        SpUtils.putInt(appContext, SP_DOWNLOAD_STATUS, DOWNLOAD_STATUS_NONE);
        SpUtils.putBoolean(appContext, SP_PLAY_STATUS, false);
        SpUtils.putString(appContext, SP_PLAY_MD5, "");
    }

    /**
     * 远程配置入口
     */
    public void handleRemoteConfig(String url, String startDate, String endDate) {
        // An empty URL leaves the stored config, files and status unchanged.
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG + " handleRemoteConfig: url is empty");
            return;
        }

        // Dates are stored as given, even when unparseable; isConfigValid and isExpired judge them
        // later.
        LaunchVideoConfig newConfig = new LaunchVideoConfig(url, startDate, endDate);
        getCurrentMD5();
        String newMd5 = getMD5(url);

        LaunchVideoConfig oldConfig = mCurrentConfig;
        String oldUrl = (oldConfig != null) ? oldConfig.url : "";
        String oldStartDate = (oldConfig != null) ? oldConfig.startDate : "";
        String oldEndDate = (oldConfig != null) ? oldConfig.endDate : "";

        // With no stored config the old URL is the empty string, so the first non-empty URL always
        // counts as changed and goes through the wipe.
        if (!url.equals(oldUrl)) {
            // URL 变化，清除所有数据
            LogUtil.d(TAG + " urlChanged, oldUrl:" + oldUrl + " newUrl:" + url);
            AliyunLogHelper.getLogInstance().asyncUploadLog(1,
                    "urlChanged, oldUrl:" + oldUrl +
                    " newUrl:" + url +
                    " oldStartDate:" + oldStartDate +
                    " newStartDate:" + startDate +
                    " oldEndDate:" + oldEndDate +
                    " newEndDate:" + endDate);
            clearAllData();
            // Records the new URL's MD5 as current before any file exists, so readers of it must
            // check the file, as hasAvailableVideoForLaunch does. After the wipe the status is
            // NONE, so the checks below start a download unless the config is expired.
            saveConfig(newConfig, newMd5);
        } else {
            // URL 没变
            saveConfig(newConfig, newMd5);

            // 即使 URL 没变，如果本地文件不存在也需要触发下载
            File videoFile = getVideoFile(newMd5);
            // Only this branch returns early. With the file present, control falls through to the
            // validity check, which may still rewrite the dates or mark the config expired.
            if (videoFile == null || !videoFile.exists()) {
                LogUtil.d(TAG + " URL same but file missing, trigger download");
                if (isConfigValid(newConfig)) {
                    startDownload(url);
                }
                return;
            }
        }

        // 校验配置有效性
        if (!isConfigValid(newConfig)) {
            LogUtil.d(TAG + " config invalid after save");
            // Read before the dates are collapsed to today's midnight, which has always passed.
            boolean expired = isExpired(newConfig);
            // Collapsing both dates to the same instant makes start equal end. isConfigValid
            // therefore rejects the stored config on every later check, including
            // hasAvailableVideoForLaunch.
            makeInvalidConfig(newConfig);
            saveConfig(newConfig, newMd5);

            // The non-expired case covers, among others, a window not yet started or a non-.mp4
            // URL whose end time is still ahead. The file is still fetched when no completed
            // download is recorded.
            if (expired) {
                setDownloadStatus(DOWNLOAD_STATUS_EXPIRED);
            } else {
                // 未过期且尚未下载完成时才下载
                if (getDownloadStatus() != DOWNLOAD_STATUS_COMPLETED) {
                    startDownload(url);
                }
            }
            return;
        }

        // 配置有效，如果尚未下载完成则下载
        if (getDownloadStatus() != DOWNLOAD_STATUS_COMPLETED) {
            // Any status other than COMPLETED triggers a fetch, including EXPIRED or FAILED left
            // by an earlier run. startDownload itself skips the call when a download is in flight.
            startDownload(url);
        }
    }

    /**
     * 启动下载
     */
    public void startDownload(String url) {
        // Single-flight guard: a call made while a download is in flight returns without touching
        // the status.
        if (isDownloading) {
            LogUtil.d(TAG + " already downloading, skip");
            return;
        }
        if (TextUtils.isEmpty(url)) return;

        // Set before any status write so that later callers see the guard. The null-file exit and
        // every callback below clear it again.
        isDownloading = true;
        setDownloadStatus(DOWNLOAD_STATUS_PREPARING);

        LogUtil.d(TAG + " downloadStart, url:" + url);
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "downloadStart, url:" + url);

        final String md5 = getMD5(url);
        final File videoFile = getVideoFile(md5);
        // getVideoFile returns null only for an empty MD5, and getMD5 returns empty only for an
        // empty URL, which was rejected above.
        if (videoFile == null) {
            isDownloading = false;
            setDownloadStatus(DOWNLOAD_STATUS_FAILED);
            return;
        }

        // 确保目标目录存在
        File parentDir = videoFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        setDownloadStatus(DOWNLOAD_STATUS_DOWNLOADING);

        // The download lands in a .tmp sibling. The .mp4 name, which the availability checks test
        // by existence, then appears only through the rename of a complete, non-empty file.
        final File tmpFile = new File(videoFile.getParent(), md5 + ".tmp");

        NetUtils.getInstance().downLoad(url, tmpFile.getAbsolutePath(), null, new NetUtils.Callback() {
            @Override
            public void onScucess(String response) {
                isDownloading = false;
                // A reported success with a missing or zero-byte temp file is still treated as a
                // failure and counts toward the single retry.
                if (tmpFile.exists() && tmpFile.length() > 0) {
                    // 原子性替换：rename 而不是直接覆盖
                    if (tmpFile.renameTo(videoFile)) {
                        // Clearing the flag gives the next download its own retry.
                        hasRetried = false;
                        setDownloadStatus(DOWNLOAD_STATUS_COMPLETED);
                        setCurrentMD5(md5);
                        // A fresh file always starts unplayed, so it can be offered even if the
                        // previous video was marked played.
                        setPlayStatus(false); // 新视频默认未播放
                        setPlayMD5(md5); // 记录当前播放 MD5
                        long fileSize = videoFile.length();
                        LogUtil.d(TAG + " downloadSuccess, url:" + url + " size:" + fileSize);
                        AliyunLogHelper.getLogInstance().asyncUploadLog(
                                1,
                                "downloadSuccess, url:" + url + " size:" + fileSize);
                    } else {
                        // rename 失败，删除临时文件
                        tmpFile.delete();
                        // renameTo reports failure by returning false rather than throwing. The
                        // temp file is dropped and the attempt counts as a failure.
                        handleDownloadFailure(url, -1);
                    }
                } else {
                    // 文件不存在或大小为 0
                    tmpFile.delete();
                    handleDownloadFailure(url, -1);
                }
            }

            @Override
            public void onError(int code, String msg) {
                isDownloading = false;
                handleDownloadFailure(url, code);
            }

            @Override
            public void onNetError(int code, String msg) {
                isDownloading = false;
                handleDownloadFailure(url, code);
            }
        }, null);
    }

    /**
     * 处理下载失败，自动重试一次
     */
    private void handleDownloadFailure(final String url, int code) {
        int currentStatus = getDownloadStatus();
        // Example: a first failure with status DOWNLOADING and hasRetried false takes the retry
        // branch and writes FAILED. The retry's startDownload rewrites the status to PREPARING and
        // then DOWNLOADING. On a second failure it is therefore hasRetried, not the status, that
        // sends control here.
        if (currentStatus == DOWNLOAD_STATUS_FAILED || hasRetried) {
            // 第二次失败，放弃
            hasRetried = false;
            LogUtil.d(TAG + " downloadFailed after retry, url:" + url + " code:" + code);
            AliyunLogHelper.getLogInstance().asyncUploadLog(
                    1,
                    "downloadFailed, url:" + url + " code:" + code);
            // Giving up resets to NONE, so a later handleRemoteConfig or startDownload begins a
            // fresh attempt with a new retry.
            setDownloadStatus(DOWNLOAD_STATUS_NONE);
        } else {
            // 第一次失败，重试一次
            hasRetried = true;
            LogUtil.d(TAG + " downloadFailed, retry once, url:" + url + " code:" + code);
            AliyunLogHelper.getLogInstance().asyncUploadLog(
                    1,
                    "downloadFailed, retry once, url:" + url + " code:" + code);
            setDownloadStatus(DOWNLOAD_STATUS_FAILED);
            // The retry runs on the main thread after 3000 ms with the same URL. isDownloading is
            // cleared first so the guard in startDownload does not skip it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDownloading = false;
                    startDownload(url);
                }
            }, 3000);
        }
    }

    /**
     * 检查是否有可用的启动视频
     * 只需满足：config 有效 && 没播完过 && 文件存在且不为空
     * 不检查 download status
     */
    public boolean hasAvailableVideoForLaunch() {
        LaunchVideoConfig config = mCurrentConfig;
        if (config == null) {
            LogUtil.d(TAG + " hasAvailableVideoForLaunch: config is null");
            return false;
        }

        // A config rewritten by makeInvalidConfig always fails here, since its start equals its
        // end.
        if (!isConfigValid(config)) {
            LogUtil.d(TAG + " hasAvailableVideoForLaunch: config invalid");
            return false;
        }

        if (getPlayStatus()) {
            LogUtil.d(TAG + " hasAvailableVideoForLaunch: already played");
            return false;
        }

        String md5 = getCurrentMD5();
        if (TextUtils.isEmpty(md5)) {
            LogUtil.d(TAG + " hasAvailableVideoForLaunch: md5 is empty");
            return false;
        }

        File videoFile = getVideoFile(md5);
        if (videoFile == null || !videoFile.exists()) {
            LogUtil.d(TAG + " hasAvailableVideoForLaunch: file not exist");
            return false;
        }

        if (videoFile.length() == 0) {
            LogUtil.d(TAG + " hasAvailableVideoForLaunch: file size is 0");
            // The empty file is deleted as a side effect while the download status stays as it
            // was. A later handleRemoteConfig for the same URL then sees the file missing and
            // fetches again.
            videoFile.delete();
            return false;
        }

        return true;
    }

    /**
     * 获取可用的视频路径，无可用视频时返回 null
     */
    public String getAvailableVideoPath() {
        // Repeats every availability check, including the zero-size deletion, then rebuilds the
        // path from the same stored MD5.
        if (!hasAvailableVideoForLaunch()) {
            return null;
        }
        String md5 = getCurrentMD5();
        File videoFile = getVideoFile(md5);
        return videoFile != null ? videoFile.getAbsolutePath() : null;
    }

    /**
     * 标记播放完成
     */
    public void markVideoPlayed() {
        // Once true, hasAvailableVideoForLaunch returns false until a new successful download or
        // handlePlayFailure clears it.
        setPlayStatus(true);
        String md5 = getCurrentMD5();
        if (!TextUtils.isEmpty(md5)) {
            setPlayMD5(md5);
        }
        LogUtil.d(TAG + " videoPlayed, url:" + (mCurrentConfig != null ? mCurrentConfig.url : "") +
                " startDate:" + (mCurrentConfig != null ? mCurrentConfig.startDate : "") +
                " endDate:" + (mCurrentConfig != null ? mCurrentConfig.endDate : ""));
        AliyunLogHelper.getLogInstance().asyncUploadLog(
                1,
                "videoPlayed, url:" + (mCurrentConfig != null ? mCurrentConfig.url : "") +
                " startDate:" + (mCurrentConfig != null ? mCurrentConfig.startDate : "") +
                " endDate:" + (mCurrentConfig != null ? mCurrentConfig.endDate : ""));
    }

    /**
     * 获取当前 MD5
     */
    public String getCurrentMD5() {
        return SpUtils.getString(MyApplication.getAppContext(), SP_CURRENT_MD5);
    }

    /**
     * 获取当前配置
     */
    public LaunchVideoConfig getCurrentConfig() {
        return mCurrentConfig;
    }

    /**
     * 获取本地视频文件路径
     */
    private File getVideoFile(String md5) {
        if (TextUtils.isEmpty(md5)) return null;
        // Example: a URL whose digest is the hex string h maps to launch_video/h.mp4, with h.tmp
        // and h_last_frame.png beside it.
        return new File(getVideoStorageDir(), md5 + ".mp4");
    }

    /**
     * 获取视频存储目录
     */
    private File getVideoStorageDir() {
        // The directory is created on every call if absent, so callers build paths here without
        // their own mkdirs; a failed mkdirs is not reported.
        File dir = new File(MyApplication.getAppContext().getFilesDir(), "launch_video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 保存最后一帧图片
     */
    public void saveLastFrameImage(Bitmap bitmap) {
        if (bitmap == null) return;
        String md5 = getCurrentMD5();
        if (TextUtils.isEmpty(md5)) return;
        // Keyed by the current MD5, so each video keeps one frame image. It is overwritten on each
        // save and removed by clearAllData.
        File frameFile = new File(getVideoStorageDir(), md5 + "_last_frame.png");
        try {
            FileOutputStream fos = new FileOutputStream(frameFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最后一帧图片路径
     */
    public String getLastFrameImagePath() {
        String md5 = getCurrentMD5();
        if (TextUtils.isEmpty(md5)) return null;
        File frameFile = new File(getVideoStorageDir(), md5 + "_last_frame.png");
        return frameFile.exists() ? frameFile.getAbsolutePath() : null;
    }

    /**
     * 获取下载状态
     */
    public int getDownloadStatus() {
        // Passes NONE as the default for a key never written.
        return SpUtils.getInt(MyApplication.getAppContext(), SP_DOWNLOAD_STATUS, DOWNLOAD_STATUS_NONE);
    }

    /**
     * 获取播放状态
     */
    public boolean getPlayStatus() {
        return SpUtils.getBoolean(MyApplication.getAppContext(), SP_PLAY_STATUS, false);
    }

    /**
     * 计算字符串 MD5 (32位小写)
     */
    public static String getMD5(String str) {
        // Null or empty input gives an empty string, which getVideoFile treats as no file.
        if (TextUtils.isEmpty(str)) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps a signed byte to 0 through 255 before formatting. Byte -1
                // prints ff and byte 10 prints 0a, so the 16-byte digest yields 32 lowercase hex
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If hashing or encoding throws, the decimal hashCode string still gives a stable,
            // non-empty file name, though not 32 characters long.
            return String.valueOf(str.hashCode());
        }
    }

    // ========== SP 操作 ==========

    private void saveConfig(LaunchVideoConfig config, String md5) {
        // The config object is kept by reference, so later in-place changes such as
        // makeInvalidConfig must be saved again to persist.
        mCurrentConfig = config;
        SpUtils.putString(MyApplication.getAppContext(), SP_CONFIG, config.toJsonString());
        setCurrentMD5(md5);
    }

    private void setCurrentMD5(String md5) {
        SpUtils.putString(MyApplication.getAppContext(), SP_CURRENT_MD5, md5);
    }

    private void setDownloadStatus(int status) {
        SpUtils.putInt(MyApplication.getAppContext(), SP_DOWNLOAD_STATUS, status);
    }

    private void setPlayStatus(boolean played) {
        SpUtils.putBoolean(MyApplication.getAppContext(), SP_PLAY_STATUS, played);
    }

    /**
     * 获取当前播放的 MD5
     */
    public String getPlayMD5() {
        return SpUtils.getString(MyApplication.getAppContext(), SP_PLAY_MD5);
    }

    /**
     * 设置当前播放的 MD5
     */
    private void setPlayMD5(String md5) {
        SpUtils.putString(MyApplication.getAppContext(), SP_PLAY_MD5, md5);
    }

    /**
     * 播放失败后清理文件并重置状态，允许重新下载
     */
    public void handlePlayFailure() {
        // Deletes only the .mp4; the frame image and the stored config stay. With the file gone
        // and status NONE, the next handleRemoteConfig for the same URL sees the file missing and
        // downloads again if the window is valid.
        LogUtil.d(TAG + " handlePlayFailure");
        // 删除损坏的视频文件
        String md5 = getCurrentMD5();
        if (!TextUtils.isEmpty(md5)) {
            File videoFile = getVideoFile(md5);
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }
        }
        // 重置状态，允许下次重新下载
        setDownloadStatus(DOWNLOAD_STATUS_NONE);
        setPlayStatus(false);
    }

    // ========== 校验方法 ==========

    /**
     * 检查是否过期
     */
    private boolean isExpired(LaunchVideoConfig config) {
        // A missing or unparseable end time counts as expired, so handleRemoteConfig marks such a
        // config EXPIRED instead of downloading.
        if (config == null || TextUtils.isEmpty(config.endDate)) return true;
        // SimpleDateFormat parses in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date endDate = sdf.parse(config.endDate);
            Date now = new Date();
            return endDate != null && now.after(endDate);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 校验配置有效性：URL mp4 格式 + 时间有效窗口
     */
    public boolean isConfigValid(LaunchVideoConfig config) {
        if (config == null || TextUtils.isEmpty(config.url)) {
            return false;
        }

        // The test covers the whole URL string, so a query string after .mp4 fails it.
        if (!config.url.toLowerCase().endsWith(".mp4")) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Empty or malformed date strings throw while parsing and make the config invalid.
            Date startDate = sdf.parse(config.startDate);
            Date endDate = sdf.parse(config.endDate);
            Date now = new Date();

            // Example: a start of 10:00 with an end of 09:00 on the same day fails the order test.
            // A start of 08:00 with an end of 20:00 passes only while now lies between them, both
            // ends included.
            if (startDate == null || endDate == null) return false;
            if (!startDate.before(endDate)) return false;
            if (now.after(endDate)) return false;
            if (now.before(startDate)) return false;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将配置置为无效（startDate 与 endDate 都设为今天 00:00:00）
     */
    private LaunchVideoConfig makeInvalidConfig(LaunchVideoConfig config) {
        if (config == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Keeps the date part of the formatted current time and appends midnight, so 14:30:05
        // becomes 00:00:00 of the same day. The object is changed in place and also returned.
        String todayStr = sdf.format(new Date()).split(" ")[0] + " 00:00:00";
        config.startDate = todayStr;
        config.endDate = todayStr;
        return config;
    }

    // ========== public class ==========

    public static class LaunchVideoConfig {
        /**
         * Fields are public and mutable; makeInvalidConfig rewrites the dates directly.
         */
        public String url;
        public String startDate;
        public String endDate;

        public LaunchVideoConfig() {}

        public LaunchVideoConfig(String url, String startDate, String endDate) {
            this.url = url;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public String toJsonString() {
            try {
                JSONObject json = new JSONObject();
                // Nulls are written as empty strings, so a stored config always has all three
                // keys.
                json.put("url", this.url != null ? this.url : "");
                json.put("startDate", this.startDate != null ? this.startDate : "");
                json.put("endDate", this.endDate != null ? this.endDate : "");
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        public static LaunchVideoConfig fromJsonString(String jsonStr) {
            // Returns null for a null, empty or non-JSON string. Missing keys come back as empty
            // strings, which isConfigValid later rejects.
            if (TextUtils.isEmpty(jsonStr)) return null;
            try {
                JSONObject json = new JSONObject(jsonStr);
                LaunchVideoConfig config = new LaunchVideoConfig();
                config.url = json.optString("url", "");
                config.startDate = json.optString("startDate", "");
                config.endDate = json.optString("endDate", "");
                return config;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
