/*
 * Shows the whitelisted apps and lets the user remove them. On every resume a TaskThread reads the
 * whitelist keys from SharedPreferenceUtil and walks the installed packages. It builds an AppModel
 * for each package on the list and posts the result to TaskHandler, which replaces the adapter
 * data on the UI thread and switches between the list and the empty view. Tapping a row's remove
 * view posts that row's position to the handler, which drops the entry and its key and saves the
 * key list. The bottom button opens AddWhiteListActivity, and the reload in onResume picks up any
 * change.
 */
package com.pelbetec.ant.process;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProcessWhiteListActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private List<AppModel> mWhiteListApps = new ArrayList<AppModel>();
    /**
     * Package names on the whitelist; replaced from storage on every load and saved back after
     * each removal.
     */
    private ArrayList<String> mWhiteListKeys = new ArrayList<String>();
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_EMPTY = 1;
    /**
     * STATE_EMPTY shows the empty view; only the handler sets it.
     */
    private int mState = STATE_DEFAULT;
    /**
     * Set in onDestroy; the loader checks it for each package and returns without posting once it
     * is set.
     */
    private boolean mStop = false;

    private static final int MSG_ID_LOAD_FINISH = 1;
    private static final int MSG_ID_NOTIFY_ADAPTER = 2;
    
    private ProcessWhiteListAdapter mAdapter;

    private Button mOperBtn;
    /**
     * Bottom button size, read in pre-draw passes until both values are non-zero.
     */
    private int mBottomBtnHeight;
    private int mBottomBtnWidth;
    protected TextView mFooterTextView;
    /**
     * Created with the activity on the UI thread, so its messages are handled there.
     */
    private TaskHandler mHandler = new TaskHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virus_scan_result);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so entries added in AddWhiteListActivity show on return.
        initData();
    }

    private void initData() {
        // Each resume starts a new loader; whichever load posts last sets the list.
        new TaskThread(mHandler).start();

    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.scan_resultlist_listview);
        findViewById(R.id.virus_scan_activity_opt_layout).setVisibility(
                View.VISIBLE);
        mAdapter = new ProcessWhiteListAdapter();

        showBackButton();
        showTitle(getString(R.string.process_white_list_title));

        mOperBtn = (Button) findViewById(R.id.virus_scan_activity_stop_scan_btn);
        mOperBtn.setText(R.string.process_white_list_add);
        mOperBtn.setOnClickListener(this);

        ViewTreeObserver observer = mOperBtn.getViewTreeObserver();
        // Runs before every draw; width and height stay 0 until layout, so the setup waits for a
        // measured button.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
                    mBottomBtnWidth = mOperBtn.getWidth();
                    mBottomBtnHeight = mOperBtn.getHeight();

                    // The footer and adapter are set up only once; the footer goes in before
                    // setAdapter, as older ListView versions require.
                    if (mFooterTextView == null) {
                        mFooterTextView = new TextView(SecurityApplication
                                .getInstance());

                        mFooterTextView.setBackgroundColor(getResources()
                                .getColor(R.color.background_firewall_color));
                        // The footer is as tall as the button, which pads the end of the list by
                        // that height.
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                                mBottomBtnHeight);

                        mFooterTextView.setLayoutParams(params);

                        mListView.addFooterView(mFooterTextView);
                        mListView.setAdapter(mAdapter);
                    }
                }
                // Returning true lets the draw go ahead.
                return true;
            }
        });
    }

    private void refreshView() {
        // The empty state swaps the list for the no-whitelist text and icon.
        if (mState == STATE_EMPTY) {
            View view = findViewById(R.id.scan_result_nothing_im);
            TextView textview = (TextView) view
                    .findViewById(R.id.scan_result_nothing_tv);
            textview.setText(R.string.process_white_list_nothing_tip);
            ImageView noWhiteList = (ImageView) view.findViewById(R.id.scan_result_nothing_icon);
            noWhiteList.setImageResource(R.drawable.no_white_list);
            view.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.scan_result_nothing_im).setVisibility(
                    View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a running loader at its next package.
        mStop = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.virus_scan_activity_stop_scan_btn:
                Intent intent = new Intent(ProcessWhiteListActivity.this, AddWhiteListActivity.class);
                startActivity(intent);
                break;
        }
    }

    private class ProcessWhiteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWhiteListApps.size();
        }

        @Override
        public AppModel getItem(int position) {
            return mWhiteListApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so every view in the row is set again on each bind.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_add_white_list,null);
            }
            AppModel am = getItem(position);

            TextView nameTv = (TextView) convertView.findViewById(R.id.add_white_list_name_tv);
            nameTv.setText(am.getLabel());

            ImageView iconIv = (ImageView) convertView.findViewById(R.id.add_white_list_icon_iv);

            // 移除图标
            ImageView iconImageView = (ImageView) convertView
                    .findViewById(R.id.add_white_list_iv);
            iconImageView.setImageResource(R.drawable.remove_item);

            View deleteView = convertView.findViewById(R.id.add_white_list_item);
            deleteView.setOnClickListener(deleteListener);
            // The row position is stored in the tag and read back by deleteListener.
            deleteView.setTag(position);
            
            //加载图标
            BitmapLoader.getInstance().loadDrawable(iconIv,
                    am.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);

            return convertView;
        }

        protected View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tapped position to the handler, which changes the list and the stored
                // whitelist.
                int position = (Integer) v.getTag();
                Message message =mHandler.obtainMessage();
                message.what = MSG_ID_NOTIFY_ADAPTER;
                message.arg1 = position;
                mHandler.sendMessage(message);
            }
        };
    }

    private static class TaskHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a finished activity alive; messages that arrive
         * after it is collected are dropped.
         */
        private WeakReference<Activity> mWr = null;

        public TaskHandler(Activity activity) {
            super();
            mWr = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcessWhiteListActivity activity = (ProcessWhiteListActivity) mWr
                    .get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ID_LOAD_FINISH:
                        ArrayList<AppModel> rary = (ArrayList<AppModel>) msg.obj;
                        // Replaced here on the UI thread, so the adapter never sees a list that
                        // another thread changed, and a later load does not add to an earlier one.
                        activity.mWhiteListApps.clear();
                        activity.mWhiteListApps.addAll(rary);
                        // An empty result does not notify the adapter; refreshView hides the list
                        // instead.
                        if(activity.mWhiteListApps.size() == 0){
                            // 没数据显示
                            activity.mState = STATE_EMPTY;
                        }else{
                            activity.mState = STATE_DEFAULT;
                            activity.mAdapter.notifyDataSetChanged();
                        }
                        activity.refreshView();
                        break;

                    case MSG_ID_NOTIFY_ADAPTER:
                        int position = msg.arg1;
                        // The package and label are read before removal, for the key lookup and
                        // the toast.
                        String pkgName = activity.mWhiteListApps.get(position).getPkgName();
                        String label = activity.mWhiteListApps.get(position).getLabel();
                        activity.mWhiteListApps.remove(position);
                        // Only the change to empty refreshes the view; a non-empty list keeps its
                        // current state.
                        if(activity.mWhiteListApps.size() == 0){
                            // 没数据显示
                            activity.mState = STATE_EMPTY;
                            activity.refreshView();
                        }
                        activity.mAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(pkgName)) {
                            // The toast shows only when the package was in the key list, but the
                            // key list is saved either way.
                            if(activity.mWhiteListKeys.contains(pkgName)){
                                //从白名单中移除
                                activity.mWhiteListKeys.remove(pkgName);
                                String str = activity.getString(R.string.process_white_list_remove, label);
                                Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                            }
                        }
                        //保存最新的白名单
                        SharedPreferenceUtil.putWhiteList(activity.getApplicationContext(), activity.mWhiteListKeys);
                        break;
                }
            }
        }
    }
    
    private class TaskThread extends Thread {
        /**
         * Shadows the activity's handler and is the same object, passed in by initData.
         */
        private Handler mHandler = null;

        public TaskThread(Handler h) {
            mHandler = h;
        }

        @Override
        public void run() {
            // Runs on the loader thread; the list is replaced later from MSG_ID_LOAD_FINISH.
            // The key list is replaced with a fresh copy from storage on every load.
            mWhiteListKeys = SharedPreferenceUtil.getWhiteList();
            initAdapter();
        }

        private void initAdapter() {
            // Walks every installed package and keeps only those named in the key list, with their
            // labels.
            List<PackageInfo> packageInfos = getPackageManager()
                    .getInstalledPackages(0);
            ArrayList<AppModel> tempList = new ArrayList<AppModel>();
            ApplicationInfo info = null;
            for (PackageInfo item : packageInfos) {
                if(mStop){
                    return;
                }
                info = item.applicationInfo;
                if (info != null && mWhiteListKeys.contains(item.packageName)) {
                    AppModel app = new AppModel();
                    app.setPkgName(item.packageName);
                    app.setLabel(info.loadLabel(getPackageManager())
                            .toString());
                    tempList.add(app);
                }
            }
            // Hands the new list to the UI thread, where MSG_ID_LOAD_FINISH replaces the adapter
            // data.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_ID_LOAD_FINISH;
            msg.obj = tempList;
            mHandler.sendMessage(msg);
        }
    };
}
