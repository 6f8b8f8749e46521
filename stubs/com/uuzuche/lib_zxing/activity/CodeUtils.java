// Replacement for the uuzuche zxing helpers (cn.yipianfengye.android:zxing-library, not served by
// Maven Central): CaptureFragment's layout argument, its result callback, and the torch switch,
// which records the asked state since the camera is a device.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {
    static final String LAYOUT_ID = "layout_id";

    private static boolean sLightOn;

    private CodeUtils() {
    }

    /**
     * Gives the fragment the layout it shows in place of the camera preview.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    public static void isLightEnable(boolean isEnable) {
        sLightOn = isEnable;
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
