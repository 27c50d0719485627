package com.pelbetec.ant.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.Flagged;
import com.pelbetec.ant.Wait;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.sercurity.installmonitor.InstallNotifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirusScanTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    private static Intent scan(int show, int state) {
        return new Intent(RuntimeEnvironment.getApplication(), VirusScanActivity.class)
                .putExtra(VirusScanActivity.EXTRA_SHOW_FLAG, show)
                .putExtra(VirusScanActivity.EXTRA_DEFAULT_FLAG, state);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void runningProcess(String pkg) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 4242, new String[]{pkg});
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // the system hands out a new list each time; the shadow hands out its own, which
        // ProcessScanner empties after use, so this one ignores that
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>(Arrays.asList(process)) {
            @Override
            public void clear() {
            }
        });
    }

    @Test
    public void fullCheckScansEveryAppAndStoresTheResult() throws Exception {
        Flagged.installed("com.example.notes", "Notes");
        Flagged.installed("com.example.game", "Game");
        final VirusScanActivity activity = Robolectric.buildActivity(VirusScanActivity.class,
                scan(VirusScanActivity.EXTRA_SHOW_SCAN, 0)).setup().get();
        Wait.until(() -> activity.getString(R.string.virus_scan_btn_finish).equals(text(activity, R.id.comnon_bottom_btn)));
        assertEquals(activity.getString(R.string.virus_scan_prefect), text(activity, R.id.scaning_state_tx));
        assertTrue(SharedPreferenceUtil.getKeyLong(SharedPreferenceUtil.LAST_SCAN_TIME, 0) > 0);
        activity.onPause();
        assertEquals(1, SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.SCAN_STATUS, 4));
    }

    @Test
    public void flaggedAppAndRunningAppMakeTheCheckRedAndFixAllUninstalls() throws Exception {
        Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        runningProcess("com.example.bad");
        final VirusScanActivity activity = Robolectric.buildActivity(VirusScanActivity.class,
                scan(VirusScanActivity.EXTRA_SHOW_SCAN, 0)).setup().get();
        Wait.until(() -> activity.getString(R.string.virus_scan_btn_fix_all).equals(text(activity, R.id.comnon_bottom_btn)));
        assertEquals(activity.getString(R.string.virus_scan_dangerous), text(activity, R.id.scaning_state_tx));
        assertEquals("1", text(activity, R.id.scan_type_virus_tip));
        activity.onPause();
        assertEquals(3, SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.SCAN_STATUS, 4));

        activity.findViewById(R.id.comnon_bottom_btn).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
    }

    private static VirusScanActivity longScan() {
        for (int i = 0; i < 30; i++) {
            Flagged.installed("com.example.app" + i, "App " + i);
        }
        runningProcess("com.example.app0");
        return Robolectric.buildActivity(VirusScanActivity.class,
                scan(VirusScanActivity.EXTRA_SHOW_SCAN, 0)).setup().get();
    }

    @Test
    public void stopButtonAsksAndStops() {
        VirusScanActivity activity = longScan();
        activity.findViewById(R.id.comnon_bottom_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksAndContinues() {
        final VirusScanActivity activity = longScan();
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.button2).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(ask.isShowing());
    }

    @Test
    public void lastResultShowsWithoutScanning() {
        Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        VirusScanActivity activity = Robolectric.buildActivity(VirusScanActivity.class,
                scan(VirusScanActivity.EXTRA_SHOW_RESULT, VirusScanActivity.EXTRA_DEFAULT_DANGER)).setup().get();
        assertEquals(activity.getString(R.string.virus_scan_btn_fix_all), text(activity, R.id.comnon_bottom_btn));
        assertEquals(activity.getString(R.string.virus_scan_dangerous), text(activity, R.id.scaning_state_tx));
        assertEquals(0, SharedPreferenceUtil.getKeyLong(SharedPreferenceUtil.LAST_SCAN_TIME, 0));
        // with no scan running, back still asks and leaves
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tilesOpenTheirScreensAndTipsShow() {
        VirusScanActivity activity = Robolectric.buildActivity(VirusScanActivity.class,
                scan(VirusScanActivity.EXTRA_SHOW_RESULT, VirusScanActivity.EXTRA_DEFAULT_SAFE)).setup().get();
        activity.findViewById(R.id.title_right_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle));
        assertEquals(activity.getString(R.string.virus_scan_tip_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        activity.findViewById(R.id.scan_result_virus_type_parent).performClick();
        assertEquals(ScanResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.scan_result_running_type_parent).performClick();
        assertEquals(RunningAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.scan_result_protection_type_parent).performClick();
        assertEquals(ProtectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flaggedListUninstallsAndShowsDetails() throws Exception {
        Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        Intent intent = new Intent().putExtra(ScanResultActivity.EXTRA_WHERE_FROM, ScanResultActivity.FROM_MAIN_ACTIVITY);
        final ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().visible().get();
        final android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.scan_resultlist_listview);
        Wait.until(() -> list.getChildCount() > 0);
        android.view.View row = list.getChildAt(0);
        assertEquals("Bad", ((TextView) row.findViewById(R.id.scan_result_item_label_tv)).getText().toString());
        row.findViewById(R.id.scan_result_item_right_btn).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        row.findViewById(R.id.scan_result_item_start).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallNotifyActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.bad", details.getStringExtra("pkgname"));
        assertEquals(1, details.getIntExtra("from", 0));
    }

    @Test
    public void repairTurnsAutomaticUpdatesOn() {
        SharedPreferenceUtil.setDatabaseAutoUpdate(false);
        ProtectionActivity activity = Robolectric.buildActivity(ProtectionActivity.class).setup().get();
        activity.findViewById(R.id.protection_repair_btn).performClick();
        assertTrue(SharedPreferenceUtil.isDatabaseAutoUpdateOpen());
        assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.update_db_tb)).isChecked());
    }

    @Test
    public void runningAppsCleanAndWhitelist() throws Exception {
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String pkg : new String[]{"com.example.music", "com.example.chat", "com.example.mail"}) {
            Flagged.installed(pkg, pkg);
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 4000 + processes.size(), new String[]{pkg}));
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        java.util.List<com.pelbetec.ant.process.ProcessModel> running = com.pelbetec.ant.process.ProcessScanner.getRunningList();
        ScanResultManager.setRunningList(running);
        final RunningAppsActivity activity = Robolectric.buildActivity(RunningAppsActivity.class).setup().visible().get();
        final android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.scan_resultlist_listview);
        Wait.until(() -> list.getChildCount() >= 2);
        assertEquals("com.example.music", ((TextView) list.getChildAt(0).findViewById(R.id.memory_boost_process_name_tv)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(SharedPreferenceUtil.getWhiteList().contains("com.example.music"));

        activity.findViewById(R.id.virus_scan_activity_stop_scan_btn).performClick();
        Wait.drawing(activity, activity::isFinishing);
        // the apps are stopped once, after every row has slid out
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).getAnimation().hasEnded());
        }
        assertEquals(new java.util.HashSet<String>(Arrays.asList("com.example.chat", "com.example.mail")),
                com.pelbetec.ant.process.ProcessScanner.getIgnoreList().keySet());

    }
}
