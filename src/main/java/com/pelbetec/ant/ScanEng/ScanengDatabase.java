/*
 * Gives single-instance access to the scan-result table. Reads run on the caller's thread against
 * the shared SQLiteDatabase, while insert and deleteByPkgName post messages to a dedicated Looper
 * thread whose handler performs the write. The constructor starts that thread before opening the
 * database, and the public write methods wait in a sleep loop until the handler exists. An insert
 * first deletes any rows with the same package name, so each package keeps at most one current
 * row.
 */
package com.pelbetec.ant.ScanEng;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanengDatabase {
    private SQLiteDatabase mDb;

    /**
     * Message codes that WriteDbHandler dispatches on.
     */
    public static final int MSG_INSERT_DB = 1;

    public static final int MSG_DELETE_DB = 2;

    /**
     * Assigned on the writer thread and read by callers, so it is volatile; it stays null until
     * that thread has prepared its Looper.
     */
    private volatile Handler mHandler;

    private ScanengDatabase(Context context) {
        initThread();
        ScanDb scanDb = new ScanDb(context);
        mDb = scanDb.getWritableDatabase();
    }

    public static ScanengDatabase ins = null;

    /**
     * Synchronized so that concurrent first calls create one instance; only the Context from the
     * first call is used.
     */
    public static synchronized ScanengDatabase getIns(Context context) {
        if (ins == null) {
            ins = new ScanengDatabase(context);
        }
        return ins;
    }

    public void insert(ApkInfo info) {
        // Waits for the writer thread, then returns as soon as the message is queued, so a query
        // made right after may not see the row yet.
        while (mHandler == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_INSERT_DB;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    // 写数据库操作都在这个线程的Looper上顺序执行
    private void initThread() {
        Thread writeThread = new Thread() {
            @Override
            public void run() {
                // Looper.prepare must come before the Handler is created, since a Handler made
                // with no arguments binds to the current thread's Looper. Looper.loop then blocks
                // and handles messages in order.
                Looper.prepare();
                mHandler = new WriteDbHandler();
                Looper.loop();
            }
        };
        writeThread.start();
    }

    private class WriteDbHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INSERT_DB:
                    ApkInfo info = (ApkInfo) msg.obj;
                    execInsert(info);
                    break;
                case MSG_DELETE_DB:
                    String pkgName = (String) msg.obj;
                    execDelete(pkgName);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes and then inserts for the same package outside a transaction. The virus name is left
     * NULL when it is empty. Returns true when insert yields a row id other than -1.
     */
    private boolean execInsert(ApkInfo apkInfo) {
        boolean inserted = false;
        if (apkInfo != null) {
            int count = getAppCountInDb(apkInfo.pkgName);
            if (count > 0) {
                execDelete(apkInfo.pkgName);
            }
            ContentValues values = new ContentValues();
            values.put(ScanDb.APP_PATH, apkInfo.path);
            values.put(ScanDb.APP_NAME, apkInfo.appName);
            values.put(ScanDb.APP_PKGNAME, apkInfo.pkgName);
            values.put(ScanDb.APP_TYPE, apkInfo.app_type);
            String virusName = apkInfo.getVirusName();
            if (!TextUtils.isEmpty(virusName)) {
                values.put(ScanDb.VIRUS_NAME, virusName);
            }
            values.put(ScanDb.SCAN_TIME, apkInfo.lastTime);
            values.put(ScanDb.KVAL_VER, apkInfo.kvalVer);
            values.put(ScanDb.VIRUS_TYPE, apkInfo.getVirusType());
            values.put(ScanDb.ENG_TYPE, apkInfo.getEngType());
            values.put(ScanDb.APP_FLAGS, apkInfo.app_flags);
            if (mDb.insert(ScanDb.TABLE_NAME, null, values) != -1) {
                inserted = true;
            }
        }
        return inserted;
    }

    public List<ApkInfo> getAllApkInfo() {
        // Reads every column of every row, and rows for which formCursor returns null are dropped
        // from the result.
        Cursor cursor = mDb.query(ScanDb.TABLE_NAME,
                null, null, null, null, null, null);
        List<ApkInfo> listdata = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ApkInfo info = ApkInfo.formCursor(cursor);
                if (info != null) {
                    listdata.add(info);
                }
            }
            cursor.close();

            return listdata;
        }
        return listdata;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryFormPkgname(String pkgName) {
        String[] pkgNames = new String[]{pkgName};
        Cursor cursor = mDb.query(ScanDb.TABLE_NAME,
                null, ScanDb.APP_PKGNAME + "=?", pkgNames, null, null, null);
        return cursor;
    }

    public int getAppCountInDb(String pkgName) {
        Cursor cursor = queryFormPkgname(pkgName);
        int count;
        if (cursor == null) {
            count = 0;
        } else {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Returns true when the delete is queued, not when a row is removed. A null or empty name
     * returns false and queues nothing.
     */
    public boolean deleteByPkgName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            while (mHandler == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }

            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DELETE_DB;
            msg.obj = pkgName;
            mHandler.sendMessage(msg);
            return true;
        }
        return false;
    }

    private boolean execDelete(String pkgName) {
        String[] pkgNames = new String[]{pkgName};
        int rtn = mDb.delete(ScanDb.TABLE_NAME, ScanDb.APP_PKGNAME + "=?", pkgNames);
        // True only when exactly one row matched, so two duplicate rows give false even though
        // both are removed.
        return rtn == 1;
    }
}
