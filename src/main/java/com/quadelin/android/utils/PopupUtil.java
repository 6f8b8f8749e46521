package com.quadelin.android.utils;

import android.app.Activity;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class PopupUtil {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static volatile PopupUtil _instance;
    private Context context;
    /**
     * Fresco is initialised here, so it runs once, when the first instance is built.
     */
    private PopupUtil(Activity context) {
        // The application context, so the static instance keeps no Activity alive
        this.context = context.getApplicationContext();
        Fresco.initialize(context);
    }

    /**
     * Double-checked lazy singleton on a volatile field. The application context of the first
     * call's Activity is kept; later callers' activities are ignored.
     */
    public static PopupUtil getInstance(Activity context) {
        if (null == _instance) {
            synchronized (PopupUtil.class) {
                if (null == _instance) {
                    _instance = new PopupUtil(context);
                }
            }
        }
        return _instance;
    }


}
