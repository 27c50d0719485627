package com.pelbetec.ant.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pager whose pages are stacked vertically, each as tall as the pager. A vertical swipe or
 * fling moves one page up or down. All pages of the adapter are added when it is set.
 */
public class VerticalViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;

	private PagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mCurItem = 0;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private int mTouchSlop;
	private int mMinFlingVelocity;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		adapter.startUpdate(this);
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.instantiateItem(this, i);
		}
		adapter.finishUpdate(this);
		mCurItem = 0;
		requestLayout();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		if (mAdapter == null) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		mScroller.forceFinished(true);
		boolean changed = item != mCurItem;
		mCurItem = item;
		scrollTo(0, item * getHeight());
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		if (mScroller.isFinished()) {
			scrollTo(0, mCurItem * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || getHeight() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				if (mListener != null) {
					mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
				}
			}
			if (mDragging) {
				int max = (mAdapter.getCount() - 1) * getHeight();
				int y = (int) Math.max(0, Math.min(getScrollY() + mLastY - ev.getY(), max));
				scrollTo(0, y);
				if (mListener != null) {
					int page = y / getHeight();
					mListener.onPageScrolled(page, (y % getHeight()) / (float) getHeight(), y % getHeight());
				}
			}
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity();
			int target = mCurItem;
			int moved = getScrollY() - mCurItem * getHeight();
			if (velocity < -mMinFlingVelocity || moved > getHeight() / 2) {
				target = mCurItem + 1;
			} else if (velocity > mMinFlingVelocity || moved < -getHeight() / 2) {
				target = mCurItem - 1;
			}
			settleTo(target);
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/** Scrolls smoothly to a page, one away at most from the current one. */
	private void settleTo(int item) {
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		int dy = item * getHeight() - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, 300);
		if (mListener != null) {
			mListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
		}
		boolean changed = item != mCurItem;
		mCurItem = item;
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			if (mScroller.isFinished() && mListener != null) {
				mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
			}
			postInvalidateOnAnimation();
		}
	}
}
