/*
 * Shows the second festival info screen; backClicked finishes it, and moreClicked opens
 * CustomWebViewActivity with a UrlToLoad extra for more information.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provide an info view for the A3 Festival 2 scene.
 *
 */
public class Flag2Activity extends Activity {
    final String TAG = "Flag2Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag2);
    }

    /**
     * Finishing returns to the activity that started this one, FestivalActivity when reached
     * through openInfo2.
     */
    public void backClicked(View view) {
        Log.d(TAG, "back clicked");
        Flag2Activity.this.finish();
    }

    public void moreClicked(View view) {
        Log.d(TAG, "more info 2");
        Intent myWeb = new Intent(this, CustomWebViewActivity.class);
        myWeb.putExtra("UrlToLoad", "http://www.campaign.example");
        startActivity(myWeb);
    }

}
