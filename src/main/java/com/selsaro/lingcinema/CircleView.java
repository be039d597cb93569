/*
 * Draws a 270-degree dashed ring as a progress gauge: a grey full track plus a coloured arc whose
 * sweep is proportional to mProgress, or only the track when reset. Sizes passed to the setters
 * are in dp and converted to pixels, and setInterval rebuilds the dash pattern and bounding oval
 * from the current radius and width.
 */
package com.selsaro.lingcinema;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * 自定义的分段圆弧进度条
 */

public class CircleView extends View {
	private int mProgress;// 当前进度
	private float mRadius;// 圆环半径
	private float mWidth;// 进度条粗细
	private float mInterval;// 进度条间隔
	private PathEffect mEffects;
	private Paint mPaint;
	private RectF oval;
	private Context mContext;
	private float mScale;
	private DisplayMetrics mMetrics;
	private int mPhoneWidth;
	private boolean mReset;

	public CircleView(Context context) {
		super(context);
		mContext = context;
		initview();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initview();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initview();
	}

	/**
	 * Runs from each constructor while radius, width and interval are still zero, and again from
	 * setInterval with the set values; the oval sits 10 dp in from the top-left with side
	 * 2*mRadius.
	 */
	public void initview() {

		mMetrics = mContext.getResources().getDisplayMetrics();
		mScale = mMetrics.density;
		mPhoneWidth = mMetrics.widthPixels;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.correct_progress_n));
		 mPaint.setStrokeWidth(dip2px(80/6F));
		mEffects = new DashPathEffect(new float[] { dip2px(mWidth / 3),
				dip2px(mInterval / 3), dip2px(mWidth / 3),
				dip2px(mInterval / 3) }, 1);
		mPaint.setPathEffect(mEffects);
		oval = new RectF();
		oval.set(dip2px(10), dip2px(10), 2 * mRadius + dip2px(10), 2 * mRadius
				+ dip2px(10));
	}

	public void setRadius(float radius) {
		mRadius = dip2px(radius);
	}

	public void setWidth(float width) {
		mWidth = dip2px(width);
	}

	public void setInterval(float interval) {
		mInterval = dip2px(interval);
		initview();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void reSet(boolean reset) {
		mReset = reset;
		invalidate();
	}

	/**
	 * 通过 mProgress*270/100 控制当前进度所占的角度，270为进度条显示的角度范围，
	 * -225为弧形起点；调用invalidate()触发onDraw()刷新
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// While reset is set, progress updates are still stored but not drawn.
		if (mReset) {
			mPaint.setColor(getResources().getColor(R.color.correct_progress_n));
			canvas.drawArc(oval, -225, 270, false, mPaint);
		} else {
			mPaint.setColor(getResources().getColor(R.color.correct_progress_n));
			canvas.drawArc(oval, -225, 270, false, mPaint);
			mPaint.setColor(getResources().getColor(R.color.correct_progress_s));
			// Start angle -225 is the lower-left and the sweep runs clockwise, leaving the gap at
			// the bottom; progress 50 gives 50*270/100 = 135 degrees, ending straight up at -90.
			canvas.drawArc(oval, -225, mProgress * 270F / 100, false, mPaint);
			super.onDraw(canvas);
		}
	}

	public int dip2px(float dpValue) {
		Log.d("tag", "scale:" + mScale);
		// Adding 0.5 before the int cast rounds to the nearest pixel: 107 dp at density 1.5 is
		// 160.5, plus 0.5 is 161.
		return (int) (dpValue * mScale + 0.5f);
	}

}
