/*
 * Runs a device check over installed apps, running apps and a protection setting, then turns the
 * same screen into a result summary with actions to fix what was found. In scan mode, onCreate
 * starts an ExamImpl with an ExamCallback. The callback stores data in fields and posts messages
 * to MyHandler, which updates the scanned and unscanned strips, the percentage digits and the ring
 * colour. The protection-finish message plays the transition to the result view. In result mode,
 * onCreate loads the cached virus list and the current running list and shows the result at once.
 * Every result view is derived from mVirusList, mRunningApps and the auto-update preference, and
 * the bottom button state decides whether a tap stops the scan, fixes everything or closes the
 * screen.
 */
package com.pelbetec.ant.antivirus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.CacheManager;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.ant.exam.ExamImpl;
import com.pelbetec.ant.exam.IExam;
import com.pelbetec.ant.exam.IExamCallback;
import com.pelbetec.ant.process.AppModel;
import com.pelbetec.ant.process.ProcessKiller;
import com.pelbetec.ant.process.ProcessModel;
import com.pelbetec.ant.process.ProcessScanner;
import com.pelbetec.ant.utils.HardwareAccelerate;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.view.HorizontalListView;
import com.pelbetec.ant.view.MyAlertDialog;
import com.pelbetec.ant.view.MainAnimateLayout;
import com.pelbetec.ant.view.ScanAnimateLayout;
import com.pelbetec.sercurity.installmonitor.VirusNotifyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VirusScanActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	public static final int EXTRA_SHOW_SCAN = 1;
	
	public static final int EXTRA_SHOW_RESULT = 2;
	
	/**
	 * Intent extra read in init: EXTRA_SHOW_SCAN, which is also the default when the extra is
	 * absent, starts a fresh scan, and any other value such as EXTRA_SHOW_RESULT shows the result
	 * from cached data.
	 */
	public static final String EXTRA_SHOW_FLAG = "show_what";

	/**
	 * Intent extra read in init that picks the starting colour in initView: DANGER gives red, OP
	 * gives yellow, and SAFE or any other value keeps the plain background.
	 */
	public static final String EXTRA_DEFAULT_FLAG = "default_state";
	
	public static final int EXTRA_DEFAULT_SAFE = 1;
	public static final int EXTRA_DEFAULT_DANGER = 2;
	public static final int EXTRA_DEFAULT_OP = 3;


	/**
	 * Message ids posted by ExamCallback and dispatched in MyHandler.handleMessage.
	 */
	private static final int MSG_ID_INIT_ENG = 103;

	private static final int MSG_ID_SCAN_ONE_START = 102;

	private static final int MSG_ID_SCAN_ONE_END = 101;

	private static final int MSG_ID_SCAN_FINISH = 104;

	private static final int MSG_ID_RUNNING_APP_FINISH = 105;
	
	private static final int MSG_ID_PROTECTION_FINISH = 106;

	
	
	private static final int PRE_SCAN_COUNT = 5;
	/**
	 * Request codes routed in onActivityResult; REQUEST_CODE_CLEAN is reused for every uninstall
	 * in the fix-all chain.
	 */
	private static final int REQUEST_CODE_VIRUS_RESULT = 1;
	private static final int REQUEST_CODE_PROTECTION = 3;
	private static final int REQUEST_CODE_RUNNING_APPS = 4;
	private static final int REQUEST_CODE_CLEAN = 5;
	
	/**
	 * Created during field initialisation, so it binds to the looper of the thread constructing
	 * the activity and runs all view updates there.
	 */
	private MyHandler mHandler = new MyHandler();
	
	
	/**
	 * Newest first, because MSG_ID_SCAN_ONE_END inserts each finished app at index 0.
	 */
	private List<ApkInfo> mScannedList = new ArrayList<ApkInfo>();

	private List<ApkInfo> mUnScannedList = new ArrayList<ApkInfo>();

	/**
	 * Each adapter keeps the list instance it is given here, so both lists must be changed in
	 * place with clear, add or addAll and never reassigned, or the strips would keep showing the
	 * old list.
	 */
	private VirusAdapter mUnScannedAdapter = new VirusAdapter(mUnScannedList,
			true);
	private VirusAdapter mScannedAdapter = new VirusAdapter(mScannedList,
			false);

	/**
	 * Apps flagged isBlack during the scan, or the cached virus list in result mode; a non-empty
	 * list means the red state everywhere. fixAll and refreshVirusApp lock on this object.
	 */
	private List<ApkInfo> mVirusList = new ArrayList<ApkInfo>();

	/**
	 * Bottom button modes read by onClick and onBackPressed: SCANNING opens the stop dialog,
	 * NEED_PROCESS runs fixAll, FINISH closes the screen.
	 */
	private static final int BOTTOM_BUTTON_SCANNING = 1;
	private static final int BOTTOM_BUTTON_NEED_PROCESS = 2;
	private static final int BOTTOM_BUTTON_FINISH = 3;
	private int mBottomBtnState = BOTTOM_BUTTON_SCANNING;

	private HorizontalListView mUnscannedListView;

	private HorizontalListView mScannedListView;

	private ImageView mScanningIv;
	private TextView mScanStateFirstTx;
	private TextView mScanStateSecondTx;

	private ImageView mRotation_img;
	private ImageView mWave_img;
	private ImageView mCenter_img;

	private Button mBottomBtn;

	private ImageView mPercentFirst;
	private ImageView mPercentSecond;
	private ImageView mPercentThird;
    private TextView mVirusTip;
    private TextView mRunningTip;
    private TextView mProtectionTip;
    
    /**
     * Pre-scan list handed over in onScanOneStart just before its message is posted;
     * updateScanning copies it, so at least one onScanOneStart has to come before
     * MSG_ID_SCAN_FINISH.
     */
    private List<ApkInfo> mTempList;
	private int mProtectionCount = 0;
    /**
     * Snapshot of getProblemCount taken when the scan ends or the result screen opens;
     * showVirusStateTx compares the live count against it to tell "problems solved" apart from
     * "nothing found".
     */
    private int mTotalProblemCount =0;
    private List<ProcessModel> mRunningApps;
    
    
    /**
     * Stays null in result mode, which is why onStopClick returns early and onBackTip checks
     * before pausing.
     */
    private IExam mExamImpl;
    
    /**
     * True once the protection check finishes, or straight away in result mode; onStop posts the
     * background notification only while it is false, and onPause writes the blue status only when
     * it is true.
     */
    private boolean bScanFinish = false;
    
    /**
     * Set when fix-all is tapped and cleared by showVirusStateTx once no problem category remains.
     */
    private boolean mIsFixAll = false;
    
    private ScanAnimateLayout mScanAnimationLayout = null;
    
    private boolean bNeedScan = false;
    
    private int mDefaultState = 0;
    
    /**
     * True after onStop has posted the "scanning in background" notification; showResultNotify
     * posts a result only when it is set, and onStart clears it.
     */
    private boolean bNotifyShowed = false;
    /**
     * Set when the user leaves through back or the stop dialog, so onStop posts no background
     * notification.
     */
    private boolean bBackPressed = false;
	
    
    /**
     * Queue of pending uninstalls; its head is the app whose system uninstall dialog is showing.
     */
    private List<ApkInfo> mUninstallVirusList=new ArrayList<ApkInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HardwareAccelerate.enableWindowHardwareAcce(this);
		setContentView(R.layout.activity_virus_scan);
		// init must run before initView, because initView reads the mDefaultState that init sets.
		init();
		initView();
		if(bNeedScan){
			initData();
		} else{
			bScanFinish = true;
			mVirusList = CacheManager.getIns(getApplicationContext()).getAllVirusApp();
			mRunningApps  = ProcessScanner.getRunningList();
			mTotalProblemCount = getProblemCount();
			showVirusState();
		}
	}

	private void init(){
		Intent intent = getIntent();
		// A missing show flag means scanning, and a missing default state means safe.
		int showType  = intent.getIntExtra(EXTRA_SHOW_FLAG, EXTRA_SHOW_SCAN);
		mDefaultState = intent.getIntExtra(EXTRA_DEFAULT_FLAG, EXTRA_DEFAULT_SAFE);
		bNeedScan = showType == EXTRA_SHOW_SCAN;
	}
	
	private void initView() {
		mUnscannedListView = (HorizontalListView) findViewById(R.id.virus_unscan_lv);
		mScannedListView = (HorizontalListView) findViewById(R.id.virus_scanned_lv);

		mScannedListView.setAdapter(mScannedAdapter);
		mUnscannedListView.setAdapter(mUnScannedAdapter);

		mScanningIv = (ImageView) findViewById(R.id.virus_scanning_icon);
		mScanStateFirstTx = (TextView) findViewById(R.id.scaning_state_tx);
		mScanStateSecondTx = (TextView) findViewById(R.id.scaning_state_scaning_label);

		mRotation_img = (ImageView) findViewById(R.id.ring_img_rotation);
		mWave_img = (ImageView) findViewById(R.id.ring_wave);
		mCenter_img = (ImageView) findViewById(R.id.ring_centent_img);
		// The rotation and breathing animations run until toResultUI clears them when the scan-out
		// animation ends.
		Animation ring_animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.ring_rotation);
		ring_animation.setInterpolator(new LinearInterpolator());
		mRotation_img.startAnimation(ring_animation);

		Animation wave_animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.ring_wave);
		wave_animation.setInterpolator(new LinearInterpolator());
		
		Animation breath_animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scan_breath);
		breath_animation.setInterpolator(new LinearInterpolator());
		mCenter_img.startAnimation(breath_animation);

		// The result icon stays hidden until showResultInAm shows it.
		findViewById(R.id.scan_result_state_icon).setVisibility(View.GONE);

		mBottomBtn = (Button) findViewById(R.id.comnon_bottom_btn);
		// The button starts in the SCANNING state, so its first label is the stop action.
		mBottomBtn.setText(R.string.virus_scan_stop_scan);
		mBottomBtn.setOnClickListener(this);

		mVirusTip = (TextView)findViewById(R.id.scan_type_virus_tip);
		mRunningTip = (TextView)findViewById(R.id.scan_type_running_tip);
		mProtectionTip = (TextView)findViewById(R.id.scan_type_protection_tip);
		
		findViewById(R.id.scan_result_protection_type_parent).setOnClickListener(this);
		findViewById(R.id.scan_result_running_type_parent).setOnClickListener(this);
		findViewById(R.id.scan_result_virus_type_parent).setOnClickListener(this);
		
		mScanAnimationLayout =  (ScanAnimateLayout) findViewById(R.id.scaning_animation_fm);
		mScanAnimationLayout.startAnimation();
		
		showBackButton();
		showRightButton(R.drawable.report_spam_tip, this);
		showTitle(getString(R.string.setting_category_antivirus));
		// The touch listener only dims the icon; onTouch returns false, so the click listener
		// still opens the tips dialog.
		mRightButton.setOnTouchListener(this);
		initPercent();
		
		switch(mDefaultState){
		case EXTRA_DEFAULT_DANGER:
			toMalState();
			break;
		case EXTRA_DEFAULT_OP:
			toRiskState();
			break;
		default:
			findViewById(R.id.virus_scan_root_ll).setBackgroundResource(R.drawable.main_bg);
			break;
		}
	}
	
	private void toRiskState(){
		// Yellow is applied only while no virus has been found, so a red screen is never turned
		// back to yellow by a later running-app or protection result.
		if(mVirusList == null || mVirusList.size() <=0){
			mRotation_img.setImageResource(R.drawable.ring_yellow_rotation);
			mCenter_img.setImageResource(R.drawable.ring_yellow_center);
			mWave_img.setImageResource(R.drawable.ring_yellow_wave);
			mScanAnimationLayout.setStatus(ScanAnimateLayout.STATUS_YELLOW);
			findViewById(R.id.virus_scan_root_ll).setBackgroundResource(R.drawable.main_bg_yellow);
		}
	}
	
	/**
	 * Red is applied unconditionally, since a virus outranks every other finding.
	 */
	private void toMalState(){
		mRotation_img.setImageResource(R.drawable.ring_red_rotation);
		mCenter_img.setImageResource(R.drawable.ring_red_center);
		mWave_img.setImageResource(R.drawable.ring_red_wave);
		mScanAnimationLayout.setStatus(ScanAnimateLayout.STATUS_RED);
		findViewById(R.id.virus_scan_root_ll).setBackgroundResource(R.drawable.main_bg_red);
	}

	private void initData() {
		// The scan start time is saved before the exam begins.
		SharedPreferenceUtil.putKeyLong(
				SharedPreferenceUtil.LAST_SCAN_TIME,
				System.currentTimeMillis());
		startScan();
	}

	private void initPercent() {
		mPercentFirst = (ImageView) findViewById(R.id.percent_first_img);
		mPercentSecond = (ImageView) findViewById(R.id.percent_second_img);
		mPercentThird = (ImageView) findViewById(R.id.percent_third_img);
		refreshPercent(0);
	}

	private void refreshPercent(int percent) {
		if (isFinishing()) {
			return;
		}
		// The value is split into decimal digits, and leading zeros are hidden. For 57, hundreds
		// is 0 and hidden, tens is 5 and ones is 7. For 5, only the ones digit shows. For 100 all
		// three show as 1, 0, 0, because the tens image is hidden only when hundreds is also 0.
		int hundreds = percent / 100;
		int tens = (percent % 100) / 10;
		int ones = (percent % 100) % 10;
		if (hundreds <= 0) {
			mPercentFirst.setVisibility(View.GONE);
		} else {
			mPercentFirst.setVisibility(View.VISIBLE);
			mPercentFirst.setImageResource(COUNT_ARRAY[hundreds]);
		}
		if (hundreds <= 0 && tens <= 0) {
			mPercentSecond.setVisibility(View.GONE);
		} else {
			mPercentSecond.setVisibility(View.VISIBLE);
			mPercentSecond.setImageResource(COUNT_ARRAY[tens]);
		}
		mPercentThird.setImageResource(COUNT_ARRAY[ones]);
	}
	
	private void refreshScanState(String first, String second , boolean bFinish){
		// An empty second line clears the text but leaves its visibility as it was.
		if(TextUtils.isEmpty(second)){
			mScanStateSecondTx.setText("");
		} else{
			mScanStateSecondTx.setVisibility(View.VISIBLE);
			mScanStateSecondTx.setText(second);
		}
		int size = mVirusList.size();
		// While scanning with viruses already found, the first line is replaced by a count
		// message, singular for one and plural for more; bFinish forces the caller's text instead.
		if(size == 0 || bFinish){
			mScanStateFirstTx.setText(first);
		} else{
			if(size > 1){
			   mScanStateFirstTx.setText(getString(R.string.virus_scan_activity_malwares_tip, size));
			} else{
			   mScanStateFirstTx.setText(getString(R.string.virus_scan_activity_malware_tip, size));
			}
		}
	}

	/**
	 * Rebuilds the unscanned strip from mTempList reversed and refreshes both strips. mScannedList
	 * was already changed by the handler, so the scanned adapter is notified here too.
	 */
	private void updateScanning(ApkInfo scanningApk) {
		if (isFinishing()) {
			return;
		}
		if(scanningApk != null){
			// A null app, as on scan finish, skips the icon load so the caller can set its own
			// image.
			BitmapLoader.getInstance().loadDrawable(mScanningIv,
					scanningApk.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
		}
		mUnScannedList.clear();
		mUnScannedList.addAll(mTempList);
		Collections.reverse(mUnScannedList);
		mUnScannedAdapter.notifyDataSetChanged();
		mScannedAdapter.notifyDataSetChanged();
		// After the reversal, the last position holds the first entry of the pre-scan list, and
		// the strip scrolls to it.
		mUnscannedListView.setSelection(mUnScannedList.size() - 1);
	}

	/**
	 * Callbacks never touch views directly: each one stores what it received in a field and posts
	 * a message, and MyHandler applies it. MyHandler treats MSG_ID_PROTECTION_FINISH as the end of
	 * the whole exam.
	 */
	class ExamCallback implements IExamCallback{
		
		@Override
		public void onStart() {
			mBottomBtnState = BOTTOM_BUTTON_SCANNING;
		}

		@Override
		public void onScanFinish() {
			mHandler.sendEmptyMessage(MSG_ID_SCAN_FINISH);
			// From here on the bottom button closes the screen instead of opening the stop dialog.
			mBottomBtnState = BOTTOM_BUTTON_FINISH;
		}

		@Override
		public void onPause() {
			
		}

		@Override
		public void onError() {
		}

		@Override
		public void onScanEngInitStart() {
			mHandler.sendEmptyMessage(MSG_ID_INIT_ENG);
		}

		@Override
		public void onScanEngInitFinish() {
		}

		@Override
		public void onScanOneFinish(ApkInfo info, List<ApkInfo> preScanList) {
			Message msg = Message.obtain();
			msg.obj = info;
			msg.what = MSG_ID_SCAN_ONE_END;
			mHandler.sendMessage(msg);
			
		}

		@Override
		public void onScanOneStart(ApkInfo info, List<ApkInfo> preScanList , float percent) {
			mTempList = preScanList;
			Message msg = Message.obtain();
			msg.obj = info;
			// The fraction is scaled to a whole percentage and truncated, so 0.579 becomes 57.
			msg.arg1 = (int) (percent * 100);
			msg.what = MSG_ID_SCAN_ONE_START;
			mHandler.sendMessage(msg);

		}

		@Override
		public void onScanRunningAppsStart() {
			
		}

		@Override
		public void onScanRunningAppsFinish(List<ProcessModel> runningApps) {
			// The field is written before the message is posted, so the handler reads the new
			// list.
			mRunningApps = runningApps;
			mHandler.sendEmptyMessage(MSG_ID_RUNNING_APP_FINISH);
		}

		@Override
		public void onScanProtectionStart() {
		}

		@Override
		public void onScanProtectionFinish(int count) {
			mProtectionCount = count;
			mHandler.sendEmptyMessage(MSG_ID_PROTECTION_FINISH);
		}
	}
	

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		// The bottom button's action depends on mBottomBtnState, which showBottomState recomputes
		// whenever the result view refreshes.
		case R.id.comnon_bottom_btn:
			if (mBottomBtnState == BOTTOM_BUTTON_SCANNING) {
				onStopClick();
			} else if (mBottomBtnState == BOTTOM_BUTTON_FINISH) {
				finish();
			} else if(mBottomBtnState == BOTTOM_BUTTON_NEED_PROCESS){
				mIsFixAll = true;
				fixAll();
			}
			break;
		case R.id.scan_result_virus_type_parent:
			// The list is handed over through the static ScanResultManager rather than the intent;
			// onActivityResult reads the running list back the same way.
			ScanResultManager.setVirusList(mVirusList);
			intent = new Intent();
			intent.setClass(this, ScanResultActivity.class);
			startActivityForResult(intent, REQUEST_CODE_VIRUS_RESULT);
			break;
		case R.id.scan_result_running_type_parent:
			ScanResultManager.setRunningList(mRunningApps);
			Intent runningAppsIntent = new Intent();
			runningAppsIntent.setClass(this, RunningAppsActivity.class);
			startActivityForResult(runningAppsIntent , REQUEST_CODE_RUNNING_APPS);
			break;
		case R.id.scan_result_protection_type_parent:
			startProtectionActivity();
			break;
		case R.id.title_right_btn:
			showTipsDialog();
			break;
		}
	}	
	
	private void startProtectionActivity(){
		Intent intent = new Intent();
		intent.setClass(this, ProtectionActivity.class);
		startActivityForResult(intent, REQUEST_CODE_PROTECTION);
	}
	
	private void startScan(){
		// A new exam object is created for every scan, and it replaces any earlier one.
		mExamImpl = new ExamImpl(getApplicationContext());
		mExamImpl.startExam(new ExamCallback(), PRE_SCAN_COUNT);
	}

	/**
	 * No activity is started here; the result is shown by animating this screen.
	 */
	private void toResultActivity() {
		toResultUI();
	}
	
	private void toResultUI(){
		Animation scaningOutAm = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scaning_out_am);
		// The result view is built only after the scan animation leaves. The isFinishing guard
		// covers an animation that ends after the activity began closing.
		scaningOutAm.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(isFinishing()){
					return;
				}
				mRotation_img.clearAnimation();
				mWave_img.clearAnimation();
				mCenter_img.clearAnimation();
				mScanAnimationLayout.setVisibility(View.GONE);
				showVirusState();
			}
		});
		mScanAnimationLayout.startAnimation(scaningOutAm);
		
		// The bottom button and the scanning strip animate out at the same time as the scan
		// layout.
		Animation scanBtnOutAm = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scan_bottom_btn_out);
		mBottomBtn.startAnimation(scanBtnOutAm);
		
		findViewById(R.id.scan_ing_list_layout).setVisibility(View.GONE);
		Animation scanListOutAm =  AnimationUtils.loadAnimation(getApplicationContext() , R.anim.scan_list_to_right);
		findViewById(R.id.scan_ing_list_layout).startAnimation(scanListOutAm);
	}
	
	private void showBtnIn(){
		Animation scanBtnInAm = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scan_bottom_btn_in);
		mBottomBtn.startAnimation(scanBtnInAm);
	}
	
	/**
	 * Called from onCreate, the end of the scan-out animation, onActivityResult, fixAll and
	 * refreshVirusApp, so each step recomputes from the current fields and can be repeated safely.
	 */
	private void showVirusState(){
		if(isFinishing()){
			return;
		}
		mScanAnimationLayout.setVisibility(View.GONE);
		findViewById(R.id.title_right_btn).setVisibility(View.GONE);
        showResultInAm();
        showBottomState();
        showBtnIn();
        showVirusStateTx();
        refreshViewBg();
	}
	
	/**
	 * Counts problem categories, not items: 3 viruses, 2 running apps and auto-update on give 2.
	 * The result is at most 3.
	 */
	private int getProblemCount(){
		int count = 0;
		if(mVirusList != null && mVirusList.size() > 0){
			count ++;
		} 
		if(mRunningApps != null && mRunningApps.size() > 0){
			count ++;
		}
		if(!SharedPreferenceUtil.isDatabaseAutoUpdateOpen()){
			count ++;
		}
		return count;
	}

	private void showVirusStateTx(){
		// With no problems left, the wording depends on whether there were any when the scan
		// ended: a nonzero snapshot means they were fixed.
		if(getProblemCount() == 0){
			if(mTotalProblemCount > 0){
				refreshScanState(getString(R.string.virus_scan_prefect),getString(R.string.virus_scan_problem_slove) ,true);
			}
			else{
				refreshScanState(getString(R.string.virus_scan_prefect),getString(R.string.virus_scan_problem_slove_s) ,true);
			}
			if(mIsFixAll){                                                                                                                      
				mIsFixAll = false;
			}
		} else if(mVirusList != null && mVirusList.size() > 0){
			refreshScanState(getString(R.string.virus_scan_dangerous),getString(R.string.virus_scan_probleams), true);
		} else{
			refreshScanState(getString(R.string.virus_scan_optimization),getString(R.string.virus_scan_probleams_s), true);
		}
	}
	
	private void showResultInAm(){
		// Priority is virus first, then auto-update off or running apps, then safe; refreshViewBg,
		// onPause and showResultNotify use the same order.
		ImageView result_icon = (ImageView) findViewById(R.id.scan_result_state_icon);
		if(mVirusList != null && mVirusList.size() > 0){
			result_icon.setImageResource(R.drawable.scan_result_mal);
		} else if(!SharedPreferenceUtil.isDatabaseAutoUpdateOpen() || (mRunningApps != null && (mRunningApps.size() > 0))){
			result_icon.setImageResource(R.drawable.scan_result_risk);
		} else{
			result_icon.setImageResource(R.drawable.scan_result_safe);
		}
		View parent = findViewById(R.id.scan_result_state_icon_layout);
		result_icon.setVisibility(View.VISIBLE);
		Animation scanResultInAm = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_result_in_am);
		parent.startAnimation(scanResultInAm);
	}
	
	private void showBottomState(){
		if(isFinishing()){
			return;
		}
		// Starts at FINISH, and each category with a finding switches it to NEED_PROCESS, which
		// the button label then follows.
		mBottomBtnState = BOTTOM_BUTTON_FINISH;
		LinearLayout bottomParent = (LinearLayout) findViewById(R.id.scan_result_bottom_parent);
		bottomParent.setVisibility(View.VISIBLE);
		bottomParent.setLayoutAnimation(getListAnim());
		if(mVirusList == null || mVirusList.size() == 0){
			mVirusTip.setBackgroundResource(R.drawable.app_safe_tip);
			mVirusTip.setText("");
		} else{
			mVirusTip.setBackgroundResource(R.drawable.scan_result_tip_mal);
			mVirusTip.setText(String.valueOf(mVirusList.size()));
			mBottomBtnState = BOTTOM_BUTTON_NEED_PROCESS;
		}
		if(SharedPreferenceUtil.isDatabaseAutoUpdateOpen()){
			mProtectionTip.setBackgroundResource(R.drawable.app_safe_tip);
			mProtectionTip.setText("");
		} else{
			mProtectionTip.setBackgroundResource(R.drawable.scan_result_tip_mal);
			// Protection is a single setting, so its badge shows 1 when auto-update is off.
			mProtectionTip.setText("1");
			mBottomBtnState = BOTTOM_BUTTON_NEED_PROCESS;
		}
		if(mRunningApps == null || mRunningApps.size() <= 0){
			mRunningTip.setBackgroundResource(R.drawable.app_safe_tip);
			mRunningTip.setText("");
		} else{
			mRunningTip.setBackgroundResource(R.drawable.scan_result_tip_mal);
			mRunningTip.setText(String.valueOf(mRunningApps.size()));
			mBottomBtnState = BOTTOM_BUTTON_NEED_PROCESS;
		}
		if(mBottomBtnState == BOTTOM_BUTTON_NEED_PROCESS){
			mBottomBtn.setText(R.string.virus_scan_btn_fix_all);
		} else if(mBottomBtnState == BOTTOM_BUTTON_FINISH){
			mBottomBtn.setText(R.string.virus_scan_btn_finish);
		}
	}
	
	private LayoutAnimationController getListAnim(){
		Animation scanBtnInAm = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scan_bottom_btn_in);
		// Each child of the bottom row starts 0.2 of the animation's duration after the previous
		// one.
		return new LayoutAnimationController(scanBtnInAm, 0.2f);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a detail screen always refreshes the view. The running list is reloaded
		// only on RESULT_OK, because that screen may have changed it.
		if(requestCode == REQUEST_CODE_VIRUS_RESULT || requestCode == REQUEST_CODE_PROTECTION || requestCode == REQUEST_CODE_RUNNING_APPS){
			if(resultCode == RESULT_OK){
				mRunningApps = ScanResultManager.getRunningList();
			}
			showVirusState();
		} else if(requestCode == REQUEST_CODE_CLEAN){
			if(onUninstallBack()){
				refreshVirusApp();
			}
		}
	}

	private void onStopClick() {
		if(isFinishing() || mExamImpl == null){
			return;
		}
		// The exam is paused while the dialog is open. The dialog cannot be cancelled, so each of
		// its two buttons has to resume it.
		mExamImpl.pauseExam();
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		View contentView = getLayoutInflater().inflate(
				R.layout.delete_recover_dialog, null);
		((TextView) contentView.findViewById(R.id.custom_dialog_message))
				.setText(R.string.virus_scan_activity_stop_scan_tip_msg);
		builder.setView(contentView);
		builder.setPositiveButton(R.string.virus_scan_activity_stop_positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						bBackPressed = true;
						// The exam is resumed before it is stopped, then the screen closes.
						// bBackPressed suppresses the background notification in onStop.
						mExamImpl.resumeExam();
						mExamImpl.stopExam();
						finish();
					}
				});
		builder.setNegativeButton(R.string.virus_scan_activity_stop_negative,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mExamImpl.resumeExam();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	private void  onBackTip(){
		if(isFinishing()){
			return;
		}
		// The result screen opened from the main screen has no exam to pause.
		if(mExamImpl != null){
			mExamImpl.pauseExam();
		}
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(
				R.layout.virus_scan_stop_dialog, null);
		builder.setTitle(null);
		TextView tx = (TextView) view.findViewById(R.id.item_number_name);
		// onBackPressed calls this only when the count is positive, so the early return applies
		// only to other callers.
		int count = getProblemCount();
		if(count == 0){
			return;
		}
		// Wording differs depending on whether viruses are among the remaining problems.
		if(mVirusList != null && mVirusList.size() > 0){
			tx.setText(getString(R.string.virus_scan_back_tip_s));
		} else{
			tx.setText(getString(R.string.virus_scan_back_tip));
		}
		builder.setView(view);
		builder.setPositiveButton(R.string.virus_scan_activity_stop_positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(R.string.virus_scan_activity_stop_negative,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	@Override
	public void onBackPressed() {
		// Set before either branch, so onStop posts no background notification from this point on.
		bBackPressed = true;
		if(mBottomBtnState == BOTTOM_BUTTON_SCANNING){
			onStopClick();
		} else{
			if(getProblemCount() > 0){
				onBackTip();
			}
			else{
			   super.onBackPressed();
			}
		}
	}
	
	@Override
	protected void onStop() {
		
		// The background-scan notification is posted only when the user left while the scan was
		// still running without choosing to stop it, and only on SDK 18 or lower.
		if(!bScanFinish && !bBackPressed){
			if(Build.VERSION.SDK_INT <= 18){
				String title = getString(R.string.install_notify_back_scan_title);
	            String content = getString(R.string.install_notify_back_scan_summary);
				showNotify(title, content, R.drawable.virus_scan_back_scan_icon);
				bNotifyShowed  = true;
			}

		}
		super.onStop();
	}
	
	private void showNotify(String title , String content , int resIcon){
		VirusNotifyUtils.ExtendData ext = new VirusNotifyUtils.ExtendData();
		// Tapping the notification reopens this activity through getStartIntent.
		ext.intent = getStartIntent();
		ext.icon = resIcon;
		VirusNotifyUtils.getIns(getApplicationContext()).showTicker(
				R.drawable.install_notify_scanning_icon, title);
		// The id 1007 here matches the one in showResultNotify, onStart and onDestroy, so each of
		// them refers to the same notification.
		VirusNotifyUtils.getIns(getApplicationContext()).sendNotification(
				1007, null, title,
				content, ext);
	}
	
	private void showResultNotify(){
		// A result is reported only if the background notification was posted, meaning the user
		// left during the scan.
		if(bNotifyShowed){
			VirusNotifyUtils.ExtendData data = new VirusNotifyUtils.ExtendData();
			data.intent =  getStartIntent();
			String title = getString(R.string.install_notify_back_scan_end);
			String content = null;
			String ticker = null;
			int resId = 0;
			if (mVirusList != null && mVirusList.size() > 0) {
				content = getString(R.string.install_notify_back_scan_mal_status);
				data.icon = R.drawable.install_notify_mal_icon;
				ticker = getString(R.string.virus_scan_ticker_mal);
				resId = R.drawable.install_notify_mal_ticker_icon;
			} else if ((mRunningApps != null && (mRunningApps.size() > 0))
					|| !SharedPreferenceUtil.isDatabaseAutoUpdateOpen()) {
				content = getString(R.string.install_notify_back_scan_op_status);
				data.icon = R.drawable.install_notify_risk_cion;
				ticker = getString(R.string.virus_scan_ticker_op);
				resId = R.drawable.install_notify_risk_ticker_cion;
			} else {
				content = getString(R.string.install_notify_back_scan_pf_stasuts);
				data.icon = R.drawable.install_notify_safe_icon;
				resId = R.drawable.install_notify_safe_ticker_icon;
				ticker = getString(R.string.virus_scan_ticker_pf);
			}
			VirusNotifyUtils.getIns(getApplicationContext()).showTicker(resId, ticker);
			VirusNotifyUtils.getIns(getApplicationContext()).sendNotification(
					1007, null, title,
					content, data);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Returning to the screen removes any scan notification and resets the flag, so a later
		// result is not reported.
		bNotifyShowed = false;
		VirusNotifyUtils.getIns(getApplicationContext()).cancelNotify(1007);
	}
	
	private Intent getStartIntent(){
		Intent intent = new Intent();
		// SINGLE_TOP makes the notification reuse this activity when it is already on top instead
		// of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intent.setClass(getApplicationContext(), VirusScanActivity.class);
		return intent;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the status colour for MainAnimateLayout in the same red, yellow, safe order. Blue
		// is written only after the scan finishes, so pausing a clean but unfinished scan keeps
		// the previously stored status.
		if(mVirusList != null && mVirusList.size() > 0){
			SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_RED);
		} else if(!SharedPreferenceUtil.isDatabaseAutoUpdateOpen()
				|| (mRunningApps != null && (mRunningApps.size() > 0))){
			SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_YELLOW);
		} else{
			if(bScanFinish){
				SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_BLUE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		VirusNotifyUtils.getIns(getApplicationContext()).cancelNotify(1007);
		super.onDestroy();
	}
	
	private void showTipsDialog(){
		if(isFinishing()){
			return;
		}
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle(R.string.virus_scan_tip_title);
		builder.setMessage(R.string.virus_scan_tip_content);
		builder.setNegativeButton(R.string.firewall_report_spam_tip_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {	
					}
				});
		builder.create().show();
	}
	
	
	/**
	 * With viruses, the uninstall chain runs first and the running apps are killed only when the
	 * chain ends, in refreshVirusApp. Without viruses, apps are killed and the view refreshed at
	 * once.
	 */
	private void fixAll(){
		if(mVirusList != null && mVirusList.size() > 0){
			synchronized (mVirusList) {
				uninstallAll();
			}
		} else{
			killAllApps();
		    showVirusState();
		}
	}
	
	private void killAllApps(){
		if(mRunningApps != null){
			int length = mRunningApps.size();
			HashMap<String, AppModel> ignoreListMap = new HashMap<String, AppModel>();
			// Walking backwards lets remove(i) drop each entry without shifting the indices not
			// yet visited.
			for(int i = length -1 ;  i >= 0 ; i -- ){
				ProcessKiller.kill(mRunningApps.get(i));
				AppModel app = new AppModel();
				app.setPkgName(mRunningApps.get(i).getPkgName());
				app.setSize(mRunningApps.get(i).getSize());
				ignoreListMap.put(mRunningApps.get(i).getPkgName(), app);
				mRunningApps.remove(i);
			}
			// Each killed package is recorded with its size in the map handed to
			// ProcessScanner.setIgnoreList.
			ProcessScanner.setIgnoreList(ignoreListMap);
			// Turning auto-update on here also clears the protection problem counted by
			// getProblemCount.
			SharedPreferenceUtil.setDatabaseAutoUpdate(true);
		}
	}
	
	private void uninstallApk(ApkInfo info){
		// ACTION_DELETE with a package: URI opens the system uninstall dialog, and its return
		// lands in onActivityResult as REQUEST_CODE_CLEAN.
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
		deleteIntent.setData(Uri.parse("package:" + info.getPkgName()));
		startActivityForResult(deleteIntent, REQUEST_CODE_CLEAN);
	}
	
	private void refreshVirusApp(){
		if(isFinishing() || mVirusList == null){
			return;
		}
		PackageManager pm = getPackageManager();
		List<ApkInfo> unInstallList = new ArrayList<ApkInfo>();
		synchronized (mVirusList) {
			// Installed apps still flagged isBlack stay in the list. Uninstalled apps
			// (NameNotFoundException) and installed ones no longer flagged are collected for
			// removal.
			for(ApkInfo info : mVirusList){
				try {
					pm.getPackageInfo(info.getPkgName(), 0);
				    if(info.isBlack()){
						continue;
					}
				    unInstallList.add(info);
				} catch (PackageManager.NameNotFoundException e) {
					unInstallList.add(info);
				}
			}
			// Removal happens after the loop, because removing inside the for-each would throw
			// ConcurrentModificationException.
			for(ApkInfo info : unInstallList){
				mVirusList.remove(info);
			}
		}
		killAllApps();
		showVirusState();
	}
	
	private void refreshViewBg(){
		if(mVirusList != null && mVirusList.size() > 0){
			findViewById(R.id.virus_scan_root_ll).setBackgroundResource(R.drawable.main_bg_red);
		} else if((mRunningApps != null && mRunningApps.size() > 0) || !SharedPreferenceUtil.isDatabaseAutoUpdateOpen()){
			findViewById(R.id.virus_scan_root_ll).setBackgroundResource(R.drawable.main_bg_yellow);
		} else{
			findViewById(R.id.virus_scan_root_ll).setBackgroundResource(R.drawable.main_bg);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.title_right_btn){
			// The button is dimmed to alpha 130 while pressed or dragged and restored to 255 on
			// release or any other action.
			switch(event.getAction()){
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
				break;
			}
		}
		return false;
	}
	
	private void uninstallAll(){
		// The queue is a copy of mVirusList, so refreshVirusApp can change the virus list without
		// disturbing it. Only the head is uninstalled now, and onUninstallBack starts each
		// following one.
		mUninstallVirusList.clear();
		mUninstallVirusList.addAll(mVirusList);
		if(mUninstallVirusList.size() > 0){
			synchronized (mUninstallVirusList) {
				uninstallApk(mUninstallVirusList.get(0));					
			}
		}
	}
	
	// Returns true once the uninstall queue is exhausted; otherwise starts the next uninstall.
	private boolean onUninstallBack(){
		synchronized (mUninstallVirusList) {
			// With queue [A, B]: the return from A removes A, starts B and returns false; the
			// return from B removes B and returns true.
			if(mUninstallVirusList.size() > 0){
				mUninstallVirusList.remove(0);
				if(mUninstallVirusList.size() > 0){
					uninstallApk(mUninstallVirusList.get(0));
					return false;
				}
				return true;
			}
		}
		return true;
	}

	
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_INIT_ENG:
                    refreshScanState(getString(R.string.virus_scan_activity_scan_ing),getString(R.string.virus_scan_activity_init_eng), false);
                    break;
                case MSG_ID_SCAN_ONE_END:
                	ApkInfo info = (ApkInfo) msg.obj;
                	// A flagged app turns the ring red and joins mVirusList. Every app goes to the
                	// front of the scanned strip, which the next updateScanning shows.
                	if(info.isBlack()){
                		toMalState();
                		mVirusList.add(info);
                	}
                	mScannedList.add(0, info);
                    break;
                case MSG_ID_SCAN_ONE_START:
                	ApkInfo scanning_info = (ApkInfo) msg.obj;
                    updateScanning(scanning_info);
                    refreshPercent(msg.arg1);
                    refreshScanState(getString(R.string.virus_scan_activity_scan_ing),scanning_info.getAppName() , false);
                    break;
                case MSG_ID_SCAN_FINISH:
                    refreshScanState(getString(R.string.virus_scan_activity_scan_ing),getString(R.string.memory_boost_running_text), false);
                    // The icon is set before updateScanning(null), which skips the icon load
                    // because there is no app.
                    mScanningIv.setImageResource(R.drawable.running_app_icon);
                    updateScanning(null);
                    refreshPercent(100);
                    break;
                case MSG_ID_RUNNING_APP_FINISH:
                	if(mRunningApps != null && mRunningApps.size() > 0){
                		toRiskState();
                	}
                	break;
                case MSG_ID_PROTECTION_FINISH:
                	// Marks the end of the exam: the problem count is fixed, the result transition
                	// starts, and a result notification is posted if the user is away.
                	bScanFinish = true;
                	mTotalProblemCount = getProblemCount();
                	toResultActivity();
                	if(mProtectionCount > 0){
                		toRiskState();
                	}
                	refreshViewBg();
                	showResultNotify();
                	break;
                default:
                    break;
            }

        }
    }
	
	private class VirusAdapter extends BaseAdapter {

		private List<ApkInfo> mList;
		/**
		 * True for the unscanned strip, where safe-looking apps get the pre-scan badge instead of
		 * the safe badge.
		 */
		private boolean bPre = false;

		public VirusAdapter(List<ApkInfo> list , boolean pre) {
			mList = list;
			bPre = pre;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ApkInfo getItem(int position) {
			// Positions past the end return null instead of throwing.
			return position >= mList.size() ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are reused through the ViewHolder in the tag, so inflating and lookups happen
			// only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_item_virus_scan, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.virus_scan_icon_iv);
				holder.icon_tp = (ImageView) convertView
						.findViewById(R.id.virus_scan_icon_iv_tp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position < mList.size()) {
				ApkInfo info = mList.get(position);
				if(info !=  null){
					// Placeholder entries get a transparent icon and no icon load.
					if(info.bEmpty()){
						holder.icon.setImageResource(R.color.transparent_color);
					} else {
						BitmapLoader.getInstance().loadDrawable(holder.icon,
								mList.get(position).getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
						if (info.isBlack()) {
							holder.icon_tp
									.setImageResource(R.drawable.app_mal_tip);
						} else {
							holder.icon_tp.setImageResource(bPre ? R.drawable.app_perscan_tip : R.drawable.app_safe_tip);
						}
					}
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView icon;
		ImageView icon_tp;
	}
	
    /**
     * Digit images indexed by value 0 to 9, used by refreshPercent for each digit.
     */
    public final static int[] COUNT_ARRAY = new int[] { R.drawable.count_0,
		R.drawable.count_1, R.drawable.count_2, R.drawable.count_3,
		R.drawable.count_4, R.drawable.count_5, R.drawable.count_6,
		R.drawable.count_7, R.drawable.count_8, R.drawable.count_9 };


}
