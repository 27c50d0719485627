/*
 * Lists installed apps that are not yet on the whitelist and lets the user add them one tap at a
 * time. A TaskThread loads the saved whitelist, scans installed packages, drops whitelist entries
 * for packages no longer installed, and posts the remaining candidates to TaskHandler, which fills
 * mInstalledApps on the main thread and refreshes AppListAdapter. Tapping a row's add view sends
 * that row's position to the same handler, which removes the app from the list, adds its package
 * name to mWhiteListKeys and saves the whitelist. When the list becomes empty an empty-state view
 * replaces the ListView.
 */
package com.pelbetec.ant.process;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddWhiteListActivity extends BaseActivity implements View.OnClickListener {
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_EMPTY = 1;
    private static final int MSG_ID_LOAD_FINISH = 0X01;
    private static final int MSG_ID_NOTIFY_ADAPTER = 0X02;
    private AppListAdapter mAdapter;
    private ListView mListView;

    /**
     * Candidates shown in the list; only TaskHandler changes it, so the adapter and its data are
     * touched on one thread.
     */
    private List<AppModel> mInstalledApps = new ArrayList<AppModel>();
    /**
     * Package names on the whitelist; the background thread replaces this list with the saved one
     * before posting its result, and afterwards the handler adds to it and saves it.
     */
    private ArrayList<String> mWhiteListKeys = new ArrayList<String>();

    /**
     * STATE_EMPTY makes refreshView switch to the empty-state layout; it is set whenever
     * mInstalledApps ends up empty.
     */
    private int mState = STATE_DEFAULT;

    /**
     * Set in onDestroy; the scan loop checks it for each package and returns without posting a
     * result, so a closed screen gets no load message.
     */
    public boolean mStop = false;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread; it
     * holds the activity only through a weak reference.
     */
    private TaskHandler mHandler = new TaskHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virus_scan_result);

        initView();
        // initView must run first: the thread's load message calls notifyDataSetChanged on
        // mAdapter, which initView creates.
        initData();
    }

    private void initData() {
        new TaskThread(mHandler).start();
    }

    private void initView() {
        showBackButton();

        showTitle(getString(R.string.add_white_list_title));
        findViewById(R.id.virus_scan_activity_opt_layout).setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.scan_resultlist_listview);
        mAdapter = new AppListAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Only the empty case rewrites the empty-state view's text and icon; otherwise that view is
     * hidden and the list shown.
     */
    private void refreshView() {
        if (mState == STATE_EMPTY) {
            View view = findViewById(R.id.scan_result_nothing_im);
            TextView text = (TextView) view.findViewById(R.id.scan_result_nothing_tv);
            text.setText(R.string.add_white_list_nothing_tip);
            ImageView image = (ImageView) view.findViewById(R.id.scan_result_nothing_icon);
            image.setImageResource(R.drawable.no_white_list);
            view.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.scan_result_nothing_im).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mStop = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.virus_scan_activity_stop_scan_btn:
            Intent intent = new Intent(this, AddWhiteListActivity.class);
            startActivity(intent);
            break;
        }
    }

    private static class TaskHandler extends Handler {
        private WeakReference<Activity> mWr = null;

        public TaskHandler(Activity activity) {
            mWr = new WeakReference<Activity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected the message is dropped.
            final AddWhiteListActivity activity = (AddWhiteListActivity) mWr.get();
            if (activity != null) {
                switch (msg.what) {
                case MSG_ID_LOAD_FINISH: {
                    // Items are appended to whatever the list already holds rather than replacing
                    // it.
                    activity.mInstalledApps.addAll((ArrayList<AppModel>) msg.obj);
                    if (activity.mInstalledApps.size() == 0) {
                        activity.mState = STATE_EMPTY;
                        // refreshView runs only on the empty branch; the non-empty branch leaves
                        // the views as they are.
                        activity.refreshView();
                    } else {
                        activity.mState = STATE_DEFAULT;
                    }
                    activity.mAdapter.notifyDataSetChanged();
                }
                    break;
                case MSG_ID_NOTIFY_ADAPTER: {
                    // Position comes from the tapped row's tag, set each time the row is bound.
                    // Example: list [A, B, C], tapping B sends 1; B is removed, the list becomes
                    // [A, C], and the rebind gives C's row tag 1.
                    int position = msg.arg1;
                    String pkgName = activity.mInstalledApps.get(position).getPkgName();
                    String label = activity.mInstalledApps.get(position).getLabel();
                    activity.mInstalledApps.remove(position);
                    if (activity.mInstalledApps.size() == 0) {
                        activity.mState = STATE_EMPTY;
                        activity.refreshView();
                    }

                    activity.mAdapter.notifyDataSetChanged();

                    // A package name already present is not added again; the toast and the save
                    // happen only when the name is new.
                    if (!activity.mWhiteListKeys.contains(pkgName)) {
                        activity.mWhiteListKeys.add(pkgName);
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.add_white_list_succ, label), Toast.LENGTH_SHORT).show();
                        // Saves the whole list each time an app is added.
                        SharedPreferenceUtil.putWhiteList(activity.getApplicationContext(), activity.mWhiteListKeys);
                    }
                }
                    break;
                default:
                    break;
                }
            }
        }
    }

    private class TaskThread extends Thread {
        private Handler mHandler;

        public TaskThread(Handler h) {
            mHandler = h;
        }

        @Override
        public void run() {
            // Loads the saved whitelist before scanning, so the filter below and
            // processUninstalledApp both use the saved entries.
            mWhiteListKeys = SharedPreferenceUtil.getWhiteList();
            initAdapter();
        }

        private void initAdapter() {
            // Flag 0 asks for the basic record of every installed package.
            List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
            ArrayList<AppModel> tempList = new ArrayList<AppModel>();
            ArrayList<String> installApks = new ArrayList<String>();

            ProcessFilter pf = new ProcessFilter();

            for (PackageInfo item : packageInfos) {
                if (mStop) {
                    return;
                }
                ApplicationInfo info = item.applicationInfo;

                final String packageName = item.packageName;
                if (info != null) {
                    // Recorded before filtering so skipped packages, whitelisted ones included,
                    // still count as installed in processUninstalledApp; packages with null
                    // applicationInfo are not recorded.
                    installApks.add(packageName);

                    // Skips this app, one fixed package name, home apps and whitelisted packages.
                    if (packageName.equals(getPackageName()) || packageName.equals("com.mobogenie")
                            || pf.isHomeFilter(packageName)
                            // 过滤白名单
                            || mWhiteListKeys.contains(packageName)) {
                        // 不处理这些包名
                    } else {
                        AppModel app = new AppModel();
                        if (info != null) {
                            // Label from the package manager, shown in the row and in the toast
                            // after adding.
                            app.setLabel(info.loadLabel(getPackageManager()).toString());
                            app.setPkgName(packageName);
                            tempList.add(app);
                        }
                    }
                }
            }

            // Runs before the result is posted, so the whitelist is already pruned when the user
            // can tap.
            processUninstalledApp(installApks);

            Message msg = mHandler.obtainMessage();
            msg.what = MSG_ID_LOAD_FINISH;
            msg.obj = tempList;
            mHandler.sendMessage(msg);
        };

        /**
         * Collects stale keys first and removes them in a second loop, since removing from
         * mWhiteListKeys while iterating it would throw ConcurrentModificationException. Example:
         * whitelist [a, b], installed [a, c]: b is removed and [a] is saved; with nothing stale,
         * nothing is written.
         */
        private void processUninstalledApp(List<String> installApks) {
            List<String> uninstallApks = new ArrayList<String>();
            for (String key : mWhiteListKeys) {
                if (!installApks.contains(key)) {
                    uninstallApks.add(key);
                }
            }

            boolean isChange = false;

            for (String key : uninstallApks) {
                mWhiteListKeys.remove(key);
                isChange = true;
            }

            if (isChange) {
                SharedPreferenceUtil.putWhiteList(getApplicationContext(), mWhiteListKeys);
            }

        }
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInstalledApps.size();
        }

        @Override
        public AppModel getItem(int position) {
            return mInstalledApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; label, listener, tag and icon are set again on every bind so a
            // reused row never keeps another app's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_add_white_list,
                        null);
            }

            AppModel am = getItem(position);

            TextView nameTv = (TextView) convertView.findViewById(R.id.add_white_list_name_tv);
            nameTv.setText(am.getLabel());

            ImageView iconIv = (ImageView) convertView.findViewById(R.id.add_white_list_icon_iv);
            View addView = convertView.findViewById(R.id.add_white_list_item);
            ImageView image = (ImageView) convertView.findViewById(R.id.add_white_list_iv);
            image.setImageResource(R.drawable.add_item);
            addView.setOnClickListener(addListener);
            // The tag carries the current position for addListener and must be reset on each bind,
            // because positions shift after a removal.
            addView.setTag(position);

            // Icon requested from BitmapLoader by package name with the installed-package task
            // type.
            BitmapLoader.getInstance().loadDrawable(iconIv, am.getPkgName(),BitmapLoader.TaskType.INSTALLED_APK);

            return convertView;
        }

        /**
         * One listener shared by all rows; it leaves the list alone and posts the position to the
         * handler, which removes the item and saves on the main thread.
         */
        protected View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_ID_NOTIFY_ADAPTER;
                msg.arg1 = position;
                mHandler.sendMessage(msg);
            }
        };

    }
}
