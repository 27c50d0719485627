/*
 * Shows the running processes and lets the user kill the checked ones to free memory. A background
 * thread scans processes with `ProcessScanner` and hands the list to a `WeakReference`-holding
 * `Handler`, which fills `mList`, starts the list animation and animates a used-memory percentage
 * drawn as digit images. Per-process sizes are filled in afterwards on the same thread, and each
 * one queues an adapter refresh. Pressing boost plays a disappear layout animation, and its end
 * kills the checked processes, passes them to `ProcessScanner.setIgnoreList` and swaps in the
 * result layout. A long press offers to add a package to the white list, which is persisted
 * through `SharedPreferenceUtil` and reloaded in `onResume`.
 */
package com.pelbetec.ant.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.antivirus.VirusScanActivity;
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.ant.bitmaploader.BitmapLoader.TaskType;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.utils.SizeUtil;
import com.pelbetec.ant.view.MyAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 内存加速
 */
public class MemoryBoostActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnTouchListener, OnItemLongClickListener {
	/** 进程列表加载完成 **/
	private static final int MSG_ID_LOAD_FINISH = 100;
	/** 更新百分比控件 **/
	private static final int MSG_ID_UPDATE_PERCENT = 102;
	/** 通知Adapter更新UI **/
	private static final int MSG_ID_NOTIFY_ADAPTER = 103;
	/** 更新Button上数字 **/
	private static final int MSG_ID_UPDATE_BUTTON = 104;
	/** 更新计数器上的数字 **/
	private static final int MSG_ID_UPDATE_COUNT = 105;

	/** 进程列表 **/
	private List<ProcessModel> mList = new ArrayList<ProcessModel>();
	/** 白名单列表 **/
	private ArrayList<String> mWhiteListKeys = new ArrayList<String>();

	/** 百分比 **/
	private ImageView mPercentFirst;
	/**
	 * Tens digit image of the percentage; hidden when both the hundreds and tens digits are zero.
	 */
	private ImageView mPercentSecond;
	/**
	 * Units digit image; always shown, so a value of 0 still draws one digit.
	 */
	private ImageView mPercentThird;
	/** 总共的百分比 **/
	private int mTotalPercent;
	/** 当前百分比 **/
	private int mCurrentPercent = 0;
	/** 内存使用量 **/
	private TextView mMemoryTv;
	/** 一键加速按钮 **/
	private Button mBoostBtn;
	/** 完成按钮 **/
	private Button mFinishBtn;
	/** 进程Listview **/
	private ListView mListView;
	/** Adapter **/
	private MemoryAdapter mAdapter;
	/** ActivityMgr **/
	private ActivityManager mActivityMgr;
	/** 进程数量 **/
	private TextView mCountTv;
	/**
	 * Every UI update from the scanning thread and from the listeners is queued on this handler,
	 * so it all runs on the main thread in send order.
	 */
	private TaskHandler mHandler = new TaskHandler(this);
	/** 百分比逐步增长的任务 **/
	private Runnable mPercentRunnable = null;
	/** 加速按钮高度 **/
	private int mBoostBtnHeight;
	/** 加速按钮宽度 **/
	private int mBoostBtnWidth;
	/** ListView的Footer，高度与加速按钮一致 **/
	protected TextView mFooterTextView;

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive.
	 */
	private static class TaskHandler extends Handler {
		private WeakReference<Activity> mWr = null;

		public TaskHandler(Activity activity) {
			mWr = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity has been collected, pending messages are dropped instead of
			// touching dead views.
			MemoryBoostActivity activity = (MemoryBoostActivity) mWr.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ID_UPDATE_COUNT:
				activity.mCountTv.setText(String.valueOf(activity.mList.size()));
				break;

			case MSG_ID_LOAD_FINISH:
				// `msg.obj` is the same list the scanning thread keeps iterating, so `mList`
				// shares its `ProcessModel` objects, and sizes set later on that thread show up on
				// the next adapter refresh.
				activity.mList.addAll((ArrayList<ProcessModel>) msg.obj);
				if (activity.mList.size() > 0) {
					activity.mListView.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.memory_list_title_ll).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.memory_boost_nothing_ll).setVisibility(
							View.GONE);
					activity.mAdapter.notifyDataSetChanged();
					activity.mListView
							.setLayoutAnimation(activity.buildListShowLayoutAnimation());
					activity.mListView.startLayoutAnimation();
					// 更新可加速的进程数量
					activity.mCountTv.setText(String.valueOf(activity.mList.size()));
				} else {
					// With nothing to boost, the boost button is relabelled as finish; `onClick`
					// then closes the screen because the list is gone.
					activity.findViewById(R.id.memory_boost_nothing_ll).setVisibility(View.VISIBLE);
					activity.mListView.setVisibility(View.GONE);
					activity.findViewById(R.id.memory_list_title_ll).setVisibility(View.GONE);
					activity.mBoostBtn.setText(activity.getString(R.string.finish));
					activity.mBoostBtn.setVisibility(View.VISIBLE);
				}

				// The percentage is only computed after the scan, so the ignored-app memory from
				// `ProcessScanner` is read after `getRunningList` has run.
				sendEmptyMessage(MSG_ID_UPDATE_PERCENT);
				break;

			case MSG_ID_UPDATE_PERCENT:
				long ignoreAppMemory = ProcessScanner.sIgnoreAppMem;
				long totalMemory = ProcessHelper.getTotalMem();
				long availMemory = ProcessHelper.getMemoryInfo().availMem;
				// Memory counted in `sIgnoreAppMem` is subtracted from the used amount. Example:
				// total 4096 MB, available 1536 MB and ignored 512 MB give 2048 MB used, so the
				// percentage is 2048*100/4096 = 50.
				long usedMem = totalMemory - availMemory - ignoreAppMemory;
				int percentage = (int) ((usedMem * 100) / totalMemory);
				activity.mMemoryTv
						.setText(new StringBuilder(SizeUtil.formatSize(usedMem))
								.append(" / ")
								.append(SizeUtil.formatSize(totalMemory))
								.toString());
				activity.increasePercent(percentage);
				break;

			case MSG_ID_NOTIFY_ADAPTER:
				// The scanning thread sends this once per process, so removing the queued
				// duplicates first turns a burst of sends into fewer redraws.
				removeMessages(MSG_ID_NOTIFY_ADAPTER);
				activity.mAdapter.notifyDataSetChanged();
				break;

			case MSG_ID_UPDATE_BUTTON:
				// Only while the list shows, so the finish label set for an empty scan is not
				// overwritten.
				if (activity.mListView.getVisibility() == View.VISIBLE) {
					// 显示一键加速扫描到的内存
					activity.mBoostBtn.setText(activity.getString(
							R.string.memory_boost_one_tap_boost,
							SizeUtil.formatSize(activity.getCheckedSize())));
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_boost);

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWhiteListKeys = SharedPreferenceUtil.getWhiteList();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.memory_boost_lv);
		mAdapter = new MemoryAdapter();
		mMemoryTv = (TextView) findViewById(R.id.memory_boost_memory_tv);
		mBoostBtn = (Button) findViewById(R.id.memory_boost_clean_btn);
		mBoostBtn.setOnClickListener(this);
		mCountTv = (TextView) findViewById(R.id.memory_boost_process_count);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mFinishBtn = (Button) findViewById(R.id.memory_boost_finish_btn);
		mFinishBtn.setOnClickListener(this);

		ViewTreeObserver observer = mBoostBtn.getViewTreeObserver();
		observer.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The button is only measured after layout, so its size is read on the first draw
				// where it is non-zero. The listener stays registered but does nothing afterwards,
				// and it returns true so drawing proceeds.
				if (mBoostBtnHeight == 0 || mBoostBtnWidth == 0) {
					mBoostBtnWidth = mBoostBtn.getWidth();
					mBoostBtnHeight = mBoostBtn.getHeight();
					if (mFooterTextView == null) {
						mFooterTextView = new TextView(
								SecurityApplication.getInstance());
						mFooterTextView
								.setBackgroundColor(getResources()
										.getColor(
												R.color.background_firewall_color));
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT, mBoostBtnHeight);
						mFooterTextView.setLayoutParams(params);
						mListView.addFooterView(mFooterTextView);
						// The adapter is attached only here, after the footer has been added, so
						// rows appear once the button has a measured height.
						mListView.setAdapter(mAdapter);
					}
				}
				return true;
			}
		});

		showBackButton();

		showRightButton(R.drawable.ic_add_white_list, this);
		// The touch listener only dims the icon while it is pressed; `onTouch` returns false, so
		// the click still reaches `onClick`.
		mRightButton.setOnTouchListener(this);
		showTitle(getString(R.string.main_btn_memoryboost_text));

		initPercent();

		// Sent before any data exists; with an empty `mList` the checked total is 0.
		mHandler.sendEmptyMessage(MSG_ID_UPDATE_BUTTON);
	}

	private void initData() {
		mActivityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		new Thread() {
			@Override
			public void run() {
				// The scan runs off the main thread. The list is sent before any sizes are
				// measured, so rows appear first and their sizes fill in one by one.
				List<ProcessModel> tempList = ProcessScanner.getRunningList();
				Message msg = Message.obtain();
				msg.what = MSG_ID_LOAD_FINISH;
				msg.obj = tempList;
				mHandler.sendMessage(msg);

				for (ProcessModel model : tempList) {
					model.setSize(ProcessHelper.getProcessMemory(
							mActivityMgr, model));
					mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
				}
				// Sent after every size is set, so the button total covers the final sizes of the
				// checked processes.
				mHandler.sendEmptyMessage(MSG_ID_UPDATE_BUTTON);
			};
		}.start();
	}

	private void initPercent() {
		mPercentFirst = (ImageView) findViewById(R.id.percent_first_img);
		mPercentSecond = (ImageView) findViewById(R.id.percent_second_img);
		mPercentThird = (ImageView) findViewById(R.id.percent_third_img);
		refreshPercent(0);
	}

	// 百分比逐步增长到目标值
	private void increasePercent(int percent) {
		// A lower target snaps the display down at once; a higher one is reached gradually by one
		// shared runnable, which is created and posted only on the first call.
		mTotalPercent = percent;
		if (mCurrentPercent > mTotalPercent) {
			mCurrentPercent = mTotalPercent;
			refreshPercent(mCurrentPercent);
		} else {
			if (null == mPercentRunnable) {
				mPercentRunnable = new Runnable() {

					@Override
					public void run() {
						// Stops only once a positive target has been reached.
						if (mCurrentPercent == mTotalPercent
								&& mTotalPercent > 0)
							return;
						// Each tick moves a sixth of the remaining gap, or the whole gap once it
						// is under 6. Example, target 60 from 0: steps of 10, 8, 7, 5, 4, 4, 3
						// reach 41, then 19/6=3 and so on until the gap is under 6 and it jumps to
						// 60.
						int subStep = mTotalPercent - mCurrentPercent;
						if (6 <= subStep) {
							subStep = subStep / 6;
						}
						mCurrentPercent = mCurrentPercent + subStep;
						if (mCurrentPercent > mTotalPercent) {
							mCurrentPercent = mTotalPercent;
						}
						refreshPercent(mCurrentPercent);
						// Re-posts every 50 ms until the stop check above returns.
						mHandler.postDelayed(mPercentRunnable, 50);
					}
				};
				mHandler.post(mPercentRunnable);
			}
		}
	}

	private void refreshPercent(int percent) {
		// The runnable can still fire while the activity is closing, so no images are set then.
		if (!isFinishing()) {
			// Splits the value into digits: 57 gives hundreds 0 (hidden), tens 5, ones 7; 100
			// gives 1, 0, 0, with the zero tens digit still shown because hundreds is positive; 5
			// shows only its units digit.
			int hundreds = percent / 100;
			int tens = (percent % 100) / 10;
			int ones = (percent % 100) % 10;

			if (hundreds <= 0) {
				mPercentFirst.setVisibility(View.GONE);
			} else {
				mPercentFirst.setVisibility(View.VISIBLE);
				mPercentFirst
						.setImageResource(VirusScanActivity.COUNT_ARRAY[hundreds]);
			}

			if (hundreds <= 0 && tens <= 0) {
				mPercentSecond.setVisibility(View.GONE);
			} else {
				mPercentSecond.setVisibility(View.VISIBLE);
				mPercentSecond
						.setImageResource(VirusScanActivity.COUNT_ARRAY[tens]);
			}

			mPercentThird.setImageResource(VirusScanActivity.COUNT_ARRAY[ones]);
		}
	}

	/** 获取已选定进程的内存总量 **/
	private long getCheckedSize() {
		// Unmeasured processes still count 0 here, so the total grows as the scanning thread fills
		// in sizes.
		long ret = 0l;
		for (ProcessModel model : mList) {
			if (model.isChecked()) {
				ret += model.getSize();
			}
		}
		return ret;
	}

	/** 构建进入ListView的动画 **/
	private LayoutAnimationController buildListShowLayoutAnimation() {
		// 为动画设置一个集合
		AnimationSet aniSet = new AnimationSet(true);

		// Each row fades in while sliding from half the parent's width to the right; with a delay
		// factor of 0.3, each row starts 90 ms (0.3 x 300 ms) after the previous one.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(300);
		aniSet.addAnimation(alpha);

		// 平移动画，相对于父控件，从右侧50%的地方移动到本来的位置，时间为300ms
		TranslateAnimation transAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.5f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		transAnim.setDuration(300);
		aniSet.addAnimation(transAnim);

		aniSet.setInterpolator(new DecelerateInterpolator());

		LayoutAnimationController controller = new LayoutAnimationController(
				aniSet, 0.3f);
		// The listener is set on the set after the controller is built; when the animation ends
		// the boost button is shown.
		aniSet.setAnimationListener(inAnimationListener);

		return controller;
	}

	/** 构建ListView消失的动画 **/
	private LayoutAnimationController buildListDisappearLayoutAnimation() {
		// 为动画设置一个集合
		AnimationSet aniSet = new AnimationSet(true);

		// Rows fade out while sliding left by the full parent width, staggered like the entrance
		// animation.
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(300);
		aniSet.addAnimation(alpha);

		// 平移动画，相对于父控件，从本来的位置向左移出100%，时间为300ms
		TranslateAnimation transAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		transAnim.setDuration(300);
		aniSet.addAnimation(transAnim);

		aniSet.setInterpolator(new DecelerateInterpolator());

		LayoutAnimationController controller = new LayoutAnimationController(
				aniSet, 0.3f);
		// On the list, which reports the end once, after its last row.
		mListView.setLayoutAnimationListener(outAnimationListener);

		return controller;
	}

	/**
	 * Reveals the boost button once the rows have finished sliding in.
	 */
	Animation.AnimationListener inAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mBoostBtn.setVisibility(View.VISIBLE);
		}
	};

	Animation.AnimationListener outAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The checked total is taken before any rows are removed, because it is read from
			// `mList`.
			int length = mList.size();
			long size = getCheckedSize();
			HashMap<String, AppModel> ignoreListMap = new HashMap<String, AppModel>();
			// Walks backwards so removing index `i` does not shift entries not yet visited. Every
			// row is removed, checked or not; only checked ones are killed and recorded by package
			// name, so a repeated package keeps only its last entry.
			for (int i = length - 1; i >= 0; --i) {
				if (mList.get(i).isChecked()) {
					// 杀掉进程
					ProcessKiller.kill(mList.get(i));
					AppModel app = new AppModel();
					app.setPkgName(mList.get(i).getPkgName());
					app.setSize(mList.get(i).getSize());
					ignoreListMap.put(mList.get(i).getPkgName(), app);
				}
				mList.remove(i);
				mAdapter.notifyDataSetChanged();
			}
			// Hands the killed packages to `ProcessScanner`, which keeps them as its ignore list.
			ProcessScanner.setIgnoreList(ignoreListMap);
			switchToEndLayout(size);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memory_boost_clean_btn:
			// A visible list means there are processes to boost; the actual killing happens in
			// `outAnimationListener` once the animation ends.
			if (mListView.getVisibility() == View.VISIBLE) {
				mListView.clearAnimation();
				// 加上一个动画效果
				mListView
						.setLayoutAnimation(buildListDisappearLayoutAnimation());
				// 启动动画，动画结束后清理进程并显示清理结果
				mListView.startLayoutAnimation();
			} else {
				// Reached when the scan found nothing and the button reads finish.
				finish();
			}

			break;

		case R.id.memory_boost_finish_btn:
			finish();
			break;

		case R.id.title_right_btn:
			// The white list edited there is reloaded in `onResume` when this screen returns.
			startActivity(new Intent(this, ProcessWhiteListActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer is also a row, at position `mList.size()`; the range check keeps taps on it
		// from toggling anything.
		if (position >= 0 && position < mList.size()) {
			mList.get(position).setChecked(!mList.get(position).isChecked());
			mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
			mHandler.sendEmptyMessage(MSG_ID_UPDATE_BUTTON);
		}
	}

	/** 显示清理之后的界面 **/
	private void switchToEndLayout(long size) {
		// Shows the result layout and hides the percentage, memory text and list.
		findViewById(R.id.memory_boost_end_layout).setVisibility(View.VISIBLE);
		View cutScenesView = findViewById(R.id.memory_boost_cut_scenes_view);
		// `setFillAfter` keeps the cut-scene view at zero alpha after its 500 ms fade.
		AlphaAnimation aa = new AlphaAnimation(0.7f, 0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		cutScenesView.startAnimation(aa);
		findViewById(R.id.memory_boost_percent_layout)
				.setVisibility(View.GONE);
		findViewById(R.id.memory_boost_memory_tv).setVisibility(View.GONE);
		findViewById(R.id.memory_boost_list_layout).setVisibility(View.GONE);

		TextView speedTv = (TextView) findViewById(R.id.memory_boost_end_tv);
		TextView memoryTv = (TextView) findViewById(R.id.memory_boost_end_sub_tv);
		// Integer percentage of total memory freed: 300 MB freed of 3000 MB shows "10%".
		speedTv.setText(getString(R.string.memory_boost_speed_up_percent,
				(size * 100) / ProcessHelper.getTotalMem() + "%"));
		memoryTv.setText(getString(R.string.memory_boost_release_size,
				SizeUtil.formatSize(size)));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.title_right_btn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Dimmed to 130 while pressed or moved and restored to 255 on release or any other
				// action.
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

	private class MemoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ProcessModel getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every field below is re-bound for the current model.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.list_item_memory_boost, null);

			}

			ProcessModel model = getItem(position);

			TextView nameTv = (TextView) convertView
					.findViewById(R.id.memory_boost_process_name_tv);
			nameTv.setText(model.getLabel());
			
			final TextView sizeTv = (TextView) convertView
					.findViewById(R.id.memory_boost_process_size_tv);
			sizeTv.setText(SizeUtil.formatSize(model.getSize()));
			final ImageView iconIv = (ImageView) convertView
					.findViewById(R.id.memory_boost_process_icon_iv);

			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.memory_boost_process_cb);
			cb.setChecked(model.isChecked());

			PackageInfo pkgInfo = null;
			try {
				// The lookup only decides whether the icon is loaded; if it throws, the icon is
				// not loaded for that row.
				pkgInfo = getPackageManager().getPackageInfo(model.getPkgName(),
						PackageManager.GET_GIDS);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Checked rows use the title text color, unchecked rows the normal list color.
			if (cb.isChecked()) {
				nameTv.setTextColor(getResources().getColor(
						R.color.list_title_text_color));
				sizeTv.setTextColor(getResources().getColor(
						R.color.list_title_text_color));
			} else {
				nameTv.setTextColor(getResources().getColor(
						R.color.list_text_color));
				sizeTv.setTextColor(getResources().getColor(
						R.color.list_text_color));
			}

			if (null != pkgInfo) {
				BitmapLoader.getInstance().loadDrawable(iconIv,
						pkgInfo.packageName, TaskType.INSTALLED_APK);

			}

			return convertView;
		}
	}

	/** 自定义白名单Dialog **/
	private void showAddWhiteListDlg(final String appName, final String pkgName,
			final int index) {
		// `index` is fixed when the dialog opens; confirming removes that position from `mList`.
		final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_white_list, null);
		TextView nameTv = (TextView) view
				.findViewById(R.id.add_white_list_app_name_tv);
		ImageView iconIv = (ImageView) view
				.findViewById(R.id.add_white_list_app_icon_iv);
		nameTv.setText(appName);
		BitmapLoader.getInstance().loadDrawable(iconIv, pkgName,
				TaskType.INSTALLED_APK);// NOSONAR
		builder.setView(view);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.add_white_list_dlg_btn_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mList.remove(index);
						// The toast shows only when the package is newly added, but the whole list
						// is saved either way.
						if (!mWhiteListKeys.contains(pkgName)) {
							mWhiteListKeys.add(pkgName);
							Toast.makeText(
									getApplicationContext(),
									getString(
											R.string.add_white_list_succ, appName),
									Toast.LENGTH_SHORT).show();
						}
						SharedPreferenceUtil.putWhiteList(getApplicationContext(),
								mWhiteListKeys);
						// Refreshes the rows, the button total and the process count after the
						// removal.
						mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
						mHandler.sendEmptyMessage(MSG_ID_UPDATE_BUTTON);
						mHandler.sendEmptyMessage(MSG_ID_UPDATE_COUNT);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Consumed, so the row's click does not follow the dialog.
		if (position >= 0 && position < mList.size()) {
			// Out-of-range positions, such as the footer row, are consumed without a dialog.
			ProcessModel model = mList.get(position);
			showAddWhiteListDlg(model.getLabel(), model.getPkgName(), position);
			return true;
		} else {
			return true;
		}
	}
}
