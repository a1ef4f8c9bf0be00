/*
 * Shows the festival scene with five info buttons that blink together, each opening its own Flag
 * activity. onCreate collects the buttons in order and starts buttonFlasher, which toggles their
 * pressed state and reposts itself every interval milliseconds on handler until onDestroy removes
 * it.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity provide an info view for the Festival scene.
 *
 */
public class FestivalActivity extends Activity {
    final String TAG = "FestivalActivity";
    List<ImageButton> buttons = new ArrayList<ImageButton>();
    private int interval = 1500;
    private Handler handler = new Handler();
    private boolean buttonsOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival);

        buttons.clear();
        buttons.add((ImageButton)findViewById(R.id.button1));
        buttons.add((ImageButton)findViewById(R.id.button2));
        buttons.add((ImageButton)findViewById(R.id.button3));
        buttons.add((ImageButton)findViewById(R.id.button4));
        buttons.add((ImageButton)findViewById(R.id.button5));
        // Calling run directly makes the first toggle happen at once on the main thread; later
        // toggles come from the handler.
        buttonFlasher.run();
    }

    Runnable buttonFlasher = new Runnable() {
        @Override
        public void run() {
            for(int i=0; i<buttons.size(); ++i) {
                ImageButton b = buttons.get(i);
                // All buttons get the same state; the first run sets them pressed, so with
                // interval 1500 they are lit for 1.5 s and dark for 1.5 s.
                b.setPressed(!buttonsOn);
            }
            buttonsOn = !buttonsOn;
            // Reposting this same Runnable instance is what lets removeCallbacks in onDestroy stop
            // the loop, which keeps running while a Flag screen covers this one.
            handler.postDelayed(buttonFlasher, interval);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(buttonFlasher);
        Log.d(TAG, "onDestroy called");
        System.gc();
    }

    /**
     * Each openInfoN starts the matching FlagNActivity on top of this one, so finishing that
     * screen comes back here.
     */
    public void openInfo1(View view) {
        Log.d(TAG, "open info 1");
        Intent myIntent = new Intent(this, Flag1Activity.class);
        startActivity(myIntent);
    }

    public void openInfo2(View view) {
        Log.d(TAG, "open info 2");
        Intent myIntent = new Intent(this, Flag2Activity.class);
        startActivity(myIntent);
    }

    public void openInfo3(View view) {
        Log.d(TAG, "open info 3");
        Intent myIntent = new Intent(this, Flag3Activity.class);
        startActivity(myIntent);
    }

    public void openInfo4(View view) {
        Log.d(TAG, "open info 4");
        Intent myIntent = new Intent(this, Flag4Activity.class);
        startActivity(myIntent);
    }

    public void openInfo5(View view) {
        Log.d(TAG, "open info 5");
        Intent myIntent = new Intent(this, Flag5Activity.class);
        startActivity(myIntent);
    }

    public void backButtonClicked(View view) {
        Log.d(TAG, "back clicked");
        FestivalActivity.this.finish();
    }
}
