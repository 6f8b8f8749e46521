/*
 * Finds the bound views of CommitInfoActivity under a root view, assigns them to the activity's
 * fields, and routes the back button and back layout to onButterKnifeBtnClick. unbind clears all
 * of this once.
 */
package com.quadelin.android.cardandbank;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;

public class CommitInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here makes any later unbind throw.
   */
  private CommitInfoActivity target;

  /**
   * Kept so unbind can still detach the listeners after it has nulled the activity's fields.
   */
  private View btnBackView;
  private View layoutBackView;

  /**
   * Uses the activity window's decor view as the root, so setContentView must already have run.
   */
  @UiThread
  public CommitInfoActivity_ViewBinding(CommitInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException when its id is absent or has the wrong type,
   * naming the field in the message. The two clickable views are found, cast and stored before
   * their listeners are set.
   */
  @UiThread
  public CommitInfoActivity_ViewBinding(final CommitInfoActivity target, View source) {
    this.target = target;

    View view;
    target.textHeadName = Utils.findRequiredViewAsType(source, R.id.text_head_name, "field 'textHeadName'", TextView.class);
    target.layoutActionBar = Utils.findRequiredViewAsType(source, R.id.layout_action_bar, "field 'layoutActionBar'", RelativeLayout.class);
    target.imageSucc = Utils.findRequiredViewAsType(source, R.id.image_succ, "field 'imageSucc'", ImageView.class);
    target.layoutSucc = Utils.findRequiredViewAsType(source, R.id.layout_succ, "field 'layoutSucc'", RelativeLayout.class);
    target.textInfo = Utils.findRequiredViewAsType(source, R.id.text_info, "field 'textInfo'", TextView.class);
    target.textShe = Utils.findRequiredViewAsType(source, R.id.text_she, "field 'textShe'", TextView.class);
    target.layoutYour = Utils.findRequiredViewAsType(source, R.id.layout_your, "field 'layoutYour'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onButterKnifeBtnClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", Button.class);
    btnBackView = view;
    // The debouncing listener ignores a repeat click until its re-enable posts back to the main
    // thread, so finish runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onButterKnifeBtnClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
  }

  /**
   * Throws IllegalStateException if called twice. Otherwise it nulls the seven fields, then
   * removes both listeners so the views no longer reference the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    CommitInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textHeadName = null;
    target.layoutActionBar = null;
    target.imageSucc = null;
    target.layoutSucc = null;
    target.textInfo = null;
    target.textShe = null;
    target.layoutYour = null;
    target.btnBack = null;
    target.layoutBack = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
