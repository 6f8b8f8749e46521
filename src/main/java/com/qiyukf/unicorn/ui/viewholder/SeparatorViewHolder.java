/*
 * Shows a separator message as a bubble without an avatar, using its own layout with a single text
 * view. initViews looks up that view, and bindView fills it with the content of a
 * SeparatorAttachment.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.message.SeparatorAttachment;

public class SeparatorViewHolder extends MsgViewHolderBase {

    private TextView separatorText;

    @Override
    protected boolean isShowBubble() {
        return true;
    }

    @Override
    protected boolean isShowAvatar(){
        return false;
    }



    @Override
    protected void bindView() {
        MsgAttachment attachment = message.getAttachment();
        // Text is written only for separator attachments; any other attachment type skips the
        // update.
        if (attachment instanceof SeparatorAttachment) {
            SeparatorAttachment separatedAttachment = (SeparatorAttachment) attachment;
            separatorText.setText(separatedAttachment.getContent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ysf_message_item_separator;
    }

    @Override
    protected void initViews() {
        separatorText = (TextView) findViewById(R.id.ysf_message_item_separator_text);
    }
}
