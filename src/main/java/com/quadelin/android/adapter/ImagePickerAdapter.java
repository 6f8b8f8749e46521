/*
 * Shows the picked images in a RecyclerView and keeps one list shared with the caller.
 * getItemCount adds a trailing slot while the list is below the cap, and getItemViewType marks
 * that slot as the add cell. onBindViewHolder uses the type to choose between loading the image
 * and showing the add drawable. Drags swap entries in that same list, so getImages reflects the
 * new order.
 */
package com.quadelin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.quadelin.android.R;
import com.quadelin.android.helper.ItemTouchHelperAdapter;
import com.quadelin.android.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The images to share, plus an "add" cell at the end while fewer than maxImgCount are chosen. A tap
 * on an image reports its position, a tap on the add cell reports -1, the delete mark reports a
 * delete, and a long press drags an image to another place (the list itself is reordered).
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageHolder> implements ItemTouchHelperAdapter {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;
    private final Context mContext;
    /**
     * The list size at which the add cell stops being shown.
     */
    private final int maxImgCount;
    private List<ImageItem> mData;
    private OnRecyclerViewItemClickListener mItemClickListener;
    private OnRecyclerViewDeleteClickListener mDeleteClickListener;

    /**
     * Keeps the given list object itself, so drags and removals made here change the caller's list
     * too.
     */
    public ImagePickerAdapter(Context context, ArrayList<ImageItem> data, int maxImgCount, OnStartDragListener dragStartListener) {
        mContext = context;
        this.maxImgCount = maxImgCount;
        mData = data;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnRecyclerViewDeleteClickListener listener) {
        mDeleteClickListener = listener;
    }

    /**
     * Replaces the list reference and redraws every cell, because counts and types may all shift.
     */
    public void setImages(List<ImageItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including any order changed by dragging.
     */
    public List<ImageItem> getImages() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are images; the only other position is the add cell.
        // Example: 3 images with a cap of 9 give 4 cells, and position 3 is TYPE_ADD.
        return position < mData.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        // With a cap of 9: 0 images give 1 cell (only the add cell), 8 give 9, and 9 give 9 with
        // no add cell.
        return mData.size() < maxImgCount ? mData.size() + 1 : mData.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use one layout; binding decides what it shows.
        return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        // Final, so the click listener can use the cell kind fixed at bind time.
        final boolean add = getItemViewType(position) == TYPE_ADD;
        holder.delete.setVisibility(add ? View.GONE : View.VISIBLE);
        if (add) {
            holder.image.setImageResource(R.drawable.selector_image_add);
        } else {
            // a picked file or the shop's image URL (Glide takes both as they are)
            Glide.with(mContext).load(mData.get(position).path).placeholder(R.drawable.ic_default_image).into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read when tapped rather than at bind time, so it matches the
                    // list after earlier moves.
                    mItemClickListener.onItemClick(v, add ? -1 : holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteClickListener != null) {
                    mDeleteClickListener.onDeleteClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // For neighboring positions, a swap gives the same order as the move reported to the
        // RecyclerView, which keeps mData and the shown cells in step.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The entry is removed before the removal is reported, so the adapter's count already
        // agrees when the RecyclerView asks.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up the image and its delete mark once for each inflated row.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * position is -1 for the add cell.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRecyclerViewDeleteClickListener {
        void onDeleteClick(View view, int position);
    }
}
