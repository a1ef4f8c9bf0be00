/*
 * Shows the fourth festival info screen as a static layout started from
 * FestivalActivity.openInfo4; backClicked finishes it and returns there.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provide an info view for A3 Festival 4 scene.
 *
 */
public class Flag4Activity extends Activity {
    final String TAG = "Flag4Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag4);
    }

    public void backClicked(View view) {
        Log.d(TAG, "back clicked");
        Flag4Activity.this.finish();
    }
}
