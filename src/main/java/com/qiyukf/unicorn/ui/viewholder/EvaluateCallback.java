/*
 * Handles the server reply to a robot answer rating sent from RobotEvaluationViewHolder, holding
 * that holder, the message attachment and the rating value that was sent. On success it stores the
 * rating in the attachment and persists the message. Then, for a rating other than 2 on an answer
 * that is still evaluable, it either opens the tag panel or closes the rating with an empty
 * comment. On failure it only shows a network error toast.
 */
package com.qiyukf.unicorn.ui.viewholder;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.ysf.YsfService;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.notify.RobotEvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.message.CommentRequest;
import com.qiyukf.unicorn.core.RequestSender;
import com.qiyukf.unicorn.util.ToastUtils;

final class EvaluateCallback extends RequestCallbackWrapper {

    final RobotEvaluationViewHolder holder;

    final RobotEvaluationAttachment attachment;

    final int status;

    EvaluateCallback(RobotEvaluationViewHolder holder, RobotEvaluationAttachment attachment, int status) {
        this.holder = holder;
        this.attachment = attachment;
        this.status = status;
    }

    @Override
    public void onResult(int code, Object object, Throwable throwable) {
        if (code == 200) {
            attachment.setEvaluationState(status);
            NIMClient.getService(YsfService.class).updateIMMessageStatus(holder.message, false);
            // Rating 2 (useful) stops here; the useless rating 3 goes on to either the tag panel
            // or an automatic empty comment.
            if (status != 2 && holder.isEvaluable(attachment)) {
                if (attachment.isTagEvaluationEnabled()) {
                    holder.updateTagVisibility(status);
                } else {
                    // Without tag evaluation there is nothing more to ask the user, so an empty
                    // comment is sent at once.
                    CommentRequest commentRequest = new CommentRequest();
                    commentRequest.setMessageUuid(holder.message.getUuid());
                    commentRequest.setComment("");
                    RequestSender.sendRequest(commentRequest, holder.message.getSessionId());
                }
                holder.getAdapter().getContainer().refreshMessageList();
            }
        } else {
            ToastUtils.showToast(R.string.ysf_network_error);
        }
    }
}
