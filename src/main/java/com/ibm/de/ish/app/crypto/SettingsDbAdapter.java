package com.ibm.de.ish.app.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Simple settings database access helper class.
 * 
 */
public class SettingsDbAdapter {

    public static final String KEY_SETTING = "settingKey";
    public static final String KEY_SETTING_VALUE = "settingValue";
    public static final String KEY_SETTING_ID = "settingID";
    public static final String KEY_SETTING_BYTE_VALUE = "settingByteValue";

    private static final String TAG = "SettingsDbAdapter";

    /**
     * Both are static, so every caller in the process shares one adapter and one open helper, and
     * so one connection to the settings database.
     */
    private static DatabaseHelper mDbHelperInstance = null;
    private static SettingsDbAdapter mDbAdapterInstance = null;

    private SQLiteDatabase mDb;

    /**
     * Table name, database name and version, and the table creation sql statement
     */
    private static final String DATABASE_TABLE_SETTINGS = "settings";
    private static final String DATABASE_NAME = "ISHSettings";
    private static final int DATABASE_VERSION = 1;

    /**
     * SQLite column names ignore case, so "settingId" here still matches KEY_SETTING_ID
     * ("settingID"). settingKey has no unique constraint, so one key can appear in several rows.
     */
    private static final String DATABASE_CREATE_SETTINGS_TABLE = "create table settings (settingId integer primary key autoincrement, "
                                                         + "settingKey text, " + "settingValue text, " + "settingByteValue blob ); ";
 

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Creating tables
            
            db.execSQL(DATABASE_CREATE_SETTINGS_TABLE);
          

        }

        /**
         * Only logs, so raising DATABASE_VERSION changes no table here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading database from version " + oldVersion
                    + " to " + newVersion
                    + ", which will alter the DB but trying to conserve the data");


        }
    }

    private SettingsDbAdapter(Context ctx) {

        this.mCtx = ctx;
    }


    /**
     * The first caller's context decides; later calls return the same adapter and ignore their
     * argument. The application context is kept so the singleton holds no Activity.
     */
    public static SettingsDbAdapter getInstance(Context ctx) {
        if (mDbAdapterInstance == null) {
        	mDbAdapterInstance = new SettingsDbAdapter(ctx.getApplicationContext());
        }
        return mDbAdapterInstance;
    }

    /**
     * Any failure in open() is only logged, and the adapter is still returned, in which case mDb
     * may still be null. Null comes back only when getInstance itself throws.
     */
    public static SettingsDbAdapter initDBAdapter(Context context) {
        SettingsDbAdapter dbHelper = null;
        try {
             dbHelper = SettingsDbAdapter.getInstance(context);
            dbHelper.open();
        } catch (Exception e) {

            Log.d(TAG, e.getStackTrace() + "");
        }
        return dbHelper;
    }

    /**
     * On first use getWritableDatabase runs onCreate, which creates the settings table. Later
     * calls reuse the same helper.
     */
    public SettingsDbAdapter open() throws SQLException {

        if (mDbHelperInstance == null) {
            mDbHelperInstance = new DatabaseHelper(mCtx);
        } 

        mDb = mDbHelperInstance.getWritableDatabase();


        return this;
    }

    /**
     * Requires open() to have run once, otherwise the helper is null. Call open() again before
     * further queries.
     */
    public void  close(){


        mDbHelperInstance.close();

    }


    /**
     * Create a new setting with the given key and values.
     * 
     * @param settingKey
     *            the key of the setting
     * @param settingValue
     *            the text value of the setting
     * @param byteValue
     *            the binary value of the setting
     * @return true if the setting was inserted, false otherwise
     */
    public boolean createSetting(String settingKey, String settingValue, byte[] byteValue ) {
        ContentValues initialValues = new ContentValues();
        Log.d("settingkEy", settingKey);
        initialValues.put(KEY_SETTING, settingKey);
        initialValues.put(KEY_SETTING_VALUE, settingValue);
        initialValues.put(KEY_SETTING_BYTE_VALUE, byteValue);
        
        boolean success = false;

        
        try {
        	// insertOrThrow returns the new row id. With autoincrement ids start at 1, so any id
        	// above 0 means a row was written. A repeated key adds another row.
        	success = (mDb.insertOrThrow(DATABASE_TABLE_SETTINGS, null, initialValues) > 0) ? true : false;
        	Log.d("ISH_DB", "Insert for setting with title: " + settingKey + " returned " + success);
        	
		} catch (SQLException sqlEx) {
			Log.d("ISH_DB", "Exception while inserting setting with title:" + settingKey, sqlEx);
			
		}
        
        return success;
    }

    /**
     * update a setting 
     * 
     * @param settingKey
     * @param newSettingValue
     * @return true if successfully updated, false otherwise
     */
    public boolean updateSetting(String settingKey, String newSettingValue ) {
    	
    	boolean success = false;
    	
        ContentValues updateValues = new ContentValues();
        
        updateValues.put(KEY_SETTING_VALUE, newSettingValue);
        
        try {
        
        	// Changes only the text value, in every row with this key. The byte value is left as
        	// it is, and an unknown key returns false.
        	success =  mDb.update(DATABASE_TABLE_SETTINGS, updateValues, KEY_SETTING + "=?", new String[] {settingKey}) > 0 ? true : false;
        	
        } catch (SQLException sqlEx) {
        	Log.d("ISH_DB", "Exception while update setting with keySetting:" + settingKey, sqlEx);
        } 
       
        return success;

    }

   

 

    /**
     * Return a Cursor over the list of all settings in the database
     * 
     * @return Cursor over all settings
     */
    public Cursor fetchAllSettings() {

        // The byte value column is not included here. On an empty table moveToFirst returns false,
        // and the caller must close the cursor.
        Cursor mCursor = mDb.query(DATABASE_TABLE_SETTINGS, new String[] {KEY_SETTING_ID,
                KEY_SETTING, KEY_SETTING_VALUE}, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;

    }

    /**
     * Return a Cursor positioned at the setting that matches the given keySetting
     * 
     * @param settingKey
     *            key of the setting to retrieve
     * @return Cursor positioned to matching setting, if found
     * @throws SQLException
     *             if the setting could not be retrieved
     */
    public Cursor fetchSetting(String settingKey) throws SQLException {

        // With no match the cursor is empty rather than null, so check getCount before reading a
        // column.
        Cursor mCursor =
            
                mDb.query(DATABASE_TABLE_SETTINGS, new String[] {KEY_SETTING_ID,
                        KEY_SETTING, KEY_SETTING_VALUE,KEY_SETTING_BYTE_VALUE}, KEY_SETTING + "=?", new String[] {settingKey}, null,
                        null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Delete all settings with the given keySetting
     * 
     * @param settingKey
     *            key of the settings to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteSetting(String settingKey) {
        
        // Removes every row with this key, since keys are not unique.
        return mDb.delete(DATABASE_TABLE_SETTINGS, "settingKey=?", new String[] {settingKey}) > 0;
    }

}
