// Stand-in for the Facebook SDK's asynchronous request runner (not available here): no service is
// reachable, so every request answers onIOException on a background thread.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    /**
     * Ignores facebook. The SDK's runner sends its requests through it.
     */
    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(final String graphPath, Bundle parameters, String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                listener.onIOException(new IOException("no service for " + graphPath), state);
            }
        }.start();
    }
}
