/*
 * Gives a SurfaceView a canvas over a Bitmap that tests can read back.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the window system's surface behind a SurfaceView: a SurfaceHolder whose canvas
 * draws into a Bitmap, and whose frame is that Bitmap's bounds. setFixedSize gives a new,
 * blank (transparent) surface of that size.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
    Bitmap mBitmap;

    public BitmapSurfaceHolder(int width, int height) {
        setFixedSize(width, height);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setFixedSize(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(mBitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    /**
     * Does nothing, unlike a real holder, which posts the buffer to the screen.
     */
    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
