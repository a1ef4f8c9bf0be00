package com.draverix.AudiA3HK;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provide an info view for the A3 Festival 1 scene.
 *
 */
public class Flag1Activity extends Activity {
    /**
     * Static info page for festival item 1; back closes it.
     */
    final String TAG = "Flag1Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag1);
    }

    public void backClicked(View view) {
        Log.d(TAG, "back clicked");
        Flag1Activity.this.finish();
    }
}
