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
 * One row per sensor type of the building: its name and icon. Taps are reported by adapter
 * position. mData and mImages are parallel by position, and the item count comes from mData.
 */
public class alertAdapter extends RecyclerView.Adapter<alertAdapter.ViewHolder> {

    private String[] mData;
    private int[] mImages;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    alertAdapter(Context context, String[] data, int[] images) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mImages = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.alert_sensor_item, parent, false);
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
            myTextView = itemView.findViewById(R.id.alertItemName);
            imageView = itemView.findViewById(R.id.alertItemImg);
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
