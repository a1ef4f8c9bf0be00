/*
 * Menu that opens the driving-experience, festival or game screen in a new activity on top of
 * itself. The public static flag finish lets other code ask it to close: when this menu comes back
 * to the foreground, onResume sees the flag and finishes.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provides Driving Exp/Festival/Game menu view.
 *
 */
public class LaunchMenuActivity extends Activity {
    final String TAG = "LaunchMenuActivity";
    public static boolean finish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.gc();
        // The check happens only on resume, so setting the flag has no effect until this activity
        // returns to the foreground; resetting it first keeps a later instance from closing too.
        if (finish)
        {
            finish = false;
            finish();
        }
    }

    public void openDrivingExp(View view) {
        Log.d(TAG, "open DrivingExperience");
        Intent myIntent = new Intent(this, DrivingExpActivity.class);
        startActivity(myIntent);
    }

    public void openFestival(View view) {
        Log.d(TAG, "open Festival");
        Intent myIntent = new Intent(this, FestivalActivity.class);
        startActivity(myIntent);
    }

    public void openGame(View view) {
        Log.d(TAG, "open Game");
        Intent myIntent = new Intent(this, GameActivity.class);
        startActivity(myIntent);
        System.gc();
    }

    public void backButtonClicked(View view) {
        Log.d(TAG, "back clicked");
        LaunchMenuActivity.this.finish();
    }
}
