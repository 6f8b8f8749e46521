/*
 * Sets up ItemTouchHelper drag and swipe for a RecyclerView and forwards the results to an
 * ItemTouchHelperAdapter. onSelectedChanged records the action state. onChildDraw enlarges the
 * item while that state is drag, and clearView restores its scale afterwards. Grid and flow
 * layouts drag in four directions with no swipe; other layouts drag vertically and swipe
 * horizontally.
 */
package com.quadelin.android.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelin.android.flowlayout.FlowLayoutManager;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public static final float ALPHA_FULL = 1.0f;
    private RecyclerView mView;
    /**
     * Starts at -1, which matches no action state, so onChildDraw leaves the scale alone until the
     * first selection change.
     */
    private int mActionState = -1;
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }
    //官方预留的API。用以消除选中状态，用这里恢复成原设置状态
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
        // Runs after the holder's onItemClear, so the item ends at normal size even if the last
        // draw left it enlarged.
        viewHolder.itemView.setScaleX(1);//恢复
        viewHolder.itemView.setScaleY(1);//恢复
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping only happens where getMovementFlags returns swipe flags, so grid and flow
        // layouts never swipe.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
            return makeMovementFlags(dragFlags, 0);
        } else if (recyclerView.getLayoutManager() instanceof FlowLayoutManager) {
            int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
            return makeMovementFlags(dragFlags, 0);
        } else {
            // Any other layout manager, such as a linear one, gets vertical drag plus swipe toward
            // either horizontal edge.
            int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {//放大效果
//        建议在onChildDraw中进行拖拽和滑动中UI的绘制
        if (mActionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.setScaleX(1.1f);//放大
            viewHolder.itemView.setScaleY(1.1f);//放大
        } else if (mActionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setScaleX(1);//恢复
            viewHolder.itemView.setScaleY(1);//恢复
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }


    //item拖动的回调
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mView = recyclerView;
        // Items of different view types never swap; returning false leaves both in place.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's boolean result is ignored, and an out-of-range position is only logged. In
        // both cases true is returned, so ItemTouchHelper goes on to call onMoved.
        try {
            // 当用户的动作每次改变这个View的位置时调用。如果View被移动到新的位置则返回true，否则false
            mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    //item点击/松手等状态变化的回调
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The state is stored before super runs, so the next onChildDraw already sees it. When a
        // drag ends the state becomes idle and the scale resets.
        mActionState = actionState;
        //拖动状态
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    //滑动的回调
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
