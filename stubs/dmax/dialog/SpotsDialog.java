/*
 * Stand-in for the progress dialog of an outside library that no registry serves.
 * A small working replacement written from the app's callers: the app only does
 * new SpotsDialog.Builder().setContext(c).setTheme(style).build() and then show()/dismiss(),
 * so the builder gives a plain dialog in that style showing an indeterminate progress indicator.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private int themeId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = themeId != 0
                    ? new AlertDialog.Builder(context, themeId)
                    : new AlertDialog.Builder(context);
            Context themed = builder.getContext();
            FrameLayout frame = new FrameLayout(themed);
            int padding = (int) (24 * themed.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            ProgressBar progressBar = new ProgressBar(themed);
            progressBar.setIndeterminate(true);
            frame.addView(progressBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            builder.setView(frame);
            return builder.create();
        }
    }
}
