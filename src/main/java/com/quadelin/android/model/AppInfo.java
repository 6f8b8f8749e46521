package com.quadelin.android.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to the version check: the newest app (APK) and the newest H5 package.
 */
public class AppInfo {
    /**
     * "0" when the H5 package is not to be hot-updated.
     */
    public String hotupdate;
    /**
     * Version of the newest H5 package, 12 digits (the name of its folder once downloaded).
     */
    public long version;
    /**
     * Main and backup download address of the H5 package; the backup starts when the main one
     * has not reached downloadPer percent after downloadSec seconds.
     */
    public String downloadUrl;
    public String downloadUrlV2;
    public int downloadSec;
    public int downloadPer;

    /**
     * Version code of the newest app and where its APK is.
     */
    public int appVersion;
    public String appDownloadUrl;
    /**
     * Title and text of the app update dialog; force leaves out "not now" and "ignore".
     */
    public String title;
    public String description;
    public boolean force;

    /**
     * Reads the answer's "data" object, or the object itself when it has no "data".
     */
    public static AppInfo parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            return new Gson().fromJson(data != null ? data.toString() : json, AppInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return new AppInfo();
        }
    }
}
