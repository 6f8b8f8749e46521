/*
 * Places items in rows that wrap at the usable width and scrolls them vertically with one offset.
 * Each layout pass lays out every item, not only the visible ones, shifted up by verticalOffset.
 * It also records contentHeight. scrollVerticallyBy clamps the offset against that height, so
 * scrolling only works after a layout pass has set it.
 */
package com.quadelin.android.flowlayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out left to right, starting a new row when the next item does not fit the width.
 * The rows scroll vertically.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Pixels scrolled past the top, kept between 0 and contentHeight minus the view height; it
     * survives layout passes, so a relayout keeps the scroll position.
     */
    private int verticalOffset;
    /**
     * Height of all rows plus top and bottom padding, as measured by the last layout pass; 0 when
     * there are no items.
     */
    private int contentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached views go to scrap first, so that re-adding every item below does not attach
        // the same views twice.
        detachAndScrapAttachedViews(recycler);
        // With no items the scroll state is reset, so a list that fills again starts at the top.
        if (getItemCount() == 0) {
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // Wraps only when the item overflows and the row already holds something, so an item
            // wider than the width sits alone on its own row. Example: width 300, no padding,
            // items 120 wide: the third starts at 240, 240+120=360>300, so it moves to left 0 one
            // row down.
            if (left + w > getPaddingLeft() + width && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += rowHeight;
                rowHeight = 0;
            }
            // The offset is subtracted here so items keep their scrolled place after a relayout.
            layoutDecorated(child, left, top - verticalOffset, left + w, top - verticalOffset + h);
            left += w;
            rowHeight = Math.max(rowHeight, h);
        }
        contentHeight = top + rowHeight + getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps the request to what remains. Example: contentHeight 1000 and height 600 give max
        // 400; at offset 350 a dy of 100 yields delta 50, and at offset 0 a dy of -30 yields 0.
        int max = Math.max(0, contentHeight - getHeight());
        int delta = Math.max(-verticalOffset, Math.min(dy, max - verticalOffset));
        verticalOffset += delta;
        // Children move opposite to the offset; the returned delta tells RecyclerView how much of
        // dy was used.
        offsetChildrenVertical(-delta);
        return delta;
    }
}
