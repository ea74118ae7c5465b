/*
 * Draws a loading indicator: a ring of five small dots over a filled disc, with a text band across
 * the bottom 15% of the view. A worker thread created by start() calls postInvalidate every
 * mRunningTimeMs. Each onDraw advances mDetAngle by 15 degrees, so the rotation speed follows how
 * often the view is redrawn. mWidth and mHeight come from onSizeChanged, and drawing is skipped
 * until both are positive. stop() clears the volatile flag and joins the thread; start() creates a
 * thread only when none exists.
 */
package cn.lansatec.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.lansatec.tool.Logs;

public class ProgressingView extends View {

	Context mContext = null;
	Paint mPaint = null;
	TextPaint mPaintText = null;
	String m_sText = "";

	int mRunningTimeMs = 100;
	int mClrViewBG = 0xAAFFFFFF;// semi-transparent white
	int mClrTextBG = 0xAAEEEEEE;// semi-transparent light gray
	int mClrCircleBigOuter = Color.argb(0xCC, 0x00, 0x00, 0x00);// black
	int mClrCircleBigInter = Color.argb(0xCC, 0x99, 0x99, 0x99);// gray
	int mClrCircleSmall = Color.argb(0xCC, 0xDD, 0xDD, 0xDD);// light gray
	int mClrText = Color.argb(0xFF, 0x00, 0x00, 0x00);// opaque black

	int mWidth = 0;
	int mHeight = 0;
	int mDetAngle = 0;// rotation angle, advanced on each draw

	public ProgressingView(Context context) {
		super(context);
		mContext = context;
		init(null, 0);
	}

	public ProgressingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs, 0);
	}

	public ProgressingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaintText = new TextPaint();
		mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setColor(mClrText);
	}

	public void setTextMsg(String sText) {
		m_sText = sText;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Zero sizes are ignored, so the last positive size stays in use.
		if (width > 0 && height > 0) {
			mWidth = width;
			mHeight = height;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!(mWidth > 0 && mHeight > 0))
			return;

		int padding = dip2px(mContext, 10);

		float hwRounds = mHeight * 0.85f;// height of the circle area; the text band lies below it
		PointF ptCenter = new PointF(mWidth / 2, hwRounds / 2.0f);// round
																	// center

		float rOuter = (Math.min(Math.min(mHeight, mWidth), hwRounds) - padding) / 10f;// small circle radius
		float rInter = rOuter * 4.0f;// big circle radius

		// draw background
		mPaint.setColor(mClrViewBG);
		canvas.drawRect(new RectF(0, 0, mWidth, mHeight), mPaint);

		// draw text background
		mPaint.setColor(mClrTextBG);
		canvas.drawRect(new RectF(0, hwRounds, mWidth, mHeight), mPaint);

		// draw round back
		mPaint.setColor(mClrCircleBigOuter);
		canvas.drawCircle(ptCenter.x, ptCenter.y, rInter, mPaint);
		mPaint.setColor(mClrCircleBigInter);
		// Drawing the inner disc 2 dp smaller leaves a thin dark rim from the outer one.
		canvas.drawCircle(ptCenter.x, ptCenter.y, rInter - dip2px(mContext, 2), mPaint);

		// draw circle animation
		mDetAngle += 15;
		int count = 5;// circle point counter
		int dist = 360 / count;// angle between neighbouring points
		for (int i = 0; i < count; i++) {
			// Dots are 72 degrees apart. Java's % keeps the sign, so angles can be negative, which
			// sin and cos accept. With mDetAngle at 15, dot 0 sits at -15 and dot 1 at 57. Angle 0
			// is directly below the center because x uses sin, y uses cos and y grows downward;
			// decreasing angles therefore turn the ring clockwise on screen.
			float angle = (i * dist - mDetAngle) % 360;
			float radian = AngleToRadian(angle);

			float x = ptCenter.x + (float) Math.sin(radian) * rInter;
			float y = ptCenter.y + (float) Math.cos(radian) * rInter;

			mPaint.setColor(mClrCircleSmall);
			canvas.drawCircle(x, y, rOuter, mPaint);
		}

		// draw text
		float fTextHeight = (mHeight - hwRounds);
		// Paint.setTextSize takes pixels, so dividing by density gives text about 1/density of the
		// band height. For example, a 45 px band at density 2 gives (44 - 0.5) / 2 = 21.75 px.
		float fTextSize = px2dip(mContext,
				(int) (fTextHeight * 0.99));
		mPaintText.setTextSize(fTextSize);
		// x is the view's middle because the paint is center-aligned. A baseline at the band's
		// middle plus half the text size roughly centers the glyphs vertically.
		canvas.drawText(m_sText, mWidth/2,
				mHeight - (fTextHeight / 2.0f) + (fTextSize / 2.0f), mPaintText);
	}

	public float AngleToRadian(float angle) {
		// The factor is pi/180, converting degrees to radians.
		return 0.017453292f * angle;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (pxValue - 0.5f) / scale;
	}

	Thread mThread = null;
	/**
	 * volatile so that the flag written by stop on the calling thread is seen by the worker loop.
	 */
	volatile boolean _isThreadAlive = false;

	public void start() {

		if (null == mThread) {// 已存在线程就不重复生成
			// Set before the thread starts, so a stop that comes first still ends the loop.
			_isThreadAlive = true;
			mThread = new Thread(mRun);
			mThread.start();
		}
	}

	/**
	 * mThread is cleared only when join returns normally; only then can start create a new thread.
	 * Called from the UI thread, this blocks that thread for the wait.
	 */
	public void stop() {
		// The loop exits after its current sleep, with no interrupt, so join waits up to
		// mRunningTimeMs.
		_isThreadAlive = false;
		if (null != mThread) {
			try {
				mThread.join();
				mThread = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the worker thread and reaches the view only through postInvalidate, which queues a
	 * redraw on the UI thread.
	 */
	Runnable mRun = new Runnable() {

		@Override
		public void run() {

			Logs.W("-----", "Progress Runnable = begin");

			// An interrupt only cuts a sleep short; the loop keeps going while the flag stays set.
			while (_isThreadAlive) {
				try {
					Thread.sleep(mRunningTimeMs);
				} catch (InterruptedException e) {
				}

				// 使用postInvalidate可以直接在线程中更新界面
				postInvalidate();

			}

			Logs.W("-----", "Progress Runnable = end");
		}

	};

}
