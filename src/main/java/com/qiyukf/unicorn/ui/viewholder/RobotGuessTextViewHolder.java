/*
 * Displays a guess message by showing the question stored in its GuessAttachment as the bubble
 * text.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.widget.TextView;

import com.qiyukf.uikit.session.viewholder.MsgViewHolderText;
import com.qiyukf.unicorn.protocol.attach.message.GuessAttachment;

public class RobotGuessTextViewHolder extends MsgViewHolderText {

    @Override
    protected void bindText(TextView textView) {
        textView.setText(((GuessAttachment) message.getAttachment()).getQuestion());
    }
}
