package com.pelbetec.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbetec.ant.activity.FeedBackActivity;
import com.pelbetec.ant.activity.MainActivity;
import com.pelbetec.ant.activity.SettingActivity;
import com.pelbetec.ant.antivirus.VirusScanActivity;
import com.pelbetec.ant.firewall.activity.FirewallSmsCallMainActivity;
import com.pelbetec.ant.firewall.db.FirewallSystemRuleManager;
import com.pelbetec.ant.guide.GuideActivity;
import com.pelbetec.ant.guide.LicenseActivity;
import com.pelbetec.ant.process.MemoryBoostActivity;
import com.pelbetec.ant.service.SecurityService;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void pauseFrames() {
        // the main screen's ring animation loops for ever: frames run only when a test advances the clock
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void appStartRunsServiceWatchdogAndRuleDatabase() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertEquals(SecurityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(SharedPreferenceUtil.getKeyLong("package_launch_time", 0) > 0);

        Robolectric.buildService(SecurityService.class).create();
        File watchdog = new File(app.getApplicationInfo().dataDir, "files/cwd");
        assertTrue(watchdog.canExecute());

        Wait.until(() -> new File(app.getFilesDir(), "cy_fw_rule_india.db").exists());
        Wait.until(() -> {
            try {
                return FirewallSystemRuleManager.queryBlackAddress() != null;
            } catch (NullPointerException notOpenYet) {
                return false;
            }
        });
    }

    @Test
    public void firstStartShowsGuideThenMain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        CheckBox box = (CheckBox) guide.findViewById(R.id.activity_guide_checkbox);
        box.performClick();
        assertFalse(guide.findViewById(R.id.activity_guide_start_now).isClickable());
        box.performClick();
        guide.findViewById(R.id.activity_guide_start_now).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.main_status_unknown), text(main, R.id.main_status_tv));
        assertEquals(main.getString(R.string.main_scan_time_never), text(main, R.id.main_title_sub_tv));
    }

    @Test
    public void licenseShowsTheChosenText() {
        Intent intent = new Intent().putExtra(LicenseActivity.LICENSE_EXTRA_FLAGS, LicenseActivity.LICENSE_PRIVACY);
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        assertEquals(license.getString(R.string.activity_privacy_license_title), text(license, R.id.titleTextView));
        assertTrue(text(license, R.id.activity_license_content_tx).startsWith("Privacy Statement"));
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        SharedPreferenceUtil.synGuiVer(GuideActivity.GUIDERVER);
        // a flagged app is installed, so the start's status check keeps the danger
        com.pelbetec.ant.ScanEng.Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.main_status_dangerous), text(main, R.id.main_status_tv));

        Intent scan = click(main, R.id.antivirus_scan_btn, VirusScanActivity.class);
        assertEquals(VirusScanActivity.EXTRA_SHOW_SCAN, scan.getIntExtra(VirusScanActivity.EXTRA_SHOW_FLAG, 0));
        Intent result = click(main, R.id.main_status_ll, VirusScanActivity.class);
        assertEquals(VirusScanActivity.EXTRA_SHOW_RESULT, result.getIntExtra(VirusScanActivity.EXTRA_SHOW_FLAG, 0));
        assertEquals(VirusScanActivity.EXTRA_DEFAULT_DANGER, result.getIntExtra(VirusScanActivity.EXTRA_DEFAULT_FLAG, 0));
        click(main, R.id.memory_boost_btn, MemoryBoostActivity.class);
        click(main, R.id.entry_anti_spam, FirewallSmsCallMainActivity.class);

        main.findViewById(R.id.main_title_setting_iv).performClick();
        android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup, R.id.setting_tv, main, SettingActivity.class);
        click(popup, R.id.feedback_tv, main, FeedBackActivity.class);
    }

    @Test
    public void statusRowStartsAScanWhenNeverScanned() {
        SharedPreferenceUtil.synGuiVer(GuideActivity.GUIDERVER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent scan = click(main, R.id.main_status_ll, VirusScanActivity.class);
        assertEquals(VirusScanActivity.EXTRA_SHOW_SCAN, scan.getIntExtra(VirusScanActivity.EXTRA_SHOW_FLAG, 0));
    }

    @Test
    public void pulseCircleIsCentredOnTheRingBelowTheHead() throws Exception {
        SharedPreferenceUtil.synGuiVer(GuideActivity.GUIDERVER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View content = main.findViewById(android.R.id.content);
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        android.view.View ring = main.findViewById(R.id.main_anim_layout);
        assertTrue(ring.getTop() > 0);
        final float[] centreY = {-1};
        ring.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
                centreY[0] = cy;
            }
        });
        assertEquals(ring.getHeight() / 2, centreY[0], 0.5f);
    }

    @Test
    public void unreadBadgeFollowsTheBlockBroadcast() throws Exception {
        SharedPreferenceUtil.synGuiVer(GuideActivity.GUIDERVER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView antiSpam = (TextView) main.findViewById(R.id.entry_anti_spam);
        assertNull(antiSpam.getCompoundDrawables()[2]);
        SharedPreferenceUtil.putKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, true);
        main.sendBroadcast(new Intent(MainActivity.ACTION_UNREAD_CHANGED));
        Wait.until(() -> antiSpam.getCompoundDrawables()[2] != null);
    }

    @Test
    public void statusRedrawsWhenTheInstallMonitorReportsAChange() throws Exception {
        SharedPreferenceUtil.synGuiVer(GuideActivity.GUIDERVER);
        com.pelbetec.ant.ScanEng.Flagged.install("com.example.bad", "Bad", "Trojan.AndroidOS.Test");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.pelbetec.sercurity.installmonitor.InstallManager.getIns(main).onRemoveIngnore();
        Wait.until(() -> main.getString(R.string.main_status_dangerous).equals(text(main, R.id.main_status_tv)));
    }

    @Test
    public void virusBaseUpdateEndsRefusedByTheLicence() throws Exception {
        SharedPreferenceUtil.synGuiVer(GuideActivity.GUIDERVER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_setting_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.update_av_database_tv).performClick();
        Wait.until(() -> main.getString(R.string.virus_db_update_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(android.app.Activity activity, int id, Class<?> expected) {
        return click(activity.findViewById(id), 0, activity, expected);
    }

    private static Intent click(android.view.View parent, int id, android.app.Activity activity, Class<?> expected) {
        (id == 0 ? parent : parent.findViewById(id)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
