/*
 * Full-screen dialog with cancel and confirm buttons that cannot be dismissed any other way.
 * Cancel stores true under KEY_NO_SHOW in the PRE_SETTING preferences, while confirm calls the
 * registered listener's onAction. Both buttons then close the dialog. The preference names are
 * public constants, so other code can read the same flag.
 */
package com.quadelin.android.share;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;

public class NotificationDialog extends DialogFragment implements View.OnClickListener {
    private TextView mTxtCancel;
    private TextView mTxtCfm;

    /**
     * Optional; when it is null, confirm only closes the dialog.
     */
    private OnSetNotification mNotificationListener;
    public static final String PRE_SETTING = "setting_notification";
    public static final String KEY_NO_SHOW = "notification_no_show";

    private void setupViews(View view) {
        mTxtCancel = view.findViewById(R.id.cancel);
        mTxtCancel.setOnClickListener(this);
        mTxtCfm = view.findViewById(R.id.confirm);
        mTxtCfm.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.cancel) {
            SharedPreferences pref = MyApplication.getAppContext().getSharedPreferences(PRE_SETTING,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // commit writes synchronously, so the flag is stored before the dialog is dismissed.
            editor.putBoolean(KEY_NO_SHOW, true).commit();

        } else if (v.getId() == R.id.confirm) {
            if (mNotificationListener != null) {
                mNotificationListener.onAction();
            }
        }
        // Runs after either button's action, so every tap closes the dialog.
        this.dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Back press and outside touches are ignored, so one of the two buttons must be
            // chosen. The fragment's own flag is set, since it is applied to the dialog again later.
            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        View view = inflater.inflate(R.layout.fragment_check_notification, null);
        setupViews(view);

        return view;
    }

    /**
     * Only the latest listener is kept.
     */
    public void setOnNotificationListener(OnSetNotification listener) {
        mNotificationListener = listener;
    }

    /**
     * Only onAction is called here, on a confirm tap.
     */
    public interface OnSetNotification {
        void onAction();

        void onCancel();
    }
}
