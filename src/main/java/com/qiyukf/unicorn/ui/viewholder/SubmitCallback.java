/*
 * Handles the server reply to a comment sent by SubmitClickListener. On success it thanks the
 * user, sets the evaluation state to 0 (which RobotEvaluationViewHolder's bindView treats as
 * hiding the rating panel), saves the typed comment and persists the message. On failure it shows
 * a network error toast.
 */
package com.qiyukf.unicorn.ui.viewholder;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.ysf.YsfService;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.util.ToastUtils;

final class SubmitCallback extends RequestCallbackWrapper {

    final SubmitClickListener listener;

    SubmitCallback(SubmitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int code, Object object, Throwable throwable) {
        if (code == 200) {
            // A plain fallback text is used when the holder has no context.
            ToastUtils.showToastText(listener.holder.context != null ? listener.holder.context.getString(R.string.ysf_thanks_feedback) : "thanks");
            listener.attachment.setEvaluationState(0);
            listener.attachment.setComment(listener.holder.contentEdit.getText().toString());
            NIMClient.getService(YsfService.class).updateIMMessageStatus(listener.holder.message, true);
        } else {
            ToastUtils.showToast(R.string.ysf_network_error);
        }
    }
}
