/*
 * Drives the memory game screen under Robolectric against a local score server. Helpers open
 * popups by image-button index, tap the shaped elements by position, and record the flashed
 * sequence by sampling the pressed children once per time slot while the main looper clock moves
 * on. Tests chain these helpers to play a level, fail, submit the failed form, fetch the toplist,
 * run the practice and use back. open() gives each test a fresh server, results-URL property and
 * activity, and resets the static flags; close() undoes the server and property. Time passes only
 * through Ui.idle, so two readings with no idle between them see the same clock.
 */
package com.draverix.AudiA3HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoreServer;

/** The game played, submitted, its results fetched, practised and left. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Length in milliseconds of one flash slot. watch moves the clock on by this much for each
     * expected flash, and the practice test times its early tap from it.
     */
    private static final long SLOT = 1300;
    private ScoreServer server;
    private GameActivity game;
    private ViewGroup elements;

    @Before
    public void open() throws Exception {
        // Each test gets a new server, published through the game.results.url system property, so
        // the posting and fetching tests start from an empty list.
        server = ScoreServer.start();
        System.setProperty("game.results.url", server.url());
        // Runs AsyncTask work inline on the calling thread, so a network exchange started by a
        // click has ended when the click returns, and its toast or started intent can be read at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static flags outlive a single activity and some tests below set them, so they are
        // reset and every test starts with them false.
        GameActivity.finish = false;
        LaunchMenuActivity.finish = false;
        MenuActivity.startInner = false;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The group whose children carry their element number as tag; tap aims into it and watch
        // reads its children.
        elements = (ViewGroup) game.findViewById(R.id.gameElementsGroup);
    }

    @After
    public void close() {
        // Removes the property as well as stopping the server, so no later test points at a
        // stopped server.
        server.stop();
        System.clearProperty("game.results.url");
    }

    /**
     * Clicks the button-th image button under the popup, in layout order, then runs whatever the
     * click posted.
     */
    private void click(int popup, int button) {
        Ui.click(game.findViewById(popup), button);
    }

    private void touch(int id) {
        Ui.touch(game.findViewById(id));
    }

    private boolean shown(int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Taps element n where its shape is drawn, as a finger on the shaped group would. */
    private void tap(int n) {
        // Elements lie on a five-by-two grid in a 300 by 200 reference area scaled to the group's
        // size: column n % 5, row n / 5, aimed at 30 + 60·column and 50 + 100·row. For n = 7 that
        // is x = 150/300, half the width, and y = 150/200, three quarters of the height.
        float x = (30 + 60 * (n % 5)) / 300f * elements.getWidth();
        float y = (50 + 100 * (n / 5)) / 200f * elements.getHeight();
        Ui.press(elements, x, y);
    }

    /** Watches count flashes, one a slot, and returns the elements shown, in order. */
    private List<Integer> watch(int count) {
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            // idle(0) runs what is due now, so the element lit at the start of the slot is already
            // pressed when it is sampled, before the clock moves on.
            Ui.idle(0);
            for (int c = 0; c < elements.getChildCount(); c++) {
                // A slot with no pressed child adds nothing and a slot with several adds each of
                // them, so callers check the size they expect.
                if (elements.getChildAt(c).isPressed()) {
                    seen.add(Integer.parseInt(elements.getChildAt(c).getTag().toString()));
                }
            }
            Ui.idle(SLOT);
        }
        return seen;
    }

    /** Chooser -> play -> the four titles -> OK, then watches the first level's sequence. */
    private List<Integer> startPlaying() {
        // Chooser button 2 opens the select popup, and its button 4 starts level one at 1000
        // points, after which four flashes are expected.
        click(R.id.chooserPopup, 2);
        assertTrue(shown(R.id.selectPopup));
        click(R.id.selectPopup, 4);
        assertEquals("1000", text(R.id.currentPoints));
        return watch(4);
    }

    private void fail(List<Integer> sequence) {
        // (first + 1) % 10 is never the first element shown; 9, for example, gives 0. The tap is
        // therefore wrong and the failed popup must appear.
        tap((sequence.get(0) + 1) % 10);
        assertTrue(shown(R.id.failedPopup));
    }

    private void post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
        // With output enabled, HttpURLConnection sends a POST. The form goes out as ISO-8859-1
        // bytes, and opening the input stream completes the exchange before the test goes on.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.ISO_8859_1));
        }
        c.getInputStream().close();
    }

    @Test
    public void levelPlayedRightRollsPointsIntoTotalAndWrongTapEndsGame() {
        List<Integer> sequence = startPlaying();
        assertEquals(4, sequence.size());
        int start = Integer.parseInt(text(R.id.currentPoints));
        // A second passes before the first tap, so the level's points have time to fall below the
        // starting value.
        Ui.idle(1000);
        for (int n : sequence.subList(0, 3)) {
            tap(n);
        }
        // No idle happens between this read and the last tap, so the clock stands still and this
        // is the value the finished level carries.
        int points = Integer.parseInt(text(R.id.currentPoints));
        assertTrue(points < start);
        assertNotEquals("00:00:00", text(R.id.currentTime));
        tap(sequence.get(3));
        assertTrue(shown(R.id.levelFinishedPopup));
        assertEquals("1", text(R.id.levelCounter));
        // 4100 ms lets the level's points roll into both total fields before the OK button is
        // checked.
        Ui.idle(4100);
        assertEquals(String.valueOf(points), text(R.id.totalPoints));
        assertEquals(String.valueOf(points), text(R.id.totalPoints2));
        assertTrue(shown(R.id.levelFinishedOk));

        touch(R.id.levelFinishedOk);
        // Level two starts at 1200 points and replays level one's elements plus one more, so its
        // first four flashes must equal the old sequence.
        assertEquals("1200", text(R.id.currentPoints));
        List<Integer> next = watch(5);
        assertEquals(sequence, next.subList(0, 4));
        // Failing at once adds nothing, so the finished-points field shows level one's total.
        fail(next);
        assertEquals(String.valueOf(points), text(R.id.finishedPoints));
        // imageButton3 on the failed popup returns to the select popup instead of the chooser.
        touch(R.id.imageButton3);
        assertFalse(shown(R.id.failedPopup));
        assertTrue(shown(R.id.selectPopup));
    }

    @Test
    public void failedFormIsCheckedInOrderThenPostedAndToplistOpens() {
        fail(startPlaying());
        String time = text(R.id.finishedTime);
        touch(R.id.imageButton4);
        assertEquals("Please enter your name!", ShadowToast.getTextOfLatestToast());
        ((EditText) game.findViewById(R.id.playerName)).setText("Anna");
        touch(R.id.imageButton4);
        assertEquals("Please enter your e-mail address!", ShadowToast.getTextOfLatestToast());
        EditText email = (EditText) game.findViewById(R.id.playerEmail);
        email.setText("anna@example");
        touch(R.id.imageButton4);
        assertEquals("Please enter a vaild e-mail address!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        email.setText("anna@example.com");
        touch(R.id.imageButton4);
        // A valid form opens the toplist. Each row is points;name;level;time;current-player, here
        // 0 points at level 1 with the submitter marked true, and Display is set.
        Intent toplist = shadowOf(game).getNextStartedActivity();
        assertEquals("0;Anna;1;" + time + ";true", toplist.getStringExtra("Toplist"));
        assertTrue(toplist.getBooleanExtra("Display", false));
        assertFalse(shown(R.id.failedPopup));
        assertTrue(shown(R.id.chooserPopup));
        // The same intent shows the submitter in the first row, in the highlight colour that
        // ResultsTest also checks.
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, toplist).setup().get();
        TextView name = (TextView) results.findViewById(R.id.t1Name);
        assertEquals("Anna", name.getText().toString());
        assertEquals(0xffff0000, name.getCurrentTextColor());
    }

    @Test
    public void resultsButtonFetchesToplistWithoutSendingScore() throws Exception {
        // Chooser button 0 fetches the toplist. With nothing posted yet, the answer gives an error
        // toast and no screen is started.
        click(R.id.chooserPopup, 0);
        assertEquals("Error occured!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // One score is posted directly, URL-encoded (%40 is @, %3A a colon). The fetch then
        // returns exactly that row, marked false, and leaves out Display.
        post("name=Bob&email=bob%40example.com&point=500&time=00%3A10%3A00&level=2");
        click(R.id.chooserPopup, 0);
        Intent toplist = shadowOf(game).getNextStartedActivity();
        assertEquals("500;Bob;2;00:10:00;false", toplist.getStringExtra("Toplist"));
        assertFalse(toplist.hasExtra("Display"));
    }

    /** Watches a practice round of count flashes and taps it back, the first tap wrong if asked. */
    private List<Integer> practiceRound(int count, boolean wrongFirst) {
        List<Integer> sequence = watch(count);
        // A wrong first tap uses the same (first + 1) % 10 choice as fail; the rest of the
        // sequence is still tapped.
        tap(wrongFirst ? (sequence.get(0) + 1) % 10 : sequence.get(0));
        for (int n : sequence.subList(1, count)) {
            tap(n);
        }
        return sequence;
    }

    @Test
    public void practiceRunsFromWelcomeToLearning() {
        // Chooser button 1 opens the practice welcome, and its button 0 starts four single-element
        // steps.
        click(R.id.chooserPopup, 1);
        assertTrue(shown(R.id.practiceWelcome));
        click(R.id.practiceWelcome, 0);
        for (int step = 0; step < 4; step++) {
            // Each step flashes one element twice. A wrong tap keeps the step open and the right
            // tap moves on; after four steps the second practice level appears.
            List<Integer> twice = watch(2);
            assertEquals(twice.get(0), twice.get(1));
            assertTrue(shown(R.id.taglineButton));
            tap((twice.get(0) + 1) % 10);
            assertFalse(shown(R.id.practiceLevel2));
            tap(twice.get(0));
        }
        assertTrue(shown(R.id.practiceLevel2));

        click(R.id.practiceLevel2, 0);
        // The first three-flash round is tapped wrong first, which leads to the sorry popup.
        List<Integer> sequence = practiceRound(3, true);
        assertTrue(shown(R.id.practiceLevel2Sorry));
        click(R.id.practiceLevel2Sorry, 0);
        // After the sorry popup the sequence is shown again. A tap 1100 ms in falls inside that
        // replay, and 2800 ms more makes 3900 ms, three slots. The whole sequence tapped
        // afterwards is still accepted, so the early tap does not spoil the round.
        Ui.idle(SLOT - 200);
        tap(sequence.get(0));
        Ui.idle(2 * SLOT + 200);
        for (int n : sequence) {
            tap(n);
        }
        assertTrue(shown(R.id.practiceLevel2WellDone));
        click(R.id.practiceLevel2WellDone, 0);
        // After the retried round, one more correct round shows well done again, and the next
        // correct round reaches level three.
        practiceRound(3, false);
        assertTrue(shown(R.id.practiceLevel2WellDone));
        click(R.id.practiceLevel2WellDone, 0);
        practiceRound(3, false);
        assertTrue(shown(R.id.practiceLevel3));

        click(R.id.practiceLevel3, 0);
        assertTrue(shown(R.id.selectPopup));
        // Level three passes through the same select popup and starts at 1000 points. A wrong
        // first tap gives its sorry popup and leaves the points unchanged.
        click(R.id.selectPopup, 4);
        practiceRound(4, true);
        assertTrue(shown(R.id.practiceLevel3Sorry));
        assertEquals("1000", text(R.id.currentPoints));
        click(R.id.practiceLevel3Sorry, 0);
        practiceRound(4, false);
        assertTrue(shown(R.id.practiceEnd));

        // The practice end closes the game and sets the flags that make the launch menu close and
        // the main menu open the inner scene.
        click(R.id.practiceEnd, 0);
        assertTrue(game.isFinishing());
        assertTrue(LaunchMenuActivity.finish);
        assertTrue(MenuActivity.startInner);
    }

    @Test
    public void backStopsGameUnderWayElseCloses() {
        startPlaying();
        // The game runs for 500 ms so that points and time are counting.
        Ui.idle(500);
        // The back control is taken to be the last image button in layout order under the content
        // view.
        List<ImageButton> buttons = Ui.buttons(game.findViewById(android.R.id.content));
        Ui.touch(buttons.get(buttons.size() - 1));
        assertTrue(shown(R.id.chooserPopup));
        String points = text(R.id.currentPoints);
        String time = text(R.id.currentTime);
        // Three seconds later, points and time are unchanged, so the stopped game no longer
        // counts.
        Ui.idle(3000);
        assertEquals(points, text(R.id.currentPoints));
        assertEquals(time, text(R.id.currentTime));
        assertFalse(game.isFinishing());

        // With no game under way, the same button closes the screen.
        Ui.touch(buttons.get(buttons.size() - 1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameClosesOnResumeWhenFlagged() {
        // A second game activity is paused and then flagged; resuming it must close it and clear
        // the flag for later screens.
        ActivityController<GameActivity> other =
                Robolectric.buildActivity(GameActivity.class).setup().pause();
        GameActivity.finish = true;
        other.resume();
        assertTrue(other.get().isFinishing());
        assertFalse(GameActivity.finish);
    }
}
