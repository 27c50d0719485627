package com.pelbetec.ant.ScanEng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.norsavia.antivirus.StartReceiver;
import com.pelbetec.ant.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** Records the scan's steps: each app with its look-ahead ("-" past the end), and the ends. */
    private static class Steps implements IScanCallback {
        final List<String> seen = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
        public void onScanOneStart(ApkInfo info, List<ApkInfo> next, float done) {
            StringBuilder step = new StringBuilder(info.pkgName).append(" >");
            for (ApkInfo ahead : next) {
                step.append(' ').append(ahead.bEmpty ? "-" : ahead.pkgName);
            }
            seen.add(step.toString());
        }
        public void onScanOneFinish(ApkInfo info, List<ApkInfo> virusApkList) {}
        public void onScanFinish() { seen.add("finish"); }
        public void onPause() {}
        public void onError() { seen.add("error"); }
        public void onStart() { seen.add("start"); }
        public void onScanEngInitStart() { seen.add("init"); }
        public void onScanEngInitFinish() {}
    }

    @Test
    public void scanLooksAheadPastWhitelistedAppsAndRunsAgainAfterItEnds() throws Exception {
        final List<android.content.pm.PackageInfo> apps = new java.util.ArrayList<android.content.pm.PackageInfo>();
        ScanEngImpl engine = new ScanEngImpl(RuntimeEnvironment.getApplication());
        engine.setScanContent(ctx -> new java.util.ArrayList<android.content.pm.PackageInfo>(apps));
        final Steps steps = new Steps();
        engine.startScan(steps, 1);
        Wait.until(() -> steps.seen.size() == 3);
        // the licence refuses the engine, then there is nothing to scan
        assertEquals(java.util.Arrays.asList("init", "error", "error"), steps.seen);

        apps.add(Flagged.installed("com.mobogenie", "Whitelisted"));
        apps.add(Flagged.installed("com.example.a", "A"));
        apps.add(Flagged.installed("com.example.b", "B"));
        steps.seen.clear();
        engine.startScan(steps, 1);
        Wait.until(() -> steps.seen.contains("finish"));
        assertEquals(java.util.Arrays.asList("start", "com.example.a > com.example.b", "com.example.b > -", "finish"), steps.seen);

        steps.seen.clear();
        engine.startScan(steps, 0);
        Wait.until(() -> steps.seen.contains("finish"));
        assertEquals(java.util.Arrays.asList("start", "com.example.a >", "com.example.b >", "finish"), steps.seen);
    }

    @Test
    public void readyBroadcastStartsTheEngineWhoseLicenceRefuses() {
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(new Intent("com.avsdk.READY"), 0);
        assertEquals(StartReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new StartReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.avsdk.READY"));

        KasperskyApi api = new KasperskyApi();
        assertEquals(IScanApi.SDK_ERROR, api.initSdk(RuntimeEnvironment.getApplication()));
        ApkInfo info = new ApkInfo();
        info.path = "/data/app/com.example.any.apk";
        api.scanApk(info);
        assertNull(info.malInfo);
        assertEquals(IUpdateCallback.UNKONW_ERROR, api.updateDatabase(RuntimeEnvironment.getApplication()));
    }
}
