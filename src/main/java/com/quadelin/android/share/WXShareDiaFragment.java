/*
 * Full-screen, transparent dialog offering two share choices and a cancel button, built from the
 * same invite layout. Tapping a choice calls the matching OnShareChooseListener method and then
 * dismisses, and tapping cancel or root-view space that no child handles also dismisses. The
 * choices react only after setOnShareChooseListener has been called, and show() removes any
 * earlier instance of this fragment before showing it again.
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

public class WXShareDiaFragment extends DialogFragment implements View.OnClickListener {
    private LinearLayout mPanelWXDia, mPanelWXFri;
    private TextView mTxtCancel;

    private Bundle mExtraData;

    private OnShareChooseListener mShareListener;

    /**
     * Keeps the arguments bundle; it is null when the dialog was shown without arguments.
     */
    private void initExtraData() {
        mExtraData = getArguments();
        if (mExtraData != null) {
            mExtraData.getString("getAppShareMethod");
        }
    }

    /**
     * 处理各个view元素
     *
     * @param v view
     */
    private void setupViews(View v) {
        // Taps on the root that no child handles close the dialog, so the transparent backdrop
        // acts as a dismiss area.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        mPanelWXDia = (LinearLayout) v.findViewById(R.id.view_share_wx);
        mPanelWXDia.setOnClickListener(this);
        mPanelWXFri = (LinearLayout) v.findViewById(R.id.view_share_circle);
        mPanelWXFri.setOnClickListener(this);
        mTxtCancel = (TextView) v.findViewById(R.id.cancel);
        mTxtCancel.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.view_share_wx:
                // Without a listener, this choice does nothing, not even dismiss.
                if (mShareListener != null) {
                    mShareListener.onChooseWX();
                    dismiss();
                }
                break;
            case R.id.view_share_circle:
                if (mShareListener != null) {
                    mShareListener.onChooseFriend();
                    dismiss();
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Window settings are applied before the layout is inflated, because requesting no title
        // has to happen before content is added to the dialog.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            // 设置window view 层级的padding 屏蔽掉系统默认的对window的padding 的系统行为
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wmlp = window.getAttributes();
            // 设置window的参数
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wmlp);
            // 设置默认点击空白消失
            getDialog().setCanceledOnTouchOutside(true);
            // 点击返回键是否关闭布局
            getDialog().setCancelable(true);
        }
        // Inflated without a parent, so the root's own layout params are dropped and the
        // full-screen window sizes it.
        View v = inflater.inflate(R.layout.fragment_invite_friend, null);
        setupViews(v);
        initExtraData();
        return v;

    }

    public void setOnShareChooseListener(OnShareChooseListener listener) {
        this.mShareListener = listener;
    }

    /**
     * onChooseWX is called for the view_share_wx panel, and onChooseFriend for view_share_circle.
     */
    public interface OnShareChooseListener {
        // 好友
        void onChooseFriend();

        void onChooseWX();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing into a destroyed manager is skipped; the isDestroyed check is only made on API
        // levels above JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && manager.isDestroyed()) {
            return;
        }
        try {
            // Removing this fragment first lets the same instance be shown again without an
            // already-added failure; any exception here is printed instead of thrown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
            VdsAgent.showDialogFragment(this, manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
