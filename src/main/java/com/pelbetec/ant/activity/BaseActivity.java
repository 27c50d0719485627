package com.pelbetec.ant.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetec.ant.R;

/**
 * Base of the screens that include layout/common_title_layout: the title text, the back button
 * and the right button of that title bar.
 */
public class BaseActivity extends Activity {

	protected ImageView mRightButton;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mRightButton = (ImageView) findViewById(R.id.title_right_btn);
	}

	public void showTitle(String title) {
		((TextView) findViewById(R.id.titleTextView)).setText(title);
	}

	public void showBackButton() {
		View back = findViewById(R.id.title_back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void showRightButton(int drawable, View.OnClickListener listener) {
		mRightButton.setImageResource(drawable);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(listener);
	}
}
