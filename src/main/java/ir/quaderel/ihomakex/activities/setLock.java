/*
 * Lets the user set a pattern lock by drawing it twice. The first completed pattern is turned into
 * a string with PatternLockUtils and kept in pass. The second must give the same string, which
 * makes confirm clickable; a mismatch restarts from the first draw. Confirm saves pass in the
 * "pass" preferences file and opens samane, finishing this screen only when that file's "config"
 * entry is "ok".
 */
package ir.quaderel.ihomakex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.List;

public class setLock extends AppCompatActivity {
    PatternLockView mPatternLockView;
    /**
     * Static, so they are shared by every instance and reassigned on each initView.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    Button clear, confirm;
    /**
     * False while waiting for the first pattern, true while waiting for the matching second one.
     */
    boolean isselected = false;
    String pass;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock);

        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        initView();
    }

    private void initView() {
        // Forces right-to-left layout for the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        prefs = getSharedPreferences("pass", MODE_PRIVATE);
        editor = prefs.edit();
        textView = findViewById(R.id.locktxt);
        clear = findViewById(R.id.refreshlock);
        confirm = findViewById(R.id.nextlock);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setText(getResources().getString(R.string.drawPatt));
                clear.setVisibility(View.INVISIBLE);
                confirm.setVisibility(View.INVISIBLE);
                Toast.makeText(setLock.this, getResources().getString(R.string.drawPatt), Toast.LENGTH_LONG).show();
                // Going back to the first step leaves pass as it is; the next first draw
                // overwrites it.
                isselected = false;
                confirm.setClickable(false);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(setLock.this, getResources().getString(R.string.patternSaved), Toast.LENGTH_LONG).show();
                // apply writes the preference asynchronously, so the next screen may start before
                // the write reaches disk.
                editor.putString("pass", pass);
                editor.apply();
                // With config "ok" this screen is finished so back does not return to it;
                // otherwise it stays in the back stack under samane.
                if (prefs.getString("config", "no").equals("ok")) {
                    Intent intent = new Intent(setLock.this, samane.class);
                    intent.putExtra("body", "no");
                    finish();
                    startActivity(intent);
                } else
                    startActivity(new Intent(setLock.this, samane.class));
            }

        });

    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            // only the dot count is logged, the pattern itself is the lock secret
            Log.d(getClass().getName(), "Pattern progress: " + progressPattern.size() + " dots");
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            if (!isselected) {
                textView.setText(getResources().getString(R.string.drawPattAgain));
                clear.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.VISIBLE);
                // Confirm becomes visible but not clickable; only a matching second draw enables
                // it.
                confirm.setClickable(false);
                isselected = true;
                // pass keeps the first pattern, and clearing the view lets the second attempt
                // start from an empty grid.
                pass = PatternLockUtils.patternToString(mPatternLockView, pattern);
                mPatternLockView.clearPattern();
                Toast.makeText(setLock.this, getResources().getString(R.string.drawPattAgain), Toast.LENGTH_LONG).show();
                mPatternLockView.clearPattern();
            } else {
                // Patterns are compared by their string form, so the second draw must hit the same
                // dots in the same order.
                if (!pass.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                    Toast.makeText(setLock.this, getResources().getString(R.string.noMachPatt), Toast.LENGTH_LONG).show();
                    mPatternLockView.clearPattern();
                    textView.setText(getResources().getString(R.string.drawPatt));
                    isselected = false;
                } else {
                    confirm.setClickable(true);
                }

            }

        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };
}
