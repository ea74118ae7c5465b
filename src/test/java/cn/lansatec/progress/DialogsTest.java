/*
 * Tests the progress dialogs and views on a Robolectric activity. It checks that messages reach
 * their text views, that showing and dismissing work at once, and that back press follows the
 * cancelable flag. It also checks that the circular spinner draws a ring and an arc and turns by
 * 15 degrees a draw.
 */
package cn.lansatec.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import cn.lansatec.tool.Covert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the work in a thread and fails when it has not ended within 10 s. */
    static void assertEnds(Runnable work) throws InterruptedException {
        // A thread that deadlocks is still alive after the join times out, which the assertion
        // reports instead of hanging the run.
        Thread t = new Thread(work);
        t.start();
        t.join(10000);
        assertFalse("hung", t.isAlive());
    }

    @Test
    public void progressingViewStopsRightAfterStart() throws Exception {
        ProgressingView view = new ProgressingView(activity);
        // A 1 ms frame delay keeps the animation busy while start and stop are called 500 times in
        // a row.
        view.mRunningTimeMs = 1;
        view.setTextMsg("loading");
        assertEquals("loading", view.m_sText);
        assertEnds(() -> {
            for (int i = 0; i < 500; i++) {
                view.start();
                view.stop();
            }
        });
    }

    /**
     * The timeout fails the test instead of letting a show or dismiss that hangs stop the run.
     */
    @Test(timeout = 20000)
    public void dialogProgressingViewShownAndDismissedAtOnce() {
        DialogProgressingView dialog = new DialogProgressingView(activity);
        dialog.progressingView.mRunningTimeMs = 1;
        dialog.setTxtMsg("scanning");
        assertEquals("scanning", dialog.progressingView.m_sText);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());

        dialog.setCancelable(false);
        dialog.show();
        // Not cancelable: back press leaves it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.setCancelable(true);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogProgressShowsItsMessage() {
        DialogProgress dialog = new DialogProgress(activity);
        dialog.show();
        // Shows the default message until setTxtMsg replaces it.
        assertEquals("正在处理，请稍候", dialog.txtMsg.getText().toString());
        dialog.setTxtMsg("opening cameras");
        assertEquals("opening cameras", dialog.txtMsg.getText().toString());
        assertTrue(dialog.progressBar.isShown());
        dialog.dismiss();
    }

    @Test
    public void circularDialogShowsItsTurningSpinnerAndIsNotCancelable() {
        CircularDialogProgressing dialog = new CircularDialogProgressing(activity);
        dialog.show();
        // Runs the queued layout so the spinner has its size.
        shadowOf(Looper.getMainLooper()).idle();
        CircularProgress spinner = dialog.mProgress;
        assertTrue(spinner.isShown());
        // The spinner is 47 dp square.
        int side = Covert.dip2px(activity, 47);
        assertEquals(side, spinner.getWidth());

        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(out));
        // Two px down from the top centre lies on the ring's stroke.
        int ring = out.getPixel(side / 2, 2);
        // The bottom centre is at 90 degrees, counted clockwise from three o'clock, which the
        // 90-degree arc covers while its start angle is near 0.
        int arc = out.getPixel(side / 2, side - 3);
        assertTrue(Color.alpha(ring) > 0);
        assertTrue(Color.alpha(arc) > 0);
        assertNotEquals(ring, arc);
        int angle = spinner.mDetAngle;
        // Each draw advances the start angle by 15, modulo 360.
        spinner.draw(new Canvas(out));
        assertEquals((angle + 15) % 360, spinner.mDetAngle);

        // Back press does not close it, so it is not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }
}
