/*
 * Lets the touch callback report item drags and swipe dismissals to the adapter by position.
 */
package com.quadelin.android.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
