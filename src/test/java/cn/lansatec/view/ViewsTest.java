/*
 * Tests BmpSurfaceView and MaskView by drawing into bitmaps. Frames are aspect-fitted and centred
 * on the surface with black bars, and rectangles map between frame and view coordinates both ways.
 * A change of size reaches the callback, and the mask outlines at most ten rectangles in green.
 */
package cn.lansatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.BitmapSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * A frame of one solid colour.
     */
    static Bitmap frame(int width, int height, int color) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    BmpSurfaceView surfaceView(BitmapSurfaceHolder holder) {
        BmpSurfaceView view = new BmpSurfaceView(context);
        view.surfaceCreated(holder);
        return view;
    }

    @Test
    public void drawsFramesAspectFittedWithAndWithoutCache() {
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(1000, 600);
        BmpSurfaceView view = new BmpSurfaceView(context);
        // Before surfaceCreated there is no surface: drawing returns 0 and mapping gives null.
        assertEquals(0, view.drawFrame(frame(640, 480, Color.RED)));
        assertNull(view.mapHeadFromViewToBmp(640, 480, new Rect(300, 0, 400, 100)));
        view.surfaceCreated(holder);

        view.drawFrame(frame(640, 480, Color.RED));
        Bitmap out = holder.getBitmap();
        // 640x480 fitted to 1000x600 scales by 600/480 = 1.25 to 800x600 from x 100 to 900, so x
        // 50 and 950 fall in the black bars.
        assertEquals(Color.RED, out.getPixel(500, 300));
        assertEquals(Color.BLACK, out.getPixel(50, 300));
        assertEquals(Color.BLACK, out.getPixel(950, 300));

        // A new blank surface, so the black bars seen next come from this draw and not the last
        // one.
        holder.setFixedSize(1000, 600);
        view.drawFrameWithCache(frame(640, 480, Color.BLUE));
        out = holder.getBitmap();
        assertEquals(Color.BLUE, out.getPixel(500, 300));
        assertEquals(Color.BLACK, out.getPixel(50, 300));
        assertEquals(Color.BLACK, out.getPixel(950, 300));

        // a frame wider than the surface fills its width, not its height
        view.drawFrame(frame(1280, 720, Color.RED));
        assertEquals(Color.RED, holder.getBitmap().getPixel(0, 300));
        assertEquals(Color.BLACK, holder.getBitmap().getPixel(500, 5));
    }

    @Test
    public void mapsRectsBetweenViewAndBitmap() {
        BmpSurfaceView view = surfaceView(new BitmapSurfaceHolder(1000, 600));
        view.drawFrame(frame(640, 480, Color.RED));
        Rect inBmp = view.mapHeadFromViewToBmp(640, 480, new Rect(300, 60, 500, 260));
        // With the 1.25 scale and 100 px offset: (300 - 100) / 1.25 = 160, 60 / 1.25 = 48, (500 -
        // 100) / 1.25 = 320, 260 / 1.25 = 208.
        assertEquals(new Rect(160, 48, 320, 208), inBmp);
        // Mapping back gives the view rectangle again.
        assertEquals(new Rect(300, 60, 500, 260), view.mapRectFromBmpToView(640, 480, inBmp));
    }

    @Test
    public void redrawsInPlaceAfterSurfaceOrFrameChangesSize() {
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(1000, 600);
        BmpSurfaceView view = surfaceView(holder);
        int[] size = new int[2];
        view.setCallback((width, height) -> {
            size[0] = width;
            size[1] = height;
        });
        view.drawFrame(frame(640, 480, Color.RED));

        holder.setFixedSize(1200, 600);
        // surfaceChanged passes the new size on to the callback.
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1200, 600);
        assertEquals(1200, size[0]);
        assertEquals(600, size[1]);
        // 800x600 in 1200x600 is drawn at scale 1 from x 200 to 1000, so x 150 is bar and x 250 is
        // frame.
        view.drawFrame(frame(800, 600, Color.RED));
        assertEquals(Color.BLACK, holder.getBitmap().getPixel(150, 300));
        assertEquals(Color.RED, holder.getBitmap().getPixel(250, 300));

        // a frame of another size filling the same area
        view.drawFrame(frame(400, 300, Color.BLUE));
        // 400x300 scales by 2 to the same 800x600 area, so (900, 500) lies inside it.
        assertEquals(Color.BLUE, holder.getBitmap().getPixel(900, 500));
    }

    @Test
    public void maskDrawsUpToTenGreenRects() {
        MaskView mask = new MaskView(context, null);
        mask.layout(0, 0, 400, 100);
        List<Rect> rects = new ArrayList<>();
        // Eleven rectangles 20 px wide, 30 px apart, starting at x 10.
        for (int i = 0; i < 11; i++) {
            rects.add(new Rect(i * 30 + 10, 10, i * 30 + 30, 50));
        }
        mask.setRects(rects);
        Bitmap out = frame(400, 100, Color.TRANSPARENT);
        mask.draw(new Canvas(out));
        // The left edge of the first rectangle is drawn in green.
        int px = out.getPixel(10, 30);
        assertTrue(Color.alpha(px) > 0);
        assertEquals(0, Color.red(px));
        assertEquals(255, Color.green(px));
        // Its inside stays transparent, so rectangles are outlined, not filled.
        assertEquals(Color.TRANSPARENT, out.getPixel(20, 30));
        // The tenth rectangle, at x 280, is drawn; the eleventh, at x 310, is not.
        assertTrue(Color.alpha(out.getPixel(9 * 30 + 10, 30)) > 0);
        assertEquals(Color.TRANSPARENT, out.getPixel(10 * 30 + 10, 30));

        // An empty list draws nothing.
        mask.setRects(new ArrayList<>());
        out = frame(400, 100, Color.TRANSPARENT);
        mask.draw(new Canvas(out));
        assertEquals(Color.TRANSPARENT, out.getPixel(10, 30));
    }
}
