/*
 * Stores string settings as key and value rows in the settings table. putSetting always inserts a
 * new row and never replaces an existing one, getSettingValue reads the value from the first row
 * the query returns for a key, and deleteSetting removes every row with that key. resetInstance
 * clears the cached instance so the next getInstance builds a new one.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database.schema.SettingsContract;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Implements the database store for sdk settings.
 */
public class SettingsDao extends DatabaseController implements SettingsContract {

	
	private static final String TAG = SettingsDao.class.getName();
	private static SettingsDao instance = null;
	
	private SettingsDao() {}

    public static SettingsDao getInstance(){
        if(instance==null){
            instance = new SettingsDao();
        }
        return instance;
    }

	/**
	 * Returns null when no row has the key; the method is synchronized on this instance.
	 */
	public synchronized String getSettingValue(String key)throws SQLException{
		String value = null;
		
		openDatabase();

		Cursor cursor = database.query(DB_TABLE_NAME, new String[] { DB_COLUMNS_ID,DB_COLUMNS_KEY, DB_COLUMNS_VALUE }, DB_COLUMNS_KEY+"=?", new String[]{key},null, null, null,null);
		if(cursor!=null&&cursor.getCount()!=0){
			cursor.moveToFirst();
			value = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_VALUE));
		}
		
		closeDatabase();
		
		return value;
	}

	public boolean putSetting(String key,String value) {
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put(DB_COLUMNS_KEY, key);
		cv.put(DB_COLUMNS_VALUE, value);
		
		 openDatabase();
		 try { 
			 long rowId = database.insertOrThrow(DB_TABLE_NAME, null, cv);
			 // With AUTOINCREMENT the ids start at 1, so a positive id means the row was written;
			 // a SQLException is caught below and leaves result false.
			 result = rowId>0;
			 LoggingUtil.info(TAG, "Insert setting with title: "+key + " returned "+result);
		 } catch (SQLException e) { LoggingUtil.error(TAG, "Exception while inserting setting with title:"+key + " "+e);
		}
		 
		closeDatabase();
		 
		return result;

	}
	
	

	@Override
	protected String getTableName() {
		return DB_TABLE_NAME;
	}

	public boolean deleteSetting(String key) {
		
		boolean result =false;
		
		openDatabase();
		
		// Deletes all rows with the key, and reports true when at least one was removed.
		int rowsAffected = database.delete(DB_TABLE_NAME, DB_COLUMNS_KEY+"=?", new String[]{key});
		result = rowsAffected>0;
		
		closeDatabase();
		
		return result;
		
		
	}

    /**
     * Resets the singleton.
     */
    public void resetInstance(){
        instance = null;
    }
}
