/*
 * Starts the manifest's launcher activity with IntroShown preset, checks what its launch does,
 * then calls its static engine callbacks and reads the intents they start.
 */
package com.draverix.AudiA3HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity and the engine's callbacks into it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private UnityActivity unity;

    @Before
    public void launch() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("default", Context.MODE_PRIVATE);
        // IntroShown is preset so that the launcher's clearing of it can be seen.
        prefs.edit().putBoolean("IntroShown", true).commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.draverix.AudiA3HK");
        unity = (UnityActivity) Robolectric.buildActivity(UnityActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherClearsIntroFlagAndOpensMenu() {
        // The launch removes IntroShown, registers itself as the current activity and opens the
        // menu.
        assertFalse(unity.getSharedPreferences("default", Context.MODE_PRIVATE).contains("IntroShown"));
        assertSame(unity, UnityActivity.currentActivity);
        assertEquals(".MenuActivity", Ui.started(unity));
    }

    @Test
    public void backReopensMenuOnlyFromMain() {
        // Discards the menu intent from the launch, so only the callbacks' intents are read.
        shadowOf(unity).getNextStartedActivity();

        // Back reopens the menu only when backTo is main, and it marks that intent FromUnity.
        UnityActivity.backTo = "other";
        UnityActivity.Back();
        assertNull(shadowOf(unity).getNextStartedActivity());

        UnityActivity.backTo = "main";
        UnityActivity.Back();
        Intent menu = shadowOf(unity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("FromUnity", false));
    }

    @Test
    public void backToMenuAndPhotoTakenOpenTheirScreens() {
        shadowOf(unity).getNextStartedActivity();
        // BackToMenu opens the menu with the same mark, and PhotoTaken opens the preview.
        UnityActivity.BackToMenu();
        Intent menu = shadowOf(unity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("FromUnity", false));

        UnityActivity.PhotoTaken();
        assertEquals(".PreviewActivity", Ui.started(unity));
    }
}
