/*
 * Binds an array of part labels to grid cells and forwards taps and long taps, with the cell's
 * position, to listeners the activity sets. Each cell's minimum width is half the screen width
 * stored by parts.
 */
package ir.quaderel.ihomakex.activities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.view.typeface.TextView;

public class partsRecyclerViewAdapter extends RecyclerView.Adapter<partsRecyclerViewAdapter.ViewHolder> {

    /**
     * Array given by the caller; its length is the item count and each entry is one cell's text.
     */
    private String[] mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    DisplayMetrics metrics = new DisplayMetrics();
    private ItemLongClickListener mLongClickListener;


    partsRecyclerViewAdapter(Context context, String[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        // parts.width is 0 until parts has read the display metrics.
        view.setMinimumWidth(parts.width / 2);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.myTextView.setText(mData[position]);

    }

    @Override
    public int getItemCount() {
        return mData.length;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.info_text);

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            mLongClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a click listener has been set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    /**
     * Returns the label at the given index.
     */
    String getItem(int id) {
        return mData[id];
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }

    /**
     * Implemented by parts, which uses the position as an index into its arrays.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
