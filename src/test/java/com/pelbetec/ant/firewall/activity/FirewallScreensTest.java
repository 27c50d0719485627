package com.pelbetec.ant.firewall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SystemProviders;
import com.pelbetec.ant.Wait;
import com.pelbetec.ant.firewall.core.FirewallBlockTest;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirewallScreensTest {

    private static final String SPAMMER = "+15551234567";
    private Application app;
    private StubServer server;
    private File posts;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        FirewallRecordManager.open(app);
        posts = File.createTempFile("posts", ".txt");
        server = new StubServer(0, posts, 1, "1.0", posts);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void blockSms(String from, String text) throws Exception {
        FirewallBlackListManager.addUserRuleWithMode(from, "Spammer");
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{FirewallBlockTest.deliverPdu(from, text)}).putExtra("format", "3gpp");
        com.pelbetec.ant.Broadcasts.deliver(intent);
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static View row(final ListView list, final int position) throws Exception {
        Wait.until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The SMS tab's list, once the pager has made its fragment. */
    private static ListView smsList(final Activity activity) throws Exception {
        Wait.until(() -> activity.findViewById(R.id.anti_spam_sms) != null);
        return (ListView) activity.findViewById(R.id.anti_spam_sms);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    @Test
    public void blockedSmsShowsExpandsAndIsDeleted() throws Exception {
        blockSms(SPAMMER, "Cheap pills");
        FirewallSmsCallMainActivity activity = Robolectric.buildActivity(FirewallSmsCallMainActivity.class).setup().visible().get();
        ListView list = smsList(activity);
        View row = row(list, 0);
        assertEquals("Spammer", ((TextView) row.findViewById(R.id.sms_name_or_number)).getText().toString());
        row.findViewById(R.id.display_sms_info).performClick();
        Wait.until(() -> list.getChildAt(0).findViewById(R.id.sms_expandable_View).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.sms_del_Button).performClick();
        confirm();
        Wait.until(() -> count(FirewallRecordManager.querySMSFirewallLog(null, null, null, null, null, null)) == 0);

        activity.findViewById(R.id.title_right_btn).performClick();
        assertEquals(FirewallBlackListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoredSmsReturnsToTheInboxAndIsReported() throws Exception {
        blockSms(SPAMMER, "Not spam after all");
        FirewallSmsCallMainActivity activity = Robolectric.buildActivity(FirewallSmsCallMainActivity.class).setup().visible().get();
        ListView list = smsList(activity);
        row(list, 0).findViewById(R.id.display_sms_info).performClick();
        Wait.until(() -> list.getChildAt(0).findViewById(R.id.sms_expandable_View).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.sms_recover_Button).performClick();
        confirm();
        Wait.until(() -> count(app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null)) == 1);
        Wait.until(() -> new String(Files.readAllBytes(posts.toPath())).contains("type=2"));
    }

    @Test
    public void menuDeletesAllBlockedCalls() throws Exception {
        FirewallBlackListManager.addUserRuleWithMode(SPAMMER, "Spammer");
        new com.pelbetec.ant.firewall.core.FirewallTelephonyListener(app)
                .onCallStateChanged(android.telephony.TelephonyManager.CALL_STATE_RINGING, SPAMMER);
        Intent intent = new Intent(app, FirewallSmsCallMainActivity.class)
                .putExtra(FirewallSmsCallMainActivity.CURRENT_TAB, FirewallSmsCallMainActivity.CURRENT_TAB_CALL);
        // turned, the screen is made again from its saved state, with the pager's restored fragments
        final org.robolectric.android.controller.ActivityController<FirewallSmsCallMainActivity> turned =
                Robolectric.buildActivity(FirewallSmsCallMainActivity.class, intent).setup().visible();
        Wait.until(() -> turned.get().getSupportFragmentManager().getFragments().size() == 2);
        android.os.Bundle saved = new android.os.Bundle();
        turned.saveInstanceState(saved).pause().stop().destroy();
        FirewallSmsCallMainActivity activity = Robolectric.buildActivity(FirewallSmsCallMainActivity.class, intent).setup(saved).visible().get();
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_all).performClick();
        confirm();
        Wait.until(() -> count(FirewallRecordManager.queryCallFirewallLog(null, null, null, null, null, null)) == 0);
        final View shown = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.pelbetec.ant.firewall.fragment.AntiSpamCallFragment).findFirst().get().getView();
        Wait.until(() -> shown.findViewById(R.id.empty_sms_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void blacklistDeletesARuleAndOffersFourSources() throws Exception {
        FirewallBlackListManager.addUserRuleWithMode(SPAMMER, "Spammer");
        FirewallBlackListActivity activity = Robolectric.buildActivity(FirewallBlackListActivity.class).setup().visible().get();
        View row = row((ListView) activity.findViewById(R.id.blacklist), 0);
        assertEquals("Spammer", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.delete_black_list_item).performClick();
        confirm();
        Wait.until(() -> FirewallBlackListManager.macthRuleUserBlackList(SPAMMER) == null);

        int[] sources = {R.id.fromcalllog, R.id.frommessage, R.id.fromcontacts, R.id.frommannualinput};
        Class<?>[] screens = {FirewallSelectCalllogActivity.class, FirewallSelectMessageActivity.class,
                FirewallSelectContactActivity.class, MannualInputActivity.class};
        for (int i = 0; i < sources.length; i++) {
            activity.findViewById(R.id.firewall_comnon_bottom_btn).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(sources[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A tap on the blank footer spacer under the last row, which has no holder. */
    private static void tapFooter(ListView list) throws Exception {
        int footer = list.getCount() - 1;
        list.performItemClick(row(list, footer), footer, list.getItemIdAtPosition(footer));
    }

    /** Checks the first row of a select screen and adds it. */
    private void addFirst(org.robolectric.android.controller.ActivityController<? extends Activity> screen, int listId, String number) throws Exception {
        Activity activity = screen.get();
        ListView list = (ListView) activity.findViewById(listId);
        View first = row(list, 0);
        tapFooter(list);
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        activity.findViewById(R.id.firewall_comnon_bottom_btn).performClick();
        Wait.until(() -> FirewallBlackListManager.macthRuleUserBlackList(number) != null);

        android.widget.ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Cursor rows = adapter instanceof android.widget.CursorAdapter ? ((android.widget.CursorAdapter) adapter).getCursor() : null;
        screen.pause().stop().destroy();
        assertTrue(rows == null || rows.isClosed());
    }

    @Test
    public void addsFromTheCallLog() throws Exception {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15557654321");
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        addFirst(Robolectric.buildActivity(FirewallSelectCalllogActivity.class).setup().visible(),
                R.id.callloglist, "+15557654321");
    }

    @Test
    public void addsFromTheInbox() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "+15557654322");
        sms.put("body", "Hello");
        sms.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        addFirst(Robolectric.buildActivity(FirewallSelectMessageActivity.class).setup().visible(),
                R.id.callloglist, "+15557654322");
    }

    @Test
    public void addsFromContacts() throws Exception {
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Ann");
        contact.put("data1", "+15557654323");
        app.getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        addFirst(Robolectric.buildActivity(FirewallSelectContactActivity.class).setup().visible(),
                R.id.firewall_contact_lv, "+15557654323");
    }

    @Test
    public void manualInputChecksTheNumber() throws Exception {
        FirewallBlackListManager.addUserRuleWithMode(SPAMMER, "Spammer");
        MannualInputActivity activity = Robolectric.buildActivity(MannualInputActivity.class).setup().get();
        EditText number = (EditText) activity.findViewById(R.id.input_number);
        number.setText(" ");
        activity.findViewById(R.id.add_blacklist_btn).performClick();
        assertEquals(activity.getString(R.string.firewall_add_black_list_input_empty_notify), ShadowToast.getTextOfLatestToast());
        number.setText(SPAMMER);
        activity.findViewById(R.id.add_blacklist_btn).performClick();
        assertEquals(activity.getString(R.string.had_in_blacklist), ShadowToast.getTextOfLatestToast());
        number.setText("+15550009999");
        activity.findViewById(R.id.add_blacklist_btn).performClick();
        assertNotNull(FirewallBlackListManager.macthRuleUserBlackList("+15550009999"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportsInboxSpamFromStrangers() throws Exception {
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Ann");
        contact.put("data1", "+15550001111");
        app.getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        for (String from : new String[]{"+15550001111", "+15550002222"}) {
            ContentValues sms = new ContentValues();
            sms.put("address", from);
            sms.put("body", "Message from " + from);
            sms.put("date", System.currentTimeMillis());
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        }
        FirewallReportSpamSmsActivity activity = Robolectric.buildActivity(FirewallReportSpamSmsActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.sms_list);
        View first = row(list, 0);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        tapFooter(list);
        list.performItemClick(first, 0, 0);
        activity.findViewById(R.id.firewall_comnon_bottom_btn).performClick();
        assertEquals(activity.getString(R.string.firewall_report_success), ShadowToast.getTextOfLatestToast());
        Wait.until(() -> new String(Files.readAllBytes(posts.toPath())).contains("type=1"));
        assertTrue(new String(Files.readAllBytes(posts.toPath())).contains("15550002222"));
    }
}
