/*
 * Connects GuideSplashActiivty's three views to its fields and routes clicks on each to
 * onButterKnifeBtnClick; unbind reverses both.
 */
package com.quadelin.android.guide;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;

public class GuideSplashActiivty_ViewBinding implements Unbinder {
  private GuideSplashActiivty target;

  private View ivSplashView;
  private View btnSkipView;
  private View ivGuideView;

  @UiThread
  public GuideSplashActiivty_ViewBinding(GuideSplashActiivty target) {
    // With no root view given, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideSplashActiivty_ViewBinding(final GuideSplashActiivty target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view has the wrong
    // type; the quoted strings name the field and method in those errors.
    view = Utils.findRequiredView(source, R.id.iv_splash, "field 'ivSplash' and method 'onButterKnifeBtnClick'");
    target.ivSplash = Utils.castView(view, R.id.iv_splash, "field 'ivSplash'", ImageView.class);
    ivSplashView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one tap
    // cannot navigate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterKnifeBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onButterKnifeBtnClick'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
    btnSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterKnifeBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_guide, "field 'ivGuide' and method 'onButterKnifeBtnClick'");
    target.ivGuide = Utils.castView(view, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
    ivGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterKnifeBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideSplashActiivty target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplash = null;
    target.btnSkip = null;
    target.ivGuide = null;

    // Listeners are removed before the views are released, so the views no longer hold references
    // back to the activity.
    ivSplashView.setOnClickListener(null);
    ivSplashView = null;
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
    ivGuideView.setOnClickListener(null);
    ivGuideView = null;
  }
}
