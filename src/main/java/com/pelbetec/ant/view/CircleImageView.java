/*
 * Draws one stroked circle centred in the view; after startAnimation() it grows from a base radius
 * to twice that radius while fading out, repeating every two seconds without end. The inner
 * CircleAnimation writes the shared radius and alpha fields on each frame and invalidates, and
 * onDraw reads them through drawCircle. toRisk and toMal only swap the paint colour, which shows
 * from the next redraw on.
 */
package com.pelbetec.ant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleImageView extends View {
	public static final int STATUS_BLUE = 1;
	public static final int STATUS_YELLOW = 2;
	public static final int STATUS_RED = 3;

	private Paint mPaint = new Paint();

	private float mCircleRadius = 0;
	private float mBaseRadius = 0;
	/**
	 * Alpha applied to the paint just before each draw; once the animation runs it goes from 100
	 * down to 0.
	 */
	private int mCircleAlpha = 102;

	public CircleImageView(Context context) {
		super(context);
	}

	{
		// An instance initializer runs before each constructor body, so all three constructors get
		// this paint setup.
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(0x66189bf6);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void toRisk(){
		mPaint.setColor(0x66ffb40d);
	}
	public void toMal(){
		mPaint.setColor(0x66ef162c);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The base radius is fixed at 195 pixels whatever the measured size, so each cycle ends
		// with a radius of 390.
		mBaseRadius = 195;
	}

	public void startAnimation() {
		CircleAnimation ca = new CircleAnimation();
		ca.setRepeatCount(Animation.INFINITE);
		ca.setDuration(2000);
		ca.setInterpolator(new AccelerateInterpolator());
		startAnimation(ca);
	}

	private class CircleAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// At interpolatedTime 0.5 the radius is 195 + 97.5 = 292.5 and the alpha is (int) 50.0
			// = 50.
			mCircleRadius = mBaseRadius + mBaseRadius * interpolatedTime;
			mCircleAlpha = (int) (100 - 100 * interpolatedTime);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircle(canvas);
	}

	private void drawCircle(Canvas canvas) {
		// setAlpha replaces the alpha byte of the colour set earlier, so at draw time only the RGB
		// part of the colour constants is used.
		mPaint.setAlpha(mCircleAlpha);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				mCircleRadius, mPaint);
	}
}
