/*
 * Plays a video bundled as a raw resource once, without playback controls, then finishes;
 * completion and skipClicked both go through startMenu, so the screen underneath comes back.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

/**
 * This activity plays the intro video and closes when it ends or is skipped.
 *
 */
public class IntroActivity extends Activity implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        VideoView videoView = (VideoView)findViewById(R.id.videoView);
        videoView.setOnCompletionListener(this);
        videoView.setMediaController(null); //hide all buttons
        // The android.resource URI names the package and the raw resource, so it must match the
        // app's package name for the video to be found.
        Uri video = Uri.parse("android.resource://com.draverix.AudiA3HK/raw/audi");
        videoView.setVideoURI(video);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        startMenu();
    }

    public void skipClicked(View view) {
        startMenu();
    }

    private void startMenu() {
        finish();
    }
}
