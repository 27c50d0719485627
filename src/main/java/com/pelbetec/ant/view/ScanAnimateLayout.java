/*
 * Draws a stroked circle over a FrameLayout's children; after startAnimation() the circle
 * repeatedly grows from a base radius to double while fading out, every two seconds without end.
 * Each measure pass takes the base radius from a child's measured width, and setStatus picks the
 * colour. CircleAnimation writes the shared radius and alpha fields, and dispatchDraw paints them.
 */
package com.pelbetec.ant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.pelbetec.ant.R;

public class ScanAnimateLayout extends FrameLayout {
	public static final int STATUS_BLUE = 1;
	public static final int STATUS_YELLOW = 2;
	public static final int STATUS_RED = 3;
	
	private int mCircleColor = 0;
	private Paint mPaint = new Paint();
	private float mCircleRadius = 0;
	private float mBaseRadius = 0;
	private int mCircleAlpha = 102;	

	@SuppressWarnings("deprecation")
	public ScanAnimateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Style.STROKE);
		// Gives the paint a colour from construction on and sets the alpha to 0, so nothing shows
		// before the animation runs.
		setStatus(STATUS_BLUE);
	}

	public void setStatus(int status) {
		switch (status) {
			case STATUS_BLUE:
				mCircleColor = 0x66189bf6;
				break;
			case STATUS_YELLOW:
				mCircleColor = 0x66ffb40d;
				break;
			case STATUS_RED:
				mCircleColor = 0x66ef162c;
				break;
			default:
				mCircleColor = 0x66189bf6;
				break;
		}
		// Alpha 0 keeps the circle hidden until the animation writes its next value.
		mCircleAlpha = 0;
		mPaint.setColor(mCircleColor);
	}

	public void startAnimation() {
		CircleAnimation ca = new CircleAnimation();
		ca.setDuration(2000);
		ca.setInterpolator(new AccelerateInterpolator());
		// The animation is started on the layout, so applyTransformation runs on each frame and
		// feeds dispatchDraw.
		ca.setRepeatCount(Animation.INFINITE);
		startAnimation(ca);
	}

	private class CircleAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// With base 60 at time 0.5 the radius is 90 and the alpha is (int) 62.5 = 62.
			mCircleRadius = mBaseRadius + mBaseRadius * interpolatedTime;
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
		// 30% of the child's measured width, e.g. 150 gives 45; a child with this id must be
		// present.
		mBaseRadius = findViewById(R.id.ring_centent_img).getMeasuredWidth() * 0.6f / 2;
	}

	private void drawCircle(Canvas canvas) {
		mPaint.setAlpha(mCircleAlpha);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				mCircleRadius, mPaint);
	}
}
