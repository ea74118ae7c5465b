/*
 * Draws bitmaps onto a SurfaceView scaled to fit with the aspect ratio kept, and maps rectangles
 * between bitmap and view coordinates. Drawing needs surfaceCreated to have stored the holder;
 * before that both draw methods return 0 without drawing. Each draw runs calc, which sets
 * mRectFToDraw, the fitted target area, and mRectFOrig, the whole-bitmap source; the two mapping
 * methods return null until a draw has set them. The cached path renders into an offscreen RGB_565
 * bitmap, paints the bands outside the image black, then copies the cache to the surface.
 */
package cn.lansatec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BmpSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null until surfaceCreated; drawFrame, drawFrameWithCache and drawing all return early while
     * it is null.
     */
    SurfaceHolder mHolder = null;

    Paint mPaint = null;
    /**
     * Source rectangle covering the whole bitmap, replaced only when the bitmap size changes.
     */
    RectF mRectFOrig = null;
    /**
     * Area in surface pixels where the fitted bitmap lands; both coordinate mappings use its
     * offset and size.
     */
    RectF mRectFToDraw = null;

    //双缓冲机制
    Bitmap mBitmapCache = null;
    /**
     * Canvas that draws into mBitmapCache; both are replaced together when the surface canvas size
     * changes.
     */
    Canvas canvasCache = null;

    boolean mLogOnce = false;

    /**
     * Called from surfaceChanged with the surface's new width and height.
     */
    public interface ICallback {
        void onSizeChange(int width, int height);
    }

    ICallback _cb = null;

    public void setCallback(ICallback cb) {
        _cb = cb;
    }

    public BmpSurfaceView(Context context) {
        super(context);
        init();
    }

    public BmpSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BmpSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the cache's pixels; nulling the field makes the next cached draw allocate a fresh
        // cache and canvas.
        if (null != mBitmapCache && !mBitmapCache.isRecycled()) {
            mBitmapCache.recycle();
            mBitmapCache = null;
        }
    }

    protected void init() {
        // Each constructor calls init, which registers this view for its own surface callbacks and
        // builds the paint once.
        getHolder().addCallback(this);
        if (null == mPaint) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            // Black is the fill for the area outside the fitted image in both drawing paths.
            mPaint.setColor(Color.BLACK);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (null != _cb) {
            _cb.onSizeChange(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Subtracts the fitted area's offset, then scales by bitmap size over fitted size; picWidth
     * and picHeight must match the drawn bitmap for the scale to be right. A 400x300 bitmap in a
     * 1000x600 surface fits to 800x600 at left 100, so ratio 0.5 turns view rect
     * (300,100)-(400,200) into (100,50)-(150,100). Casts truncate toward zero.
     */
    public Rect mapHeadFromViewToBmp(int picWidth, int picHeight, Rect rectHeadInView) {
        if (null == mRectFToDraw) {
            return null;
        }
        final double ratioX = 1.0 * picWidth / mRectFToDraw.width();
        final double ratioY = 1.0 * picHeight / mRectFToDraw.height();
        double headLeft = rectHeadInView.left - mRectFToDraw.left;
        double headTop = rectHeadInView.top - mRectFToDraw.top;
        double headRight = headLeft + rectHeadInView.width();
        double headBottom = headTop + rectHeadInView.height();
        int l = (int) (headLeft * ratioX);
        int t = (int) (headTop * ratioY);
        int r = (int) (headRight * ratioX);
        int b = (int) (headBottom * ratioY);
        if (!mLogOnce) {
            mLogOnce = true;
        }
        return new Rect(l, t, r, b);
    }

    /**
     * Inverse of mapHeadFromViewToBmp: divides by the same ratios, then adds the offset, so in the
     * 400x300 example (100,50)-(150,100) maps back to (300,100)-(400,200). Right and bottom are
     * built from the truncated left and top plus the scaled size.
     */
    public Rect mapRectFromBmpToView(int picWidth, int picHeight, Rect bmpRect) {
        if (null == mRectFToDraw) {
            return null;
        }
        final double ratioX = 1.0 * picWidth / mRectFToDraw.width();
        final double ratioY = 1.0 * picHeight / mRectFToDraw.height();
        double headLeft = bmpRect.left / ratioX;
        double headTop = bmpRect.top / ratioY;
        double headRight = bmpRect.right / ratioX;
        double headBottom = bmpRect.bottom / ratioY;
        int l = (int) (headLeft + mRectFToDraw.left);
        int t = (int) (headTop + mRectFToDraw.top);
        int r = (int) (l + (headRight - headLeft));
        int b = (int) (t + (headBottom - headTop));
        return new Rect(l, t, r, b);
    }

    /**
     * Fits the bitmap preserving aspect ratio. When the bitmap is relatively taller than the
     * surface the height fills and the width is centered; otherwise the width fills and the height
     * is centered. A 640x480 bitmap in 1000x600 gives width 800 and left 100; a 1280x720 one gives
     * height 562 and top 19.
     */
    protected void calc(int bmpW, int bmpH, Rect parent) {
        int width = 0, height = 0;
        int left = 0, top = 0;
        float ratio = 1.0f * bmpH / bmpW;
        int parentW = parent.width();
        int parentH = parent.height();
        if (ratio > 1.0f * parentH / parentW) {
            // height fills
            height = parentH;
            // The int casts truncate, so the fitted size can fall up to a pixel short.
            width = (int) (height / ratio);
            left = (parentW - width) / 2;
            top = 0;
        } else {
            // width fills
            width = parentW;
            height = (int) (width * ratio);
            left = 0;
            top = (parentH - height) / 2;
        }

        // New rects are allocated only when the fit or the bitmap size changes, not on every
        // frame.
        if (null == mRectFToDraw || mRectFToDraw.left != left || mRectFToDraw.top != top
                || mRectFToDraw.width() != width || mRectFToDraw.height() != height) {
            mRectFToDraw = new RectF(left,top, left + width, top + height);
        }
        if (null== mRectFOrig
                || mRectFOrig.width() != bmpW || mRectFOrig.height() != bmpH) {
            mRectFOrig = new RectF(0, 0, bmpW, bmpH);
        }
    }

    /**
     * round sets each edge to the nearest integer, giving the int Rect that drawBitmap's source
     * argument and the band rects need.
     */
    protected Rect toRect(RectF rf) {
        Rect r = new Rect();
        rf.round(r);
        return r;
    }


    /**
     * Draw Frame Without Cache
     */
    public int drawFrame(Bitmap bitmap) {
        int ret = 0;
        // 0 comes back here and after a drawn frame alike, so 0 does not confirm that anything was
        // drawn.
        if (null == mHolder || null == bitmap) {
            return ret;
        }
        ret = drawing(bitmap, false);
        return ret;
    }

    /**
     * Draw Frame With Cache
     */
    public int drawFrameWithCache(Bitmap bitmap) {
        int ret = 0;
        if (null == mHolder || null == bitmap) {
            return ret;
        }
        ret = drawing(bitmap, true);
        return ret;
    }

    // returns -1 only when the canvas cannot be unlocked and posted
    protected int drawing(Bitmap bitmap, boolean hasCache) {
        if (null == mHolder) {
            return 0;
        }
        int ret = 0;
        Canvas canvas = null;
        try {
            // lockCanvas gives null while the surface is unavailable; then nothing is drawn.
            canvas = mHolder.lockCanvas();

            if (null == canvas) {
                return ret;
            }
            // Fitting runs on every frame, so a change of bitmap or surface size takes effect on
            // the next draw.
            calc(bitmap.getWidth(), bitmap.getHeight(), mHolder.getSurfaceFrame());
            if (hasCache) {
                if (null == mBitmapCache || mBitmapCache.getWidth() != canvas.getWidth()
                        || mBitmapCache.getHeight() != canvas.getHeight()) {
                    // The cache is sized to the canvas on first use and whenever the canvas size
                    // changes, and uses RGB_565, which has no alpha.
                    mBitmapCache = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.RGB_565);
                    canvasCache = new Canvas(mBitmapCache);
                }
                // Only the fitted area is overwritten here; the rest of the cache still holds the
                // last frame until the bands below repaint it.
                canvasCache.drawBitmap(bitmap, toRect(mRectFOrig), mRectFToDraw, mPaint);

                Rect rectSurface = mHolder.getSurfaceFrame(); // 绘图区域(宽度，高度)
                Rect rectImage = toRect(mRectFToDraw); // 原图区域(宽度， 高度)

                // Left and right strips span the full height; top and bottom strips lie between
                // them above and below the image, so together with the image they cover the frame.
                // A 640x480 bitmap in 1000x600 leaves only ra and rb, each 100 wide.
                Rect ra = new Rect(rectSurface.left, rectSurface.top, rectImage.left, rectSurface.bottom);
                Rect rb = new Rect(rectImage.right, rectSurface.top, rectSurface.right, rectSurface.bottom);
                Rect rc = new Rect(rectImage.left, rectSurface.top, rectImage.right, rectImage.top);
                Rect rd = new Rect(rectImage.left, rectImage.bottom, rectImage.right, rectSurface.bottom);

                // A band with zero or negative area does not exist on that side and is skipped.
                if ((ra.width() * ra.height()) > 0) {
                    canvasCache.drawRect(ra, mPaint);
                }
                if ((rb.width() * rb.height()) > 0) {
                    canvasCache.drawRect(rb, mPaint);
                }
                if ((rc.width() * rc.height()) > 0) {
                    canvasCache.drawRect(rc, mPaint);
                }
                if ((rd.width() * rd.height()) > 0) {
                    canvasCache.drawRect(rd, mPaint);
                }

                // Source and destination are both the surface frame, so the cache is copied
                // without scaling.
                canvas.drawBitmap(mBitmapCache, mHolder.getSurfaceFrame(), mHolder.getSurfaceFrame(), mPaint);
            } else {
                // Without the cache, the whole surface is filled black first and the bitmap drawn
                // over it.
                canvas.drawRect(mHolder.getSurfaceFrame(), mPaint);
                canvas.drawBitmap(bitmap, toRect(mRectFOrig), mRectFToDraw, mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs also after a drawing exception, which is only printed, so a canvas locked
                // above is handed back.
                mHolder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return ret;
    }
}
