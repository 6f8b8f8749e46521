/*
 * Binds the views of an EmployActivity layout to the activity's fields and routes clicks on three
 * of them to the activity's onButterKnifeBtnClick handler, using the ButterKnife library's Utils
 * lookups. The constructor walks the given root view once, finding each id and casting the view to
 * its declared type before storing it on the activity. unbind reverses this: it nulls every bound
 * field and detaches the three click listeners. The instance keeps the target and the three
 * clickable views between these two calls, and unbind may be called only once.
 */
package com.quadelin.android.cardandbank;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadelin.android.R;

public class EmployActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; it stays set until unbind, and null afterwards marks the
   * binding as cleared.
   */
  private EmployActivity target;

  /**
   * The clickable views are kept here as well as on the activity, because unbind nulls the
   * activity fields before it removes the listeners and still needs these references to do so.
   */
  private View layoutBackView;
  private View layoutNextView;
  private View btnEmployerSignView;

  @UiThread
  public EmployActivity_ViewBinding(EmployActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs; otherwise the required lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmployActivity_ViewBinding(EmployActivity target, View view) {
    this.target = target;

    target.textHeadName = Utils.findRequiredViewAsType(view, R.id.text_head_name, "field 'textHeadName'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    // The lookup and cast are split so that the same untyped View can be stored for listener
    // removal, assigned to the field and given a listener. The description names both the field
    // and the handler so that an error points at both.
    View backView =
        Utils.findRequiredView(view, R.id.layout_back, "field 'layoutBack' and method 'onButterKnifeBtnClick'");
    target.layoutBack =
        Utils.castView(backView, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    layoutBackView = backView;
    // A debouncing listener drops a click that arrives before the previous click's reset has run,
    // so a fast double tap on this layout reaches the handler once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three clickable views call this one handler with the clicked view, so the handler
        // must tell them apart, for example by the view's id.
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.txtNext = Utils.findRequiredViewAsType(view, R.id.txt_next, "field 'txtNext'", TextView.class);
    View nextView =
        Utils.findRequiredView(view, R.id.layout_next, "field 'layoutNext' and method 'onButterKnifeBtnClick'");
    target.layoutNext =
        Utils.castView(nextView, R.id.layout_next, "field 'layoutNext'", RelativeLayout.class);
    layoutNextView = nextView;
    nextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.layoutActionBar = Utils.findRequiredViewAsType(view, R.id.layout_action_bar, "field 'layoutActionBar'", RelativeLayout.class);
    target.txtEmployTitle = Utils.findRequiredViewAsType(view, R.id.txt_employ_title, "field 'txtEmployTitle'", TextView.class);
    target.textEmployDate = Utils.findRequiredViewAsType(view, R.id.text_employ_date, "field 'textEmployDate'", TextView.class);
    target.textEmployPrice = Utils.findRequiredViewAsType(view, R.id.text_employ_price, "field 'textEmployPrice'", TextView.class);
    target.textEmployEnd = Utils.findRequiredViewAsType(view, R.id.text_employ_end, "field 'textEmployEnd'", TextView.class);
    target.layoutEmploy = Utils.findRequiredViewAsType(view, R.id.layout_employ, "field 'layoutEmploy'", RelativeLayout.class);
    target.txtEmployer = Utils.findRequiredViewAsType(view, R.id.txt_employer, "field 'txtEmployer'", TextView.class);
    target.textEmployerSign = Utils.findRequiredViewAsType(view, R.id.text_employer_sign, "field 'textEmployerSign'", TextView.class);
    target.layoutEmployerSigin = Utils.findRequiredViewAsType(view, R.id.layout_employer_sigin, "field 'layoutEmployerSigin'", RelativeLayout.class);
    target.textEmployerName = Utils.findRequiredViewAsType(view, R.id.text_employer_name, "field 'textEmployerName'", TextView.class);
    target.editEmployerName = Utils.findRequiredViewAsType(view, R.id.edit_employer_name, "field 'editEmployerName'", EditText.class);
    target.layoutEmployerName = Utils.findRequiredViewAsType(view, R.id.layout_employer_name, "field 'layoutEmployerName'", RelativeLayout.class);
    target.textEmployerCard = Utils.findRequiredViewAsType(view, R.id.text_employer_card, "field 'textEmployerCard'", TextView.class);
    target.editEmployerCard = Utils.findRequiredViewAsType(view, R.id.edit_employer_card, "field 'editEmployerCard'", EditText.class);
    target.layoutEmployerCard = Utils.findRequiredViewAsType(view, R.id.layout_employer_card, "field 'layoutEmployerCard'", RelativeLayout.class);
    target.textEmployerDate = Utils.findRequiredViewAsType(view, R.id.text_employer_date, "field 'textEmployerDate'", TextView.class);
    // Cast only to TextView even though the name suggests an edit field, so code using this field
    // can rely only on TextView methods. The same holds for the other edit-named fields below that
    // are cast to TextView.
    target.editEmployerDate = Utils.findRequiredViewAsType(view, R.id.edit_employer_date, "field 'editEmployerDate'", TextView.class);
    target.layoutEmployerDate = Utils.findRequiredViewAsType(view, R.id.layout_employer_date, "field 'layoutEmployerDate'", RelativeLayout.class);
    target.employerSign = Utils.findRequiredViewAsType(view, R.id.employer_sign, "field 'employerSign'", TextView.class);
    View signView =
        Utils.findRequiredView(view, R.id.btn_employer_sign, "field 'btnEmployerSign' and method 'onButterKnifeBtnClick'");
    target.btnEmployerSign = 
        Utils.castView(signView, R.id.btn_employer_sign, "field 'btnEmployerSign'", ImageView.class);
    btnEmployerSignView = signView;
    // This is the third and last listener, and signView is the third view that unbind detaches.
    signView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButterKnifeBtnClick(clicked);
      }
    });
    target.layoutEmployerSign = Utils.findRequiredViewAsType(view, R.id.layout_employer_sign, "field 'layoutEmployerSign'", RelativeLayout.class);
    target.textEmploySign = Utils.findRequiredViewAsType(view, R.id.text_employ_sign, "field 'textEmploySign'", TextView.class);
    target.layoutEmploySigin = Utils.findRequiredViewAsType(view, R.id.layout_employ_sigin, "field 'layoutEmploySigin'", RelativeLayout.class);
    target.textEmployName = Utils.findRequiredViewAsType(view, R.id.text_employ_name, "field 'textEmployName'", TextView.class);
    target.editEmployName = Utils.findRequiredViewAsType(view, R.id.edit_employ_name, "field 'editEmployName'", TextView.class);
    target.layoutEmployName = Utils.findRequiredViewAsType(view, R.id.layout_employ_name, "field 'layoutEmployName'", RelativeLayout.class);
    target.textEmployJob = Utils.findRequiredViewAsType(view, R.id.text_employ_job, "field 'textEmployJob'", TextView.class);
    target.editEmployJob = Utils.findRequiredViewAsType(view, R.id.edit_employ_job, "field 'editEmployJob'", TextView.class);
    target.layoutEmployerJob = Utils.findRequiredViewAsType(view, R.id.layout_employer_job, "field 'layoutEmployerJob'", RelativeLayout.class);
    target.textEmpDate = Utils.findRequiredViewAsType(view, R.id.text_emp_date, "field 'textEmpDate'", TextView.class);
    target.editEmpDate = Utils.findRequiredViewAsType(view, R.id.edit_emp_date, "field 'editEmpDate'", TextView.class);
    target.layoutEmployDate = Utils.findRequiredViewAsType(view, R.id.layout_employ_date, "field 'layoutEmployDate'", RelativeLayout.class);
    // The scroll view is the final lookup; the constructor stores nothing after this, and the
    // order of lookups has no effect on the result.
    target.scrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmployActivity target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that a repeated call hits the check above even though the activity fields
    // are nulled afterwards.
    this.target = null;

    target.textHeadName = null;
    target.imgBack = null;
    target.layoutBack = null;
    target.txtNext = null;
    target.layoutNext = null;
    target.layoutActionBar = null;
    target.txtEmployTitle = null;
    target.textEmployDate = null;
    target.textEmployPrice = null;
    target.textEmployEnd = null;
    target.layoutEmploy = null;
    target.txtEmployer = null;
    target.textEmployerSign = null;
    target.layoutEmployerSigin = null;
    target.textEmployerName = null;
    target.editEmployerName = null;
    target.layoutEmployerName = null;
    target.textEmployerCard = null;
    target.editEmployerCard = null;
    target.layoutEmployerCard = null;
    target.textEmployerDate = null;
    target.editEmployerDate = null;
    target.layoutEmployerDate = null;
    target.employerSign = null;
    target.btnEmployerSign = null;
    target.layoutEmployerSign = null;
    target.textEmploySign = null;
    target.layoutEmploySigin = null;
    target.textEmployName = null;
    target.editEmployName = null;
    target.layoutEmployName = null;
    target.textEmployJob = null;
    target.editEmployJob = null;
    target.layoutEmployerJob = null;
    target.textEmpDate = null;
    target.editEmpDate = null;
    target.layoutEmployDate = null;
    target.scrollView = null;

    // The listeners hold a reference to the activity, so detaching them stops the views from
    // keeping the activity reachable. Dropping the stored views afterwards also releases them from
    // this binding.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutNextView.setOnClickListener(null);
    layoutNextView = null;
    btnEmployerSignView.setOnClickListener(null);
    btnEmployerSignView = null;
  }
}
