/*
 * Main menu that starts IntroActivity on first launch and opens the game, the event web page, or
 * the outer and inner scenes through UnityActivity. Scene buttons set UnityActivity.backTo to
 * "main", finish this menu and then call UnityActivity.LoadScene. The static startInner flag lets
 * other code request the inner scene, which onResume carries out the next time the menu comes to
 * the foreground.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity provides main menu view.
 *
 */
public class MenuActivity extends Activity {
    final String TAG = "MenuActivity";
    public static boolean startInner = false;
    private static SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Log.d(TAG, "trackConversion");

        // Only the presence of the IntroShown key is checked, never its value, so the intro plays
        // again only after the stored preferences are cleared.
        prefs = getSharedPreferences("default", MODE_PRIVATE);
        if (!prefs.contains("IntroShown")) {
            Intent myIntent = new Intent(this, IntroActivity.class);
            startActivity(myIntent);
            prefs.edit().putBoolean("IntroShown", true).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();

        if (startInner) {
            // Resetting before acting keeps a later resume from loading the scene a second time.
            startInner = false;
            Log.d(TAG, "open InnerView scene");
            UnityActivity.backTo = "main";
            MenuActivity.this.finish();
            UnityActivity.LoadScene("InnerScene");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    public void openOuterView(View view) {
        Log.d(TAG, "open InnerOuter scene");
        UnityActivity.backTo = "main";
        MenuActivity.this.finish();
        UnityActivity.LoadScene("OuterScene");
    }

    public void openInnerView(View view) {
        Log.d(TAG, "open InnerView scene");
        UnityActivity.backTo = "main";
        MenuActivity.this.finish();
        UnityActivity.LoadScene("InnerScene");
    }

    public void openTestDrive(View view) {
        Log.d(TAG, "open TestDrive");
        Intent myIntent = new Intent(this, GameActivity.class);
        startActivity(myIntent);
        System.gc();
    }

    public void openEvent(View view) {
        Log.d(TAG, "open Event");
        Intent myWeb = new Intent(this, CustomWebViewActivity.class);
        myWeb.putExtra("UrlToLoad", "https://www.event.example/");
        startActivity(myWeb);
    }

    @Override
    public void onBackPressed()
    {
        // Back moves the whole task to the background instead of finishing, so this menu stays
        // alive and reappears when the app is brought back.
        moveTaskToBack(true);
    }
}
