package com.pelbetec.sercurity.installmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.CacheManager;
import com.pelbetec.ant.ScanEng.Flagged;
import com.pelbetec.ant.Wait;
import com.pelbetec.ant.process.IgnoreListActivity;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class InstallMonitorTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void packageBroadcast(String action, String pkg) throws Exception {
        com.pelbetec.ant.Broadcasts.deliver(new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void firstInstallAfterStartIsScannedAndSafe() throws Exception {
        Flagged.installed("com.example.notes", "Notes");
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        Wait.until(() -> notifications.getNotification(1005) != null);
        assertEquals(app.getString(R.string.install_notify_installed_safe_summary, "Notes"),
                notifications.getNotification(1005).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void flaggedInstallWarnsAndSetsDanger() throws Exception {
        Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bad");
        Wait.until(() -> notifications.getNotification(1006) != null);
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallNotifyActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(3, SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.SCAN_STATUS, 4));

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.bad");
        Wait.until(() -> notifications.getNotification(1006) == null);
        assertNull(CacheManager.getIns(app).getApkInfo("com.example.bad"));
    }

    @Test
    public void protectionOffScansNothing() throws Exception {
        SharedPreferenceUtil.setRealTimeProtected(false);
        Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bad");
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void warningScreenUninstallsOrIgnores() throws Exception {
        Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        Intent intent = new Intent().putExtra(InstallNotifyActivity.EXTRA_PKGNAME_FLAGS, "com.example.bad");
        InstallNotifyActivity activity = Robolectric.buildActivity(InstallNotifyActivity.class, intent).setup().get();
        activity.findViewById(R.id.install_notrify_left_btn).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.install_more_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(CacheManager.getIns(app).getApkInfo("com.example.bad").isIgnore());
    }

    @Test
    public void ignoreListRemovesAnApp() throws Exception {
        com.pelbetec.ant.ScanEng.IgoreListManager.getIns(app).addToIgnoreList(
                Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test"));
        org.robolectric.android.controller.ActivityController<IgnoreListActivity> controller =
                Robolectric.buildActivity(IgnoreListActivity.class).setup().visible();
        final IgnoreListActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.scan_resultlist_listview);
        Wait.until(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.add_white_list_item).performClick();
        Wait.until(() -> !CacheManager.getIns(app).getApkInfo("com.example.bad").isIgnore());
        controller.pause();
        assertEquals(3, SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.SCAN_STATUS, 4));
    }
}
