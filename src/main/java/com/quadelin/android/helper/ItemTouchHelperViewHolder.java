/*
 * Lets a view holder react when a drag selects it and when the interaction ends.
 */
package com.quadelin.android.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
