package com.draverix.AudiA3HK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scoreserver.ScoreServer;

/**
 * Starts the app under Robolectric (left out of the plain test run): the score server stand-in,
 * the manifest's launcher activity, then each activity that the one shown opens, brought to the
 * front in turn. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ScoreServer server = ScoreServer.start();
        // Set before any activity is built, so the game reaches this server.
        System.setProperty("game.results.url", server.url());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows each screen's first started activity in turn. The walk ends when the shown
        // screen starts nothing.
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the intent that started it, so its extras arrive too.
            Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("shown: " + screen.getSimpleName());
            intent = shadowOf(shown).getNextStartedActivity();
        }
        server.stop();
    }
}
