/*
 * Connects ImagePreviewActivity's annotated fields to views found by id and sends taps on the back
 * and save layouts to onButterKnifeBtnClick. The constructor fills the fields and listeners, and
 * unbind clears the same fields and removes both listeners. Each required lookup throws when an id
 * is missing or the view has the wrong type.
 */
package com.quadelin.android.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;
import com.lzy.imagepicker.view.ViewPagerFixed;

public class ImagePreviewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private ImagePreviewActivity target;

  /**
   * Kept only so unbind can remove the click listeners these views were given.
   */
  private View layoutBackView;
  private View layoutSaveView;

  @UiThread
  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target) {
    // This form searches the whole window decor view, so the activity must have set its content
    // view first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImagePreviewActivity_ViewBinding(final ImagePreviewActivity target, View source) {
    this.target = target;

    View view;
    target.textHeadName = Utils.findRequiredViewAsType(source, R.id.text_head_name, "field 'textHeadName'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onButterKnifeBtnClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    layoutBackView = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a burst reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterKnifeBtnClick(p0);
      }
    });
    target.layoutActionBar = Utils.findRequiredViewAsType(source, R.id.layout_action_bar, "field 'layoutActionBar'", RelativeLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPagerFixed.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_save, "field 'layoutSave' and method 'onButterKnifeBtnClick'");
    target.layoutSave = Utils.castView(view, R.id.layout_save, "field 'layoutSave'", RelativeLayout.class);
    layoutSaveView = view;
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
    ImagePreviewActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textHeadName = null;
    target.imgBack = null;
    target.layoutBack = null;
    target.layoutActionBar = null;
    target.viewpager = null;
    target.save = null;
    target.layoutSave = null;

    // Removing the listeners drops the views' references to the activity.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutSaveView.setOnClickListener(null);
    layoutSaveView = null;
  }
}
