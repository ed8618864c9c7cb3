/*
 * RecyclerView adapter that shows one system_item per position of three parallel arrays: the name,
 * an image resource id and a mode string. The item count comes from the names array, so the image
 * and mode arrays must be at least as long or binding throws. Clicks go from each ViewHolder to
 * one optional ItemClickListener together with the adapter position.
 */
package ir.quaderel.ihomakex.activities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.view.typeface.TextView;

public class systemAdapter extends RecyclerView.Adapter<systemAdapter.ViewHolder> {
    DisplayMetrics metrics = new DisplayMetrics();

    private String[] mData;
    private String[] mode;
    private int[] mImages;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * The arrays are kept by reference, not copied, so changes made to them later appear on the
     * next bind.
     */
    systemAdapter(Context context, String[] data, int[] images, String[] modes) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mImages = images;
        this.mode = modes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.system_item, parent, false);
        // Each item is made at least half of parts.width wide.
        view.setMinimumWidth(parts.width / 2);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.myTextView.setText(mData[position]);
        holder.imageView.setImageResource(mImages[position]);
        holder.modetxt.setText(mode[position]);
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView,modetxt;
        ImageView imageView;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.sysname);
            imageView = itemView.findViewById(R.id.systemMode);
            modetxt = itemView.findViewById(R.id.sysvalue);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending;
            // it is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    /**
     * Returns the name at that position; an index outside the names array throws.
     */
    String getItem(int id) {
        return mData[id];
    }
    /**
     * Replaces any earlier listener; passing null stops click delivery.
     */
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
