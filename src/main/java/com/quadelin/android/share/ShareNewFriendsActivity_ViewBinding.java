/*
 * Connects ShareNewFriendsActivity to its layout. The constructor looks up each required view by
 * id, stores it in the activity's fields, and wires the two share views and cancel to the
 * activity's click handler. unbind clears those fields and listeners, and it can run only once per
 * binding.
 */
package com.quadelin.android.share;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;

public class ShareNewFriendsActivity_ViewBinding implements Unbinder {
  private ShareNewFriendsActivity target;

  /**
   * The clickable views are kept here so that unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View viewShareWxView;

  private View viewShareCircleView;

  private View cancelView;

  @UiThread
  public ShareNewFriendsActivity_ViewBinding(ShareNewFriendsActivity target) {
    // Uses the window's decor view as the root, so the activity must already have its content view
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareNewFriendsActivity_ViewBinding(final ShareNewFriendsActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the quoted field, when the id is absent or the view has the
    // wrong type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_share_wx, "field 'viewShareWx' and method 'onButterKnifeBtnClick'");
    target.viewShareWx = Utils.castView(view, R.id.view_share_wx, "field 'viewShareWx'", LinearLayout.class);
    viewShareWxView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, then forwards the click to onButterKnifeBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_share_circle, "field 'viewShareCircle' and method 'onButterKnifeBtnClick'");
    target.viewShareCircle = Utils.castView(view, R.id.view_share_circle, "field 'viewShareCircle'", LinearLayout.class);
    viewShareCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    target.viewShare = Utils.findRequiredViewAsType(source, R.id.view_share, "field 'viewShare'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onButterKnifeBtnClick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    target.dailog = Utils.findRequiredViewAsType(source, R.id.dailog, "field 'dailog'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareNewFriendsActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.viewShareWx = null;
    target.viewShareCircle = null;
    target.viewShare = null;
    target.cancel = null;
    target.dailog = null;

    viewShareWxView.setOnClickListener(null);
    viewShareWxView = null;
    viewShareCircleView.setOnClickListener(null);
    viewShareCircleView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
