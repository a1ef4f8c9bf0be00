/*
 * Shows the third festival info screen as a static layout started from FestivalActivity.openInfo3;
 * backClicked finishes it and returns there.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provide an info view for A3 Festival 3 scene.
 *
 */
public class Flag3Activity extends Activity {
    final String TAG = "Flag3Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag3);
    }

    public void backClicked(View view) {
        Log.d(TAG, "back clicked");
        Flag3Activity.this.finish();
    }
}
