package com.quadelin.android.aliyun.aliyunsls;

import android.content.Context;
import android.util.ArrayMap;

import com.quadelin.android.utils.LogUtil;

import java.util.Map;

/**
 * 阿里云日志服务 (Aliyun SLS).
 * The app names no SLS endpoint, so each entry is stamped with the ids set here and written to
 * LogUtil; nothing is sent. The state is shared, so the instances the Kotlin files create log with
 * the same ids as getLogInstance().
 */
public class AliyunLogHelper {

    private static final String TAG = "AliyunSLS";

    private static AliyunLogHelper instance = null;

    private static boolean enabled = true;
    private static String source = "";
    private static String uniqId = "";
    private static String deviceId = "";

    public static AliyunLogHelper getLogInstance() {
        if (instance == null) {
            instance = new AliyunLogHelper();
        }
        return instance;
    }

    public AliyunLogHelper() {
    }

    /**
     * Sets up the log client: entries carry the app's package as their source, and enable turns
     * logging on or off.
     */
    public void setupSLSClient(Context context, boolean enable) {
        source = context.getPackageName();
        enabled = enable;
    }

    public void setUniqId(String id) {
        uniqId = id;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    /**
     * 页面启动耗时日志
     */
    public void uploadPageTimeLog(String msg) {
        ArrayMap<String, String> contents = new ArrayMap<>();
        contents.put("content", msg);
        putLog("page_time", 1, contents);
    }

    public void asyncUploadLog(int level, String msg) {
        ArrayMap<String, String> contents = new ArrayMap<>();
        contents.put("content", msg);
        putLog("app", level, contents);
    }

    public void asyncUploadLog(int level, ArrayMap<String, String> contents) {
        putLog("app", level, contents);
    }

    private void putLog(String topic, int level, Map<String, String> contents) {
        if (!enabled) {
            return;
        }
        ArrayMap<String, String> log = new ArrayMap<>();
        log.put("topic", topic);
        log.put("source", source);
        log.put("level", String.valueOf(level));
        log.put("time", String.valueOf(System.currentTimeMillis()));
        log.put("uniq_id", uniqId);
        log.put("device_id", deviceId);
        log.putAll(contents);
        LogUtil.d(TAG, log.toString());
    }
}
