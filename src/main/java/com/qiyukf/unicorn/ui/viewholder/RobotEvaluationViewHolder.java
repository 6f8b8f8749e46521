/*
 * Shows a robot answer with its guess list and, below it, a rating panel where the user marks the
 * answer useful (2) or useless (3). For a useless answer with tag evaluation enabled, the user can
 * also pick one tag and write a comment. All panel state is read from and written back to the
 * message's RobotEvaluationAttachment, so every bindView rebuilds the panel from it. A rating
 * click sends an EvaluateRequest whose EvaluateCallback calls back into updateTagVisibility and
 * isEvaluable. The submit button hands off to SubmitClickListener, which reads tagList, tagLayout
 * and contentEdit. The guess list is paged five items at a time using the page index stored in the
 * attachment.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.notify.RobotEvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.message.EvaluateRequest;
import com.qiyukf.unicorn.protocol.attach.message.GuessAttachment;
import com.qiyukf.unicorn.model.GuessItem;
import com.qiyukf.unicorn.core.RequestSender;
import com.qiyukf.unicorn.core.SessionManager;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.theme.ThemeUtils;
import com.qiyukf.unicorn.util.DensityUtils;
import com.qiyukf.unicorn.util.ToastUtils;
import com.qiyukf.unicorn.widget.flowlayout.FlowLayout;
import com.qiyukf.unicorn.widget.flowlayout.TagAdapter;
import com.qiyukf.unicorn.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RobotEvaluationViewHolder extends GuessMessageViewHolder {

    /**
     * Texts of the tags in the flow layout. updateTagVisibility fills it, and SubmitClickListener
     * uses it to turn a selected index into the tag text sent with the comment.
     */
    final List<String> tagList = new ArrayList<>();

    private View rootView;

    private View usefulButton;

    private View uselessButton;

    /**
     * contentEdit and tagLayout are package visible so SubmitClickListener and SubmitCallback can
     * read the typed comment and the selected tag.
     */
    EditText contentEdit;

    TagFlowLayout tagLayout;

    private LinearLayout tagContainer;

    private TextView submitButton;

    private TextView usefulText;
    private TextView uselessText;

    /**
     * The comment watcher of the current binding; replaced on each bind so only one is attached.
     */
    private TextWatcher contentWatcher;

    /**
     * Builds one item view per tag and keeps tag selection in step with the index saved in the
     * attachment.
     */
    private final TagAdapter<String> tagAdapter = new TagAdapter<String>(tagList) {
        @Override
        public View getView(FlowLayout parent, int position, String text) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysf_robot_evaluation_tag_item, parent,
                    false);
            TextView textView = (TextView) root.findViewById(R.id.ysf_robot_tag_text);
            textView.setText(text);
            if (ThemeManager.getInstance().isThemeEnabled()) {
                // When theming is on, the theme's main color tints the tag text and draws a
                // rounded background, with grey passed as the default text color.
                textView.setTextColor(ThemeUtils.parseColor(ThemeManager.getInstance().getThemeConfig().getMainColor(),context.getResources().getColor(R.color.ysf_grey_999999)));

                textView.setBackgroundDrawable(ThemeUtils.createRoundBackground(ThemeManager.getInstance().getThemeConfig().getMainColor(), 13));
            }
            Context mContext = parent.getContext();
            // A separate 12sp TextView serves only to measure the tag text with its paint; it is
            // never added to the layout.
            TextView tagText = new TextView(mContext);
            tagText.setTextSize(12);
            tagText.setText(text);
            TextPaint paint = tagText.getPaint();
            int tagWidth = (int) Layout.getDesiredWidth(tagText.getText().toString(), 0, tagText.getText().length(),
                    paint);
            // A tag wider than half the row (minus 12dp) gets a fixed 220dp item with the text
            // filling it. For example, a 700px row at density 3 gives (700 - 36) / 2 = 332px, so a
            // tag measuring 400px is widened.
            int tagDivWidth = (parent.getMeasuredWidth() - DensityUtils.dpToPx(12)) / 2;
            if (tagWidth > tagDivWidth) {
                ViewGroup.LayoutParams params = root.getLayoutParams();
                params.width = DensityUtils.dpToPx(220);
                root.setLayoutParams(params);

                ViewGroup.LayoutParams textViewParams = textView.getLayoutParams();
                textViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.setLayoutParams(textViewParams);
            }
            return root;
        }

        @Override
        public void onSelected(int position, View view) {
            // Selection is shown on the item's direct children, so an item view that is not a
            // group is left as it is.
            if (!(view instanceof ViewGroup)) {
                return;
            }
            ViewGroup group = (ViewGroup) view;
            for (int index = 0, size = group.getChildCount(); index < size; index++) {
                View child = group.getChildAt(index);
                child.setSelected(true);
            }
        }

        @Override
        public boolean setSelected(int position, String text) {
            // Only the position saved in the attachment reports as selected; a saved -1 matches no
            // tag, so nothing is preselected.
            return position == ((RobotEvaluationAttachment) message.getAttachment()).getSelectedTagIndex();
        }

        @Override
        public boolean unSelected(int position, int preSelected, View view) {
            if (!(view instanceof ViewGroup)) {
                return true;
            }
            ViewGroup group = (ViewGroup) view;
            for (int index = 0, size = group.getChildCount(); index < size; index++) {
                View child = group.getChildAt(index);
                child.setSelected(false);
            }
            // Deselection is always allowed.
            return true;
        }
    };

    private final TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
            // The text view's current selected state decides what is stored: selected saves this
            // position, otherwise -1 clears the saved tag.
            TextView textView = (TextView) view.findViewById(R.id.ysf_robot_tag_text);
            boolean selected = textView.isSelected();
            RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
            int pos = selected ? position : -1;
            attachment.setSelectedTagIndex(pos);
            // Submit stays enabled while a tag is chosen or the comment box holds text.
            updateSubmitState(selected || !contentEdit.getText().toString().isEmpty());
            return true;
        }
    };

    private void updateSubmitState(boolean enable) {
        submitButton.setEnabled(enable);
        // Enabled text takes the theme's main color and disabled text is grey.
        submitButton.setTextColor(enable ? Color.parseColor(ThemeManager.getInstance().getThemeConfig().getMainColor()) : contentLayout.getResources().getColor(R.color.ysf_grey_999999));
    }

    @Override
    protected final void bindTitle(TextView textView, Object data) {
        GuessItem guessItem = (GuessItem) data;
        // An empty question falls back to a generic prompt string.
        if (TextUtils.isEmpty(guessItem.question)) {
            textView.setText(context.getString(R.string.ysf_guess_want_ask));
        } else {
            textView.setText(guessItem.question);
        }
    }

    @Override
    protected final void onSendClick(Object data) {
        GuessItem guessItem = (GuessItem) data;
        if (!isMessageValid()) {
            ToastUtils.showToast(R.string.ysf_robot_msg_invalid);
            return;
        }
        int guessMessageMode = SessionManager.getInstance().getGuessMessageMode(message.getSessionId());
        // Mode 1 sends a custom GuessAttachment carrying the question id, the question and the
        // uuid of the answer message; any other mode sends the question as a plain text message
        // already marked successful.
        if (guessMessageMode == 1) {
            GuessAttachment guessAttachment = new GuessAttachment();
            guessAttachment.setQuestionId(guessItem.id);
            guessAttachment.setQuestion(guessItem.question);
            guessAttachment.setMessageUuid(message.getUuid());
            IMMessage guessMsg = MessageBuilder.createCustomMessage(message.getSessionId(), message.getSessionType(), guessAttachment);
            getAdapter().getContainer().sendMessage(guessMsg);
        } else {
            IMMessage guessMsg = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(),
                    guessItem.question);
            guessMsg.setStatus(MsgStatusEnum.success);
            getAdapter().getContainer().sendMessage(guessMsg);
        }
    }

    @Override
    protected final String getContentText() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        List<GuessItem> guessList = attachment.getGuessList();
        // With no answer but exactly one guess that has its own answer, that guess's answer
        // becomes the content. For example, answer empty and one guess answering "X" shows "X",
        // and getShownGuessList uses the same test to return no list.
        if (TextUtils.isEmpty(attachment.getAnswer()) && guessList != null && guessList.size() == 1
                && !TextUtils.isEmpty(guessList.get(0).answer)) {
            return guessList.get(0).answer;
        }
        if (!TextUtils.isEmpty(attachment.getAnswer())) {
            return attachment.getAnswer();
        }
        // With no answer and no single answered guess, the content is null.
        return null;
    }

    @Override
    protected final String getGuessListTitle() {
        return ((RobotEvaluationAttachment) message.getAttachment()).getGuessTitle();
    }

    @Override
    protected final List<GuessItem> getShownGuessList() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        List<GuessItem> guessList = attachment.getGuessList();
        if (TextUtils.isEmpty(attachment.getAnswer()) && guessList != null && guessList.size() == 1
                && !TextUtils.isEmpty(guessList.get(0).answer)) {
            // This is the same condition as in getContentText: the lone guess has already become
            // the content, so no list is returned.
            return null;
        }
        return guessList;
    }

    @Override
    protected final boolean isShowGuessList() {
        message.getAttachment();
        return true;
    }

    @Override
    protected final boolean isRichText() {
        return ((RobotEvaluationAttachment) message.getAttachment()).isRichContent();
    }

    @Override
    protected final boolean isShowChangeButton() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        // The change button appears only before any rating (state 0) and when more than five
        // guesses exist, five being the page size used by getPageStart.
        if (attachment.getEvaluationState() == 0 && getShownGuessList() != null && getShownGuessList().size() > 5) {
            return true;
        }
        return false;
    }

    @Override
    protected final int getPageStart() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        // Wraps to the first page when the current page would start at or past the list end. With
        // 12 guesses, page 2 starts at 10, but page 3 gives 4 * 5 - 12 = 8, which is at least 5,
        // so it resets to 0. With 10 guesses, page 2 already resets.
        if (getShownGuessList() != null && (attachment.getPageIndex() + 1) * 5 - getShownGuessList().size() >= 5) {
            attachment.setPageIndex(0);
            return 0;
        }
        return (attachment.getPageIndex()) * 5;
    }

    @Override
    protected final void onChangePage() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        // Only advances the index; getPageStart does the wrapping.
        attachment.setPageIndex(attachment.getPageIndex() + 1);
    }

    @Override
    protected void bindView() {
        super.bindView();
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        // The panel is shown only after a rating (state above 0) and while the attachment's
        // session still matches; otherwise it is hidden.
        if (attachment.getEvaluationState() > 0 && isEvaluable(attachment)) {
            rootView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rootView, View.VISIBLE);
            // Useful is state 2 and useless is state 3, so the two buttons mirror the stored
            // rating.
            usefulButton.setSelected(attachment.getEvaluationState() == 2);
            uselessButton.setSelected(attachment.getEvaluationState() == 3);


            if (ThemeManager.getInstance().isThemeEnabled()) {
                usefulText.setTextColor(ThemeUtils.parseColor(ThemeManager.getInstance().getThemeConfig().getMainColor(), contentLayout.getResources().getColor(R.color.ysf_grey_666666)));
                usefulText.setCompoundDrawables(ThemeUtils.createEvaluationIcon(context, ThemeManager.getInstance().getThemeConfig().getMainColor(), true),null, null, null);

                uselessText.setTextColor(ThemeUtils.parseColor(ThemeManager.getInstance().getThemeConfig().getMainColor(),contentLayout.getResources().getColor(R.color.ysf_grey_666666)));
                uselessText.setCompoundDrawables(ThemeUtils.createEvaluationIcon(context, ThemeManager.getInstance().getThemeConfig().getMainColor(), false),null, null, null);

                // Restores the submit state from the comment box and the selected tags.
                updateSubmitState(!contentEdit.getText().toString().isEmpty() || tagLayout.getSelectedList().size() > 0);
            }
            // The previous binding's watcher goes before the comment box is refilled, so it
            // writes nothing into its own (earlier) message's attachment.
            contentEdit.removeTextChangedListener(contentWatcher);
            // For a useless rating with tags enabled, this refills the tag list and the comment
            // box from the attachment; otherwise it hides the tag panel.
            updateTagVisibility(attachment.getEvaluationState());
            usefulButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // A click on the already selected button is ignored. Otherwise the selection
                    // switches at once, before the server answers, and EvaluateCallback stores the
                    // rating only on success.
                    if (usefulButton.isSelected()) {
                        return;
                    }
                    // The session check is repeated at click time against the current session ids.
                    if (!isEvaluable(attachment)) {
                        ToastUtils.showToast(R.string.ysf_robot_evaluate_disable);
                        return;
                    }
                    usefulButton.setSelected(true);
                    uselessButton.setSelected(false);
                    // This is read from the holder's current message, which a later bind may have
                    // replaced, so the callback updates that message's attachment.
                    RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
                    EvaluateRequest evaluateRequest = new EvaluateRequest();
                    evaluateRequest.setMessageUuid(message.getUuid());
                    evaluateRequest.setEvaluation(2);
                    RequestSender.sendRequest(evaluateRequest, message.getSessionId()).setCallback(new EvaluateCallback(RobotEvaluationViewHolder.this, attachment, 2));
                    // A useful rating needs no tags, so the tag panel is hidden immediately.
                    tagContainer.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tagContainer, View.GONE);
                }
            });
            uselessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (uselessButton.isSelected()) {
                        return;
                    }
                    if (!isEvaluable(attachment)) {
                        ToastUtils.showToast(R.string.ysf_robot_evaluate_disable);
                        return;
                    }
                    usefulButton.setSelected(false);
                    uselessButton.setSelected(true);
                    RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
                    EvaluateRequest evaluateRequest = new EvaluateRequest();
                    evaluateRequest.setMessageUuid(message.getUuid());
                    evaluateRequest.setEvaluation(3);
                    RequestSender.sendRequest(evaluateRequest, message.getSessionId()).setCallback(new EvaluateCallback(RobotEvaluationViewHolder.this, attachment, 3));
                    // The tag panel is shown right away for a useless rating when tags are
                    // enabled, and EvaluateCallback fills it once the server accepts.
                    if (attachment.isTagEvaluationEnabled()) {
                        tagContainer.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(tagContainer, View.VISIBLE);
                    } else {
                        tagContainer.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(tagContainer, View.GONE);
                    }
                }
            });
            // The listener keeps this bind's attachment for its session check and reads the
            // comment and tag from the views at click time.
            submitButton.setOnClickListener(new SubmitClickListener(this, attachment));
            // A new watcher is created on each bind and captures this bind's attachment, so every
            // edit saves the comment there and refreshes the submit state.
            contentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString();
                    attachment.setComment(content);
                    updateSubmitState(!content.isEmpty() || tagLayout.getSelectedList().size() > 0);
                }
            };
            contentEdit.addTextChangedListener(contentWatcher);
        } else {
            rootView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rootView, View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The rating panel is inflated once per holder and appended to the content layout below
        // the answer.
        rootView = LayoutInflater.from(context).inflate(R.layout.ysf_message_item_robot_evaluation, contentLayout, false);
        usefulButton = rootView.findViewById(R.id.ysf_robot_evaluate_useful);
        usefulText = (TextView)rootView.findViewById(R.id.ysf_robot_evaluate_useful_text);
        uselessText = (TextView)rootView.findViewById(R.id.ysf_robot_evaluate_useless_text);
        uselessButton = rootView.findViewById(R.id.ysf_robot_evaluate_useless);
        contentEdit = (EditText) rootView.findViewById(R.id.ysf_robot_evaluation_content);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.ysf_robot_evaluation_tag_layout);
        tagContainer = (LinearLayout) rootView.findViewById(R.id.ysf_robot_evaluation_tag_ll);
        submitButton = (TextView) rootView.findViewById(R.id.ysf_robot_evaluation_submit);
        contentLayout.addView(rootView);
        tagLayout.setOnTagClickListener(tagClickListener);
        // Only one tag can be selected; SubmitClickListener relies on this by sending just the
        // first selected index.
        tagLayout.setMaxSelectCount(1);
        tagLayout.setAdapter(tagAdapter);
    }

    /**
     * Called from bindView and from EvaluateCallback after a successful rating; only status 3 with
     * tag evaluation enabled shows the panel.
     */
    void updateTagVisibility(int status) {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        if (status == 3 && attachment.isTagEvaluationEnabled()) {
            // The tag list is rebuilt from the attachment on each call, and a null tag array
            // leaves it empty.
            tagList.clear();
            if (attachment.getTags() != null) {
                tagList.addAll(Arrays.asList(attachment.getTags()));
            }
            tagAdapter.notifyDataChanged();
            tagContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tagContainer, View.VISIBLE);
            // The saved comment is restored, with the cursor placed at its end.
            contentEdit.setText(attachment.getComment());
            contentEdit.setSelection(contentEdit.getText().toString().length());
            contentEdit.setHint(attachment.getCommentHint(context));
        } else {
            tagContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tagContainer, View.GONE);
        }
    }

    boolean isEvaluable(RobotEvaluationAttachment attachment) {
        // Session id 0 is never evaluable. Otherwise the attachment's session must equal the
        // current or the last session id for this message's session; for example, attachment 42
        // with current 45 and last 42 is still evaluable.
        if (attachment.getSessionId() == 0) {
            return false;
        }
        String sessionId = message.getSessionId();
        return attachment.getSessionId() == SessionManager.getInstance().getSessionId(sessionId) || attachment.getSessionId() == SessionManager.getInstance().getLastSessionId(sessionId);
    }
}
