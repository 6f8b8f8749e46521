/*
 * Shows toasts from any thread by posting to MyApplication's global handler. One static Toast is
 * kept, so each new message cancels the one on screen. Every overload ends in show(Context,
 * CharSequence, int).
 */
package com.quadelin.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.MyApplication;

/**
 * Toast Util
 */

public class ToastUtil {

    private static Toast toast;


    public static void show(final CharSequence text) {
        show(MyApplication.getAppContext(), text);
    }

    public static void show(final int resId) {
        show(MyApplication.getAppContext(), MyApplication.getAppContext().getString(resId));
    }

    public static void show(final int resId ,int duration) {
        show(MyApplication.getAppContext(), MyApplication.getAppContext().getString(resId),duration);
    }


    public static void show(final Context context, final CharSequence text){
        show(MyApplication.getAppContext(),text,Toast.LENGTH_SHORT);
    }


    public static void show(final Context context, final CharSequence text, final int duration) {
        // When the global handler is null, nothing is posted and no toast appears.
        if (MyApplication.getGlobalHandler() != null) {
            MyApplication.getGlobalHandler().post(new Runnable() {
                @Override
                public void run() {
                    // This runs on the handler's thread, so the static toast is read and replaced
                    // only there. Cancelling first hides any toast still showing before the new
                    // one appears.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, null, duration);
                    toast.setText(text);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            });
        }
    }

}
