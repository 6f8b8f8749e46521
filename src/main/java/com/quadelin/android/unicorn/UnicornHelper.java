package com.quadelin.android.unicorn;

import android.app.Activity;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens Qiyu (七鱼) customer service for the web pages (CDVCallPlugin's getCall), as the shop user
 * whose info the page stored or as a guest. The service itself is initialised by
 * MyApplication.QYinit after the user's consent.
 */
public class UnicornHelper {
    private static final String SERVICE_TITLE = "ExampleShop客服";

    private static UnicornHelper instance;

    public static synchronized UnicornHelper getInstance() {
        if (instance == null) {
            instance = new UnicornHelper();
        }
        return instance;
    }

    /**
     * Logs the user in to the service with the stored user info (its "userId", and every field as
     * a {key, value} item shown to the agent), then opens the service screen.
     */
    public void onLogin(Activity activity, JSONObject userInfo, JSONObject extra) {
        JSONArray data = new JSONArray();
        Iterator<String> keys = userInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("key", key);
            item.put("value", userInfo.opt(key));
            data.put(new JSONObject(item));
        }
        YSFUserInfo info = new YSFUserInfo();
        info.userId = userInfo.optString("userId");
        info.data = data.toString();
        Unicorn.setUserInfo(info);
        openService(activity, extra);
    }

    /**
     * Opens the service screen for a guest: the last signed-in user is logged out of it first.
     */
    public void openServiceActivity(Activity activity, JSONObject extra) {
        Unicorn.setUserInfo(null);
        openService(activity, extra);
    }

    /**
     * Opens the service screen. The web page's extra (may be null) goes with the consultation: its
     * "sourcePage" as the source's address, the whole object as custom text.
     */
    private void openService(Activity activity, JSONObject extra) {
        String sourcePage = extra == null ? null : extra.optString("sourcePage", null);
        ConsultSource source = new ConsultSource(sourcePage, String.valueOf(activity.getTitle()),
                extra == null ? null : extra.toString());
        Unicorn.openServiceActivity(activity, SERVICE_TITLE, source);
    }
}
