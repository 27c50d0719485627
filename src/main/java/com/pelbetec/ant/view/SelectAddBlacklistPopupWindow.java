/*
 * Shows a full-width popup with four entries, each starting a different activity through the
 * caller's context and then closing the popup. Every call to dismiss, whether from a click, from a
 * touch released above the entries or from the popup framework, notifies the
 * ClearMenuBackgroundColor given to the constructor. The content is inflated and wired once, in
 * the constructor.
 */
package com.pelbetec.ant.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelbetec.ant.R;
import com.pelbetec.ant.firewall.activity.FirewallSelectCalllogActivity;
import com.pelbetec.ant.firewall.activity.FirewallSelectContactActivity;
import com.pelbetec.ant.firewall.activity.FirewallSelectMessageActivity;
import com.pelbetec.ant.firewall.activity.MannualInputActivity;
import com.pelbetec.ant.firewall.adapter.ClearMenuBackgroundColor;

public class SelectAddBlacklistPopupWindow extends PopupWindow implements OnClickListener {
	/**
	 * The constructor's context, kept to start activities from the click handler.
	 */
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private View mLayout = null;
	private View mFromCalllog;
	private View mFromMessage;
	private View mFromContacts;
	private View mFromMannulInput;
	/**
	 * Notified on every dismiss; dismiss calls it with no null check, so it must be non-null.
	 */
	private ClearMenuBackgroundColor mClear;

	public SelectAddBlacklistPopupWindow(Context ctx,ClearMenuBackgroundColor clear) {
		super(ctx);
		mContext = ctx;
		mClear=clear;
		initView(ctx);
	}

	private void initView(Context ctx) {
		mLayoutInflater = LayoutInflater.from(ctx);
		mLayout = mLayoutInflater.inflate(R.layout.select_add_black_list_popup,
				null);
		mFromCalllog = mLayout.findViewById(R.id.fromcalllog);
		mFromCalllog.setOnClickListener(this);
		mFromMessage = mLayout.findViewById(R.id.frommessage);
		mFromMessage.setOnClickListener(this);
		mFromContacts = mLayout.findViewById(R.id.fromcontacts);
		mFromContacts.setOnClickListener(this);
		mFromMannulInput = mLayout.findViewById(R.id.frommannualinput);
		mFromMannulInput.setOnClickListener(this);

		this.setContentView(mLayout);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable can be closed by the back key or by a touch
		// outside it, and each of these goes through dismiss.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A translucent dark background shades the popup area behind the entries.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the first menu entry.
		mLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the first entry, in the inflated layout's coordinates, which are also
				// the coordinates of event.getY(), marks where the menu starts.
				int height = mLayout.findViewById(R.id.fromcalllog).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every event consumes the DOWN as well, which is what lets
				// this listener receive the later UP.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case only starts its activity; which entry was picked is carried only by the
		// activity class.
		case R.id.fromcalllog: {
			Intent intent = new Intent(mContext,
					FirewallSelectCalllogActivity.class);
			mContext.startActivity(intent);
			Log.d("devlog", "from call log!");
		}
			break;
		case R.id.frommessage: {
			Intent intent = new Intent(mContext,
					FirewallSelectMessageActivity.class);
			mContext.startActivity(intent);
			Log.d("devlog", "from message!");
		}
			break;
		case R.id.fromcontacts: {
			Log.d("devlog", "from contacts!");
			Intent intent = new Intent(mContext,
					FirewallSelectContactActivity.class);
			mContext.startActivity(intent);

		}
			break;
		case R.id.frommannualinput: {
			Intent intent = new Intent(mContext, MannualInputActivity.class);
			mContext.startActivity(intent);
			Log.d("devlog", "from mannual input!");

		}
			break;

		default:
			break;
		}
		// Runs after every click, including ids not in the switch, so the popup closes once the
		// activity has been started.
		dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the window closes, so the caller's menu background is reset on every path
		// that dismisses the popup.
		mClear.clearMenuBg();
	}

}
