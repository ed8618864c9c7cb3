package ir.quaderel.ihomakex.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.view.typeface.TextView;

/**
 * One grid cell per sensor or system of a part: its name and icon. Taps are reported by
 * adapter position. mData and mImages are parallel by position, and the item count comes from
 * mData. alertAdapter shows the same items in its own row layout.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private String[] mData;
    private int[] mImages;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private int mLayout;

    MyRecyclerViewAdapter(Context context, String[] data, int[] images) {
        this(context, data, images, R.layout.segment_item);
    }

    /** layout holds the adapterItemName text and the adapterItemImg image. */
    MyRecyclerViewAdapter(Context context, String[] data, int[] images, int layout) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mImages = images;
        this.mLayout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(mLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.myTextView.setText(mData[position]);
        holder.imageView.setImageResource(mImages[position]);
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.adapterItemName);
            imageView = itemView.findViewById(R.id.adapterItemImg);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
