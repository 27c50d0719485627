package com.pelbetec.ant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetec.ant.R;

/**
 * Tabs over a ViewPager, one per page from layout/tab_text_icon_view, with an indicator under the
 * current tab, dividers between tabs and an unread badge per tab. It listens to the pager and
 * hands the page changes on to the listener set with {@link #setOnPageChangeListener}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;
	private int mCurrentPosition = 0;
	private float mCurrentOffset = 0f;
	private boolean mShouldExpand = false;
	private int mTextColor = 0xff000000;
	private int mIndicatorHeight = 8;
	private int mDividerPadding = 12;
	private Paint mIndicatorPaint = new Paint();
	private Paint mDividerPaint = new Paint();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorPaint.setColor(0xff129de9);
		mDividerPaint.setColor(0x1a000000);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				mCurrentOffset = 0f;
				invalidate();
				if (mDelegateListener != null) {
					mDelegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		mTabsContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = inflater.inflate(R.layout.tab_text_icon_view, mTabsContainer, false);
			((TextView) tab.findViewById(R.id.tab_text)).setText(pager.getAdapter().getPageTitle(i));
			tab.findViewById(R.id.unread_flag_image).setVisibility(View.GONE);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab);
		}
		mCurrentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int color) {
		mDividerPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		mIndicatorHeight = height;
		invalidate();
	}

	public void setDividerPadding(int padding) {
		mDividerPadding = padding;
		invalidate();
	}

	/** Shows the unread badge of a tab. */
	public void setTabUnreadFlag(int tab, int count) {
		mTabsContainer.getChildAt(tab).findViewById(R.id.unread_flag_image)
				.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void clearTabUnreadFlag(int tab) {
		mTabsContainer.getChildAt(tab).findViewById(R.id.unread_flag_image).setVisibility(View.GONE);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			tab.setLayoutParams(mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			((TextView) tab.findViewById(R.id.tab_text)).setTextColor(mTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
		for (int i = 0; i < count - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight() - 1, mDividerPadding, tab.getRight() + 1,
					height - mDividerPadding, mDividerPaint);
		}
	}
}
