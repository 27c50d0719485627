/*
 * Defines the SQLite schema for stored scan results: one table with package, name, path, virus
 * name and type, scan time, engine type, app type, signature version and flags columns.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * below VERSION, and the version 2 step adds the flags column to older tables. getWritableDatabase
 * wraps the helper's open so that a database that fails to open is deleted and built again. The
 * column constants double as ContentValues keys for the code that writes and reads rows.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanDb extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "scan_result";

    public static final String DB_NAME = "scan_db.db";

    /**
     * Each column constant is used both in the CREATE statement and as a key when rows are
     * written, so renaming one changes the stored schema.
     */
    public static final String APP_PKGNAME = "pkg_name";

    public static final String APP_NAME = "app_name";

    public static final String APP_PATH = "app_path";

    public static final String VIRUS_NAME = "virus_name";

    public static final String VIRUS_TYPE = "virus_type";

    /**
     * The constant is named SCAN_TIME, but the stored column name is last_time.
     */
    public static final String SCAN_TIME = "last_time";

    public static final String APP_TYPE = "app_type";

    public static final String KVAL_VER = "kval_ver";

    public static final String ENG_TYPE = "eng_type";

    public static final String APP_FLAGS = "app_flags";

    /**
     * Raising VERSION makes SQLiteOpenHelper run onUpgrade on existing databases, which picks its
     * steps by comparing against oldVersion.
     */
    public static final int VERSION = 2;

    private Context mContext;

    private SQLiteDatabase mDataBase;

    public ScanDb(Context context) {
        this(context, DB_NAME, null, VERSION);
        // Only this constructor sets mContext, and the recovery path in getWritableDatabase uses
        // it.
        mContext = context;
    }

    public ScanDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createApplistTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database created at version 1 lacks app_flags. New databases get the column from
        // createApplistTable, because onCreate runs instead of onUpgrade.
        if (oldVersion < 2) {
            alterTable(db, TABLE_NAME, APP_FLAGS, "INTEGER");
        }
    }

    /**
     * Builds, for example, "ALTER TABLE scan_result ADD app_flags INTEGER". It returns false
     * instead of throwing, so a failing ALTER, such as one for an existing column, does not abort
     * the upgrade.
     */
    private boolean alterTable(SQLiteDatabase db,
                               String tableName,
                               String strCol,
                               String strType) {
        boolean bRet = true;
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(strCol);
        sqlBuilder.append(" ");
        sqlBuilder.append(strType);
        try {
            db.execSQL(sqlBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        try {
            // If opening, creating or upgrading throws, the file is deleted and the second call
            // rebuilds it through onCreate, which discards all stored results. An exception from
            // the second call propagates to the caller.
            mDataBase = super.getWritableDatabase();
        } catch (Exception e) {
            // 数据库无法打开时删除后重建
            mContext.deleteDatabase(DB_NAME);
            mDataBase = super.getWritableDatabase();
        }
        return mDataBase;
    }

    // 创建applist数据表
    public void createApplistTable(SQLiteDatabase db) {
        StringBuffer sqlBuilder = new StringBuffer();
        // IF NOT EXISTS lets the statement run against a database that already has the table
        // without failing.
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        sqlBuilder.append(APP_PKGNAME + " TEXT,");
        sqlBuilder.append(APP_NAME + " TEXT,");
        sqlBuilder.append(APP_PATH + " TEXT,");
        sqlBuilder.append(VIRUS_NAME + " TEXT,");
        sqlBuilder.append(VIRUS_TYPE + " INTEGER,");
        sqlBuilder.append(SCAN_TIME + " INTEGER,");
        sqlBuilder.append(ENG_TYPE + " INTEGER,");
        sqlBuilder.append(APP_TYPE + " INTEGER,");
        sqlBuilder.append(KVAL_VER + " INTEGER,");
        sqlBuilder.append(APP_FLAGS + " INTEGER");
        sqlBuilder.append(")");
        db.execSQL(sqlBuilder.toString());
    }
}
