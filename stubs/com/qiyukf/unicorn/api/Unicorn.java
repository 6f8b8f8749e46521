/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): no Qiyu server or chat
 * screen. init keeps the app key and options, setUserInfo keeps the user, and
 * openServiceActivity starts nothing but records the request (ignored before init, as in the
 * SDK); the getters let a test read them.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Unicorn {
    private static final String TAG = "Unicorn";

    /**
     * One request to open the customer-service screen.
     */
    public static final class ServiceRequest {
        public final Context context;
        public final ConsultSource source;

        ServiceRequest(Context context, ConsultSource source) {
            this.context = context;
            this.source = source;
        }
    }

    private static volatile String sAppKey;
    private static volatile YSFOptions sOptions;
    private static volatile YSFUserInfo sUserInfo;
    private static final List<ServiceRequest> sServiceRequests = new CopyOnWriteArrayList<>();

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        sAppKey = appKey;
        sOptions = options;
        Log.d(TAG, "init for " + context.getPackageName());
        return true;
    }

    public static boolean setUserInfo(YSFUserInfo userInfo) {
        sUserInfo = userInfo;
        Log.d(TAG, "setUserInfo " + userInfo);
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (sAppKey == null) {
            Log.w(TAG, "openServiceActivity before init, ignored");
            return;
        }
        sServiceRequests.add(new ServiceRequest(context, source));
        Log.d(TAG, "openServiceActivity \"" + title + "\" from " + source);
    }

    public static YSFOptions getOptions() {
        return sOptions;
    }

    public static YSFUserInfo getUserInfo() {
        return sUserInfo;
    }

    public static List<ServiceRequest> getServiceRequests() {
        return Collections.unmodifiableList(sServiceRequests);
    }
}
