/*
 * Stand-in for the spinner of an outside library that no registry serves.
 * A small working replacement written from the app's callers: an inflatable Spinner that shows a
 * hint row at position 0 before the adapter's rows, so the adapter's row i sits at position i + 1
 * (the app reads positions that way), with setPaddingSafe for the padding and setError, which
 * shows the error text as a Toast.
 */
package ir.hamsaa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

public class RtlMaterialSpinner extends AppCompatSpinner {

    public RtlMaterialSpinner(Context context) {
        super(context);
    }

    public RtlMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtlMaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    public void setPaddingSafe(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setError(CharSequence error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    /** The given adapter behind one empty hint row. */
    private static class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter rows;

        HintAdapter(SpinnerAdapter rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? "" : rows.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hint(parent) : rows.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hint(parent) : rows.getDropDownView(position - 1, null, parent);
        }

        private View hint(ViewGroup parent) {
            TextView hint = new TextView(parent.getContext());
            hint.setMinHeight((int) (40 * parent.getResources().getDisplayMetrics().density));
            return hint;
        }
    }
}
