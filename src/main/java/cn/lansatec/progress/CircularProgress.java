/*
 * Draws a spinner that animates itself: each onDraw paints a gray ring and a 90-degree blue arc,
 * advances the arc's start angle and, while the view is shown, schedules the next draw 100 ms
 * later.
 */
package cn.lansatec.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.lansatec.tool.Covert;

/**
 * Indeterminate circular spinner: a gray ring with a blue arc that turns while the view is shown.
 */
public class CircularProgress extends View {

    Paint mPaint = null;
    int mClrRing = Color.argb(0xCC, 0x99, 0x99, 0x99);// gray
    int mClrArc = Color.argb(0xFF, 0x21, 0x96, 0xF3);// blue
    int mRunningTimeMs = 100;
    int mDetAngle = 0;// rotation angle, advanced on each draw

    public CircularProgress(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Covert.dip2px(context, 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insets the oval by half the stroke so the stroke is not clipped at the view's edges.
        float half = mPaint.getStrokeWidth() / 2;
        RectF oval = new RectF(half, half, getWidth() - half, getHeight() - half);
        // Nothing to draw before layout or when the view is smaller than the stroke.
        if (oval.width() <= 0 || oval.height() <= 0) {
            return;
        }

        mPaint.setColor(mClrRing);
        canvas.drawOval(oval, mPaint);
        mPaint.setColor(mClrArc);
        canvas.drawArc(oval, mDetAngle, 90, false, mPaint);

        // 15 degrees a frame every 100 ms is a full turn in 24 frames, about 2.4 s.
        mDetAngle = (mDetAngle + 15) % 360;
        if (isShown()) {
            postInvalidateDelayed(mRunningTimeMs);
        }
    }
}
