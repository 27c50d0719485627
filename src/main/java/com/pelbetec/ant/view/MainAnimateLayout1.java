/*
 * Runs an endless status animation on a RelativeLayout: a ring image shrinks, spins and fades,
 * then a stroked circle drawn over the children pulses outward while fading, and the ring phase
 * starts again. setStatus chooses the drawable and colour, finds the ring view, clears the running
 * animations and starts the rotation. When the fade-out ends, its listener hides the ring, resets
 * the radius to the base and starts the single shared CircleAnimation, whose listener starts the
 * next rotation. The circle grows by adding to the radius on each step rather than from a formula
 * of time. dispatchDraw both paints the shared radius and alpha and steps the circle animation
 * itself, invalidating for as long as it reports more frames.
 */
package com.pelbetec.ant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelbetec.ant.R;

import java.util.Random;

public class MainAnimateLayout1 extends RelativeLayout {
	public static final int STATUS_BLUE = 1;
	public static final int STATUS_YELLOW = 2;
	public static final int STATUS_RED = 3;
	public static final int STATUS_UNKNOWN = 4;
	
	private ImageView mRotateView;
	private int mRotateId = R.drawable.ring_blue_3;
	private int mCircleColor = 0;
	private Random mRandom = new Random();

	private AnimationSet mRotateSet = new AnimationSet(false);
	private AlphaAnimation mAlphaInAnimation;
	private AlphaAnimation mAlphaOutAnimation;
	
	// When the ring has faded out, pulse the circle, then rotate again.
	private AnimationListener mAlphaListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The shared animation is set up again on each cycle, and the radius is reset to the
			// base because applyTransformation only adds to it; without the reset the circle would
			// start larger every cycle.
			mRotateView.setImageDrawable(null);
			mCircleAnimation.setDuration(2000);
			mCircleAnimation.setAnimationListener(mScaleListener);
			mCircleAnimation.setInterpolator(new AccelerateInterpolator());
			mCircleRadius = mBaseRadius;
			startAnimation(mCircleAnimation);
		}
	};

	private AnimationListener mScaleListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			startAnimation();
		}
	};

	/**
	 * One instance serves every pulse; it is both started on the layout and queried directly in
	 * dispatchDraw.
	 */
	private CircleAnimation mCircleAnimation = new CircleAnimation();
	
	private Paint mPaint = new Paint();
	private float mCircleRadius = 0;
	private float mBaseRadius = 0;
	private int mCircleAlpha = 102;	

	@SuppressWarnings("deprecation")
	public MainAnimateLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No colour is set here; setStatus supplies it.
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Style.STROKE);
	}

	private void startAnimation() {
		startRotate();
	}

	public void setStatus(int status) {
		switch (status) {
			case STATUS_BLUE:
				mRotateId = R.drawable.ring_blue_3;
				mCircleColor = 0x66189bf6;
				break;
			case STATUS_YELLOW:
				mRotateId = R.drawable.ring_yellow_3;
				mCircleColor = 0x66ffb40d;
				break;
			case STATUS_RED:
				mRotateId = R.drawable.ring_red_3;
				mCircleColor = 0x66ef162c;
				break;
			default:
				mRotateId = R.drawable.ring_blue_3;
				mCircleColor = 0x66189bf6;
				break;
		}
		if (mRotateView == null) {
			mRotateView = (ImageView) findViewById(R.id.main_anim_iv);
		}
		// Alpha 0 keeps the circle invisible until the next pulse writes a new value.
		mCircleAlpha = 0;
		mPaint.setColor(mCircleColor);
		// Cancels the ring and layout animations before a fresh cycle is started.
		mRotateView.clearAnimation();
		clearAnimation();
		startAnimation();
	}

	private void startRotate() {
		int startDegrees = mRandom.nextInt(360);
		mRotateSet.getAnimations().clear();
		// The target scale lies in [0.4, 1): 0.0 becomes 0.4, 0.3 becomes 0.7, and 0.9 stays 0.9.
		double toScale = Math.random();
		if (toScale <= 0.4) {
			toScale += 0.4;
		}
		ScaleAnimation sa = new ScaleAnimation(1f, (float) toScale, 1f, (float) toScale, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(300);
		sa.setFillAfter(true);
		sa.setFillEnabled(true);
		sa.setFillBefore(true);
		sa.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The ring image appears at the end of the 300 ms shrink, when the rotation and
				// fade-in start.
				mRotateView.setImageResource(mRotateId);
			}
		});
		mRotateSet.addAnimation(sa);
		// 540 degrees from a random start in 0..359, e.g. 200 to 740, run from 300 ms to 1800 ms
		// around the view's centre.
		RotateAnimation ra = new RotateAnimation(
				startDegrees, startDegrees + 540,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1500);
		ra.setStartOffset(300);
		ra.setFillAfter(true);
		ra.setFillEnabled(true);
		ra.setFillBefore(true);
		mRotateSet.addAnimation(ra);
		
		// The fades are created once; the fade-out carries mAlphaListener from its first creation
		// on.
		if (mAlphaInAnimation == null) {
			mAlphaInAnimation = new AlphaAnimation(0f, 1f);
			mAlphaInAnimation.setDuration(750);
			mAlphaInAnimation.setFillAfter(true);
			mAlphaInAnimation.setFillBefore(true);
			mAlphaInAnimation.setFillEnabled(true);
		}
		mAlphaInAnimation.setStartOffset(300);
		mRotateSet.addAnimation(mAlphaInAnimation);
		if (mAlphaOutAnimation == null) {
			mAlphaOutAnimation = new AlphaAnimation(1f, 0f);
			mAlphaOutAnimation.setDuration(750);
			mAlphaOutAnimation.setFillAfter(true);
			mAlphaOutAnimation.setFillBefore(true);
			mAlphaOutAnimation.setFillEnabled(true);
			mAlphaOutAnimation.setAnimationListener(mAlphaListener);
		}
		// The fade-in runs 300–1050 ms and the fade-out 1050–1800 ms, so the ring has faded out
		// just as the rotation ends, and the pulse then begins.
		mAlphaOutAnimation.setStartOffset(1050);
		mRotateSet.addAnimation(mAlphaOutAnimation);
		
		mRotateSet.setFillAfter(true);
		mRotateSet.setFillEnabled(true);
		mRotateSet.setFillBefore(true);
		mRotateView.startAnimation(mRotateSet);
	}
	
	private class CircleAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Each call adds 5 times the current interpolated time, so the final radius depends on
			// how many calls happen: calls at times 0.2, 0.5 and 0.9 add 1, 2.5 and 4.5 pixels.
			mCircleRadius += 5 * interpolatedTime;
			// Alpha falls from 125 to 0, e.g. (int) 62.5 = 62 at time 0.5.
			mCircleAlpha = (int) (125 - 125 * interpolatedTime);
			invalidate();
			Log.d("xxxxxxxxyyyyyyyyyyy", "xxxxxxyyyyyyyyyyyyyyy");
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The circle is drawn after the children, so it lies on top of them.
		super.dispatchDraw(canvas);
		drawCircle(canvas);
		// Up to three extra steps per draw at the same drawing time: each getTransformation call
		// that reports the animation still running runs applyTransformation again, adding to the
		// radius, and requests another draw.
		for (int i = 0; i <3; i++) {
			if (mCircleAnimation.getTransformation(getDrawingTime(), null)) {
				invalidate();
				Log.d("xxxxxxxxxx", "xxxxxxxxxx");
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The base radius is 30% of the scan button's measured width, e.g. 200 gives 60; this
		// layout must contain a child with that id.
		mBaseRadius = findViewById(R.id.antivirus_scan_btn).getMeasuredWidth() * 0.6f / 2;
	}

	private void drawCircle(Canvas canvas) {
		mPaint.setAlpha(mCircleAlpha);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				mCircleRadius, mPaint);
	}
	
}
