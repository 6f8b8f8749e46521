/*
 * Divides its full height into LETTERS.length equal cells and draws one entry centred in each,
 * coloured when setSelectBg marks it. A touch maps its y position to a cell index. The listener
 * and text view hear only when that index changes to a valid cell, and lifting or cancelling
 * clears the index and hides the text view.
 */
package com.quadelin.android.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside the country list: "热门" and A to Z from top to bottom. Touching or sliding
 * over a letter tells the listener and shows the letter in the text view; lifting the finger hides
 * it. setSelectBg marks the letter the list jumped to.
 */
public class SideBar extends View {

    /**
     * The order here is the top-to-bottom drawing order and the index the touch maths yields;
     * index 0 is the hot entry.
     */
    public static final String[] LETTERS = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no finger is down, so the first touch of a gesture always notifies, even on the
     * letter touched last time.
     */
    private int touched = -1;
    private boolean showSelectBg;
    private String selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 times scaledDensity gives an 11sp text size that follows the user's font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectBg(boolean show, String letter) {
        showSelectBg = show;
        selected = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 540 px tall bar gives 540 / 27 = 20 px per cell.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean mark = showSelectBg && LETTERS[i].equals(selected);
            paint.setColor(mark ? Color.parseColor("#FF5000") : Color.parseColor("#666666"));
            paint.setFakeBoldText(mark);
            // The baseline sits 0.7 of a cell down, so with 20 px cells entry 2 ("B") is drawn at
            // y = 40 + 14 = 54.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.7f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fraction of the height times 27, truncated: y = 250 of 540 gives 12.5, so index 12,
        // "L".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Repeated moves inside one cell do nothing, and indexes past the bottom edge are
                // dropped.
                if (index != touched && index >= 0 && index < LETTERS.length) {
                    touched = index;
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
        }
        // Returning true claims the gesture, so the move and up events keep arriving here.
        return true;
    }
}
