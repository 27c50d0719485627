/*
 * A screen for reporting spam SMS. It shows recent inbox messages from senders not found in the
 * contacts and uploads the ones the user ticks. onCreate starts a background thread that fills
 * mUnknowSenderArray and then posts MSG_ID_NOTIFY_ADAPTER. TaskHandler handles that message on the
 * main thread by refreshing the adapter and swapping the progress view for the list or the empty
 * view. Taps on rows add or remove entries in mReportSmsArray, and the bottom button passes that
 * list to SmsPoster.upload when a network is available.
 */
package com.pelbetec.ant.firewall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.adapter.BlackListInfo;
import com.pelbetec.ant.firewall.adapter.SMSItemHolder;
import com.pelbetec.ant.firewall.adapter.UnknowSenderSmsInfo;
import com.pelbetec.ant.report.SmsPoster;
import com.pelbetec.ant.utils.AppUtil;
import com.pelbetec.ant.utils.NetworkUtil;
import com.pelbetec.ant.utils.PhoneUtils;
import com.pelbetec.ant.utils.Utils;
import com.pelbetec.ant.view.MyAlertDialog;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The title-bar right button uses this activity as its touch listener, so onTouch can dim it while
 * it is pressed.
 */
public class FirewallReportSpamSmsActivity extends BaseFragmentActivity implements View.OnTouchListener{
	private UnknowSenderSmsAdapter mUnknowSenderAdapter;
	
	private static final int MSG_ID_NOTIFY_ADAPTER = 0;
	
	private ListView mSmsListView;
	private Button mReportSpamButton;
	private View  mEmptyView;
	private int mBottomBtnHeight;//针对底部悬浮按钮的高比较重要，如果不同手机屏幕大小不同，底部预留的高也不同，所以在List中添加一个控件撑满页面，才不会压住按钮
    private int mBottomBtnWidth;
    protected TextView mFooterTextView;
    
    /**
     * Filled once by the loader thread. The adapter reads it, and a row's position indexes
     * straight into it.
     */
    private List<UnknowSenderSmsInfo> mUnknowSenderArray = new ArrayList<UnknowSenderSmsInfo>();
    /**
     * The rows the user has ticked. It is a subset of mUnknowSenderArray, drives each row's
     * checkbox state and is the list that gets uploaded.
     */
    private List<UnknowSenderSmsInfo> mReportSmsArray=new ArrayList<UnknowSenderSmsInfo>();
	/**
	 * The number of loaded messages, recorded when loading ends. refreshView uses it to choose
	 * between the list and the empty view.
	 */
	private int mCount = 0;
	
	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * thread even when they are posted by the loader thread.
	 */
	private TaskHandler mHandler = new TaskHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_spam_sms);
		showTitle(getResources().getString(R.string.firewall_report_spam_sms));
		showBackButton();
		mRightButton.setOnTouchListener(this);
		showRightButton(R.drawable.report_spam_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipReportSmsDialog();                
            }
        });

		initView();	
		
		// Load inbox SMS from senders that are not in the contacts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getUnknowSenderSmsData();
		        mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
			}
		}).start();
		// The loader's message is only handled on the main thread after onCreate returns, so this
		// field is set before the handler uses it.
		mUnknowSenderAdapter = new UnknowSenderSmsAdapter(this, R.layout.sms_list_item);

		mSmsListView.setOnItemClickListener(onReportSmsItemClick);
        ViewTreeObserver observer =mReportSpamButton.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This listener runs before every draw but does its work only while either stored
                // size is still zero. It captures the button's size once the button has been laid
                // out.
                if (mBottomBtnHeight == 0 || mBottomBtnWidth==0) {
                    mBottomBtnWidth = mReportSpamButton.getWidth();
                    mBottomBtnHeight = mReportSpamButton.getHeight();
                        // The footer is a transparent spacer as tall as the floating button, so
                        // the last list row can scroll clear of the button. It is added before
                        // setAdapter, the order older ListView versions require. The adapter is
                        // therefore only attached once this first measurement succeeds.
                        if (mFooterTextView == null) {                           
                            mFooterTextView = new TextView(SecurityApplication.getInstance());
                            mFooterTextView.setBackgroundColor(Color.TRANSPARENT);
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT, mBottomBtnHeight);
                            mFooterTextView.setLayoutParams(params);
                            mSmsListView.addFooterView(mFooterTextView);
                            mSmsListView.setAdapter(mUnknowSenderAdapter);
                        }
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                
            }
        };
        observer.addOnPreDrawListener(listener);
        mReportSpamButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				report();
		}});

	}
	/**
	 * With no network, a dialog offers a shortcut to the network settings and nothing is sent.
	 * Otherwise the ticked messages are uploaded, the screen closes and a success toast is shown.
	 */
	private void report(){

		if(!NetworkUtil.isNetworkAvailable(this)){
			MyAlertDialog.Builder builder=new MyAlertDialog.Builder(this);
			LayoutInflater inflater=FirewallReportSpamSmsActivity.this.getLayoutInflater();
			View view=inflater.inflate(R.layout.delete_recover_dialog, null);
			TextView msg=(TextView)view.findViewById(R.id.custom_dialog_message);
			msg.setText(R.string.virus_db_update_no_network);
			builder.setView(view);
			builder.setPositiveButton(getString(R.string.check),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						AppUtil.startNetworkSettting(FirewallReportSpamSmsActivity.this);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel),null);
				builder.create().show();
		}
		else{
	        SmsPoster.upload(mReportSmsArray, "1");
	        finish();
	        Toast.makeText(this, getString(R.string.firewall_report_success), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts in the loading state: the progress layout is shown, the list is hidden and the report
	 * button stays disabled until refreshView runs.
	 */
	private void initView(){
		mSmsListView=(ListView)findViewById(R.id.sms_list);
	    mEmptyView = findViewById(R.id.empty_view);  	
		mReportSpamButton = (Button)findViewById(R.id.firewall_comnon_bottom_btn);
		mReportSpamButton.setText(R.string.firewall_report_spam_sms_report);
		mReportSpamButton.setEnabled(false);
		findViewById(R.id.report_sms_progress_layout).setVisibility(View.VISIBLE);
		mSmsListView.setVisibility(8);

	}
	/**
	 * Called once, after loading finishes. With no messages the button is hidden instead of
	 * enabled, leaving only the empty view.
	 */
	private void refreshView(){
		findViewById(R.id.report_sms_progress_layout).setVisibility(View.GONE);
		
		if (mCount <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mSmsListView.setVisibility(View.GONE);
            mReportSpamButton.setVisibility(View.GONE);  
        }else{
        	mEmptyView.setVisibility(View.GONE);
            mSmsListView.setVisibility(View.VISIBLE);
            mReportSpamButton.setEnabled(true);
        }
	}
	private void tipReportSmsDialog(){
		MyAlertDialog.Builder builder=new MyAlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.firewall_report_spam_tip_title));
		builder.setMessage(R.string.firewall_report_spam_tip_content);
		builder.setNegativeButton(R.string.firewall_report_spam_tip_button,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}							
		});
		builder.create().show();
		
	}

	/**
	 * Runs on the background thread. The sort string appends "limit 200", so at most the 200
	 * newest inbox messages are examined.
	 */
	private void getUnknowSenderSmsData(){
		Uri uri=Uri.parse("content://sms/inbox");
	    Cursor cursor=getContentResolver().query(uri, null, null, null, "date desc limit 200");

		 if(cursor != null){
			 int phoneNumberColumn = cursor.getColumnIndex("address");
			 int smsbodyColumn = cursor.getColumnIndex("body");
			 int dateColumn=cursor.getColumnIndex("date");
			 UnknowSenderSmsInfo smsinfo;
			 while (cursor.moveToNext()){
			    // The contact lookup uses the formatted number, but the stored address keeps the
			    // raw value from the provider.
			    if(!SmsPoster.isInContact(this, PhoneUtils.formatNumber(cursor.getString(phoneNumberColumn))))
				{
				    smsinfo = new UnknowSenderSmsInfo();
				    smsinfo.address = cursor.getString(phoneNumberColumn);
				    smsinfo.body = cursor.getString(smsbodyColumn);
				    smsinfo.date= cursor.getString(dateColumn);		 	
				    mUnknowSenderArray.add(smsinfo);
				}
			 }
		   }
		 if(cursor != null){
				cursor.close();
		 }
		 
		 // Taken after the cursor loop, so it counts only messages whose senders were not matched
		 // to a contact.
		 mCount = mUnknowSenderArray.size();
		 
	}
	
	
	/**
	 * Holds the activity through a weak reference, so a pending message does not keep a closed
	 * activity alive. Messages that arrive after the activity is gone are dropped.
	 */
	private static class TaskHandler extends Handler {
		private WeakReference<Activity> mWr = null;
		
		public TaskHandler(Activity activity) {
			mWr = new WeakReference<Activity>(activity); 
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FirewallReportSpamSmsActivity activity = (FirewallReportSpamSmsActivity)mWr.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_ID_NOTIFY_ADAPTER:
					// Clears any queued duplicates, so one refresh covers them all.
					removeMessages(MSG_ID_NOTIFY_ADAPTER);
					activity.mUnknowSenderAdapter.notifyDataSetChanged();
					activity.refreshView();
					break;
				}
				
			}
		}
	
	}
	
	
	/**
	 * An inner class that reads the activity's two lists directly, so it always reflects the
	 * current selection when rows are rebound.
	 */
	class UnknowSenderSmsAdapter extends BaseAdapter{
		private View mView;
		private LayoutInflater mLayoutInflater;
		private int mResId;
		
		public UnknowSenderSmsAdapter(Context ctx,int resId){
			mLayoutInflater=LayoutInflater.from(ctx);
			mResId=resId;
		}

		@Override
		public int getCount() {
			return mUnknowSenderArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mUnknowSenderArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row caches its views in an SMSItemHolder tag. A recycled row reuses its
			// existing tag, and every field is then rebound below.
			if(convertView==null){
				mView=mLayoutInflater.inflate(mResId, null);
				TextView smsNumberOrName=(TextView)mView.findViewById(R.id.item_number_name);
				TextView smsTime=(TextView)mView.findViewById(R.id.sms_time);
				TextView smsBody=(TextView)mView.findViewById(R.id.sms_body);
				CheckBox selectCheckBox=(CheckBox) mView.findViewById(R.id.select_checkbox);
				SMSItemHolder smsItemHolder=new SMSItemHolder();

				smsItemHolder.mSMSNumberOrName=smsNumberOrName;
				smsItemHolder.mSMSTime=smsTime;
				smsItemHolder.mSMSBody=smsBody;
				smsItemHolder.mSelectCheckBox=selectCheckBox;
				smsItemHolder.mSMSInfo = new BlackListInfo();
				mView.setTag(smsItemHolder);				
			}else{
				mView=convertView;
			}
			SMSItemHolder smsItemHolder=(SMSItemHolder)mView.getTag();
			UnknowSenderSmsInfo info=mUnknowSenderArray.get(position);
			//set address
			smsItemHolder.mSMSNumberOrName.setText(info.address);//return number
			
			//set selected
			if(mReportSmsArray.contains(mUnknowSenderArray.get(position)))
			{
				smsItemHolder.mSelectCheckBox.setChecked(true);
			}else{
				smsItemHolder.mSelectCheckBox.setChecked(false);
			}
	
			//set date of sms
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// For example, the pattern yields 19 characters with the space at index 10.
			// substring(10) gives " HH:mm:ss" (leading space kept) for today's messages, and
			// substring(0, 10) gives "yyyy-MM-dd" for older ones. An empty date leaves the view's
			// previous text in place.
			if(!TextUtils.isEmpty(info.date)){
				Date date=new Date(Long.parseLong(info.date));
				String time=sfd.format(date);
				int times=time.indexOf(" ");
				if(Utils.isToday(time)){/*一天内*/
					smsItemHolder.mSMSTime.setText(time.substring(times));
				}else{
					smsItemHolder.mSMSTime.setText(time.substring(0, times));
					}
				
			    }
			
			//set body of sms
			smsItemHolder.mSMSBody.setText(info.body);

			return mView;
		}
	}
	
	/**
	 * Toggles whether the tapped message is in mReportSmsArray and sets the visible checkbox
	 * directly, so no adapter refresh is needed. The footer sits after every row, so positions of
	 * real rows match indexes in mUnknowSenderArray.
	 */
	AdapterView.OnItemClickListener onReportSmsItemClick=new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SMSItemHolder smsItemHolder=(SMSItemHolder)view.getTag();
			// The footer spacer has no holder
			if(smsItemHolder == null){
				return;
			}
			if(mReportSmsArray.contains(mUnknowSenderArray.get(position))){
				smsItemHolder.mSelectCheckBox.setChecked(false);
				mReportSmsArray.remove(mUnknowSenderArray.get(position));
			}else{
				mReportSmsArray.add(mUnknowSenderArray.get(position));
				smsItemHolder.mSelectCheckBox.setChecked(true);
			}
		}
		
	};

	/**
	 * Dims the right title button to alpha 130 on press and move, and restores 255 on release or
	 * any other action. Returning false lets the click listener still receive the tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.title_right_btn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRightButton.setAlpha(130);
				break;
			case MotionEvent.ACTION_UP:
				mRightButton.setAlpha(255);
				break;
			case MotionEvent.ACTION_MOVE:
				mRightButton.setAlpha(130);
				break;
			default:
				mRightButton.setAlpha(255);
			}
		}
		return false;
	}
}
