/*
 * Keeps a user phone-number blacklist in a private SQLite table and mirrors each stored number in
 * in-memory lists keyed by length, so suffix matching can skip the database when no list holds the
 * suffix. open must run first, since the query and update methods use the database handle it sets.
 * getMatchBlackListItem then fills the lists from the table, and addUserRuleWithMode and
 * deleteUserBlackListItemById change table and lists together. macthRuleUserBlackList looks a
 * number up by exact match, then by its last 9, 8, 7, 6 and 5 characters, while
 * queryRuleInfoByNumber returns a rule's owner through a static cache.
 */
package com.pelbetec.ant.firewall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelbetec.ant.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirewallBlackListManager {
    /**
     * Guards only the one-time setup in open; the other synchronized static methods lock on the
     * class object instead, so the two locks do not exclude each other.
     */
    public static final Object _LOCK = new Object();
	public static final String DATA_BASE_NAME_USER_RULES = "firewall_user_balck_list.db";
    private static final int DATA_BASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteDatabase sUserRulesDatabase;
	
	/**
	 * Numbers of 5 to 8 characters go in the list for their length. The last list holds the
	 * 9-character suffixes of longer numbers as well as whole numbers of 4 characters or fewer.
	 */
	private static List<String> sFiveMatchArrayList = new ArrayList<String>();
	private static List<String> sSixMatchArrayList = new ArrayList<String>();
	private static List<String> sSevenMatchArrayList = new ArrayList<String>();
	private static List<String> sEightMatchArrayList = new ArrayList<String>();
	private static List<String> sOtherMatchArrayList = new ArrayList<String>();
	
	/**
	 * Keys are lengths written as strings, so buckets are fetched with String.valueOf(length); key
	 * "9" maps to sOtherMatchArrayList.
	 */
	private static Map<String,List<String>> sBlackListMap = new HashMap<String,List<String>>();
	static {
		sBlackListMap.put("5", sFiveMatchArrayList);
		sBlackListMap.put("6", sSixMatchArrayList);
		sBlackListMap.put("7", sSevenMatchArrayList);
		sBlackListMap.put("8", sEightMatchArrayList);
		sBlackListMap.put("9", sOtherMatchArrayList);
	}
    /**
     * Once both fields are set, later calls do nothing; the helper opens or creates the database
     * file and runs onCreate on first use.
     */
    public static void open(Context context) {
        synchronized(_LOCK) {
            if (sContext == null) {
                sContext = context.getApplicationContext();
            }

            if (sUserRulesDatabase == null) {
            	sUserRulesDatabase = new UserRulesDbHelper(context).getWritableDatabase();
            }
        }
    }
    
    /**
     * Deletes the row whose _id equals preItem.id, then takes preItem.matcher out of the bucket
     * chosen by the same length rule used when adding; returns the number of rows deleted.
     */
    public synchronized static int deleteUserBlackListItemById(FirewallRule preItem) {
    	int id = 0;
    	sUserRulesDatabase.beginTransaction();
    	try{
	    	// The id is an int, so it is concatenated into the clause rather than bound as an
	    	// argument.
	    	String whereClause = FirewallRuleColumn._ID + "=" + preItem.id;
	    	id = sUserRulesDatabase.delete(FirewallRuleColumn.TABLE_NAME, whereClause, null);
			// Marked successful before the bucket update, so endTransaction commits the delete
			// even if the list code throws.
			sUserRulesDatabase.setTransactionSuccessful();
			
			int l = preItem.matcher.length();
			if( (l > 4) && (l < 9) ) {
				List<String> itemList = sBlackListMap.get( String.valueOf(l) );
				if( itemList.contains(preItem.matcher) ) {
					// List.remove drops only the first equal entry, so a number added twice still
					// leaves one entry behind.
					itemList.remove(preItem.matcher);
				}
			} else if( l <= 4 ) {
				sOtherMatchArrayList.remove(preItem.matcher);
			} else {
				// For a 12-character matcher, substring(3) gives its last 9 characters, the same
				// suffix that addUserRuleWithMode stored.
				String suffix = preItem.matcher.substring(l - 9);
				sOtherMatchArrayList.remove(suffix);
			}
    	}finally{
    		sUserRulesDatabase.endTransaction();
    	}
    	
    	return id;
    }
    
	/**
	 * The row and the in-memory bucket both get the formatted number.
	 */
	public synchronized static long addUserRuleWithMode(String matcher, String owner) {
		ContentValues values = new ContentValues();
		String number = PhoneUtils.formatNumber(matcher);
		values.put(FirewallRuleColumn.MATCHER, number);
		values.put(FirewallRuleColumn.OWNER, owner);
		long id = 0;
		
		sUserRulesDatabase.beginTransaction();
		try{
			// insert returns the new row id, or -1 on failure; the bucket below is updated in
			// either case.
			id = sUserRulesDatabase.insert(FirewallRuleColumn.TABLE_NAME, null, values);
			sUserRulesDatabase.setTransactionSuccessful();

			int l = number.length();
			if( (l > 4) && (l < 9) ) {
				List<String> itemList = sBlackListMap.get( String.valueOf(l) );
	            itemList.add(number);
			} else if( l <= 4 ) {
				sOtherMatchArrayList.add(number);
			} else {
				// A 10-character number such as 0123456789 is kept in the "9" list as 123456789.
				String suffix = number.substring(l - 9);
				sOtherMatchArrayList.add(suffix);
			}
			
		} finally{
			sUserRulesDatabase.endTransaction();
		}
	    return id;
	}
	
	/**
	 * Returns null when phone is empty or nothing matches. The exact formatted number is tried
	 * first, then suffixes from longest to shortest, so the longest matching suffix wins.
	 */
	public static FirewallRule macthRuleUserBlackList(String phone) {
        FirewallRule rule = null;
        if (TextUtils.isEmpty(phone)) {
            return rule;
        }

        String number = PhoneUtils.formatNumber(phone);
        // queryUserRuleByNumber returns either null or a cursor already on its first row.
        Cursor c = queryUserRuleByNumber(number);
        if (c != null && c.moveToFirst()) {
            rule = FirewallRule.formCursor(c);
        } else {
            
        	String matchNumber = null;
        	int l = number.length();
        	// The body runs once; break only stops at the first suffix that finds a rule.
        	while( true ) {
        		// The strict comparisons mean a suffix is tried only when it is shorter than the
        		// number. An 11-character number tries all five suffixes, while a 6-character
        		// number tries only the 5-character one.
        		if( l > 9 ) {
        			matchNumber = number.substring( l - 9 );
        			Log.d("examplesoft_security", "9 match number = " + matchNumber);
        			rule = matchBlackListNumber(9, matchNumber);
    				if( rule != null )
    					break;
        		}

        		if( l > 8 ) {
        			matchNumber = number.substring( l - 8 );
        			Log.d("examplesoft_security", "8 match number = " + matchNumber);
        			rule = matchBlackListNumber(8, matchNumber);
    				if( rule != null )
    					break;
        		}

        		if( l > 7 ) {
        			matchNumber = number.substring( l - 7 );
        			Log.d("examplesoft_security", "7 match number = " + matchNumber);
        			rule = matchBlackListNumber( 7, matchNumber);
    				if( rule != null )
    					break;
        		}

        		if( l > 6 ) {
        			matchNumber = number.substring( l - 6 );
        			Log.d("examplesoft_security", "6 match number = " + matchNumber);
        			rule = matchBlackListNumber( 6, matchNumber);
    				if( rule != null )
    					break;
        		}

        		if( l > 5 ) {
        			matchNumber = number.substring( l - 5 );
        			Log.d("examplesoft_security", "5 match number = " + matchNumber);
        			rule = matchBlackListNumber( 5, matchNumber);
    				if( rule != null )
    					break;
        		}

    			break;
        	}
        }
        // Only the exact-match path reads c, and c is null when no exact row exists.
        if (c != null) {
            c.close();
        }
        return rule;
	}
	/**
	 * The database is queried only when the suffix is present in the bucket for length l; the
	 * rule found is a stored number that ends with that suffix.
	 */
	private static FirewallRule matchBlackListNumber( int l, String matchNumber ) {
		FirewallRule rule = null;
		List<String> blackListMatchList = sBlackListMap.get(String.valueOf(l) );
		if( blackListMatchList.contains(matchNumber) ) {
			Log.d("examplesoft_security", "start queryUserRuleByNumber = " + matchNumber);
			// The suffix is bound as LIKE '%suffix'. There is no ORDER BY, so when several rows
			// end with it, which one comes first is not fixed.
			Cursor c = sUserRulesDatabase.query(FirewallRuleColumn.TABLE_NAME, null, FirewallRuleColumn.MATCHER + " LIKE ?",
					new String[]{"%" + matchNumber}, null, null, null);
	        if ( c != null ) {
	            if (c.moveToFirst()) {
	                rule = FirewallRule.formCursor(c);
	            }
	            c.close();
	        }
		}
		return rule;
	}
	
    /**
     * Gives an empty string instead of null when phoneNumber is empty.
     */
    public static String queryRuleOwnerByNumber(String phoneNumber){
    	QuryInfo info = queryRuleInfoByNumber(phoneNumber);
    	if( info == null ) {
    		return "";
    	}
    	return info.owner;
    }
    /**
     * Only owner is filled in; the other QuryInfo fields keep their defaults.
     */
    public static QuryInfo queryRuleInfoByNumber(String phoneNumber){
    	QuryInfo info = null;
        if (TextUtils.isEmpty(phoneNumber)) {
            return info;
        }
        // The cache is keyed by the raw phoneNumber, not the formatted one, so two spellings of
        // one number are cached separately.
        info = QueyCache.GetCache(phoneNumber);
        if( info == null ) {
        	info = new QuryInfo();
            Cursor c = null;
            try {
            	// An exception from the query is printed and treated as no match, which leaves
            	// owner empty.
            	c = queryUserRuleByNumber(PhoneUtils.formatNumber(phoneNumber));
            } catch (Exception e) {
            	e.printStackTrace();
            }
            String owner = "";
            if (c != null) {
                if(c.moveToFirst()){
                    int index = c.getColumnIndex(FirewallRuleColumn.OWNER);
                    owner = c.getString(index);
                }
                c.close();
            }
            info.owner = owner;
            // Misses are cached too, with an empty owner, and nothing in this class removes
            // entries, so a number keeps its first answer for the life of the process.
            QueyCache.SetCache(phoneNumber, info);
        }
        
        return info;
    }
    
    /**
     * Appends every row's matcher to its bucket without clearing the lists, so each call adds all
     * rows again; open must have run.
     */
    public static void getMatchBlackListItem() {
        Cursor c = queryAllUserBlackList();
        if ( c != null ) {
            try {
                while (c.moveToNext()) {
                    FirewallRule rule = FirewallRule.formCursor(c);
        			int l = rule.matcher.length();
        			if( (l > 4) && (l < 9) ) {
        				List<String> itemList = sBlackListMap.get( String.valueOf(l) );
        	            itemList.add(rule.matcher);
        			} else if( l <= 4 ) {
        				sOtherMatchArrayList.add(rule.matcher);
        			} else {
        				sOtherMatchArrayList.add(rule.matcher.substring(l - 9));
        			}
                }
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
    
    /**
     * Returns every row; the caller must close the cursor.
     */
    public static Cursor queryAllUserBlackList() {
    	return sUserRulesDatabase.query(FirewallRuleColumn.TABLE_NAME, null, null, null, null, null, null);
    }
    
    /**
     * Exact match on the matcher column. Returns null when no row matches, otherwise a cursor on
     * the first row that the caller must close.
     */
    private static Cursor queryUserRuleByNumber(String number) {
        String selection = FirewallRuleColumn.MATCHER + "=?" ;
        String[] selectionArgs = new String[]{number};
        
        Cursor c = sUserRulesDatabase.query(FirewallRuleColumn.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
    }
    

    
    /**
     * Static owner cache shared by all lookups; every access holds LOCK because HashMap is not
     * thread-safe.
     */
    public static class QueyCache{
    	private static HashMap<String,QuryInfo> mapOwner = new HashMap<String,QuryInfo>();
    	public static Object LOCK = new Object();
    	public static QuryInfo GetCache(String number){
    		synchronized (LOCK) {
    			return mapOwner.get(number);
    		}
    	}
    	public static void SetCache(String number,QuryInfo info){
    		synchronized (LOCK) {
    			mapOwner.put(number, info);
    		}
    	}
    	
    }
    
    public static class QuryInfo {
    	public  int spTypeId;
    	public int ruleType;
    	public  String owner;
    	public  String applyMode;
    	public  String number;
    }
	
    private static class UserRulesDbHelper extends SQLiteOpenHelper {
        public UserRulesDbHelper(Context context) {
            super(context, DATA_BASE_NAME_USER_RULES, null, DATA_BASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
           StringBuilder sb = new StringBuilder();

           sb.append("CREATE TABLE ").append(FirewallRuleColumn.TABLE_NAME).append("(");
           // _id INTEGER PRIMARY KEY aliases the SQLite rowid, which is the id insert returns and
           // delete matches on.
           sb.append("_id INTEGER PRIMARY KEY,");
           sb.append(FirewallRuleColumn.MATCHER).append(" TEXT,");
           sb.append(FirewallRuleColumn.OWNER).append(" TEXT");
           sb.append(")");

           db.execSQL(sb.toString());
        }

        /**
         * Does nothing, so raising DATA_BASE_VERSION would leave an existing table unchanged.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        }
    }

	

	
	public static class FirewallRule implements FirewallRuleColumn {
		public int id;
		public String matcher;
		public String owner;
		
		/**
		 * Reads columns by name, so a missing column yields 0 or an empty string instead of
		 * failing.
		 */
		public static FirewallRule formCursor(Cursor c){
			FirewallRule rule = new FirewallRule();
	        int index = c.getColumnIndex(_ID);
	        rule.id = (index >= 0) ? c.getInt(index) : 0;

	        index = c.getColumnIndex(MATCHER);
	        rule.matcher = (index >= 0) ? c.getString(index) : "";

	        index = c.getColumnIndex(OWNER);
	        rule.owner = (index >= 0) ? c.getString(index) : "";
	        
	        // Null, empty and the literal "???" owners all become an empty string, so callers only
	        // need to test for empty.
	        if(rule.owner==null || rule.owner.equals("") || rule.owner.equals("???"))
	        	rule.owner = "";
	        return rule;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("FirewallRule[");
			
			sb.append("matcher:").append(matcher).append(",");
			sb.append("owner:").append(owner).append(",");
						
			sb.append("]");
			return sb.toString();
		}
	}
	
	/**
	 * Holds the column names shared by the schema, the queries and FirewallRule, which implements
	 * this interface to use them unqualified.
	 */
	public interface FirewallRuleColumn {
        public static final String TABLE_NAME = "datable";
        public static final String _ID = "_id";
        public static final String MATCHER = "matcher";
        public static final String OWNER = "owner";
	}
	

}
