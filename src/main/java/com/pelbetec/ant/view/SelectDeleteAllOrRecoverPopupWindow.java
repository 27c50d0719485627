/*
 * Builds a full-width popup menu that slides from the bottom, with delete-all and recover-all
 * items that both report to the one click listener the caller passes in. Closing the popup,
 * whether by a tap above the items or by any dismiss call, also runs the caller's
 * ClearMenuBackgroundColor so the menu's background state is reset.
 */
package com.pelbetec.ant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelbetec.ant.R;
import com.pelbetec.ant.firewall.adapter.ClearMenuBackgroundColor;

public class SelectDeleteAllOrRecoverPopupWindow extends PopupWindow {

	private View mDeleteAll;
	private View mRecoverAll;
	private Context mContext;
	private View.OnClickListener mListen;
	private ClearMenuBackgroundColor mClearBg;

	public SelectDeleteAllOrRecoverPopupWindow(Context ctx,
			View.OnClickListener listen, ClearMenuBackgroundColor clear) {
		super(ctx);
		mContext = ctx;
		mListen = listen;
		mClearBg = clear;
		initView(ctx);
	}
	private LayoutInflater mLayoutInflater = null;
	private View mLayout = null;
	private void initView(Context ctx) {
		mLayoutInflater = LayoutInflater.from(ctx);
		// Inflated with a null parent, so the layout's own root size is ignored and the popup's
		// width and height are set below instead.
		mLayout = mLayoutInflater.inflate(R.layout.delte_recover_menu, null);
		mDeleteAll = mLayout.findViewById(R.id.delete_all);
		mDeleteAll.setOnClickListener(mListen);
		mRecoverAll = mLayout.findViewById(R.id.recover_all);
		mRecoverAll.setOnClickListener(mListen);
		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// a tap above the menu items closes the popup
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of recover_all is measured inside mLayout, the same frame as
				// event.getY(): if that item starts at 300, a release at y=120 closes the popup
				// and one at y=350 does not.
				int height = mLayout.findViewById(R.id.recover_all).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP
				// reach this listener.
				return true;
			}
		});
	}

	/**
	 * The caller's background is cleared only after the popup itself is gone.
	 */
	public void dismiss() {
		super.dismiss();
		mClearBg.clearMenuBg();
	}

}
