/*
 * Opens a bundled rule database and answers four fixed queries against it. On first use the file
 * is copied into the app's files directory by ResourceUtil.copyFileFromApk when it is absent. In
 * the rule table, type -1 marks white keywords and any other type marks black ones; in the address
 * table, type 0 is white and 1 is black. open must run before any query, since they all use the
 * static handle it sets, and every method locks on the class.
 */
package com.pelbetec.ant.firewall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbetec.ant.utils.FileUtil;
import com.pelbetec.ant.utils.ResourceUtil;

import java.io.File;

public class FirewallSystemRuleManager {
    public static final String DB_NAME = "cy_fw_rule_india.db";
	private static SQLiteDatabase mDatabase;
	
	public synchronized static void open(Context context){
		// Only the first call opens the file; later calls reuse the handle.
		if(mDatabase == null){
			String path = FileUtil.addSlash(
					context.getFilesDir().getAbsolutePath()) + DB_NAME;
			
			File file = new File(path);
			if(!file.exists()){
				ResourceUtil.copyFileFromApk(DB_NAME, path);
			}
			
			mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
	}
	
	public synchronized static Cursor queryBlackKeywords(){
		Cursor c = null;
		String selection = Table_Rule.COLUMN_TYPE + "!=?";
		String[] selectionArgs = new String[]{"-1"};
		c = mDatabase.query(Table_Rule.NAME, null, selection, 
				selectionArgs, null, null, null);
        // Each query returns null instead of an empty cursor; otherwise it returns a cursor
        // already on its first row, which the caller must close.
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
	}
	
	public synchronized static Cursor queryWhiteKeywords(){
		Cursor c = null;
		String selection = Table_Rule.COLUMN_TYPE + "=?";
		String[] selectionArgs = new String[]{"-1"};
		
		c = mDatabase.query(Table_Rule.NAME, null, selection, 
				selectionArgs, null, null, null);
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
	}
	
	public synchronized static Cursor queryWhiteAddress(){
		Cursor c = null;
		String selection = Table_Address.COLUMN_TYPE + "=?";
		String[] selectionArgs = new String[]{"0"};
		
		c = mDatabase.query(Table_Address.NAME, null, selection, 
				selectionArgs, null, null, null);
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
	}
	
	public synchronized static Cursor queryBlackAddress(){
		Cursor c = null;
		String selection = Table_Address.COLUMN_TYPE + "=?";
		String[] selectionArgs = new String[]{"1"};
		
		c = mDatabase.query(Table_Address.NAME, null, selection, 
				selectionArgs, null, null, null);
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
	}
	
	public interface Table_Rule {
		String NAME = "rule";
		
		String COLUMN_TYPE = "type";
		String COLUMN_KEYWORD = "keyword";
		String COLUMN_WEIGHT = "weight";
		
	}
	public interface Table_Address {
		String NAME = "address";
		
		String COLUMN_TYPE = "type";
		String COLUMN_ADDRESS = "address";
	}
}
