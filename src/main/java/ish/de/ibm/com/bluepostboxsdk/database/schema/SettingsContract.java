/*
 * Names the settings table; DatabaseHelper puts no unique constraint on settingKey, so one key can
 * occupy several rows.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.provider.BaseColumns;

/**
 * Interface for the settings table
 * ID|KEY|VALUE
 */
public interface SettingsContract extends BaseColumns {

    public static final String DB_TABLE_NAME = "settings";
    public static final String DB_COLUMNS_ID = "_id";
    public static final String DB_COLUMNS_KEY = "settingKey";
    public static final String DB_COLUMNS_VALUE = "settingValue";
}
