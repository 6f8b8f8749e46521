/*
 * Holds shared compile-time constants: a permission request code, Chinese labels for page-start
 * timing and hot-update tracking events, and string keys for stored values and splash-video
 * reporting.
 */
package com.quadelin.android.utils;

public class AppConstants {
    public static final int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 0x90009;

    /**
     * Labels for successive page-start timing points, from the user's tap through creation,
     * layout, URL load start, load finish and the H5 callback, with a separate set for the home
     * page.
     */
    public static final String PAGE_START_TITLE = "页面启动统计";
    public static final String PAGE_START_JUMP = "页面启动统计用户点击跳转";
    public static final String PAGE_ON_CREATE = "页面启动统计页面开始创建";
    public static final String PAGE_ON_LAYOUT = "页面启动统计组件完成加载";
    public static final String PAGE_START_LOAD = "页面启动统计H5开始载入url";
    public static final String PAGE_LOAD_FINISHED = "页面启动统计H5载入完成";
    public static final String PAGE_H5_LOAD_END = "页面启动统计H5回调完成";
    public static final String PAGE_MAIN_START_JUMP = "页面启动统计用户点击跳转首页";
    public static final String PAGE_MAIN_ON_CREATE = "页面启动统计首页开始创建";
    public static final String PAGE_MAIN_ON_LAYOUT = "页面启动统计首页组件完成加载";


    public static final String KEY_PERMISSION_CAMERA = "KEY_PERMISSION_CAMERA";
    public static final String KEY_PERMISSION_STORAGE = "KEY_PERMISSION_STORAGE";
    public static final String KYE_NOTIFICATION_PERMISSION_STORAGE_IMAGE_DLD = "KYE_NOTIFICATION_PERMISSION_STORAGE_IMAGE_DLD";

    /**
     * Unlike the neighbouring keys, this value is the lowercase form of the name rather than the
     * identifier itself.
     */
    public static final String KYE_NOTIFICATION_PERMISSION_STORAGE_IMAGE_SEL = "key_notification_permission_storage_image_sel";


    public static final String SP_KEY_DEEPLINK_URL = "SP_KEY_DEEPLINK_URL";

    public static final int DEEPLINK_WHOLE_NOTICE = 0xC8;

    public static final String TOKEN = "token";
    public static final String FIRST_OPEN = "first_open";


    // 闪屏广告的事件/数据上报在 AppConstants 添加
    public static final String SPLASH_VIDEO_SHOWED = "splash_video_showed";
    public static final String SPLASH_VIDEO_POSITION = "splash_video_position";
    public static final String SPLASH_VIDEO_DYNAMIC = "splash_video_dynamic"; // 动态化

    // 埋点开始
    public static final String RN_UPDATE = "RN热更";  //热更两个字
    /**
     * Every update-stage label begins with the RN_UPDATE text, so all of them share that prefix.
     */
    public static final String RN_UPDATE_START = "RN热更开始热更";
    public static final String RN_UPDATE_DOWNLOAD = "RN热更下载更新包";
    public static final String RN_UPDATE_DOWNLOAD_COMPLETE = "RN热更更新包下载完成";
    public static final String RN_UPDATE_SUCCESS = "RN热更更新版本成功";
    public static final String RN_UPDATE_DOWNLOAD_FAIL = "RN热更更新包下载失败";
    // 埋点结束

}
