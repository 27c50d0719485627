/*
 * Lists the running apps found by an earlier scan, lets the user pick which to stop, and kills the
 * picked ones. A background thread takes the list from ScanResultManager and hands it to the main
 * thread through TaskHandler. The same thread then fills in each process's memory size, marks it
 * checked and posts a refresh after each one. The bottom button shows the total size of the
 * checked apps; pressing it slides the rows out. When that animation ends, every checked process
 * is killed, the remaining list and the killed packages are stored back, and the screen closes
 * with RESULT_OK. A long press offers to put an app on the white list and drops it from the list.
 */
package com.pelbetec.ant.antivirus;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.ant.process.AppModel;
import com.pelbetec.ant.process.ProcessHelper;
import com.pelbetec.ant.process.ProcessKiller;
import com.pelbetec.ant.process.ProcessModel;
import com.pelbetec.ant.process.ProcessScanner;
import com.pelbetec.ant.process.ProcessWhiteListActivity;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.utils.SizeUtil;
import com.pelbetec.ant.view.MyAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RunningAppsActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnTouchListener
{
    /**
     * Message codes for TaskHandler: refresh the rows, redraw the button total, and take over the
     * loaded list.
     */
    private static final int MSG_ID_NOTIFY_ADAPTER = 0x01;
    private static final int MSG_ID_UPDATE_BTN = 0x02;
    private static final int MSG_ID_LOAD_FINISH = 0x03;

    /**
     * Changed on the main thread only: filled from the loaded list and shrunk by whitelisting and
     * cleanup; the adapter reads it directly.
     */
    private List<ProcessModel> mRunningApps = new ArrayList<ProcessModel>();
    private RunningAppsAdapter mAdapter;
    /**
     * Package names on the white list; reloaded from preferences on each long press so the dialog
     * checks the current stored list.
     */
    private ArrayList<String> mWhiteListKeys = new ArrayList<String>();
    /**
     * Carries posts from the loader thread to the main thread and holds the activity only weakly.
     */
    private TaskHandler mHandler = new TaskHandler(this);

    /**
     * Stay zero until the button has been measured; the pre-draw listener fills them.
     */
    private int mBottomBtnHeight;
    private int mBottomBtnWidth;

    private ListView mListView;
    private Button mOperBtn;

    /**
     * Blank footer row as tall as the button, created once.
     */
    protected TextView mFooterTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virus_scan_result);
        initView();
        initData();
    }

    private void initData()
    {
        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        mWhiteListKeys = SharedPreferenceUtil.getWhiteList();

        new Thread()
        {
            @Override
            public void run()
            {
                // The list is sent to the main thread before sizes are known. The handler adds
                // these same model objects, so the sizes and check marks set below show up on the
                // next refresh.
                List<ProcessModel> tempList = ScanResultManager.getRunningList();
                Message m = Message.obtain();
                m.what = MSG_ID_LOAD_FINISH;
                m.obj = tempList;
                mHandler.sendMessage(m);

                if (tempList != null)
                {
                    for (ProcessModel model : tempList)
                    {
                        // Sizes are read one process at a time with a refresh posted after each,
                        // so rows show sizes as they arrive; the handler collapses refreshes that
                        // pile up.
                        model.setSize(ProcessHelper.getProcessMemory(am, model));
                        model.setChecked(true);
                        mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
                    }
                    // Posted only after every size is in, so the button total covers all apps and
                    // the button is enabled only then.
                    mHandler.sendEmptyMessage(MSG_ID_UPDATE_BTN);
                }
            }
        }.start();

    }

    private void initView()
    {
        mListView = (ListView) findViewById(R.id.scan_resultlist_listview);
        mAdapter = new RunningAppsAdapter();

        showBackButton();
        showTitle(getString(R.string.memory_boost_running_text));

        showRightButton(R.drawable.ic_add_white_list, this);
        mRightButton.setOnTouchListener(this);

        mOperBtn = (Button) findViewById(R.id.virus_scan_activity_stop_scan_btn);
        // Starts at a zero total until the loader's update message replaces it.
        mOperBtn.setText(getString(R.string.running_apps_result_clean_up, "0KB"));
        ViewTreeObserver vto = mOperBtn.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Runs on every pre-draw but only does work until the button reports a nonzero
                // width and height.
                if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0)
                {
                    mBottomBtnWidth = mOperBtn.getWidth();
                    mBottomBtnHeight = mOperBtn.getHeight();

                    // The null check keeps the footer from being added twice. The adapter is
                    // attached here, after addFooterView, the order older platform versions
                    // require, so the list has no rows until the button has been measured.
                    if (mFooterTextView == null)
                    {
                        mFooterTextView = new TextView(SecurityApplication.getInstance());
                        mFooterTextView.setBackgroundColor(
                                getResources().getColor(R.color.background_firewall_color));
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.FILL_PARENT, mBottomBtnHeight);
                        mFooterTextView.setLayoutParams(params);
                        mListView.addFooterView(mFooterTextView);
                        mListView.setAdapter(mAdapter);
                    }
                }

                return true;
            }
        });
        mOperBtn.setOnClickListener(this);
    }

    private long getCheckedSize()
    {
        // Sums the sizes of checked apps only: for checked apps of 10 MB and 5 MB and an unchecked
        // one of 3 MB, it returns 15 MB.
        long ret = 0;
        for (ProcessModel model : mRunningApps)
        {
            if (model.isChecked())
            {
                ret += model.getSize();
            }
        }
        return ret;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.virus_scan_activity_stop_scan_btn:
                // The kill runs only when this out animation ends, in outAnimationListener;
                // clearing first drops any animation still on the list.
                mListView.clearAnimation();
                mListView.setLayoutAnimation(buildListDisappearLayoutAnimation());
                mListView.startLayoutAnimation();
                break;

            case R.id.title_right_btn:
                Intent i = new Intent(RunningAppsActivity.this, ProcessWhiteListActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * The same fade-and-slide-in as AnimationManager's IN_ANIMATION, plus a listener on the set
     * that reveals the option layout when the animation ends.
     */
    private LayoutAnimationController buildListShowLayoutAnimation()
    {
        AnimationSet set = new AnimationSet(true);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        set.addAnimation(alphaAnimation);

        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(300);
        set.addAnimation(translateAnimation);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        set.setInterpolator(interpolator);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
        set.setAnimationListener(inAnimationListener);
        return controller;
    }

    Animation.AnimationListener inAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Reveals the option layout only after the rows have animated in.
            findViewById(R.id.virus_scan_activity_opt_layout).setVisibility(View.VISIBLE);
        }
    };

    private LayoutAnimationController buildListDisappearLayoutAnimation()
    {
        AnimationSet set = new AnimationSet(true);

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        set.addAnimation(alphaAnimation);

        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(300);
        set.addAnimation(translateAnimation);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        set.setInterpolator(interpolator);
        // Fill-after keeps the rows faded and shifted left after the animation, so they stay
        // hidden until the activity finishes.
        set.setFillAfter(true);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
        // On the list, which reports the end once, after its last row.
        mListView.setLayoutAnimationListener(outAnimationListener);
        return controller;
    }

    Animation.AnimationListener outAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            int size = mRunningApps.size();
            int removedItemCnt = 0;
            HashMap<String, AppModel> ignoreListMap = new HashMap<String, AppModel>();

            // Walks backward so that removing an index doesn't shift rows not yet visited. With
            // three rows and rows 0 and 2 checked, row 2 goes and then row 0, leaving the old row
            // 1.
            for (int i = size - 1; i >= 0; i--)
            {
                if (mRunningApps.get(i).isChecked())
                {
                    ProcessKiller.kill(mRunningApps.get(i));

                    AppModel appModel = new AppModel();
                    appModel.setPkgName(mRunningApps.get(i).getPkgName());
                    appModel.setSize(mRunningApps.get(i).getSize());

                    // Keyed by package name, so two checked entries for the same package leave one
                    // map entry: the lower index, since the walk goes backward.
                    ignoreListMap.put(mRunningApps.get(i).getPkgName(), appModel);

                    mRunningApps.remove(i);
                    removedItemCnt++;
                }
            }
            mAdapter.notifyDataSetChanged();

            // Stores the remaining apps back as the running list and hands the killed packages,
            // with their sizes, to ProcessScanner's ignore list.
            ScanResultManager.setRunningList(mRunningApps);
            ProcessScanner.setIgnoreList(ignoreListMap);

            // Uses the plural text for two or more kills and the singular text for exactly one; no
            // toast appears when nothing was checked.
            if (removedItemCnt > 1)
            {
                CharSequence text = getString(R.string.running_apps_result_finish_toast, removedItemCnt);
                Toast.makeText(RunningAppsActivity.this, text, Toast.LENGTH_SHORT).show();
            }
            else if (removedItemCnt > 0)
            {
                CharSequence text = getString(R.string.running_app_result_finish_toast, removedItemCnt);
                Toast.makeText(RunningAppsActivity.this, text, Toast.LENGTH_SHORT).show();
            }
            // RESULT_OK is returned even when nothing was killed.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or past the list size are skipped; with four apps, the footer sits at
        // position 4 and fails this check.
        if (position >= 0 && position < mRunningApps.size())
        {
            mRunningApps.get(position).setChecked(!mRunningApps.get(position).isChecked());
            // A toggle refreshes the row colours and the button total through the handler, the
            // same way the loader does.
            mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_BTN);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Dims the title's right button while it is pressed or dragged and restores it on release
        // or any other action. Returning false lets the click listener still fire.
        if (v.getId() == R.id.title_right_btn)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    mRightButton.setAlpha(130);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mRightButton.setAlpha(130);
                    break;
                case MotionEvent.ACTION_UP:
                    mRightButton.setAlpha(255);
                    break;
                default:
                    mRightButton.setAlpha(255);
                    break;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        if (position >= 0 && position < mRunningApps.size())
        {
            final ProcessModel pm = mRunningApps.get(position);
            // Reloads the white list so the dialog's duplicate check sees the stored state.
            mWhiteListKeys = SharedPreferenceUtil.getWhiteList();
            showAddWhiteListDlg(pm.getLabel(), pm.getPkgName(), position);
            return true;
        }
        // The long press is consumed either way, so a long press on the footer does nothing.
        return true;
    }

    private void showAddWhiteListDlg(final String appName,
                                     final String pkgName,
                                     final int index)
    {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_add_white_list, null);
        TextView nameTv = (TextView) contentView.findViewById(R.id.add_white_list_app_name_tv);
        ImageView iconIv = (ImageView) contentView.findViewById(R.id.add_white_list_app_icon_iv);
        nameTv.setText(appName);
        BitmapLoader.getInstance().loadDrawable(iconIv, pkgName, BitmapLoader.TaskType.INSTALLED_APK);
        builder.setView(contentView);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.add_white_list_dlg_btn_text),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Removes the row at the index captured when the dialog opened, so the
                        // list must not have changed in between.
                        mRunningApps.remove(index);

                        // The row is dropped either way, but the stored list is written and the
                        // toast shown only for a package not yet on it.
                        if (!mWhiteListKeys.contains(pkgName))
                        {
                            mWhiteListKeys.add(pkgName);
                            SharedPreferenceUtil.putWhiteList(getApplicationContext(), mWhiteListKeys);

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.add_white_list_succ, appName),
                                    Toast.LENGTH_SHORT).show();
                        }
                        mHandler.sendEmptyMessage(MSG_ID_NOTIFY_ADAPTER);
                        mHandler.sendEmptyMessage(MSG_ID_UPDATE_BTN);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private class RunningAppsAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mRunningApps.size();
        }

        @Override
        public ProcessModel getItem(int position)
        {
            return mRunningApps.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a row only when no recycled view is offered; otherwise the texts and check
            // state below overwrite the recycled ones.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.list_item_memory_boost, null);
            }

            ProcessModel pm = getItem(position);
            TextView nameTv = (TextView) convertView.findViewById(R.id.memory_boost_process_name_tv);
            nameTv.setText(pm.getLabel());
            TextView sizeTv = (TextView) convertView.findViewById(R.id.memory_boost_process_size_tv);
            sizeTv.setText(SizeUtil.formatSize(pm.getSize()));
            ImageView iconIv = (ImageView) convertView.findViewById(R.id.memory_boost_process_icon_iv);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.memory_boost_process_cb);
            cb.setChecked(pm.isChecked());

            PackageInfo pkgInfo = null;

            // A failed lookup, such as for a package no longer installed, is printed and the icon
            // load is skipped.
            try
            {
                pkgInfo = getPackageManager().getPackageInfo(pm.getPkgName(),
                        PackageManager.GET_GIDS);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Checked rows use the title text colour and unchecked rows the list text colour.
            if (cb.isChecked())
            {
                nameTv.setTextColor(getResources()
                        .getColor(R.color.list_title_text_color));
                sizeTv.setTextColor(getResources()
                        .getColor(R.color.list_title_text_color));
            }
            else
            {
                nameTv.setTextColor(getResources()
                        .getColor(R.color.list_text_color));
                sizeTv.setTextColor(getResources()
                        .getColor(R.color.list_text_color));
            }

            if (pkgInfo != null)
            {
                BitmapLoader.getInstance().loadDrawable(
                        iconIv,
                        pkgInfo.packageName,
                        BitmapLoader.TaskType.INSTALLED_APK);
            }

            return convertView;
        }
    }

    private static class TaskHandler extends Handler
    {
        /**
         * Weak so that messages still queued after the activity is gone don't keep it alive; once
         * the reference is cleared, such messages are dropped.
         */
        private WeakReference<Activity> mWr = null;

        public TaskHandler(Activity activity)
        {
            mWr = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            RunningAppsActivity activity = (RunningAppsActivity) mWr.get();

            if (activity != null)
            {
                switch (msg.what)
                {
                    case MSG_ID_NOTIFY_ADAPTER:
                        // Drops any refreshes still queued, so a burst of posts from the loader
                        // costs one notify.
                        removeMessages(MSG_ID_NOTIFY_ADAPTER);
                        activity.mAdapter.notifyDataSetChanged();
                        break;

                    case MSG_ID_UPDATE_BTN:
                        activity.mOperBtn.setText(activity.getString(
                                R.string.running_apps_result_clean_up,
                                SizeUtil.formatSize(activity.getCheckedSize())));
                        // Enables the button once a total is shown.
                        activity.mOperBtn.setEnabled(true);
                        break;

                    case MSG_ID_LOAD_FINISH:
                        @SuppressWarnings("unchecked")
                        ArrayList<ProcessModel> tempList = (ArrayList<ProcessModel>) msg.obj;
                        if (tempList != null)
                        {
                            // Appends to the current list rather than replacing it.
                            activity.mRunningApps.addAll(tempList);
                        }
                        // Row clicks and long presses are wired only when there is something to
                        // show; an empty result shows the nothing-found view and hides the list
                        // instead.
                        if (activity.mRunningApps.size() > 0)
                        {
                            activity.mListView.setVisibility(View.VISIBLE);
                            activity.mAdapter.notifyDataSetChanged();
                            activity.mListView.setLayoutAnimation(activity.buildListShowLayoutAnimation());
                            activity.mListView.startLayoutAnimation();

                            activity.mListView.setOnItemClickListener(activity);
                            activity.mListView.setOnItemLongClickListener(activity);
                            activity.mOperBtn.setOnClickListener(activity);
                        }
                        else
                        {
                            View contentView = activity.findViewById(R.id.scan_result_nothing_im);
                            TextView nothingTv = (TextView) contentView.findViewById(R.id.scan_result_nothing_tv);
                            nothingTv.setText(R.string.running_apps_result_nothing_tip_str);
                            contentView.setVisibility(View.VISIBLE);
                            activity.mListView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }
}
