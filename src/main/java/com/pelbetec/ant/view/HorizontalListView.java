package com.pelbetec.ant.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list whose items are laid out left to right and scrolled horizontally. Items that leave the
 * view are kept and handed back to the adapter as convertViews.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the first child. */
	private int mFirstPosition = 0;
	/** Scroll position of the list's left edge, in pixels from the left of item 0. */
	private int mScrollX = 0;
	/** Left edge of the first child, in list coordinates. */
	private int mFirstLeft = 0;
	private LinkedList<View> mRecycled = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;
	private boolean mDataChanged = false;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the list so that the item at position is in view, at the right edge if it lies past it. */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int itemWidth = getItemWidth();
		int left = position * itemWidth;
		if (left < mScrollX) {
			scrollToX(left);
		} else if (left + itemWidth > mScrollX + getWidth()) {
			scrollToX(left + itemWidth - getWidth());
		}
	}

	private void reset() {
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mScrollX = 0;
	}

	/** All items are as wide as the first one, so a position maps straight to an offset. */
	private int getItemWidth() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child == null && mAdapter != null && mAdapter.getCount() > 0) {
			child = mAdapter.getView(0, mRecycled.poll(), this);
			measureItem(child);
			mRecycled.add(child);
		}
		return child == null ? 0 : Math.max(child.getMeasuredWidth(), 1);
	}

	private void scrollToX(int x) {
		int max = 0;
		if (mAdapter != null) {
			max = Math.max(0, mAdapter.getCount() * getItemWidth() - getWidth());
		}
		mScrollX = Math.max(0, Math.min(x, max));
		requestLayout();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	private void measureItem(View child) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		int heightSpec = params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// every item may have changed: hand all children back and fill again
			mDataChanged = false;
			while (getChildCount() > 0) {
				mRecycled.add(getChildAt(0));
				removeViewInLayout(getChildAt(0));
			}
			mFirstLeft = mFirstPosition * getItemWidth();
		}
		int count = mAdapter.getCount();
		int width = getWidth();
		// drop the children that have left the view on either side
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstPosition++;
			mRecycled.add(getChildAt(0));
			removeViewInLayout(getChildAt(0));
		}
		int lastRight = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			lastRight += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0 && lastRight - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mScrollX + width) {
			View last = getChildAt(getChildCount() - 1);
			lastRight -= last.getMeasuredWidth();
			mRecycled.add(last);
			removeViewInLayout(last);
		}
		if (getChildCount() == 0) {
			int itemWidth = getItemWidth();
			mFirstPosition = itemWidth == 0 ? 0 : Math.min(mScrollX / itemWidth, Math.max(count - 1, 0));
			mFirstLeft = mFirstPosition * itemWidth;
			lastRight = mFirstLeft;
		}
		// fill on the left, then on the right
		while (mFirstLeft > mScrollX && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition, 0);
			mFirstLeft -= child.getMeasuredWidth();
		}
		int position = mFirstPosition + getChildCount();
		while (lastRight < mScrollX + width && position < count) {
			View child = obtainView(position, -1);
			lastRight += child.getMeasuredWidth();
			position++;
		}
		int childLeft = mFirstLeft - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}

	private View obtainView(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		measureItem(child);
		addViewInLayout(child, index, child.getLayoutParams(), true);
		return child;
	}
}
