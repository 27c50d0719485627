package com.pelbetec.ant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbetec.ant.R;

/**
 * The app's alert dialog, built from layout/my_alert_dialog. A button calls its listener with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses the dialog. A button without text
 * stays hidden.
 */
public class MyAlertDialog extends Dialog {

	public MyAlertDialog(Context context) {
		super(context, R.style.AlertDialog);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int title) {
			return setTitle(mContext.getText(title));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(mContext.getText(message));
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(text), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(text), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public MyAlertDialog create() {
			final MyAlertDialog dialog = new MyAlertDialog(mContext);
			dialog.setContentView(R.layout.my_alert_dialog);
			dialog.setCancelable(mCancelable);
			TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
			if (mTitle != null) {
				title.setText(mTitle);
			} else {
				title.setVisibility(View.GONE);
			}
			if (mMessage != null) {
				((TextView) dialog.findViewById(R.id.message)).setText(mMessage);
			} else {
				dialog.findViewById(R.id.scrollView).setVisibility(View.GONE);
			}
			if (mView != null) {
				((FrameLayout) dialog.findViewById(R.id.customPanel)).addView(mView);
			}
			setButton(dialog, R.id.button1, mPositiveText, mPositiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.button2, mNegativeText, mNegativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final MyAlertDialog dialog, int id, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
