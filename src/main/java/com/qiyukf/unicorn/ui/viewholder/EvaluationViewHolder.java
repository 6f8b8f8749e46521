/*
 * Renders an evaluation invitation message and opens the evaluation flow when its button is
 * pressed. bindView caches the attachment and its evaluation info in fields that onEvaluateClick
 * reads, so a click always acts on the most recent bind. The button's label, colors, visibility
 * and enabled state follow the attachment: first evaluation, evaluated before, evaluated and
 * modifiable, or finished. They also depend on whether the session is alive or allows evaluation
 * after it closed.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornKit;
import com.qiyukf.unicorn.api.evaluation.EvaluationApi;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;
import com.qiyukf.unicorn.model.ThemeConfig;
import com.qiyukf.unicorn.protocol.attach.entity.EvaluationInfo;
import com.qiyukf.unicorn.protocol.attach.message.EvaluationAttachment;
import com.qiyukf.unicorn.core.SessionManager;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.theme.ThemeUtils;
import com.qiyukf.unicorn.util.RichImageLoader;
import com.qiyukf.unicorn.util.ToastUtils;

public class EvaluationViewHolder extends EvaluationMessageViewHolder {

    /**
     * Both fields are set by bindView and read by onEvaluateClick; they stay null until the first
     * bind.
     */
    private EvaluationAttachment attachment;
    private EvaluationInfo evaluationInfo;

    // 上次处理点击的时间，1 秒内的重复点击不处理
    private long lastClickTime= 0;


    @Override
    protected final void onEvaluateClick() {
        // The timestamp is saved only after a handled click, so a tap refused for a closed session
        // does not start the window. For example, a click handled at 5000 ms causes a tap at 5600
        // ms to be dropped, while one at 6100 ms goes through.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        if ((isSessionAlive(String.valueOf(attachment.getSessionId())) || canEvaluateAfterClose())) {
            // Mode 2 hands evaluation to a custom page supplied through UnicornKit or an
            // EvaluationApi listener; any other mode opens the built-in evaluation through the
            // session's evaluation manager.
            if (evaluationInfo.getEvaluationMode() == 2) {
                // 自定义评价页面
                if (UnicornKit.getInstance().getCustomEvaluation() != null){
                    UnicornKit.getInstance();
                } else if (EvaluationApi.getInstance().getOnEvaluationEventListener() != null) {
                    EvaluationApi.OnEvaluationEventListener onEvaluationEventListener = EvaluationApi.getInstance().getOnEvaluationEventListener();
                    // The listener receives the exchange from the message plus the previous remark
                    // and source, the options, title, type and resolved settings, so it can draw
                    // its own page.
                    EvaluationOpenEntry entry = new EvaluationOpenEntry();
                    entry.setExchange(message.getSessionId());
                    entry.setLastRemark(attachment.getLastRemark());
                    entry.setLastSource(attachment.getLastSource());
                    entry.setSessionId(attachment.getSessionId());
                    entry.setEvaluationEntryList(evaluationInfo.getEvaluationEntryList());
                    entry.setTitle(evaluationInfo.getTitle());
                    entry.setType(evaluationInfo.getType());
                    entry.setResolvedEnabled(evaluationInfo.isResolvedEnabled());
                    entry.setResolvedRequired(evaluationInfo.isResolvedRequired());
                    onEvaluationEventListener.onEvaluationMessageClick(entry,context);
                } else {
                    ToastUtils.showLongToast(R.string.ysf_custom_evaluation_page);
                }
            } else {
                SessionManager.getInstance().getEvaluationManager().openEvaluation(context,message);
            }
            lastClickTime = System.currentTimeMillis();
        } else {
            ToastUtils.showLongToast(R.string.ysf_session_close_cannot_evaluation);
        }
    }


    @Override
    protected void bindView() {
        super.bindView();
        attachment = (EvaluationAttachment) message.getAttachment();
        evaluationInfo = attachment.getEvaluationInfo();
        // Images in the rich content are capped at the bubble's configured maximum width.
        int maxWidth = (int) (context.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width));
        RichImageLoader.loadRichText(contentView, evaluationInfo.getContent(), maxWidth, message.getSessionId());

        // Button and layout are made visible on every bind before the checks below, so a GONE set
        // while an earlier message was bound to this holder does not carry over.
        evaluateButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(evaluateButton, View.VISIBLE);
        evaluateLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(evaluateLayout, View.VISIBLE);
        if (attachment.isEvaluated()) {
            // An evaluated result that cannot be modified hides the whole button area; the label
            // below is still set but not seen.
            if (!attachment.isModifiable()) {
                evaluateButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(evaluateButton, View.GONE);
                evaluateLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(evaluateLayout, View.GONE);
            }
            evaluateButton.setText(R.string.ysf_evaluation_modify);
            evaluateButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            evaluateButton.setBackgroundResource(R.drawable.ysf_holder_event_btn_bg);
        } else if (attachment.getEvaluationTimes() > 0) {
            evaluateButton.setText(R.string.ysf_again_evaluation);
            evaluateButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            evaluateButton.setBackgroundResource(R.drawable.ysf_holder_event_btn_bg);
        } else {
            // A first evaluation gets the prominent style: a background built from the theme's
            // main color when theming is on, otherwise the default drawable, with white text in
            // both cases.
            if (ThemeManager.getInstance().isThemeEnabled()) {
                ThemeConfig themeConfig = ThemeManager.getInstance().getThemeConfig();

                evaluateButton.setBackgroundDrawable(ThemeUtils.createButtonBackground(themeConfig.getMainColor()));
            } else {
                evaluateButton.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
            }
            evaluateButton.setTextColor(context.getResources().getColor(R.color.ysf_white));
            evaluateButton.setText(R.string.ysf_immediately_evaluation);
        }

        // This check runs after the label choice above and overrides it, so a finished evaluation
        // always shows a disabled grey button with the already-evaluated label.
        if (attachment.isEvaluationFinished()) {
            evaluateButton.setEnabled(false);
            evaluateButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
            evaluateButton.setText(R.string.ysf_already_evaluation_str);
        } else {
            // Otherwise the button is enabled only while the session is alive or evaluation after
            // close is allowed, the same test onEvaluateClick repeats at click time.
            if (isSessionAlive(String.valueOf(attachment.getSessionId())) || canEvaluateAfterClose()) {
                evaluateButton.setEnabled(true);
            } else {
                evaluateButton.setEnabled(false);
            }
        }
    }
}
