package com.pelbetec.ant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelbetec.ant.R;
import com.pelbetec.ant.Wait;
import com.pelbetec.ant.firewall.activity.FirewallBlackListActivity;
import com.pelbetec.ant.guide.LicenseActivity;
import com.pelbetec.ant.process.IgnoreListActivity;
import com.pelbetec.ant.update.CheckResult;
import com.pelbetec.ant.update.PkgDownloader;
import com.pelbetec.ant.utils.FileUtil;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private StubServer server;
    private File apk;
    private File posts;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), "a newer build".getBytes());
        posts = File.createTempFile("posts", ".txt");
    }

    private void serve(int versionCode) throws Exception {
        server = new StubServer(0, apk, versionCode, versionCode + ".0", posts);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void togglesStoreTheirStateAndRowsOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : new int[]{R.id.update_db_tb, R.id.real_time_protecte, R.id.intelligence_intercept}) {
            ToggleButton toggle = (ToggleButton) activity.findViewById(id);
            assertTrue(toggle.isChecked());
            toggle.performClick();
        }
        assertFalse(SharedPreferenceUtil.isDatabaseAutoUpdateOpen());
        assertFalse(SharedPreferenceUtil.isRealTimeProtected());
        assertFalse(SharedPreferenceUtil.isIntellInterupt());

        activity.findViewById(R.id.ignore_list_btn).performClick();
        assertEquals(IgnoreListActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.antispam_black_list_btn).performClick();
        assertEquals(FirewallBlackListActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.about_us_btn).performClick();
        assertEquals(AboutActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.other_rate_us_btn).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(activity).getDataString());
    }

    private SettingActivity checkUpdate() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.check_update_btn).performClick();
        return activity;
    }

    private static boolean dialogTitled(Activity activity, int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.alertTitle);
        return view != null && dialog.isShowing() && activity.getString(title).equals(view.getText().toString());
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndOfferedForInstall() throws Exception {
        serve(2);
        ShadowStatFs.registerStats(FileUtil.getInternalTmpDir(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 1000, 1000);
        final SettingActivity activity = checkUpdate();
        Wait.until(() -> dialogTitled(activity, R.string.checked_new_version_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(nm).getNotification(1003) != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("a newer build", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void changedDownloadIsRefused() throws Exception {
        serve(2);
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 1000, 1000);
        final SettingActivity activity = checkUpdate();
        Wait.until(() -> dialogTitled(activity, R.string.checked_new_version_title));
        // the file changes after the check, so its MD5 no longer matches the offered one
        Files.write(apk.toPath(), "something else".getBytes());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Wait.until(() -> activity.getString(R.string.update_download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadWithoutItsChecksumIsRefusedAndAnUnsizedOneEndsOnce() throws Exception {
        final byte[] data = "a newer build".getBytes();
        com.sun.net.httpserver.HttpServer unsized = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        unsized.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no content length
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        unsized.start();
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 1000, 1000);
        final java.util.List<String> calls = new java.util.ArrayList<>();
        PkgDownloader.IDownloadListener listener = new PkgDownloader.IDownloadListener() {
            public void onDownStart() {}
            public void onDownFinish(String apkPath) { calls.add("finish"); }
            public void onDownError() { calls.add("error"); }
            public void onDiskNotEnough() { calls.add("disk"); }
            public void onProgressUpdate(int progress) {}
        };
        try {
            CheckResult offer = new CheckResult(new org.json.JSONObject("{\"data\":{\"md5code\":\"\",\"downloadUrl\":\"http://"
                    + unsized.getAddress().getHostString() + ":" + unsized.getAddress().getPort() + "/app.apk\"}}"));
            PkgDownloader.download(offer, listener);
            assertEquals(java.util.Arrays.asList("error"), calls);

            calls.clear();
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02x", b));
            }
            offer.setMd5(md5.toString());
            PkgDownloader.download(offer, listener);
            assertEquals(java.util.Arrays.asList("finish"), calls);
        } finally {
            unsized.stop(0);
        }
    }

    @Test
    public void sameVersionFailureAndNoNetworkAreSaid() throws Exception {
        serve(1);
        final SettingActivity same = checkUpdate();
        Wait.until(() -> same.getString(R.string.virus_db_update_noneed).equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        final SettingActivity failed = checkUpdate();
        Wait.until(() -> failed.getString(R.string.check_pkg_failed).equals(ShadowToast.getTextOfLatestToast()));
        server = null;

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingActivity offline = checkUpdate();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        activity.findViewById(R.id.about_technical_support).performClick();
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        TextView terms = (TextView) activity.findViewById(R.id.about_terms);
        android.text.Spanned text = (android.text.Spanned) terms.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(terms);
        Intent license = next(activity);
        assertEquals(LicenseActivity.class.getName(), license.getComponent().getClassName());
        assertEquals(LicenseActivity.LICENSE_SOFTWARE, license.getIntExtra(LicenseActivity.LICENSE_EXTRA_FLAGS, 0));
    }

    @Test
    public void feedbackIsCheckedThenSent() throws Exception {
        serve(1);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.feedback_content_et);
        EditText email = (EditText) activity.findViewById(R.id.feedback_email_et);
        String[][] cases = {
                {"   ", "", activity.getString(R.string.feedback_can_not_be_empty)},
                {new String(new char[501]).replace('\0', 'x'), "", activity.getString(R.string.content_not_more_500)},
                {"The scan hangs", "not-an-address", activity.getString(R.string.email_format_is_incorrect)},
        };
        for (String[] c : cases) {
            content.setText(c[0]);
            email.setText(c[1]);
            activity.findViewById(R.id.feedback_submit_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        email.setText("user@example.com");
        activity.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals(activity.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
        Wait.until(() -> new String(Files.readAllBytes(posts.toPath())).contains("/android/userFeedback.htm"));
        assertTrue(new String(Files.readAllBytes(posts.toPath())).contains("The+scan+hangs"));

        FeedBackActivity offline = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) offline.findViewById(R.id.feedback_content_et)).setText("Offline");
        offline.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals(offline.getString(R.string.nonet_download_alert), ShadowToast.getTextOfLatestToast());
    }
}
