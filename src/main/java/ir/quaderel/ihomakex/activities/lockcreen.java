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

import java.util.List;

/**
 * Unlock screen: a completed drawing is compared with the pattern string stored under "pass" in
 * the "pass" preferences. A match opens samane and finishes this screen; a mismatch says so and
 * clears the drawing.
 */
public class lockcreen extends AppCompatActivity {
    PatternLockView mPatternLockView;
    SharedPreferences prefs;
    String pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockcreen);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        prefs = getSharedPreferences("pass", MODE_PRIVATE);
        pass = prefs.getString("pass", "no");

        mPatternLockView = findViewById(R.id.unlock_pattern_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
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
            if (pass.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                startActivity(new Intent(lockcreen.this, samane.class));
                finish();
            } else {
                Toast.makeText(lockcreen.this, getResources().getString(R.string.noMachPatt), Toast.LENGTH_LONG).show();
                mPatternLockView.clearPattern();
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };
}
