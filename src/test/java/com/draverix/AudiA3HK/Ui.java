package com.draverix.AudiA3HK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Finds the controls of a screen as a person meets them, and lets the main thread's time pass. */
final class Ui {
    private Ui() {
    }

    /** The image buttons below root, in layout order. */
    static List<ImageButton> buttons(View root) {
        // Depth first, in child order. The button indices used by the tests depend on this order.
        List<ImageButton> found = new ArrayList<ImageButton>();
        if (root instanceof ImageButton) {
            found.add((ImageButton) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(buttons(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** Clicks the index-th image button below root, then runs what the click posted. */
    static void click(View root, int index) {
        buttons(root).get(index).performClick();
        // idle(0) runs posted work without moving the clock.
        idle(0);
    }

    /** A finger down and up at the centre of view as it lies on the screen, sent to its window. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, sent to the root view, so the hit goes to whatever
        // lies on top there.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        press(view.getRootView(), x, y);
    }

    /** A finger down and up at x, y of target, then runs what the touch posted. */
    static void press(View target, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and no meta state, so the pair reads as a tap, not a long
        // press.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** The short class name of the next screen that activity started. */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock on and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
