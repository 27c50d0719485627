package com.pelbetec.ant.ScanEng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.norsavia.antivirus.StartReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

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
