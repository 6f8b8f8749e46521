/*
 * Reads and writes app-wide values in two SharedPreferences files: app_info for identity and
 * launch state, and common_staff for caller-chosen string keys. Access goes through
 * MyApplication.getAppContext(), except getUserId(Context), which uses the caller's context. Each
 * write uses commit(), so it blocks until the value is written to disk. When a key is absent, the
 * getters return a fixed default per value: an empty string, 0, -1, true or false.
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;

/**
 * SharedPreferences shortcut use option
 * public area data save
 */

public class ShareprefrenceHelper {

    // SharedPreferences filename
    public static final String app_info = "app_info";
    // app version
    public static final String app_version = "app_version";

    /**
     * Key for isFirstOpen and setFirstOpen.
     */
    public static final String is_first_open = "is_first_open";

    /**
     * Key for the stored h5 update count, read back as 0 when unset.
     */
    public static final String h5_update_count = "h5_update_count";

    /**
     * Name of a second preferences file, not a key. setStringContent and getStringContent use it
     * in place of app_info.
     */
    public static final String common_staff = "common_staff";

    /**
     * Identity keys, each stored as a string in app_info and read back as an empty string when
     * unset.
     */
    public static final String app_registration_id = "registration_id";
    public static final String app_device_id = "device_id";
    public static final String app_user_id = "user_id";
    public static final String app_user_mobile = "user_mobile";


    public static String getRegistrationId(){
        SharedPreferences preferences = getPreferences();
        return preferences.getString(app_registration_id, "");
    }

    public static void setRegistrationId(String registrationId){
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(app_registration_id, registrationId).commit();
    }


    public static String getDevicedId(){
        SharedPreferences preferences = getPreferences();
        return preferences.getString(app_device_id, "");
    }

    public static void setDeviceId(String deviceId){
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(app_device_id, deviceId).commit();
    }

    public static  String getUserId(){
        SharedPreferences preferences = getPreferences();
        return preferences.getString(app_user_id, "");
    }

    /**
     * Reads the same app_info entry as getUserId(), but through the caller's context instead of
     * MyApplication's.
     */
    public static  String getUserId(Context  context){
        SharedPreferences preferences = context.getSharedPreferences(app_info, Context.MODE_PRIVATE);
        return preferences.getString(app_user_id, "");
    }

    public static void setUserId(String userId){
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(app_user_id, userId).commit();
        // The same id is also passed to the log helper's setUniqId, so the stored id and the
        // logging id stay in step.
        AliyunLogHelper.getLogInstance().setUniqId(userId);
    }

    public static  String getUserPhoneNumber() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString(app_user_mobile, "");
    }

    public static void setUserPhoneNumber(String phoneNumber){
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(app_user_mobile, phoneNumber).commit();
    }


    /**
     * @Description: save h5 update count
     * @param h5UpdadeCount  h5 update count
     */
    public static void setH5UpdateCount(int  h5UpdadeCount){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE);
        preferences.edit().putInt(h5_update_count, h5UpdadeCount).commit();
    }

    /**
     * @Description: get h5 count
     * @return int    return type
     */
    public static int getH5UpdateCount(){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE);
        return preferences.getInt(h5_update_count,0);
    }


    /**
    * @Description: save version
    * @param version  app version code
     */
    public static void setIgnoreVersion(int version){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE);
        preferences.edit().putInt(app_version, version).commit();
    }

    /**
     * @Description: get version
     * @return int    return type
     */
    public static int getIgnoreVersion(){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE);
        // Returns -1 when nothing was stored. Android version codes are positive, so -1 never
        // matches a real version.
        return preferences.getInt(app_version,-1);
    }

    /**
    * @Description: set app is first open
    * @param isFirstOpen    set open mode
     */
    public static void setFirstOpen(boolean isFirstOpen){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE);
        preferences.edit().putBoolean(is_first_open,isFirstOpen).commit();
    }


    /**
     * @Description: get app is firest open
     * @return boolean    return type
     */
    public static boolean isFirstOpen(){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first open until setFirstOpen(false) is
        // saved.
        return preferences.getBoolean(is_first_open,true);
    }

    /**
    * @Description: get SharedPreferences
    * @return android.content.SharedPreferences    return type
     */
    public static SharedPreferences getPreferences() {
        // Used by the identity getters and setters. The other methods repeat the same lookup
        // inline, and every one of them reaches the same app_info file.
        return MyApplication.getAppContext().getSharedPreferences(app_info, Context.MODE_PRIVATE);
    }

    public static void setStringContent(String key, String value){
        // The separate common_staff file keeps these caller-chosen keys from colliding with the
        // fixed keys in app_info.
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(common_staff, Context.MODE_PRIVATE);
        preferences.edit().putString(key,value).commit();
    }
    public static String getStringContent(String key){
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(common_staff, Context.MODE_PRIVATE);
        // An absent key reads as an empty string, not null.
        return preferences.getString(key,"");
    }

    public static void setPrivacyShow(String key,boolean show){
        // The caller's key goes into app_info beside the fixed keys. Reusing a name such as
        // app_version would replace that int with a boolean and make getIgnoreVersion throw a
        // ClassCastException.
        MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE).edit().putBoolean(key,show).commit();
    }

    public static boolean getPrivacyShow(String key){
        // An unset key reads as false.
        return MyApplication.getAppContext().getSharedPreferences(app_info,Context.MODE_PRIVATE).getBoolean(key,false);
    }


}
