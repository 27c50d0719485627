package com.pelbetec.ant.firewall.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.pelbetec.ant.Wait;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.service.SecurityService;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FirewallBlockTest {

    private static final String SPAMMER = "+15551234567";
    private Application app;
    private ShadowNotificationManager notifications;
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes++;
            }
        }, new android.content.IntentFilter(FirewallTelephonyListener.ACTION_REFRESH));
        FirewallBlackListManager.addUserRuleWithMode(SPAMMER, "Spammer");
        // the rule database is copied on the app's worker thread
        Wait.until(() -> new File(app.getFilesDir(), "cy_fw_rule_india.db").length() > 0);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 text, as the radio hands it on. */
    public static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = from.replace("+", "");
        if (!digits.matches("[0-9]+")) {
            // an alphanumeric sender: GSM 7-bit packed, its length counted in semi-octets
            byte[] packed = new byte[(from.length() * 7 + 7) / 8];
            for (int i = 0; i < from.length(); i++) {
                int bit = i * 7;
                packed[bit / 8] |= (byte) (from.charAt(i) << (bit % 8));
                if (bit % 8 > 1 && bit / 8 + 1 < packed.length) {
                    packed[bit / 8 + 1] |= (byte) (from.charAt(i) >> (8 - bit % 8));
                }
            }
            pdu.write((from.length() * 7 + 3) / 4);
            pdu.write(0xD0);
            pdu.write(packed, 0, packed.length);
        } else {
            pdu.write(digits.length());
            pdu.write(from.startsWith("+") ? 0x91 : 0x81);
            String padded = digits.length() % 2 == 0 ? digits : digits + "F";
            for (int i = 0; i < padded.length(); i += 2) {
                pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
            }
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] stamp = {0x62, 0x21, 0x71, 0x21, 0x43, 0x50, 0x00};
        pdu.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static void deliver(Intent intent) throws Exception {
        com.pelbetec.ant.Broadcasts.deliver(intent);
    }

    private void sms(String from, String text) throws Exception {
        deliver(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(from, text)}).putExtra("format", "3gpp"));
    }

    private int loggedSms() {
        Cursor c = FirewallRecordManager.querySMSFirewallLog(null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private void phoneLogsCall(String number, long date) {
        android.content.ContentValues call = new android.content.ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Test
    public void blacklistedCallIsEndedAndLogged() {
        com.pelbetec.ant.SystemProviders.install();
        phoneLogsCall(SPAMMER, 1000);
        Robolectric.buildService(SecurityService.class).create();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+1 555 999 0000");
        assertNull(notifications.getNotification(1001));

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, SPAMMER);
        phoneLogsCall(SPAMMER, System.currentTimeMillis());
        Cursor calls = FirewallRecordManager.queryCallFirewallLog(null, null, null, null, null, null);
        assertEquals(1, calls.getCount());
        calls.close();
        assertEquals(1, SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, 0));
        assertTrue(SharedPreferenceUtil.getKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, false));
        assertNotNull(notifications.getNotification(1001));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(1, refreshes);
        // only the call just ended leaves the phone's log
        Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertTrue(log.moveToFirst());
        assertEquals(1000, log.getLong(log.getColumnIndex(CallLog.Calls.DATE)));
        assertEquals(1, log.getCount());
        log.close();
    }

    @Test
    public void blacklistedSmsIsBlockedOthersPass() throws Exception {
        sms("+15550001111", "See you at noon");
        assertEquals(0, loggedSms());
        sms(SPAMMER, "Cheap pills");
        assertEquals(1, loggedSms());
        assertEquals(1, SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, 0));
        assertNotNull(notifications.getNotification(1001));
    }

    @Test
    public void numberListedWithSeparatorsIsBlockedInInternationalForm() throws Exception {
        FirewallBlackListManager.addUserRuleWithMode("555 000 9999", "Typed");
        sms("+15550009998", "Hi");
        assertEquals(0, loggedSms());
        sms("+15550009999", "Hi");
        assertEquals(1, loggedSms());
    }

    @Test
    public void antiSpamItemsThatAreEqualHashAlike() {
        com.norsavia.antispam.impl.AntiSpamItem number = new com.norsavia.antispam.impl.AntiSpamItem(com.norsavia.antispam.impl.AntiSpamItem.BLACK_ITEM);
        number.mCellEventTypes = com.norsavia.antispam.impl.AntiSpamItem.VOICE | com.norsavia.antispam.impl.AntiSpamItem.SMS;
        number.mCellValidFields = com.norsavia.antispam.impl.AntiSpamItem.PHONE_NUMBER_MASK;
        number.mPhoneNumberMask = "+15551234567";
        com.norsavia.antispam.impl.AntiSpamItem sameForSms = new com.norsavia.antispam.impl.AntiSpamItem(number);
        sameForSms.mItemType = com.norsavia.antispam.impl.AntiSpamItem.WHITE_ITEM;
        sameForSms.mCellEventTypes = com.norsavia.antispam.impl.AntiSpamItem.SMS;
        com.norsavia.antispam.impl.AntiSpamItem text = new com.norsavia.antispam.impl.AntiSpamItem(com.norsavia.antispam.impl.AntiSpamItem.BLACK_ITEM);
        text.mCellEventTypes = com.norsavia.antispam.impl.AntiSpamItem.SMS;
        text.mCellValidFields = com.norsavia.antispam.impl.AntiSpamItem.TEXT_MASK;
        text.mTextMask = "Cheap Pills";
        com.norsavia.antispam.impl.AntiSpamItem sameTextOtherCase = new com.norsavia.antispam.impl.AntiSpamItem(text);
        sameTextOtherCase.mTextMask = "cheap pills";
        java.util.Set<com.norsavia.antispam.impl.AntiSpamItem> items = new java.util.HashSet<com.norsavia.antispam.impl.AntiSpamItem>(java.util.Arrays.asList(
                number, sameForSms, text, sameTextOtherCase, new com.norsavia.antispam.impl.AntiSpamItem()));
        assertEquals(3, items.size());
    }

    @Test
    public void intelligentInterceptionUsesTheRuleDatabase() throws Exception {
        sms("+15550002222", "You have won a lottery");
        assertEquals(1, loggedSms());
        sms("+15550002222", "You have won a lottery, your OTP is 1234");
        assertEquals(1, loggedSms());
        sms("TM-SPAMAD", "Hello");
        assertEquals(2, loggedSms());
        sms("AD-MYBANK", "You have won a lottery");
        assertEquals(2, loggedSms());

        SharedPreferenceUtil.setIntellInterupt(false);
        sms("+15550002222", "You have won a lottery");
        assertEquals(2, loggedSms());
    }

    @Test
    public void mmsFromBlacklistIsLoggedOnceAndSpamPushIsBlocked() throws Exception {
        ByteArrayOutputStream mms = new ByteArrayOutputStream();
        mms.write(new byte[]{(byte) 0x8C, (byte) 0x82, (byte) 0x98}, 0, 3);
        mms.write("T42\0".getBytes(), 0, 4);
        mms.write(new byte[]{(byte) 0x8D, (byte) 0x92, (byte) 0x89, 0x18, (byte) 0x80}, 0, 5);
        byte[] from = (SPAMMER + "/TYPE=PLMN\0").getBytes();
        mms.write(from, 0, from.length);
        mms.write(new byte[]{(byte) 0x8E, 0x02, 0x10, 0x00}, 0, 4);
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .setType("application/vnd.wap.mms-message").putExtra("data", mms.toByteArray());
        deliver(push);
        deliver(push);
        assertEquals(1, loggedSms());

        ByteArrayOutputStream si = new ByteArrayOutputStream();
        si.write(new byte[]{0x02, 0x05, 0x6A, 0x00, 0x45, (byte) 0xC6, 0x0C, 0x03}, 0, 8);
        byte[] url = "spam.example/win\0".getBytes();
        si.write(url, 0, url.length);
        si.write(new byte[]{0x01, 0x03}, 0, 2);
        byte[] text = "Free gift waiting\0".getBytes();
        si.write(text, 0, text.length);
        si.write(new byte[]{0x01, 0x01}, 0, 2);
        deliver(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .setType("application/vnd.wap.sic").putExtra("data", si.toByteArray()));
        Cursor c = FirewallRecordManager.querySMSFirewallLog(null, "address=?",
                new String[]{FirewallWappushDecode.WAP_PUSH_ADDRESS}, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
