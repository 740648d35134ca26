/*
 * Binds an array of memos to list rows and hands taps and long presses to the two callbacks as row
 * positions. The adapter keeps the caller's array itself rather than a copy. setCellData swaps in
 * a new array, and the two sorts reorder that same array in place before redrawing every row.
 */
package com.bean.note;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * The memo list: shows the memos it is given, newest first by created (sortByDate_c) or modified date (sortByDate).
 */
public class CellAdapter extends RecyclerView.Adapter<CellAdapter.CellViewHolder> {

    public interface CellListOnClickListener {
        void cellClicked(int clickedItemIndex);
    }

    public interface CellListOnLongClickListener {
        void cellLongClicked(int clickedItemIndex);
    }

    private final CellListOnClickListener mOnClickListener;
    private final CellListOnLongClickListener mOnLongClickListener;
    /**
     * Null until setCellData runs. While it is null, getItemCount reports 0 and both sorts return
     * without doing anything.
     */
    private Data[] mCellData;

    public CellAdapter(CellListOnClickListener onClickListener, CellListOnLongClickListener onLongClickListener) {
        mOnClickListener = onClickListener;
        mOnLongClickListener = onLongClickListener;
    }

    public Data[] getCellData() {
        return mCellData;
    }

    public void setCellData(Data[] cellData) {
        mCellData = cellData;
        notifyDataSetChanged();
    }

    public void sortByDate_c() {
        if (mCellData == null) return;
        // Comparing b with a puts the later date first, e.g. 2026-03-01 00:00:00 ahead of
        // 2026-02-01 00:00:00.
        Arrays.sort(mCellData, (a, b) -> b.getMemo_date_c().compareTo(a.getMemo_date_c()));
        notifyDataSetChanged();
    }

    public void sortByDate() {
        if (mCellData == null) return;
        Arrays.sort(mCellData, (a, b) -> b.getMemo_date().compareTo(a.getMemo_date()));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
        Data data = mCellData[position];
        // An empty title shows a placeholder ("no title") instead of a blank row.
        holder.title.setText(data.getMemo_name().isEmpty() ? "제목 없음" : data.getMemo_name());
        // Each row shows the modified date, even when the list is sorted by created date.
        holder.date.setText(data.getMemo_date());
    }

    @Override
    public int getItemCount() {
        return mCellData == null ? 0 : mCellData.length;
    }

    class CellViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;

        CellViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cell_title);
            date = itemView.findViewById(R.id.cell_date);
            // getAdapterPosition is read at click time, so the index matches mCellData's current
            // order. It is NO_POSITION (-1) while a data change is still being laid out.
            itemView.setOnClickListener(v -> mOnClickListener.cellClicked(getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                mOnLongClickListener.cellLongClicked(getAdapterPosition());
                // Returning true consumes the long press, so it does not also fire a click.
                return true;
            });
        }
    }
}
