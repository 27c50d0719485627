package com.pelbetec.ant;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's SMS, call log and contacts providers as the system holds them, in one SQLite
 * database per authority, with the columns the app reads.
 */
public class SystemProviders extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the three providers for the test that calls it. */
    public static void install() {
        Robolectric.setupContentProvider(SystemProviders.class, "sms");
        Robolectric.setupContentProvider(SystemProviders.class, "call_log");
        Robolectric.setupContentProvider(SystemProviders.class, "com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                + " date INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER DEFAULT 1, status INTEGER,"
                + " subject TEXT, body TEXT, service_center TEXT, protocol INTEGER, locked INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, data1 TEXT, number TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ("call_log".equals(uri.getAuthority())) {
            return "calls";
        }
        return "sms".equals(uri.getAuthority()) ? "sms" : "phones";
    }

    /** content://sms/inbox keeps to received messages; phone_lookup/NUMBER to that number. */
    private static String where(Uri uri, String selection, String[] args, java.util.List<String> outArgs) {
        String extra = null;
        if ("sms".equals(uri.getAuthority()) && uri.getPath() != null && uri.getPath().startsWith("/inbox")) {
            extra = "type = 1";
        } else if (uri.getPath() != null && uri.getPath().startsWith("/phone_lookup/")) {
            extra = "data1 = ?";
            outArgs.add(uri.getLastPathSegment());
        }
        if (args != null) {
            outArgs.addAll(0, java.util.Arrays.asList(args));
        }
        if (extra == null) {
            return selection;
        }
        return selection == null ? extra : "(" + selection + ") AND " + extra;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        java.util.List<String> all = new java.util.ArrayList<String>();
        String sel = where(uri, selection, args, all);
        return db.query(table(uri), projection, sel, all.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("phones".equals(table(uri)) && values.containsKey("data1")) {
            values.put("number", values.getAsString("data1"));
            values.put("sort_key", values.getAsString("display_name"));
        }
        long id = db.insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        java.util.List<String> all = new java.util.ArrayList<String>();
        return db.delete(table(uri), where(uri, selection, args, all), all.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        java.util.List<String> all = new java.util.ArrayList<String>();
        return db.update(table(uri), values, where(uri, selection, args, all), all.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
