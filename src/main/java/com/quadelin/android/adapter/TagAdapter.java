/*
 * Shows the chosen share labels from a list of ShopTypeInfo.ListBean and keeps that list shared
 * with its owner. A tap reports the label's position when tapped. A drag step swaps two entries
 * and passes the whole list to the swap listener, so the owner always sees the current order.
 * setTagChange swaps in a new list and redraws all rows.
 */
package com.quadelin.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelin.android.R;
import com.quadelin.android.helper.ItemTouchHelperAdapter;
import com.quadelin.android.helper.OnStartDragListener;
import com.quadelin.android.model.ShopTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * The selected share labels. A tap reports the label; a long press drags it (through the
 * ItemTouchHelper the fragment attaches), and each move reorders the list and reports it.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> implements ItemTouchHelperAdapter {
    private List<ShopTypeInfo.ListBean> mData;
    private OnItemClickListener mItemClickListener;
    private OnSwapListener mSwapListener;

    public TagAdapter(List<ShopTypeInfo.ListBean> data, OnStartDragListener dragStartListener) {
        // Keeps the given list itself; reordering here changes the caller's list.
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnSwapListener(OnSwapListener listener) {
        mSwapListener = listener;
    }

    /**
     * Replaces the list reference, so later swaps act on this new list.
     */
    public void setTagChange(List<ShopTypeInfo.ListBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TagHolder holder, int position) {
        ShopTypeInfo.ListBean bean = mData.get(position);
        // Shows the value, or the key when the value is null or empty.
        holder.text.setText(TextUtils.isEmpty(bean.getValue()) ? bean.getKey() : bean.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The adapter position is read at tap time, so it stays right after drags have
                    // moved this row.
                    mItemClickListener.onTagItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (mSwapListener != null) {
            // Passes the same list object, already swapped, so the listener gets the new order
            // rather than a copy.
            mSwapListener.onSwap(mData);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // A removal is not reported to the swap listener; only moves are.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TagHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_tag);
        }
    }

    public interface OnItemClickListener {
        void onTagItemClick(View view, int position);
    }

    public interface OnSwapListener {
        void onSwap(List<ShopTypeInfo.ListBean> list);
    }
}
