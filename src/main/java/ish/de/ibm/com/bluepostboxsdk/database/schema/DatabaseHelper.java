/*
 * Creates and hands out the single SQLite database, BluePostBoxDB.db, that every DAO reaches
 * through getInstance().getWritableDatabase(). The helper is built lazily from SdkState's
 * application context, and SQLiteOpenHelper runs onCreate the first time the file is opened
 * without a schema, creating six tables from the contract constants. The schema version is fixed
 * at 1 and onUpgrade only logs, so raising the version leaves existing tables and their column
 * names as they were.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Defines a helper class for creating and managing the database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        // The arguments are the file name, no cursor factory and schema version 1; a higher
        // version would make SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, "BluePostBoxDB.db", null, 1);
        LoggingUtil.debug(TAG, "Database constructor");
    }

    public synchronized static DatabaseHelper getInstance() {
        if (instance == null) {
            // SdkState must already hold a context before the first call, since its application
            // context is taken here.
            instance = new DatabaseHelper(SdkState.getContext().getApplicationContext());
        }
        return instance;
    }

    public void deleteDatabase(Context context) {
        // Removes the file under the same name that was given to the constructor.
        context.deleteDatabase("BluePostBoxDB.db");
    }

    private static final String TAG = DatabaseHelper.class.getName();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LoggingUtil.debug(TAG, "onCreate()");

        //be carefull to not use any other constant than the one coming from the contract !
        sqLiteDatabase.execSQL("CREATE TABLE " + SettingsContract.DB_TABLE_NAME + "("
                + SettingsContract.DB_COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SettingsContract.DB_COLUMNS_KEY + " TEXT, " + SettingsContract.DB_COLUMNS_VALUE + " TEXT);");

        sqLiteDatabase.execSQL("CREATE TABLE "
                + AppRsaKeysContract.DB_TABLE_NAME + "(" + AppRsaKeysContract.DB_COLUMNS_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppRsaKeysContract.DB_COLUMNS_PROVIDER_ID + " TEXT, "
                + AppRsaKeysContract.DB_COLUMNS_PUBLIC_KEY + " TEXT, "
                + AppRsaKeysContract.DB_COLUMNS_PRIVATE_KEY + " TEXT)");


        // isDefaultProvider and requiresTwoStep are NOT NULL DEFAULT 0, so an insert that leaves
        // them out stores 0.
        sqLiteDatabase
                .execSQL("CREATE TABLE " + ProvidersContract.DB_TABLE_NAME + "(" + ProvidersContract.DB_COLUMNS_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ProvidersContract.DB_COLUMNS_PROVIDER_ID + " TEXT, "
                        + ProvidersContract.DB_COLUMNS_IS_DEFAULT + " INTEGER NOT NULL  DEFAULT 0, "
                        + ProvidersContract.DB_COLUMNS_DISPLAY_NAME + " TEXT, "
                        + ProvidersContract.DB_COLUMNS_FULL_NAME + " TEXT, "
                        + ProvidersContract.DB_COLUMNS_ICON + " BLOB, "
                        + ProvidersContract.DB_COLUMNS_ENCRYPTED_MASTER_KEY + " boolean, "
                        + ProvidersContract.DB_COLUMNS_REQUIRES_TWO_STEP + " INTEGER NOT NULL  DEFAULT 0, "
                        + ProvidersContract.DB_COLUMNS_TYPE + " INTEGER, "
                        + ProvidersContract.DB_COLUMNS_SUPPORTED_LANGUAGES + " TEXT, "
                        + ProvidersContract.DB_COLUMNS_SUPPORTED_COUNTRIES + " TEXT" + ")");


        // providerID references the Providers column of the same name with ON DELETE CASCADE;
        // SQLite applies foreign keys only while its foreign_keys setting is on for the
        // connection.
        sqLiteDatabase.execSQL("CREATE TABLE " + ProviderInfoContract.DB_TABLE_NAME + "("
                + ProviderInfoContract.DB_COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ProviderInfoContract.DB_COLUMNS_PROVIDER_ID + " TEXT,"
                + ProviderInfoContract.DB_COLUMNS_PUBLIC_KEY + " TEXT,"
                + ProviderInfoContract.DB_COLUMNS_PUBLIC_KEY_URL + " TEXT,"
                + ProviderInfoContract.DB_COLUMNS_DEFAULT_EXPIRATION_PERIOD + " INTEGER,"
                + ProviderInfoContract.DB_COLUMNS_REGISTRATION_TEMPLATE + " BLOB,"
                + "FOREIGN KEY(" + ProviderInfoContract.DB_COLUMNS_PROVIDER_ID + ") REFERENCES "
                + ProvidersContract.DB_TABLE_NAME + "(" + ProvidersContract.DB_COLUMNS_PROVIDER_ID
                + ") ON DELETE CASCADE" + ")");

        // The two-step column is declared boolean, which gives it numeric affinity in SQLite, so a
        // Boolean from ContentValues is kept as 1 or 0 and is read back as the text "1" or "0".
        sqLiteDatabase.execSQL("CREATE TABLE " + RegistrationStatusContract.DB_TABLE_RS + "("
                + RegistrationStatusContract.DB_COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RegistrationStatusContract.DB_COLUMNS_PROVIDER_ID + " TEXT, "
                + RegistrationStatusContract.DB_COLUMNS_CLIENT_ID + " TEXT,"
                + RegistrationStatusContract.DB_COLUMNS_CLIENT_KEY + " TEXT,"
                + RegistrationStatusContract.DB_COLUMNS_CORELATION_ID + " TEXT,"
                + RegistrationStatusContract.DB_COLUMNS_REGISTRATION_DATA + " BLOB,"
                + RegistrationStatusContract.DB_COLUMNS_REGISTRATION_DATA_HASH_FOR_APP + " TEXT,"
                + RegistrationStatusContract.DB_COLUMNS_REGISTRATION_DATE + " INTEGER,"
                + RegistrationStatusContract.DB_COLUMNS_REGISTRATION_STEP + " TEXT,"
                + RegistrationStatusContract.DB_COLUMNS_REQUIRES_TWO_STEP_REGISTR + " boolean,"
                + "FOREIGN KEY(" + RegistrationStatusContract.DB_COLUMNS_PROVIDER_ID + ") REFERENCES "
                + ProvidersContract.DB_TABLE_NAME + "(" + ProvidersContract.DB_COLUMNS_PROVIDER_ID
                + ") ON DELETE CASCADE" + ")");

        // Each row holds one topic and one message; _id is the value UnprocessedMessageDao uses to
        // find and delete it.
        sqLiteDatabase.execSQL("CREATE TABLE " + UnprocessedMessagesContract.DB_TABLE_NAME + "("
                + UnprocessedMessagesContract.DB_COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UnprocessedMessagesContract.DB_COLUMNS_TOPIC + " TEXT,"
                + UnprocessedMessagesContract.DB_COLUMNS_MESSAGE + " TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Only logs the old and new version numbers; no table is altered or copied.
        LoggingUtil.debug(TAG, "Upgrading database from version " + i + " to " + i2
                + ", which will alter the DB but trying to conserve the data");
    }
}
