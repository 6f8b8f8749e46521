/*
 * Finds every bound view of CommitBankInfoActivity under a root view, assigns each to the
 * activity's fields, and routes the five clickable views to onButterKnifeBtnClick through
 * debouncing listeners. The constructors do the binding, and unbind reverses it once.
 */
package com.quadelin.android.cardandbank;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;

public class CommitBankInfoActivity_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind, which also makes a second unbind call fail.
   */
  private CommitBankInfoActivity target;

  /**
   * Separate references to the clickable views. unbind clears the activity's fields first, so
   * these are what it uses to detach the listeners.
   */
  private View layoutBackView;
  private View editBankView;
  private View countView;
  private View textGetMsgView;
  private View btnCommitView;

  /**
   * Searches the whole window decor view, so the activity's content view must already be set.
   */
  @UiThread
  public CommitBankInfoActivity_ViewBinding(CommitBankInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommitBankInfoActivity_ViewBinding(final CommitBankInfoActivity target, View source) {
    this.target = target;

    View view;
    target.textHeadName = Utils.findRequiredViewAsType(source, R.id.text_head_name, "field 'textHeadName'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    // Clickable views are found and cast in two steps so the same View can be kept and given a
    // listener. The description names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onButterKnifeBtnClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    layoutBackView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable is posted back to
    // the main thread, so a quick double tap runs onButterKnifeBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    target.layoutActionBar = Utils.findRequiredViewAsType(source, R.id.layout_action_bar, "field 'layoutActionBar'", RelativeLayout.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.editrName = Utils.findRequiredViewAsType(source, R.id.editr_name, "field 'editrName'", EditText.class);
    target.layoutName = Utils.findRequiredViewAsType(source, R.id.layout_name, "field 'layoutName'", RelativeLayout.class);
    target.textCard = Utils.findRequiredViewAsType(source, R.id.text_card, "field 'textCard'", TextView.class);
    target.editEmployerCard = Utils.findRequiredViewAsType(source, R.id.edit_employer_card, "field 'editEmployerCard'", EditText.class);
    target.layoutCard = Utils.findRequiredViewAsType(source, R.id.layout_card, "field 'layoutCard'", RelativeLayout.class);
    target.textBank = Utils.findRequiredViewAsType(source, R.id.text_bank, "field 'textBank'", TextView.class);
    // The same find, cast, keep and listen sequence is applied to editBank, count, textGetMsg and
    // btnCommit.
    view = Utils.findRequiredView(source, R.id.edit_bank, "field 'editBank' and method 'onButterKnifeBtnClick'");
    target.editBank = Utils.castView(view, R.id.edit_bank, "field 'editBank'", TextView.class);
    editBankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    target.layoutBank = Utils.findRequiredViewAsType(source, R.id.layout_bank, "field 'layoutBank'", RelativeLayout.class);
    target.textCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'textCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.count, "field 'count' and method 'onButterKnifeBtnClick'");
    target.count = Utils.castView(view, R.id.count, "field 'count'", TextView.class);
    countView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    target.layoutCount = Utils.findRequiredViewAsType(source, R.id.layout_count, "field 'layoutCount'", RelativeLayout.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
    target.layoutPhone = Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layoutPhone'", RelativeLayout.class);
    target.textMsg = Utils.findRequiredViewAsType(source, R.id.text_msg, "field 'textMsg'", TextView.class);
    target.editMsg = Utils.findRequiredViewAsType(source, R.id.edit_msg, "field 'editMsg'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_get_msg, "field 'textGetMsg' and method 'onButterKnifeBtnClick'");
    target.textGetMsg = Utils.castView(view, R.id.text_get_msg, "field 'textGetMsg'", TextView.class);
    textGetMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
    target.layoutPjone = Utils.findRequiredViewAsType(source, R.id.layout_pjone, "field 'layoutPjone'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onButterKnifeBtnClick'");
    target.btnCommit = Utils.castView(view, R.id.btn_commit, "field 'btnCommit'", Button.class);
    btnCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterKnifeBtnClick(v);
      }
    });
  }

  /**
   * Throws on a second call. Otherwise it nulls every bound field and then detaches each click
   * listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    CommitBankInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textHeadName = null;
    target.imgBack = null;
    target.layoutBack = null;
    target.layoutActionBar = null;
    target.textName = null;
    target.editrName = null;
    target.layoutName = null;
    target.textCard = null;
    target.editEmployerCard = null;
    target.layoutCard = null;
    target.textBank = null;
    target.editBank = null;
    target.layoutBank = null;
    target.textCount = null;
    target.count = null;
    target.layoutCount = null;
    target.textPhone = null;
    target.editPhone = null;
    target.layoutPhone = null;
    target.textMsg = null;
    target.editMsg = null;
    target.textGetMsg = null;
    target.layoutPjone = null;
    target.btnCommit = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // classes that capture target.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    editBankView.setOnClickListener(null);
    editBankView = null;
    countView.setOnClickListener(null);
    countView = null;
    textGetMsgView.setOnClickListener(null);
    textGetMsgView = null;
    btnCommitView.setOnClickListener(null);
    btnCommitView = null;
  }
}
