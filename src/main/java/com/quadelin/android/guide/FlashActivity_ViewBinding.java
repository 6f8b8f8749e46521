/*
 * Binds FlashActivity's fields to views in its layout and sends clicks on three of them to the
 * activity's onButterKnifeBtnClick. The constructor finds each view under a root view and stores
 * it in the activity. For the clickable views it also keeps a private reference, so unbind can
 * later detach their listeners. unbind may run only once, and it clears both the fields and the
 * listeners.
 */
package com.quadelin.android.guide;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;
import com.quadelin.android.widget.SplashVideoView;

public class FlashActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind sets it to null; unbind uses that null to detect a second call.
     */
    private FlashActivity target;
    /**
     * These references exist only so unbind can remove the click listeners; the matching fields on
     * target are cleared separately.
     */
    private View ivSplashView;
    private View btnSkipView;
    private View ivGuideView;

    @UiThread
    public FlashActivity_ViewBinding(FlashActivity activity) {
        // The window's decor view is the search root, so setContentView must already have run.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public FlashActivity_ViewBinding(final FlashActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not under source; the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.iv_splash, "field 'ivSplash' and method 'onButterKnifeBtnClick'");
        target.ivSplash = Utils.castView(view, R.id.iv_splash, "field 'ivSplash'", ImageView.class);
        ivSplashView = view;
        // The debouncing listener ignores repeat clicks until it re-enables itself on the main
        // thread. All three views share one handler, which tells them apart by the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButterKnifeBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onButterKnifeBtnClick'");
        target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
        btnSkipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButterKnifeBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_guide, "field 'ivGuide' and method 'onButterKnifeBtnClick'");
        target.ivGuide = Utils.castView(view, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
        ivGuideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButterKnifeBtnClick(clicked);
            }
        });
        // These three views are bound without listeners, so unbind only nulls their fields.
        target.mSplashVideoContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashVideoContainer'", RelativeLayout.class);
        target.mVideoFrame = Utils.findRequiredViewAsType(source, R.id.video_frame, "field 'mVideoFrame'", ImageView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'mVideoView'", SplashVideoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FlashActivity target = this.target;
        // A second call fails here, because the first call nulls this.target before anything else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSplash = null;
        target.btnSkip = null;
        target.ivGuide = null;
        target.mSplashVideoContainer = null;
        target.mVideoFrame = null;
        target.mVideoView = null;

        ivSplashView.setOnClickListener(null);
        ivSplashView = null;
        btnSkipView.setOnClickListener(null);
        btnSkipView = null;
        ivGuideView.setOnClickListener(null);
        ivGuideView = null;
    }
}
