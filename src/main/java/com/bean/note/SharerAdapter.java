/*
 * Shows a memo's sharers as rows with a name and profile image, and passes a delete tap to the
 * callback as the row's position. The caller can turn that position back into a Sharer with
 * getSharerItem. setCellData replaces the array and the owner flag together, then redraws every
 * row.
 */
package com.bean.note;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The sharers of a memo in its info dialog; only the owner sees a delete control on each.
 */
public class SharerAdapter extends RecyclerView.Adapter<SharerAdapter.SharerViewHolder> {

    public interface SharerListOnClickListener {
        void deleteClick(int position);
    }

    private final SharerListOnClickListener mOnClickListener;
    private Sharer[] mSharers;
    /**
     * Read on every bind; GONE also frees the delete control's space in the row.
     */
    private boolean mIsOwner;

    public SharerAdapter(SharerListOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public Sharer getSharerItem(int position) {
        // Throws if called before setCellData, or with a position outside the array, including
        // NO_POSITION (-1).
        return mSharers[position];
    }

    public void setCellData(Sharer[] sharers, boolean isOwner) {
        mSharers = sharers;
        mIsOwner = isOwner;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SharerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SharerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sharer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SharerViewHolder holder, int position) {
        holder.name.setText(mSharers[position].getName());
        // A null bitmap shows no picture, which is what SharerJSONUtils passes on when a download
        // fails.
        holder.image.setImageBitmap(mSharers[position].getProfile());
        holder.delete.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mSharers == null ? 0 : mSharers.length;
    }

    class SharerViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;
        final View delete;

        SharerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sharer_name);
            image = itemView.findViewById(R.id.sharer_image);
            delete = itemView.findViewById(R.id.sharer_delete);
            delete.setOnClickListener(v -> mOnClickListener.deleteClick(getAdapterPosition()));
        }
    }
}
