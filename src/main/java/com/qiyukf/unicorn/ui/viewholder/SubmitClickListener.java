/*
 * Sends the comment and the optional tag for a robot answer rating when the submit button is
 * pressed. It holds the view holder and the attachment of the bind that created it. It checks that
 * this attachment's session can still be rated and passes the server reply to SubmitCallback.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.notify.RobotEvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.message.CommentRequest;
import com.qiyukf.unicorn.core.RequestSender;
import com.qiyukf.unicorn.util.ToastUtils;

import java.util.Iterator;

final class SubmitClickListener implements View.OnClickListener {

    final RobotEvaluationViewHolder holder;

    final RobotEvaluationAttachment attachment;

    SubmitClickListener(RobotEvaluationViewHolder holder, RobotEvaluationAttachment attachment) {
        this.holder = holder;
        this.attachment = attachment;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (!holder.isEvaluable(attachment)) {
            ToastUtils.showToast(R.string.ysf_robot_evaluate_disable);
            return;
        }
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setMessageUuid(holder.message.getUuid());
        commentRequest.setComment(holder.contentEdit.getText().toString());
        // The tag layout allows one selection, so only the first selected index is used, mapped to
        // its text through the holder's tagList; with no tag selected, no tag is set.
        Iterator<Integer> iterator = holder.tagLayout.getSelectedList().iterator();
        if (iterator.hasNext()) {
            commentRequest.setTag(holder.tagList.get(iterator.next()));
        }
        RequestSender.sendRequest(commentRequest, holder.message.getSessionId()).setCallback(new SubmitCallback(this));
    }
}
