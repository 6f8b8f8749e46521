/*
 * Lists the share labels that are not selected, using a list of ShopTypeInfo.ListBean that the
 * owner replaces through setUnTagChange. Each row shows the value, or the key when the value is
 * empty. The label text and the delete mark each report the row's position when tapped to their
 * own listener. A row whose key is the custom entry has its delete mark hidden.
 */
package com.quadelin.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelin.android.R;
import com.quadelin.android.model.ShopTypeInfo;

import java.util.List;

/**
 * The share labels not selected. A tap reports the label; its delete mark reports a delete. The
 * "自定义" (custom) entry has no delete mark.
 */
public class UnSelectTitleAdapter extends RecyclerView.Adapter<UnSelectTitleAdapter.UnTagHolder> {
    /**
     * Compared with the key, not the shown value.
     */
    private static final String CUSTOM = "自定义";
    private List<ShopTypeInfo.ListBean> mData;
    private OnItemClickListener mItemClickListener;
    private OnDeleteListener mDeleteListener;

    public UnSelectTitleAdapter(List<ShopTypeInfo.ListBean> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setUnTagChange(List<ShopTypeInfo.ListBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UnTagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UnTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_untag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final UnTagHolder holder, int position) {
        ShopTypeInfo.ListBean bean = mData.get(position);
        holder.text.setText(TextUtils.isEmpty(bean.getValue()) ? bean.getKey() : bean.getValue());
        // Visibility is set on every bind, because a recycled row from the custom entry would
        // otherwise keep its mark hidden.
        holder.delete.setVisibility(CUSTOM.equals(bean.getKey()) ? View.GONE : View.VISIBLE);
        // Only the text takes taps for selecting; the rest of the row has no listener here.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onUnTagItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    // The position is read at tap time, so it matches the list after earlier
                    // changes.
                    mDeleteListener.onUnTagDelete(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class UnTagHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView delete;

        UnTagHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_tag);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemClickListener {
        void onUnTagItemClick(View view, int position);
    }

    public interface OnDeleteListener {
        void onUnTagDelete(View view, int position);
    }
}
