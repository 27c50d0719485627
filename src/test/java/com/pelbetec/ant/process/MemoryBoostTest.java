package com.pelbetec.ant.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.Flagged;
import com.pelbetec.ant.Wait;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryBoostTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    /** Installs the apps and runs one process for each, as the system lists them. */
    private static void running(String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        // the app's own process always runs
        String self = RuntimeEnvironment.getApplication().getPackageName();
        processes.add(new ActivityManager.RunningAppProcessInfo(self, 4999, new String[]{self}));
        for (String pkg : pkgs) {
            Flagged.installed(pkg, pkg);
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 5000 + processes.size(), new String[]{pkg}));
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
    }

    private static ListView list(MemoryBoostActivity activity, int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.memory_boost_lv);
        Wait.until(() -> list.getChildCount() >= rows);
        return list;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.memory_boost_process_name_tv)).getText().toString();
    }

    @Test
    public void boostStopsTheCheckedAppsAndShowsTheEnd() throws Exception {
        running("com.example.music", "com.example.chat");
        final MemoryBoostActivity activity = Robolectric.buildActivity(MemoryBoostActivity.class).setup().visible().get();
        ListView list = list(activity, 2);
        activity.findViewById(R.id.memory_boost_clean_btn).performClick();
        Wait.drawing(activity, () -> activity.findViewById(R.id.memory_boost_end_layout).getVisibility() == View.VISIBLE);
        // the apps are stopped once, after every row has slid out
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.animation.Animation slide = list.getChildAt(i).getAnimation();
            assertTrue(slide == null || slide.hasEnded());
        }
        assertTrue(SharedPreferenceUtil.getAppCleanTime() > 0);
        assertTrue(ProcessScanner.getIgnoreList().containsKey("com.example.music"));
    }

    @Test
    public void whitelistedAppIsNotOfferedAndLongPressAdds() throws Exception {
        ArrayList<String> white = new ArrayList<String>();
        white.add("com.example.music");
        SharedPreferenceUtil.putWhiteList(RuntimeEnvironment.getApplication(), white);
        running("com.example.music", "com.example.chat", "com.example.mail");
        MemoryBoostActivity activity = Robolectric.buildActivity(MemoryBoostActivity.class).setup().visible().get();
        ListView list = list(activity, 2);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        for (int i = 0; i < 2; i++) {
            assertFalse("com.example.music".equals(name(list.getChildAt(i))));
        }
        // the long press is used up by the dialog, so no click toggles the row after it
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(SharedPreferenceUtil.getWhiteList().contains(name(list.getChildAt(0))) || SharedPreferenceUtil.getWhiteList().size() == 2);
    }

    @Test
    public void appStoppedAMomentAgoCountsOnceWhateverItsProcesses() {
        running("com.example.music");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.music:player", 6000, new String[]{"com.example.music"}));
        shadowOf(am).setProcesses(processes);
        AppModel stopped = new AppModel();
        stopped.setPkgName("com.example.music");
        stopped.setSize(1000);
        java.util.HashMap<String, AppModel> ignore = new java.util.HashMap<String, AppModel>();
        ignore.put("com.example.music", stopped);
        ProcessScanner.setIgnoreList(ignore);

        assertTrue(ProcessScanner.getRunningList().isEmpty());
        assertEquals(1000, ProcessScanner.sIgnoreAppMem);
    }

    @Test
    public void nothingRunningShowsTheNothingPanel() throws Exception {
        running();
        final MemoryBoostActivity activity = Robolectric.buildActivity(MemoryBoostActivity.class).setup().get();
        Wait.until(() -> activity.findViewById(R.id.memory_boost_nothing_ll).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.finish),
                ((TextView) activity.findViewById(R.id.memory_boost_clean_btn)).getText().toString());
    }

    @Test
    public void whitelistScreenRemovesAndAddsApps() throws Exception {
        Flagged.installed("com.example.music", "Music");
        Flagged.installed("com.example.chat", "Chat");
        ArrayList<String> white = new ArrayList<String>();
        white.add("com.example.music");
        SharedPreferenceUtil.putWhiteList(RuntimeEnvironment.getApplication(), white);
        final ProcessWhiteListActivity activity = Robolectric.buildActivity(ProcessWhiteListActivity.class).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.scan_resultlist_listview);
        Wait.until(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.add_white_list_item).performClick();
        Wait.until(() -> !SharedPreferenceUtil.getWhiteList().contains("com.example.music"));
        Wait.until(() -> activity.findViewById(R.id.scan_result_nothing_im).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.virus_scan_activity_stop_scan_btn).performClick();
        assertEquals(AddWhiteListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final AddWhiteListActivity add = Robolectric.buildActivity(AddWhiteListActivity.class).setup().visible().get();
        final ListView apps = (ListView) add.findViewById(R.id.scan_resultlist_listview);
        Wait.until(() -> apps.getChildCount() > 0);
        // the two installed apps, not this app itself
        assertEquals(2, apps.getAdapter().getCount() - apps.getFooterViewsCount());
        apps.getChildAt(0).findViewById(R.id.add_white_list_item).performClick();
        Wait.until(() -> SharedPreferenceUtil.getWhiteList().size() == 1);
    }
}
