/*
 * Static helpers for device details: clipboard copy, connectivity check, MAC address, a persisted
 * random UUID, Android ID, a device identifier, and a JSON bundle of these. getDeviceId tries its
 * sources in a fixed order and falls back to the UUID. getUUID creates that UUID once and stores
 * it through SpUtils, so later calls return the same value. getCommonInfo combines the network
 * type and address, SDK level, app and web-content versions from CheckVersionHelper, the stored
 * uid and the UUID.
 */
package com.quadelin.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;

import java.net.NetworkInterface;
import java.util.UUID;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Puts text on the clipboard as plain text; any failure, such as a missing clipboard service,
     * is silently ignored.
     */
    public static void copy(String text, Context context) {
        // 得到剪贴板管理器
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
        } catch (Exception e) {
        }
    }

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Formats each address byte as two uppercase hex digits joined by colons, e.g. bytes 0x0A 0x1B
     * give "0A:1B", and needConvert drops the colons to give "0A1B". With neither interface
     * present, or on any exception, the fixed fallback address is returned.
     */
    public static String getMacAddress(boolean needConvert) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            // Prefer the wired interface, fall back to wifi
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:00";
            }
            // A null hardware address makes the loop throw, and the catch turns that into the
            // fallback value.
            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                stringBuffer.append(String.format("%02X:", b));
            }
            // An empty address array leaves the buffer empty, so an empty string is returned.
            if (stringBuffer.length() > 0) {
                // Drop the trailing ':'
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                if (needConvert) {
                    return stringBuffer.toString().replace(":", "");
                }
            }

            String macAddres = stringBuffer.toString();
            if (macAddres == null) {
                macAddres = "";

                return macAddres;
            }

            return macAddres;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }


    /**
     * Returns the UUID stored under "uuid" through SpUtils, creating and saving a random one on
     * first use, so it stays the same until that storage is cleared. Each call also passes the
     * value to asyncUploadLog.
     */
    public static String getUUID(Context context) {
        String uuid = SpUtils.getString(context, "uuid");
        LogUtil.d("uuid:" + uuid);

        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SpUtils.putString(context, "uuid", uuid);
        }

        LogUtil.d("final uuid:" + uuid);
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "getUUID:" + uuid);

        return uuid;
    }

    /**
     * Reads ANDROID_ID only once MyApplication.IS_SHOWN_PRIVACY is true; before that, or on error,
     * it returns an empty string.
     */
    public static String getAndroidID() {
        String androidID = "";
        if (MyApplication.IS_SHOWN_PRIVACY == true) {
            try {
                androidID = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return androidID;
    }

    /**
     * Tries the telephony device id, then the SIM serial, then the MAC address, then the UUID,
     * returning the first non-empty one with a prefix naming its source, e.g. "sn" plus the
     * serial. Any exception, including a SecurityException from missing phone permissions, falls
     * back to "id" plus the UUID.
     */
    public static String getDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        try {

            LogUtil.d("CommonUtil getDeviceId---");

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            if (!TextUtils.isEmpty(device_id)) {
                sb.append("imei");
                sb.append(device_id);
                LogUtil.d("getDeviceId : " + sb.toString());
                return sb.toString();
            }

            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                sb.append("sn");
                sb.append(sn);
                LogUtil.d("getDeviceId : " + sb.toString());
                return sb.toString();
            }

            String wifiMac = getMacAddress(false);
            // 02:00:00:00:00:00 is the placeholder given where the address can't be read
            if (!TextUtils.isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
                sb.append("wifi");
                sb.append(wifiMac);
                LogUtil.d("getDeviceId : " + sb.toString());
                return sb.toString();
            }

            String uuid = getUUID(context);


            if (!TextUtils.isEmpty(uuid)) {
                sb.append("id");
                sb.append(uuid);
                LogUtil.d("getDeviceId : ", sb.toString());
                return sb.toString();
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            sb.append("id");
            sb.append(getUUID(context));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("id");
            sb.append(getUUID(context));
        }

        // Empty only when every source, including the UUID, came back empty.
        if (TextUtils.isEmpty(sb.toString())) {
            return "";
        } else {
            LogUtil.d("final id--" + sb.toString());
            return sb.toString();
        }
    }

    /**
     * Builds a JSON object describing the device and app, and returns null if any step throws, so
     * callers must handle null.
     */
    public static JSONObject getCommonInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            String brand = Build.BRAND;
            String network = InternetUtil.GetNetworkType(MyApplication.getAppContext());

            String networkAddress = "";
            // The IP comes from the wifi interface when the network type text contains WIFI, and
            // otherwise from NetUtils' local address lookup.
            if (network.contains("WIFI")) {
                networkAddress = NetUtils.getWIFIIpAddress(MyApplication.getAppContext());
            } else {
                networkAddress = NetUtils.getLocalIpAddress();
            }


            int systemVersion = Build.VERSION.SDK_INT;
            // Fixed app version string, the same value getOnlineVersion sends as androidVersion.
            String android_version = "3.14";
            // The larger of the bundled and recorded web-content versions, stored as a number.
            long h5_version = CheckVersionHelper.getInstance().getLocalVersion();
            String iphoneType = brand + Build.MODEL;
            String uid = SpUtils.getString(MyApplication.getAppContext(), "uid");

            // uid is added only when one has been stored, while deviceId and uuid below both carry
            // the getUUID value.
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("uid", uid);
            }

            String deviceId = getUUID(MyApplication.getAppContext());
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("uuid", deviceId);

            jsonObject.put("network", network);
            jsonObject.put("IPAddress", networkAddress);
            jsonObject.put("systemVersion", String.valueOf(systemVersion));
            jsonObject.put("appVersion", android_version);
            jsonObject.put("H5Version", h5_version);
            jsonObject.put("androidId", getAndroidID());
            jsonObject.put("iPhoneType", iphoneType);

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
