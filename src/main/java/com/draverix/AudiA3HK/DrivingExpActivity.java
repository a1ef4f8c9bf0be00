/*
 * Shows a static driving-experience info screen; openLink opens CustomWebViewActivity with a
 * UrlToLoad extra on top of it, and backButtonClicked finishes it, returning to the activity that
 * started it.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provide an info view for driving experience.
 *
 */
public class DrivingExpActivity extends Activity {
    final String TAG = "DrivingExpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_exp);
    }

    public void openLink(View view) {
        Log.d(TAG, "open link");
        Intent myWeb = new Intent(this, CustomWebViewActivity.class);
        myWeb.putExtra("UrlToLoad", "http://www.campaign.example");
        startActivity(myWeb);
    }

    public void backButtonClicked(View view) {
        Log.d(TAG, "back clicked");
        DrivingExpActivity.this.finish();
    }
}
