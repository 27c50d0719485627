/*
 * Runs a four-page vertical swipe guide whose pages are inflated once into mViews and handed to a
 * VerticalViewPager through the inner adapter. The pager opens on index 3, so the user moves
 * toward index 0, which holds the license text, the agreement checkbox and the start button. Each
 * page change restarts that page's push-down frame animation, marks one of four tip images as
 * current and shows or hides the bottom button area on page 0. Pressing start records GUIDERVER
 * through SharedPreferenceUtil, opens MainActivity and closes the guide.
 */
package com.pelbetec.ant.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.view.PagerAdapter;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.MainActivity;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Guide version value written to preferences when the user leaves the guide through the start
	 * button.
	 */
	public final static int GUIDERVER = 2;
	
	private VerticalViewPager mViewPager;
	/**
	 * Pages indexed by pager position; index 0 holds the page_4 layout and index 3 the page_1
	 * layout, so layout numbering runs opposite to the positions.
	 */
	private View[] mViews;
	/**
	 * Last selected position, -1 before any selection; the position 1 branch reads it to decide
	 * whether leaving page 0 plays the out animation.
	 */
	private int lastPage = -1;
	private ImageView mTips1, mTips2, mTips3, mTips4;
	private Button mStartButton;
	private CheckBox mCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_parent);

		// initData must run first because initView reads views out of mViews right away.
		initData();
		initView();
	}

	private void initView() {
		mTips1 = (ImageView) findViewById(R.id.activity_guide_tip_img_1);
		mTips2 = (ImageView) findViewById(R.id.activity_guide_tip_img_2);
		mTips3 = (ImageView) findViewById(R.id.activity_guide_tip_img_3);
		mTips4 = (ImageView) findViewById(R.id.activity_guide_tip_img_4);
		// Marks the fourth tip because the pager starts on position 3; this has to stay in step
		// with the setCurrentItem call below.
		setCurrent(mTips4);
		// 播放动画
		ImageView image = (ImageView) mViews[3].findViewById(R.id.activiy_push_down_anim);
		// Starts the animation on the opening page by hand, because any selection caused by
		// setCurrentItem happens before the listener is attached.
		showAnim(image);
		// 初始化viewPager
		mViewPager = (VerticalViewPager) findViewById(R.id.activity_guide_viewpager);
		mViewPager.setAdapter(new GuideAdapter());
		mViewPager.setCurrentItem(3);
		mViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Restarts the frame animation on whichever page arrives; a page without that view
				// gives null and showAnim skips it.
				ImageView image = (ImageView) mViews[position].findViewById(R.id.activiy_push_down_anim);
				showAnim(image);
				
				switch (position) {
				case 0:
					setCurrent(mTips1);
					showUseButtonAnim();
					break;
				case 1:
					setCurrent(mTips2);
					// Coming straight from page 0 the button area leaves with the out animation;
					// arriving from page 2 it is just hidden, so it is gone before page 0 can be
					// reached again.
					if(lastPage == 0){
						dismissButtonAnim();
					}else{
						mViews[0].findViewById(R.id.bottom_button_parent_layout).setVisibility(View.GONE);
					}
					
					break;
				case 2:
					setCurrent(mTips3);
					break;
				case 3:
					setCurrent(mTips4);
					break;

				}
				// Stored after the switch so the position 1 branch still sees the page the user
				// came from.
				lastPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		mStartButton = (Button) mViews[0].findViewById(R.id.activity_guide_start_now);
		mStartButton.setOnClickListener(this);
		
		/** 使用说明 文字处理 */
		TextView license = (TextView) mViews[0].findViewById(R.id.activity_guide_use_license);
		SpannableString spanString = new SpannableString(getString(R.string.activity_guide_use_license));
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, LicenseActivity.class);
				intent.putExtra(LicenseActivity.LICENSE_EXTRA_FLAGS, LicenseActivity.LICENSE_SOFTWARE);
				startActivity(intent);
			}
		};
		// Character offsets 7 to 23 of the string resource become a link opening LicenseActivity
		// with LICENSE_SOFTWARE; the offsets must match the resource text, and a string shorter
		// than the end offset makes setSpan throw IndexOutOfBoundsException.
		spanString.setSpan(clickSpan, 7, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ClickableSpan clickSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, LicenseActivity.class);
				intent.putExtra(LicenseActivity.LICENSE_EXTRA_FLAGS, LicenseActivity.LICENSE_PRIVACY);
				startActivity(intent);
			}
		};
		// Offsets 28 to 45 become a second link with LICENSE_PRIVACY; characters 23 to 28 stay
		// plain.
		spanString.setSpan(clickSpan2, 28, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.activity_guide_license_color));
		// The same ranges get the license color; each range needs its own span object, since
		// setting one instance again only moves it.
		spanString.setSpan(colorSpan, 7, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.activity_guide_license_color));
		spanString.setSpan(colorSpan2, 28, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mCheckBox = (CheckBox) mViews[0].findViewById(R.id.activity_guide_checkbox);
		mCheckBox.setOnClickListener(this);
		
		// LinkMovementMethod routes touches to the ClickableSpans, without it the links do not
		// react; the transparent highlight removes the colored block drawn behind a pressed link.
		license.setMovementMethod(LinkMovementMethod.getInstance());
		license.setText(spanString);
		license.setHighlightColor(Color.TRANSPARENT);

	}

	/**
	 * Exactly one tip shows the current image: all four are reset first, then the given one is
	 * marked.
	 */
	private void setCurrent(ImageView view) {
		mTips1.setImageResource(R.drawable.activity_tip_other);
		mTips2.setImageResource(R.drawable.activity_tip_other);
		mTips3.setImageResource(R.drawable.activity_tip_other);
		mTips4.setImageResource(R.drawable.activity_tip_other);
		view.setImageResource(R.drawable.activity_tip_current);
	}

	private void initData() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent so the pager can add them as children later in
		// instantiateItem.
		mViews = new View[4];
		mViews[0] = inflater.inflate(R.layout.activity_guide_page_4, null);
		mViews[1] = inflater.inflate(R.layout.activity_guide_page_3, null);
		mViews[2] = inflater.inflate(R.layout.activity_guide_page_2, null);
		mViews[3] = inflater.inflate(R.layout.activity_guide_page_1, null);

	}

	/**
	 * Serves the pre-inflated views; the view itself is the page key, so isViewFromObject compares
	 * by identity and destroyItem only detaches it, leaving it in mViews to be added again.
	 */
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so this relies on destroyItem having removed it
			// before the same position is instantiated again.
			container.addView(mViews[position]);
			return mViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Setting the drawable again and calling stop before start restarts the frames from the first
	 * one each time a page is shown; the cast requires activity_push_down_anim to be an animation
	 * drawable.
	 */
	private void showAnim(ImageView image) {
		if (image != null) {
			image.setImageResource(R.drawable.activity_push_down_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
			animationDrawable.stop();
			animationDrawable.start();
		}
	}
	
	private void showUseButtonAnim(){
		// Made visible before the in animation starts so the animation has a visible view to run
		// on.
		mViews[0].findViewById(R.id.bottom_button_parent_layout).setVisibility(View.VISIBLE);
		Animation ring_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.guide_bottom_btn_in);
		mViews[0].findViewById(R.id.bottom_button_parent_layout).startAnimation(ring_animation);   //执行动画
	}
	
	private void dismissButtonAnim(){
		mViews[0].findViewById(R.id.bottom_button_parent_layout).setVisibility(View.GONE);
		Animation ring_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.guide_bottom_btn_out);
		mViews[0].findViewById(R.id.bottom_button_parent_layout).startAnimation(ring_animation);   //执行动画
	}
	
	
	class URLSpanNoUnderline extends URLSpan{
		
		private boolean isShowUnderLine = true;
		private int mType = -1;

		public URLSpanNoUnderline(int type) {
			super("");
			mType = type;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(isShowUnderLine);
		}

		@Override
		public void onClick(View widget) {
			switch (mType) {
			case -1:
				break;
			}
		}
	}  
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.activity_guide_checkbox:
			// The checkbox state decides whether the start button reacts and whether its text uses
			// the normal or the disabled color.
			if(mCheckBox.isChecked()){
				mStartButton.setClickable(true);
				mStartButton.setTextColor(getResources().getColor(R.color.guide_button_color));
			}else{
				mStartButton.setClickable(false);
				mStartButton.setTextColor(getResources().getColor(R.color.disable_black_color));
			}
			break;
			
		case R.id.activity_guide_start_now:
			// Records the guide version before leaving; finish() takes the guide off the back
			// stack so Back from MainActivity does not return here.
			SharedPreferenceUtil.synGuiVer(GUIDERVER);
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		
	}

	
}
