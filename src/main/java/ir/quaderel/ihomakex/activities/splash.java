/*
 * Launch screen that reads the "pass" string from the "pass" preferences file, defaulting to "no",
 * and after 1.5 seconds opens setLock when that value is "no" or lockcreen otherwise, then
 * finishes itself.
 */
package ir.quaderel.ihomakex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.quaderel.ihomakex.R;

public class splash extends AppCompatActivity {
    SharedPreferences prefs;
    String pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs=getSharedPreferences("pass",MODE_PRIVATE);
        // A stored value equal to "no" is treated the same as having no password at all.
        pass=prefs.getString("pass","no");
        handler();
    }
    private void handler() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pass.equals("no")) {
                        startActivity(new Intent(splash.this,setLock.class));
                    } else {
                        startActivity(new Intent(splash.this,lockcreen.class));
                    }
                } catch (Exception e) {
                    Toast.makeText(splash.this,e.toString(),Toast.LENGTH_LONG).show();
                }
                // Runs even when starting the next screen throws, so the splash closes after its
                // toast.
                finish();
            }
        }, 1500);
    }

}
