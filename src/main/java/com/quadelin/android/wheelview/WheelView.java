package com.quadelin.android.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items stacked vertically, the selected one in the middle in dark text with
 * two neighbours above and below in grey. Dragging moves the selection one item per item height;
 * lifting the finger tells the listener.
 */
public class WheelView extends View {

    private static final int VISIBLE_AROUND = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private float offset;
    private float lastY;
    private final float itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows the given list (kept, not copied, so items added later appear too) with initialIndex
     * selected.
     */
    public void setItems(List<String> items, int initialIndex) {
        this.items = items;
        this.selectedIndex = initialIndex;
        offset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The item in the middle, or null while the list is empty.
     */
    public String getSelectedItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(Math.min(selectedIndex, items.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * (VISIBLE_AROUND * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        for (int i = selectedIndex - VISIBLE_AROUND - 1; i <= selectedIndex + VISIBLE_AROUND + 1; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            paint.setColor(i == selectedIndex ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            float y = center + (i - selectedIndex) * itemHeight + offset;
            canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // A drag upwards (negative offset) brings the following items to the middle.
                int target = selectedIndex + Math.round(-offset / itemHeight);
                target = Math.max(0, Math.min(target, items.size() - 1));
                offset += (target - selectedIndex) * itemHeight;
                selectedIndex = target;
                offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (listener != null && !items.isEmpty()) {
                    listener.onItemSelected(selectedIndex, getSelectedItem());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
