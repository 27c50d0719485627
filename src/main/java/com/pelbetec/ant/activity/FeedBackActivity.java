/*
 * Collects a feedback text and an optional email, checks them and posts them with device and
 * install details to a feedback endpoint. onCreate wires the submit and back buttons, keeps submit
 * disabled until text is typed, and shows the keyboard after a short delay. sendFeedBack validates
 * in order (content, length, email, network), builds the parameter map, sends it on a background
 * thread and closes the screen at once. checkEmail is the email format test it uses.
 */
package com.pelbetec.ant.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.http.MoboHttpClient;
import com.pelbetec.ant.utils.ManifestUtil;
import com.pelbetec.ant.utils.NetworkUtil;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.utils.TelePhoneState;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Submit button; the text watcher keeps it enabled only while the content field is non-empty.
	 */
	private TextView mTvSent;
	private EditText mContentEt, mEmailEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((ImageView)findViewById(R.id.feedback_text_sep)).setAlpha(125);
		
		mTvSent = (TextView) findViewById(R.id.feedback_submit_btn);
		mTvSent.setOnClickListener(this);
		// Starts disabled because the content field starts empty.
		mTvSent.setEnabled(false);
		findViewById(R.id.title_back_btn).setOnClickListener(this);

		mContentEt = (EditText) findViewById(R.id.feedback_content_et);
		mEmailEt = (EditText) findViewById(R.id.feedback_email_et);
		
		mContentEt.setFocusable(true);
		mContentEt.setFocusableInTouchMode(true);
		// Show the soft keyboard shortly after the screen opens
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) mContentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mContentEt, 0);

			}

		}, 300);
		mContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only raw emptiness is tested, so whitespace-only text enables the button;
				// sendFeedBack rejects that case later.
				if (TextUtils.isEmpty(s)) {
					mTvSent.setEnabled(false);
				} else
					mTvSent.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			onBackPressed();
			break;
		case R.id.feedback_submit_btn:
			sendFeedBack();
			break;
		}
	}

	private void sendFeedBack() {
		final HashMap<String, String> params = new HashMap<String, String>();
		String content = null;
		if (mContentEt.getText() != null)
			content = mContentEt.getText().toString();

		// Null, empty and whitespace-only content all stop here. The length check uses the trimmed
		// text, so 500 characters plus surrounding spaces pass while 501 non-space characters get
		// the too-long toast.
		if (TextUtils.isEmpty(content) || (!TextUtils.isEmpty(content) && content.trim().length() == 0)) {
			Toast.makeText(this, getString(R.string.feedback_can_not_be_empty), Toast.LENGTH_LONG).show();
			return;
		} else if (!TextUtils.isEmpty(content) && content.trim().length() > 500) {
			Toast.makeText(this, getString(R.string.content_not_more_500), Toast.LENGTH_LONG).show();
			return;
		}

		String email = null;
		if (mEmailEt.getText() != null)
			email = mEmailEt.getText().toString();
		// The email is optional: an empty field is skipped, a malformed one aborts the whole send,
		// and a valid one is sent as "mail".
		if (!TextUtils.isEmpty(email)) {
			if (!checkEmail(email)) {
				Toast.makeText(FeedBackActivity.this, getString(R.string.email_format_is_incorrect), Toast.LENGTH_LONG).show();
				return;
			} else {
				params.put("mail", email);
			}
		}

		// Offline, nothing is sent and the screen stays open, so the typed text is kept.
		if (!NetworkUtil.isNetworkAvailable(FeedBackActivity.this)) {
			Toast.makeText(FeedBackActivity.this, getString(R.string.nonet_download_alert), Toast.LENGTH_LONG).show();
		} else {
			// Only the exact lowercase strings "<script>" and "</script>" are removed; other
			// casings or tags with attributes stay in the text.
			content = content.replaceAll("<script>", "").replaceAll("</script>", "");
			params.put("Feedback_content", content);
			String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			params.put("udid", android_id);
			// A stored uuid is reused; the first send creates one and saves it, so later feedback
			// from the same install carries the same value.
			String uuid = SharedPreferenceUtil.getUuid();
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString();
				SharedPreferenceUtil.setUuid(uuid);
			}
			params.put("uuid", uuid);
			params.put("phone_app_id", String.valueOf(15));
			params.put("channel_id", String.valueOf(ManifestUtil.getChannelID(this)));
			params.put("mac_addr", TelePhoneState.getMacAddress(this));
			params.put("os_version", Build.VERSION.RELEASE);
			params.put("versionName", ManifestUtil.getVersionName(this));
			String BRAND = Build.BRAND;
			String MODEL = Build.MODEL;
			params.put("Phone_device", BRAND + ":" + MODEL);

			// The POST runs on a plain thread to keep the network call off the UI thread; its
			// result is ignored and exceptions are only printed.
			new Thread() {
				@Override
				public void run() {
					try {
						MoboHttpClient.getInstance().executePostHttp("http://server.feedback.example/android/userFeedback.htm", params);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			// The thanks toast and finish run right after the thread starts, without waiting for
			// the request, so the user sees success even if the post later fails.
			Toast.makeText(FeedBackActivity.this, getString(R.string.thanks_for_feedback), Toast.LENGTH_LONG).show();
			finish();
		}

	}

	private boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
