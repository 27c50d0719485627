/*
 * Runs an endless two-phase status animation on a RelativeLayout: a child ring image shrinks,
 * spins, fades in and fades out. Once it has faded out, the layout draws a stroked circle over its
 * children that grows from a base radius to double while fading, and after that the ring phase
 * starts again. setStatus picks the ring drawable and circle colour, cancels running animations
 * and starts the loop; it looks the ring view up by id, so the children must already exist.
 * mAlphaListener links the ring fade-out to CircleAnimation, and mScaleListener links the end of
 * the pulse back to startRotate. The radius and alpha fields are written by CircleAnimation and
 * read by dispatchDraw.
 */
package com.pelbetec.ant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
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

public class MainAnimateLayout extends RelativeLayout {
	public static final int STATUS_BLUE = 1;
	public static final int STATUS_YELLOW = 2;
	public static final int STATUS_RED = 3;
	public static final int STATUS_UNKNOWN = 4;

	/**
	 * Looked up lazily in setStatus and used by every later phase, so no phase can run before
	 * setStatus has been called.
	 */
	private ImageView mRotateView;
	/**
	 * Drawable applied to the ring only when the shrink step of a cycle ends, so the ring is blank
	 * during the first 300 ms.
	 */
	private int mRotateId = R.drawable.ring_blue_3;
	private int mCircleColor = 0;
	private Random mRandom = new Random();

	/**
	 * The set object is reused; startRotate clears its child list and refills it on every cycle.
	 */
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
			// Hides the ring so that only the circle pulse is visible; the next cycle puts the
			// image back when its shrink step ends.
			mRotateView.setImageDrawable(null);
			CircleAnimation ca = new CircleAnimation();
			ca.setDuration(2000);
			ca.setAnimationListener(mScaleListener);
			ca.setInterpolator(new AccelerateInterpolator());
			// Started on the layout itself, not on the ring view, so its applyTransformation feeds
			// the fields that dispatchDraw reads.
			startAnimation(ca);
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

	private Paint mPaint = new Paint();
	private float mCircleRadius = 0;
	private float mBaseRadius = 0;
	private int mCircleAlpha = 102;	

	@SuppressWarnings("deprecation")
	public MainAnimateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		// No colour is set here; the circle gets its colour from setStatus.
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
		// Cancels the ring and circle animations before a fresh cycle is started.
		mRotateView.clearAnimation();
		clearAnimation();
		startAnimation();
	}

	private void startRotate() {
		int startDegrees = mRandom.nextInt(360);
		mRotateSet.getAnimations().clear();
		// Math.random() gives [0, 1), and values at or below 0.4 are raised by 0.4, so the target
		// scale lies in [0.4, 1): 0.25 becomes 0.65, 0.4 becomes 0.8, and 0.7 is kept.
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
				// The image is set when the 300 ms shrink ends, which is also when the rotation
				// and fade-in begin.
				mRotateView.setImageResource(mRotateId);
			}
		});
		mRotateSet.addAnimation(sa);
		// One and a half turns from the random start, e.g. 100 to 640 degrees, run from 300 ms to
		// 1800 ms around the view's centre.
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
		
		// Both fade animations are created once and reused across cycles; the fade-out is given
		// mAlphaListener only on its first creation.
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
		// One cycle runs as: shrink 0–300 ms, fade in 300–1050 ms, fade out and rotation ending at
		// 1800 ms, and the end of the fade-out starts the circle pulse.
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
			mCircleRadius = mBaseRadius + mBaseRadius * interpolatedTime;
			// Alpha falls from 125 to 0 and the radius grows from base to twice base; with base
			// 60, time 0.5 gives radius 90 and alpha (int) 62.5 = 62.
			mCircleAlpha = (int) (125 - 125 * interpolatedTime);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawCircle(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The base radius is 30% of the scan button's measured width, e.g. width 200 gives 60;
		// without that child it keeps its previous value.
		if (findViewById(R.id.antivirus_scan_btn) != null) {
			mBaseRadius = findViewById(R.id.antivirus_scan_btn).getMeasuredWidth() * 0.6f / 2;
		}
	}

	private void drawCircle(Canvas canvas) {
		mPaint.setAlpha(mCircleAlpha);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				mCircleRadius, mPaint);
	}
}
