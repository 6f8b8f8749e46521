/*
 * Wires UploadCardActivity's annotated fields and click handling to its layout. The constructor
 * looks up every view by ID in a source view and throws an exception naming the field when one is
 * missing or of the wrong type. It hooks the five clickable layouts to onButterKnifeBtnClick
 * through debouncing listeners, and unbind undoes all of this exactly once.
 */
package com.quadelin.android.cardandbank;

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

public class UploadCardActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private UploadCardActivity target;

  /**
   * The five clickable views are kept so unbind can remove their listeners after the activity's
   * fields are nulled.
   */
  private View view7f09019e;

  private View view7f0901b9;

  private View view7f0901a6;

  private View view7f0901a4;

  private View view7f0901a2;

  @UiThread
  public UploadCardActivity_ViewBinding(UploadCardActivity target) {
    // Binds against the activity's decor view, so views anywhere in its window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadCardActivity_ViewBinding(final UploadCardActivity target, View source) {
    this.target = target;

    View view;
    target.textHeadName = Utils.findRequiredViewAsType(source, R.id.text_head_name, "field 'textHeadName'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    // findRequiredView throws when the ID is absent, with a message that names both the field and
    // the click method so the failing binding is clear. castView then checks that the view is a
    // RelativeLayout.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onButterKnifeBtnClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    view7f09019e = view;
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // been handled, so a quick double tap does not run onButterKnifeBtnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.txtNext = Utils.findRequiredViewAsType(source, R.id.txt_next, "field 'txtNext'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_next, "field 'layoutNext' and method 'onButterKnifeBtnClick'");
    target.layoutNext = Utils.castView(view, R.id.layout_next, "field 'layoutNext'", RelativeLayout.class);
    view7f0901b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.layoutActionBar = Utils.findRequiredViewAsType(source, R.id.layout_action_bar, "field 'layoutActionBar'", RelativeLayout.class);
    target.imgAddCardF = Utils.findRequiredViewAsType(source, R.id.img_add_card_f, "field 'imgAddCardF'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_card_front, "field 'layoutCardFront' and method 'onButterKnifeBtnClick'");
    target.layoutCardFront = Utils.castView(view, R.id.layout_card_front, "field 'layoutCardFront'", RelativeLayout.class);
    view7f0901a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.txtCardFront = Utils.findRequiredViewAsType(source, R.id.txt_card_front, "field 'txtCardFront'", TextView.class);
    target.layoutCardFrontTitle = Utils.findRequiredViewAsType(source, R.id.layout_card_front_title, "field 'layoutCardFrontTitle'", RelativeLayout.class);
    target.imgAddCardB = Utils.findRequiredViewAsType(source, R.id.img_add_card_b, "field 'imgAddCardB'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_card_background, "field 'layoutCardBackground' and method 'onButterKnifeBtnClick'");
    target.layoutCardBackground = Utils.castView(view, R.id.layout_card_background, "field 'layoutCardBackground'", RelativeLayout.class);
    view7f0901a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.txtCardBackground = Utils.findRequiredViewAsType(source, R.id.txt_card_background, "field 'txtCardBackground'", TextView.class);
    target.layoutCardBackgroundTitle = Utils.findRequiredViewAsType(source, R.id.layout_card_background_title, "field 'layoutCardBackgroundTitle'", RelativeLayout.class);
    target.txtWhy = Utils.findRequiredViewAsType(source, R.id.txt_why, "field 'txtWhy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_card_mark, "field 'layoutCardMark' and method 'onButterKnifeBtnClick'");
    target.layoutCardMark = Utils.castView(view, R.id.layout_card_mark, "field 'layoutCardMark'", RelativeLayout.class);
    view7f0901a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.imgFrontF = Utils.findRequiredViewAsType(source, R.id.img_front_f, "field 'imgFrontF'", ImageView.class);
    target.imgBgB = Utils.findRequiredViewAsType(source, R.id.img_bg_b, "field 'imgBgB'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadCardActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from holding on to views after unbinding.
    target.textHeadName = null;
    target.imgBack = null;
    target.layoutBack = null;
    target.txtNext = null;
    target.layoutNext = null;
    target.layoutActionBar = null;
    target.imgAddCardF = null;
    target.layoutCardFront = null;
    target.txtCardFront = null;
    target.layoutCardFrontTitle = null;
    target.imgAddCardB = null;
    target.layoutCardBackground = null;
    target.txtCardBackground = null;
    target.layoutCardBackgroundTitle = null;
    target.txtWhy = null;
    target.layoutCardMark = null;
    target.imgFrontF = null;
    target.imgBgB = null;

    // Removing the listeners stops the views from calling back into the activity once it is
    // unbound.
    view7f09019e.setOnClickListener(null);
    view7f09019e = null;
    view7f0901b9.setOnClickListener(null);
    view7f0901b9 = null;
    view7f0901a4.setOnClickListener(null);
    view7f0901a4 = null;
    view7f0901a2.setOnClickListener(null);
    view7f0901a2 = null;
    view7f0901a6.setOnClickListener(null);
    view7f0901a6 = null;
  }
}
