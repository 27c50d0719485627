/*
 * Shows the about screen: a version label, two tappable text lines that each open LicenseActivity
 * with a different license type, and a technical-support entry that opens a web page in a browser.
 * onCreate sets the layout, then initView builds the labels and setListener wires the support
 * entry, whose clicks arrive in onClick. The inner URLSpanNoUnderline carries a license type and
 * starts LicenseActivity itself when tapped, so no URL is followed.
 */
package com.pelbetec.ant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.guide.LicenseActivity;
import com.pelbetec.ant.utils.ManifestUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private static final String TECHNICAL_SUPPORT_URL = "http://www.dorrarex.com/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initView();
		
		setListener();
	}
	
	private void initView() {
		showBackButton();
		
		showTitle(getString(R.string.about_title_text));
		
		((TextView)findViewById(R.id.about_version)).setText("V" + ManifestUtil.getVersionName(getApplicationContext()));
		
		SpannableString spanTermsStr = new SpannableString(getString(R.string.about_terms));
		SpannableString spanPrivaryStr = new SpannableString(getString(R.string.about_privacy));
		
		// Each span covers the whole string, from 0 to its length, so a tap anywhere on the
		// appended text reaches that span's onClick with its license type.
		spanTermsStr.setSpan(new URLSpanNoUnderline(LicenseActivity.LICENSE_SOFTWARE), 0, spanTermsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanPrivaryStr.setSpan(new URLSpanNoUnderline(LicenseActivity.LICENSE_PRIVACY), 0, spanPrivaryStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// One color span object is set on both strings; it changes only the text color, not click
		// behaviour.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.about_privacy_text_color_selector));
	    spanTermsStr.setSpan(colorSpan, 0, spanTermsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    spanPrivaryStr.setSpan(colorSpan, 0, spanPrivaryStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
		TextView terms = (TextView)findViewById(R.id.about_terms);
		TextView privary = (TextView)findViewById(R.id.about_privacy);
		
		// LinkMovementMethod routes taps on the TextView to its clickable spans; without it
		// URLSpanNoUnderline.onClick would never run. append keeps any text the layout already put
		// in the view and adds the link after it.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		terms.append(spanTermsStr);
		
		privary.setMovementMethod(LinkMovementMethod.getInstance());
		privary.append(spanPrivaryStr);
	}
	
	private void setListener() {
		findViewById(R.id.about_technical_support).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_technical_support:
				try {
					// A failure to start, such as no app handling ACTION_VIEW for the web address,
					// is caught and shown as a toast instead of ending the activity.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TECHNICAL_SUPPORT_URL)));
				} catch (Exception e) {
					Toast.makeText(AboutActivity.this, R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	class URLSpanNoUnderline extends URLSpan {
		private boolean isShowUnderLine = true;
		private int mType = -1;
		
		public URLSpanNoUnderline(int type) {
			super("");
			mType = type;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Underlining follows isShowUnderLine, which is initialised to true and never changed
			// in this class.
			ds.setUnderlineText(isShowUnderLine); 
			super.updateDrawState(ds);
		}
		
		@Override
		public void onClick(View widget) {
			// -1 is the default meaning no type, so only a span built with a real type starts
			// LicenseActivity, passing that type under LICENSE_EXTRA_FLAGS. The base onClick is
			// not called, so the span's own URL is never opened.
			if (mType != -1){
				Intent intent = new Intent();
				intent.setClass(AboutActivity.this, LicenseActivity.class);
				intent.putExtra(LicenseActivity.LICENSE_EXTRA_FLAGS, mType);
				startActivity(intent);
			}
		}
	}
	
}
