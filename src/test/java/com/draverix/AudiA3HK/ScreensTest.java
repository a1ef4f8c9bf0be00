/*
 * Builds each menu, intro, info and web screen under Robolectric and clicks its image buttons by
 * layout order. It then reads which screen was started next, which static flag or scene name was
 * set, or whether the screen is finishing. reset() clears the static flags, the scene name and the
 * "default" preferences before each test, so the intro counts as not yet shown.
 */
package com.draverix.AudiA3HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/** The intro, the menus, the info pages and the web page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void reset() {
        MenuActivity.startInner = false;
        LaunchMenuActivity.finish = false;
        UnityActivity.sceneName = null;
        // Clearing these preferences removes IntroShown, so the first menu built in a test opens
        // the intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Clicks the index-th button and returns the class name of the screen it opened. */
    private static String opened(Activity activity, int button) {
        // Ui.started takes the next intent from the activity's queue, so each call consumes one
        // started screen.
        Ui.click(content(activity), button);
        return Ui.started(activity);
    }

    @Test
    public void menuOpensIntroOnceAndIntroPlaysUntilDoneOrSkipped() {
        // The first menu start opens the intro and records IntroShown; a second menu then starts
        // nothing.
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(".IntroActivity", Ui.started(menu));
        assertTrue(menu.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("IntroShown", false));
        Activity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro plays the bundled raw video from the start. Either the end of playback or its
        // first button closes it.
        ShadowVideoView video = shadowOf((VideoView) intro.findViewById(R.id.videoView));
        assertEquals("android.resource://com.draverix.AudiA3HK/raw/audi", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(intro.isFinishing());

        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Ui.click(content(skipped), 0);
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void mainMenuLoadsScenesAndOpensGameAndEvent() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Discards the intro intent queued by this first menu start, so later checks see only what
        // the buttons start.
        shadowOf(menu).getNextStartedActivity();
        // Button 0 closes the menu, sets backTo to main and logs the scene load as the first entry
        // under the engine's tag. Button 1 then sets the inner scene name.
        Ui.click(content(menu), 0);
        assertTrue(menu.isFinishing());
        assertEquals("main", UnityActivity.backTo);
        assertEquals("LoaderObject.LoadSceneNow(OuterScene)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
        Ui.click(content(menu), 1);
        assertEquals("InnerScene", UnityActivity.sceneName);

        assertEquals(".GameActivity", opened(menu, 2));
        assertEquals(".CustomWebViewActivity", opened(menu, 3));

        // A fresh menu ignores back and stays open.
        Activity other = Robolectric.buildActivity(MenuActivity.class).setup().get();
        other.onBackPressed();
        assertFalse(other.isFinishing());
    }

    @Test
    public void menuOpensInnerSceneOnResumeWhenAsked() {
        // With startInner set before start, the menu leaves at once for the inner scene and clears
        // the flag.
        MenuActivity.startInner = true;
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(menu.isFinishing());
        assertFalse(MenuActivity.startInner);
        assertEquals("InnerScene", UnityActivity.sceneName);
    }

    @Test
    public void launchMenuOpensItsScreensAndClosesWhenFlagged() {
        Activity launch = Robolectric.buildActivity(LaunchMenuActivity.class).setup().get();
        // Launch menu buttons 0 to 2 open their screens, and button 3 closes the menu.
        assertEquals(".DrivingExpActivity", opened(launch, 0));
        assertEquals(".FestivalActivity", opened(launch, 1));
        assertEquals(".GameActivity", opened(launch, 2));
        Ui.click(content(launch), 3);
        assertTrue(launch.isFinishing());

        // Paused, flagged, then resumed: the launch menu must close and clear the flag.
        ActivityController<LaunchMenuActivity> resumed = Robolectric.buildActivity(LaunchMenuActivity.class).setup();
        resumed.pause();
        LaunchMenuActivity.finish = true;
        resumed.resume();
        assertTrue(resumed.get().isFinishing());
        assertFalse(LaunchMenuActivity.finish);
    }

    @Test
    public void drivingExperienceLinksToWebPage() {
        Activity page = Robolectric.buildActivity(DrivingExpActivity.class).setup().get();
        // button1 opens the web page, and the second image button under content closes the screen.
        page.findViewById(R.id.button1).performClick();
        assertEquals(".CustomWebViewActivity",
                Ui.started(page));
        Ui.click(content(page), 1);
        assertTrue(page.isFinishing());
    }

    @Test
    public void festivalButtonsBlinkUntilClosedAndOpenFlagPages() {
        ActivityController<FestivalActivity> controller = Robolectric.buildActivity(FestivalActivity.class).setup();
        FestivalActivity festival = controller.get();
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};
        // Every button's pressed state flips each 1500 ms: on at 0, off at 1500, on at 3000.
        for (boolean pressed : new boolean[] {true, false, true}) {
            for (int id : ids) {
                assertEquals(pressed, festival.findViewById(id).isPressed());
            }
            Ui.idle(1500);
        }
        for (int i = 0; i < ids.length; i++) {
            festival.findViewById(ids[i]).performClick();
            // Button i opens Flag(i+1)Activity, so the third button opens Flag3Activity.
            assertEquals(".Flag" + (i + 1) + "Activity",
                    Ui.started(festival));
        }
        Ui.click(content(festival), 5);
        assertTrue(festival.isFinishing());
        // After three idles the clock stands at 4500 ms. Another 1500 ms would turn the buttons on
        // again if the blinking went on, so their staying off shows that it stopped with the
        // destroyed screen.
        controller.pause().stop().destroy();
        Ui.idle(1500);
        assertFalse(festival.findViewById(R.id.button1).isPressed());
    }

    @Test
    public void flagPagesCloseAndPageTwoOpensWebPage() {
        Class<?>[] pages = {Flag1Activity.class, Flag2Activity.class, Flag3Activity.class,
                Flag4Activity.class, Flag5Activity.class};
        // On every flag page the first image button closes the page; on page two the second opens
        // the web page.
        for (Class<?> type : pages) {
            Activity page = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            List<ImageButton> buttons = Ui.buttons(content(page));
            if (type == Flag2Activity.class) {
                buttons.get(1).performClick();
                assertEquals(".CustomWebViewActivity",
                        Ui.started(page));
            }
            buttons.get(0).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void webPageLoadsBundledPage() throws Exception {
        Activity web = Robolectric.buildActivity(CustomWebViewActivity.class).setup().get();
        WebView view = (WebView) web.findViewById(R.id.customWebView);
        // The web view loads the bundled index page from assets, which is checked to begin as an
        // HTML document; imageButton1 closes the screen.
        assertEquals("file:///android_asset/www/index.html", shadowOf(view).getLastLoadedUrl());
        BufferedReader page = new BufferedReader(new InputStreamReader(web.getAssets().open("www/index.html")));
        assertTrue(page.readLine().startsWith("<!DOCTYPE html>"));
        web.findViewById(R.id.imageButton1).performClick();
        assertTrue(web.isFinishing());
    }
}
