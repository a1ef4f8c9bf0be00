/*
 * Checks the photo preview screen. open() writes a small JPEG where the screen reads its shot and
 * then builds the activity. chooserTarget unwraps the share intents of buttons 1 and 2, and logged
 * polls the log for messages that the share's background requests produce. Buttons are addressed
 * by layout order under the content view.
 */
package com.draverix.AudiA3HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The photo preview, its sharing and the Facebook share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    private File shot;
    private PreviewActivity preview;
    private View root;

    @Before
    public void open() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The preview loads from this path. A 40 by 30 JPEG is written, and the native graphics
        // mode decodes it for real, so the shown bitmap's width can be checked against 40.
        shot = new File(storage, "Android/data/com.draverix.AudiA3HK/files/sshot.jpg");
        shot.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        root = preview.findViewById(android.R.id.content);
    }

    private Intent chooserTarget(int button) {
        Ui.click(root, button);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Both share targets must carry the shot as a file URI stream.
        assertEquals(Uri.parse("file://" + shot.getAbsolutePath()), target.getParcelableExtra(Intent.EXTRA_STREAM));
        return target;
    }

    @Test
    public void previewShowsShotThenSendsSharesSavesAndCloses() {
        ImageView background = (ImageView) preview.findViewById(R.id.preview_bg);
        assertEquals(40, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        assertEquals("message/rfc822", chooserTarget(1).getType());
        assertEquals("image/jpeg", chooserTarget(2).getType());

        Ui.click(root, 3);
        // Button 3 moves the shot into the gallery folder. It must leave exactly one file there,
        // named with the prefix, four digits and five dash-separated pairs of digits. The source
        // must be removed and the new path handed to the media scanner.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/A3_Sportback").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("a3_sportback_-\\d{4}(-\\d\\d){5}\\.jpg"));
        assertFalse(shot.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals("Your image has been saved to your Gallery!", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.preview_back).performClick();
        assertTrue(preview.isFinishing());
    }

    private boolean logged(String message) throws InterruptedException {
        // Listener calls arrive on another thread, so the log is polled up to 100 times, 20 ms
        // apart, about two seconds in all. A false result always costs that whole wait.
        for (int i = 0; i < 100; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PreviewActivity");
            if (logs.stream().anyMatch(item -> item.msg.equals(message))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void facebookSignsInWithoutTokenAndSharesWithOne() throws Exception {
        // Without a stored token, sign-in is cancelled and no session is reported valid.
        Ui.click(root, 4);
        assertTrue(logged("Auth cancelled"));
        assertFalse(logged("Session is valid"));

        // A token valid for one more minute is stored in the activity's preferences, which a
        // second preview instance shares.
        preview.getPreferences(Activity.MODE_PRIVATE).edit().putString("access_token", "token")
                .putLong("access_expires", System.currentTimeMillis() + 60000).commit();
        // With the shot gone, the blank preview's share logs no io error. The first preview, built
        // while the shot existed, reports a valid session, and its request ends in the runner's
        // IOException, logged as io error.
        shot.delete();
        PreviewActivity blank = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Ui.click(blank.findViewById(android.R.id.content), 4);
        assertFalse(logged("io error"));
        Ui.click(root, 4);
        assertTrue(logged("Session is valid"));
        assertTrue(logged("io error"));
    }
}
