/*
 * Shows the fifth festival info screen as a static layout started from FestivalActivity.openInfo5;
 * backClicked finishes it and returns there.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provide an info view for A3 Festival 5 scene.
 *
 */
public class Flag5Activity extends Activity {
    final String TAG = "Flag5Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag5);
    }

    public void backClicked(View view) {
        Log.d(TAG, "back clicked");
        Flag5Activity.this.finish();
    }
}
