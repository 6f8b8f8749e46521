/*
 * Networking helpers built around a singleton, created on first use, that runs GET, POST and
 * download tasks on a shared pool of 20 threads. GET and download requests carry a token header
 * read from shared preferences. Each call wraps the url, params, headers and the caller's
 * callbacks in a task object and submits it to the pool. Results reach the caller through
 * Callback, and download progress through ProgressCallBack. Static helpers return host addresses,
 * the device's IP addresses and whether a network is up.
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quadelin.android.MyApplication;
import com.synconset.CordovaHttpDownload;
import com.synconset.CordovaHttpGet;
import com.synconset.CordovaHttpPost;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：网络工具类
 */

public class NetUtils {

    public static final String ERD_HOST_URL = "https://merchant-appserver.company.example/";

    public static final String LABLE_URL = "http://imgateway.company.example";
    /** The TransferEasy status host: the setting shop.server.ip where given (the runs point it at this machine). */
    public static final String MARIMO_HOST = "http://" + System.getProperty("shop.server.ip", "203.0.113.10");

    /**
     * The shared instance, created by getInstance on its first call.
     */
    private static NetUtils instance = null;

    public final static String IMG_GATEWAY = "http://imgateway.company.example";

    public static String getHost() {
        return "https://gateway.example";
    }

    /**
     * Headers for most requests: only the token stored in shared preferences under the "token"
     * key.
     */
    private Map<String, String> getHeader() {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("token", SpUtils.getString(MyApplication.getAppContext(), "token"));
        return headerParams;
    }

    /**
     * Like getHeader, but also adds baseparams, the string form of the common device info.
     */
    private Map<String, String> getHeaderWithParams() {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("token", SpUtils.getString(MyApplication.getAppContext(), "token"));
        if (!headerParams.containsKey("baseparams")) {
            headerParams.put("baseparams", CommonUtils.getCommonInfo(MyApplication.getAppContext()).toString());
        }
        return headerParams;
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    private static final String NET_CALLBACK = "net_callback";
    private ExecutorService executorService;

    private NetUtils() {
        // Up to 20 requests run at once; further submissions wait in the executor's queue.
        executorService = Executors.newFixedThreadPool(20);
    }

    public void request(String url, Map<String, String> params, Callback callback) {
        // Only URLs that end in get/version carry baseparams as well as the token; every other GET
        // sends the token alone.
        if (!TextUtils.isEmpty(url) && url.endsWith("get/version")) {
            // the token is left out of the log
            Map<String, String> logHeaders = getHeaderWithParams();
            logHeaders.remove("token");
            LogUtil.d("requet____" + new Gson().toJson(logHeaders));
            // A new header map is built here because the logged copy had its token removed.
            executorService.submit(new CordovaHttpGet(url, params, getHeaderWithParams(), callback));
        } else {
            executorService.submit(new CordovaHttpGet(url, params, getHeader(), callback));
        }
    }

    /**
     * Unlike request and downLoad, post adds no token: the caller supplies every header.
     */
    public void post(String url, Map<String, String> params, Map<String, String> headerParams, Callback callback) {
        executorService.submit(new CordovaHttpPost(url, params, headerParams, callback));
    }

    /**
     * filePath is where the download goes, and progressCallBack receives the progress as an int
     * rate.
     */
    public void downLoad(String url, String filePath, Map<String, String> params, Callback callback, ProgressCallBack progressCallBack) {
        executorService.submit(new CordovaHttpDownload(url, params, getHeader(), callback, progressCallBack, filePath));
    }

    /**
     * Get local Ip address.
     *
     * @return ip addr
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address found across the interfaces, which can be
            // IPv4 or IPv6 depending on the enumeration order. Returns null when there is no such
            // address or when listing the interfaces fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("MerchantApp", ex.toString());
        }
        return null;
    }

    public static String getWIFIIpAddress(Context context) {
        try {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi address comes back as an int; when there is none it is 0, which int2ip
            // turns into 0.0.0.0.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return int2ip(ipAddress);

        } catch (Exception e) {
            // On any failure this returns an error message with the exception text appended, in
            // place of an address.
            return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }

    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @param ip IP
     * @return String
     */
    public static String int2ip(int ip) {
        // The int holds the lowest octet first, so the bytes are read from low to high. Example:
        // 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF drops any sign bits that the shift
        // carries in.
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".");
        sb.append((ip >> 8) & 0xFF).append(".");
        sb.append((ip >> 16) & 0xFF).append(".");
        sb.append((ip >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * True only when there is an active network and it is reported as available. Any exception,
     * such as a null service, yields false.
     */
    public static boolean isNetActiveAndAvailable(Context ctx) {
        boolean netState = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                netState = true;
            }
        } catch (Exception e) {
            return false;
        }
        return netState;
    }

    //-------------------------------------- 回调 -------------------------------------------------
    public interface Callback {
        void onScucess(String response);

        void onError(int code, String msg);

        void onNetError(int code, String msg);
    }

    public interface ProgressCallBack {
        void onProgress(int rate);
    }
}
