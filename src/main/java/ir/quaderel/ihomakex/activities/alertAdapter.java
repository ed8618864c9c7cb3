package ir.quaderel.ihomakex.activities;

import android.content.Context;

import ir.quaderel.ihomakex.R;

/**
 * One row per sensor type of the building: its name and icon, as MyRecyclerViewAdapter shows
 * them, in a row layout. Taps are reported by adapter position.
 */
public class alertAdapter extends MyRecyclerViewAdapter {

    alertAdapter(Context context, String[] data, int[] images) {
        super(context, data, images, R.layout.alert_sensor_item);
    }

    public interface ItemClickListener extends MyRecyclerViewAdapter.ItemClickListener {
    }
}
