/*
 * Shows a fixed page bundled in the app's assets in a WebView with zoom and JavaScript enabled;
 * backButtonClicked closes the screen.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This activity shows bundled web content in a WebView.
 *
 */
public class CustomWebViewActivity extends Activity {
    final String TAG = "CustomWebViewActivity";
    private WebView m_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_webview);

        m_webView = (WebView)findViewById(R.id.customWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        m_webView.setWebViewClient(new WebViewClient());

        m_webView.loadUrl("file:///android_asset/www/index.html"); //no Internet

        // Set webview to full zoom level
        m_webView.getSettings().setSupportZoom(true);
        m_webView.getSettings().setUseWideViewPort(true);
        // With a wide viewport, an initial scale of 1 percent makes the WebView start fully zoomed
        // out so the whole page width fits.
        m_webView.setInitialScale(1);
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public void backButtonClicked(View view) {
        Log.d(TAG, "back clicked");
        CustomWebViewActivity.this.finish();
    }
}
