// Stand-in for the Facebook sign-in and sharing service (not available here). The access token and
// its expiry are kept for real; nobody can sign in, so authorize always answers onCancel().
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
    private String accessToken;
    private long accessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /**
     * A null appId is accepted here, unlike the SDK, which throws IllegalArgumentException.
     */
    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    /** A token is valid while it is set and its expiry (0 for none) has not passed. */
    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onCancel();
    }

    /** No sign-in is ever started here, so there is no pending result to finish. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
