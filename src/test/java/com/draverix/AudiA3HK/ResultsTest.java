/*
 * Opens the toplist screen from ten generated rows and checks the layout, which row is marked and
 * where its buttons lead. The static flags it checks are reset first.
 */
package com.draverix.AudiA3HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.StringJoiner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The toplist. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private ResultsActivity results;

    @Before
    public void open() {
        GameActivity.finish = false;
        LaunchMenuActivity.finish = false;
        MenuActivity.startInner = false;
        // Rows are comma-joined, each points;name;level;time;flag, with points falling by 10. So i
        // = 3 gives 970;P3;1;00:03:00;false, and only P2 is flagged.
        StringJoiner rows = new StringJoiner(",");
        for (int i = 0; i < 10; i++) {
            rows.add((1000 - 10 * i) + ";P" + i + ";1;00:0" + i + ":00;" + (i == 2));
        }
        Intent toplist = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class)
                .putExtra("Toplist", rows.toString()).putExtra("Display", true);
        results = Robolectric.buildActivity(ResultsActivity.class, toplist).setup().get();
    }

    private TextView view(int id) {
        return (TextView) results.findViewById(id);
    }

    @Test
    public void toplistMarksCurrentPlayerAndShowsNoPopupAfterCampaign() {
        assertEquals("P0", view(R.id.t1Name).getText().toString());
        assertEquals("1000", view(R.id.t1Points).getText().toString());
        assertEquals("00:00:00", view(R.id.t1Time).getText().toString());
        assertEquals("P9", view(R.id.t10Name).getText().toString());
        // All four fields of the flagged third row use the highlight colour; the second row does
        // not.
        for (int id : new int[] {R.id.t3Num, R.id.t3Name, R.id.t3Points, R.id.t3Time}) {
            assertEquals(0xffff0000, view(id).getCurrentTextColor());
        }
        assertNotEquals(0xffff0000, view(R.id.t2Name).getCurrentTextColor());
        // With Display set, both popups stay hidden.
        assertEquals(View.GONE, results.findViewById(R.id.successPopup).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.sorryPopup).getVisibility());
        assertTrue(view(R.id.timeDiff1).getText().toString().startsWith("-"));
    }

    @Test
    public void learnLeadsToInnerSceneAndOtherButtonsClose() {
        // Ui.click finds buttons even inside a hidden popup. Button 1 of the success popup sets
        // all three flags and closes the screen.
        Ui.click(results.findViewById(R.id.successPopup), 1);
        assertTrue(GameActivity.finish);
        assertTrue(LaunchMenuActivity.finish);
        assertTrue(MenuActivity.startInner);
        assertTrue(results.isFinishing());

        // -1 stands for the last image button under content. Each click runs on a fresh screen
        // built from the same intent, because the first screen is already finishing.
        for (int button : new int[] {0, -1}) {
            ResultsActivity other = Robolectric.buildActivity(ResultsActivity.class, results.getIntent()).setup().get();
            View root = other.findViewById(android.R.id.content);
            Ui.click(root, button < 0 ? Ui.buttons(root).size() - 1 : button);
            assertTrue(other.isFinishing());
        }
    }
}
