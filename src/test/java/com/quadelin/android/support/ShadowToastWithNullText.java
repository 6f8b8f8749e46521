package com.quadelin.android.support;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Android's Toast.makeText takes a null text, which the app passes before setText (ToastUtil,
 * ToastModule); Robolectric's ShadowToast.makeText does not.
 */
@Implements(Toast.class)
public class ShadowToastWithNullText extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
