/*
 * Full-screen, cancelable dialog offering save locally, share to a WeChat chat, share to Moments
 * and cancel. The three choices are forwarded to the OnPostShareChooseListener given through
 * setOnShareChooseListener, and a tap on the root view outside the panels dismisses. show is
 * overridden to skip a destroyed manager and to remove any earlier instance before showing. The
 * arguments bundle is kept in mExtraData once the view is created.
 */
package com.quadelin.android.share;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;

public class PostShareDialogFragment extends DialogFragment implements View.OnClickListener {
    private LinearLayout mPanelDldImg;
    private LinearLayout mPanelWXDia;
    private LinearLayout mPanelWXFri;
    private TextView mTxtCancel;

    private OnPostShareChooseListener mShareListener;
    /**
     * Holds the arguments reference and is null when none were given.
     */
    private Bundle mExtraData;

    private void initExtraData() {
        mExtraData = getArguments();
        if (mExtraData != null) {
            mExtraData.getString("getAppShareMethod");
        }
    }

    private void setupViews(View view) {
        // The panels have their own click listeners and consume their taps, so only taps elsewhere
        // on the root reach this dismiss.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        mPanelDldImg = view.findViewById(R.id.view_save_local);
        mPanelDldImg.setOnClickListener(this);
        mPanelWXDia = view.findViewById(R.id.view_share_wx);
        mPanelWXDia.setOnClickListener(this);
        mPanelWXFri = view.findViewById(R.id.view_share_circle);
        mPanelWXFri.setOnClickListener(this);
        mTxtCancel = view.findViewById(R.id.cancel);
        mTxtCancel.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.view_save_local:
                // Without a listener the three action panels do nothing and the dialog stays open;
                // only cancel closes it.
                if (mShareListener != null) {
                    mShareListener.onDownloadImg();
                    // The listener runs before the dismiss.
                    this.dismiss();
                }
                break;
            case R.id.view_share_wx:
                if (mShareListener != null) {
                    mShareListener.onChooseWX();
                    this.dismiss();
                }
                break;
            case R.id.view_share_circle:
                if (mShareListener != null) {
                    mShareListener.onChooseFriend();
                    this.dismiss();
                }
                break;
            case R.id.cancel:
                this.dismiss();
                break;
        }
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
            // Touching outside or pressing back also closes the dialog.
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }

        View view = inflater.inflate(R.layout.fragment_postshare_dialog, null);
        setupViews(view);
        // Runs after setupViews, so the arguments are read only once the views are wired.
        initExtraData();

        return view;
    }

    public void setOnShareChooseListener(OnPostShareChooseListener listener) {
        // Should be set before the user taps; only the latest listener is kept.
        mShareListener = listener;
    }

    /**
     * 去重复show
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // FragmentManager.isDestroyed only exists above Jelly Bean, so older versions go straight
        // to the transaction.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
                fragmentManager.isDestroyed()) {
            return;
        }
        try {
            // 先移除之前添加过的该fragment，否则会导致无法show
            fragmentManager.beginTransaction().remove(this).commit();
            // Any exception from the removal or the show is printed and swallowed, so the dialog
            // simply does not appear.
            super.show(fragmentManager, tag);
            VdsAgent.showDialogFragment(this, fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each method matches one panel: save locally, WeChat chat, and Moments.
     */
    public interface OnPostShareChooseListener {
        void onDownloadImg();

        void onChooseWX();

        void onChooseFriend();

    }

}
