/*
 * Overlays up to ten green outlined rectangles on a view. setRects copies the given rects into a
 * fixed pool under a lock and requests a redraw through postInvalidate, which works from any
 * thread; onDraw reads the pool under the same lock.
 */
package cn.lansatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MaskView extends View {

    Context mContext = null;

    Paint mPaint = null;

    int mWidth = 0;
    int mHeight = 0;
    final int MAX_RECT_SIZE = 10;
    /**
     * Allocated once; entries are overwritten in place, so setRects allocates nothing.
     */
    Rect mRects[] = new Rect[MAX_RECT_SIZE];
    ReentrantLock mLock = new ReentrantLock();

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        // Alpha is set after the color, since setColor also sets alpha; outlines draw green at 180
        // of 255 opacity.
        mPaint.setAlpha(180);

        for (int i = 0; i < mRects.length; i++) {
            mRects[i] = new Rect();
        }
    }

    public void setRects(final List<Rect> rects) {
        if (null == rects) {
            return;
        }
        try {
            mLock.lock();

            // Rects past the tenth are dropped; slots beyond the list's size are zeroed, so a
            // shorter list clears the rest and an empty list clears all.
            int size = Math.min(mRects.length, rects.size());
            for (int i = 0; i < mRects.length; i++) {
                if (i < size) {
                    Rect r = rects.get(i);
                    mRects[i].left = r.left;
                    mRects[i].top = r.top;
                    mRects[i].right = r.right;
                    mRects[i].bottom = r.bottom;
                } else {
                    mRects[i].left = 0;
                    mRects[i].top = 0;
                    mRects[i].right = 0;
                    mRects[i].bottom = 0;
                }
            }
        } finally {
            mLock.unlock();
        }
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has given a positive size.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        try {
            mLock.lock();
            for (int i = 0; i < mRects.length; i++) {
                Rect r = mRects[i];
                // Stops at the first empty slot, so a zero-size or inverted rect in the input also
                // hides every rect after it.
                if (r.width() <= 0 || r.height() <= 0) {
                    break;
                }
                canvas.drawRect(r, mPaint);
            }
        } finally {
            mLock.unlock();
        }
        // Invalidating inside onDraw schedules another draw, so the view keeps redrawing while it
        // is shown.
        invalidate();
    }
}
