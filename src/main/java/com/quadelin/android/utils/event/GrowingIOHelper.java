package com.quadelin.android.utils.event;

import com.growingio.android.sdk.collection.GrowingIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GrowingIO 埋点
 */
public class GrowingIOHelper {

    private static final String OPEN_APP_EVENT = "openApp";

    /**
     * Tracks a custom event with its event-level variables.
     */
    public static void gioUplaod(String eventId, JSONObject variables) {
        GrowingIO.getInstance().track(eventId, variables);
    }

    /**
     * Sets conversion variables (evar), which stay on the events that follow.
     */
    public static void gioSetEver(JSONObject variables) {
        GrowingIO.getInstance().setEvar(variables);
    }

    /**
     * Tracks how the app was opened: 4 from a linkim deep link, 5 from the launcher icon.
     */
    public static void gioUploadOpenAppEvent(int openType) {
        try {
            JSONObject variables = new JSONObject();
            variables.put("openType_var", String.valueOf(openType));
            gioUplaod(OPEN_APP_EVENT, variables);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
