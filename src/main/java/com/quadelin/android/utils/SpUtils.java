/*
 * Stores and reads typed values in the SharedPreferences file named by spFileName. Most methods
 * take a Context; the overloads without one use MyApplication's context. Writes go through
 * commit(), so each call blocks until the value is on disk. Reading the key "token" through
 * getString(Context, String) also uploads a debug event through AliyunLogHelper that says whether
 * the token is empty, without its value.
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;

/**
 * 存储数据到SharedPreference
 */
public class SpUtils {

    /**
     * Every method here uses this one file name. It differs from app_info and common_staff in
     * ShareprefrenceHelper, so the two helpers never see each other's keys.
     */
    public static final String spFileName = "app";

    /**
     * 存储String数据
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor preference = context.getSharedPreferences(
                spFileName, Context.MODE_PRIVATE).edit();
        preference.putString(key, value);
        preference.commit();
    }

    /**
     * 存储int数据
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor preference = context.getSharedPreferences(
                spFileName, Context.MODE_PRIVATE).edit();
        preference.putInt(key, value);
        preference.commit();
    }

    /**
     * 存储long数据
     */
    public static void putLong(Context context, String key, long value) {
        LogUtil.d("putlOng----"+key+"    str---"+value);
        SharedPreferences.Editor preference = context.getSharedPreferences(
                spFileName, Context.MODE_PRIVATE).edit();
        preference.putLong(key, value);
        preference.commit();
    }

    /**
     * 存储Boolean数据
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor preference = context.getSharedPreferences(
                spFileName, Context.MODE_PRIVATE).edit();
        preference.putBoolean(key, value);
        preference.commit();
    }

    public static void  putBoolean(String key,Boolean value){
        Context context= MyApplication.getAppContext();
        SharedPreferences.Editor preference = context.getSharedPreferences(
                spFileName, Context.MODE_PRIVATE).edit();
        preference.putBoolean(key, value);
        LogUtil.d("key:"+key+"   value::"+value);
        preference.commit();
    }

    /**
     * 获取String数据
     */
    public static String getString(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        String value = preference.getString(key, "");
        // key.equals requires a non-null key. Only the exact key "token" triggers reporting.
        if(key.equals("token")){
            if(TextUtils.isEmpty(value)){
                // Type 2 marks an empty token and type 1 a present one. Only the key and a fixed
                // message are sent.
                sendAliDebugMsg(2,key, "SpUtils_get_token_empty");
            }else{
                // the token value itself is not uploaded
                sendAliDebugMsg(1,key, "token is not empty");
            }
        }
        return value;
    }
    /**
     * 获取String数据
     */
    public static String getString(Context context, String key, String defValue) {
        // Unlike the two-argument overload, this one never reports, even for the key "token".
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getString(key, defValue);
    }
    /**
     * 获取Int数据
     */
    public static int getInt(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // An absent key reads as -1, so a stored -1 cannot be told apart from a missing key. The
        // three-argument form lets the caller choose the default.
        return preference.getInt(key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getInt(key, defValue);
    }


    /**
     * 获取long数据
     */
    public static long getLong(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // Same -1 default as getInt, with the same ambiguity.
        return preference.getLong(key, -1);
    }

    /**
     * 获取long数据
     */
    public static long getLong(Context context, String key,long defValue) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getLong(key, defValue);
    }



    /**
     * 获取Boolean数据
     */
    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // The primitive result is boxed, so the returned Boolean is never null.
        return preference.getBoolean(key, false);
    }

    /**
     * 获取Boolean数据
     */
    public static Boolean getBoolean(Context context, String key,Boolean b) {
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getBoolean(key,b);
    }

    public static Boolean getBoolean(String key){
        Context context= MyApplication.getAppContext();
        SharedPreferences preference = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        return preference.getBoolean(key, false);
    }

    public static void removeKey(String key){
        // commit() after remove makes the deletion synchronous. Removing a key that is absent
        // leaves the file unchanged.
        MyApplication.getApplication().getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    private static void sendAliDebugMsg(int type,String key , String msg){
        ArrayMap<String, String> labels = new ArrayMap<String, String>();
        // The key label is left out for an empty key, while the msg label is always sent.
        if (!key.isEmpty()) {
            labels.put("key", key);
        }
        labels.put("msg", msg);
        AliyunLogHelper.getLogInstance().asyncUploadLog(type, labels);
    }

}
