package ir.quaderel.ihomakex.activities;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.view.typeface.TextView;

/**
 * Adapter for sensor tiles. Type "U" puts every row in the tube layout, showing a percentage bar.
 * Any other type uses the sensor layout with an icon and mode text. mData, mImages and mode are
 * parallel by position, and the item count comes from mData.
 */
public class sensorAdapter extends RecyclerView.Adapter<sensorAdapter.ViewHolder> {

    private String[] mData;
    private int[] mImages;
    private String[] mode;

    private LayoutInflater mInflater;
    private sensorAdapter.ItemClickListener mClickListener;
    private String sensorType;
    DisplayMetrics metrics = new DisplayMetrics();

    // data is passed into the constructor
    sensorAdapter(Context context, String[] data, int[] images, String[] modes, String type) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mImages = images;
        this.mode = modes;
        sensorType = type;
    }

    // inflates the row layout from this xml when needed
    @Override
    @NonNull
    public sensorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (sensorType.equals("U")) {
            view = mInflater.inflate(R.layout.tupe_item, parent, false);
        } else {
            view = mInflater.inflate(R.layout.sensor_item, parent, false);
        }
        // Minimum width is half of the static parts.width, so parts must set it before rows are
        // inflated.
        view.setMinimumWidth(parts.width / 2);
        return new sensorAdapter.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull sensorAdapter.ViewHolder holder, int position) {
        if (sensorType.equals("U")) {
            // In "U" mode each mode entry is numeric text; a non-numeric value makes Float.valueOf
            // throw. Values between 35 and 80 (both exclusive) turn orange and values below 35
            // turn red. For example, 50 gives orange, 20 gives red, and exactly 35, 80 or more
            // give the layout's green, also on a recycled row.
            holder.progressBar.setProgress(Float.valueOf(mode[position]));
            // Shows the parsed float after a percent sign, e.g. "50" becomes "%50.0".
            holder.tubePercentage.setText("%" + Float.valueOf(mode[position]));
            if (Float.valueOf(mode[position]) < 80 && Float.valueOf(mode[position]) > 35) {
                holder.progressBar.setProgressColor(Color.parseColor("#FF9800"));
            } else if (Float.valueOf(mode[position]) < 35) {
                holder.progressBar.setProgressColor(Color.parseColor("#F44336"));
            } else {
                holder.progressBar.setProgressColor(Color.parseColor("#4CAF50"));
            }
            holder.tubename.setText(mData[position]);
        } else {
            holder.myTextView.setText(mData[position]);
            holder.imageView.setImageResource(mImages[position]);
            holder.modetxt.setText(mode[position]);
        }


    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }


    String getItem(int id) {
        return mData[id];
    }


    void setClickListener(sensorAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ImageView imageView;
        TextView modetxt;
        IconRoundCornerProgressBar progressBar;
        TextView tubePercentage;
        ir.quaderel.ihomakex.view.typeface.TextView tubename;

        ViewHolder(View itemView) {
            super(itemView);
            // The layout choice follows the adapter's sensor type, so fields that belong to the
            // other layout stay null.
            if (sensorType.equals("U")) {
                progressBar = itemView.findViewById(R.id.progress_2);
                tubePercentage = itemView.findViewById(R.id.tubePrecentage);
                itemView.setOnClickListener(this);
                tubename = itemView.findViewById(R.id.tubename);
            } else {
                myTextView = itemView.findViewById(R.id.sensname);
                imageView = itemView.findViewById(R.id.sensorImg);
                modetxt = itemView.findViewById(R.id.sensevalue);
                itemView.setOnClickListener(this);
            }


        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an item is being
            // removed or its position is not yet known.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
