/*
 * Persists provider registration progress in the ProviderRegistrationStatus table, one
 * RegistrationStatusDetailed per row keyed by provider id. toContentValues and readFromCursor are
 * the two halves of the row mapping, and save chooses between update and insert by first looking
 * up the provider id. Each method that queries or writes first calls openDatabase, which loads the
 * shared writable database from DatabaseHelper into the inherited database field; closeDatabase
 * leaves it open. Lookups return the first matching row or null, while the two completion checks
 * only test whether a row with the Completed step exists.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database.schema.RegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Implements an interface to the persistence of {@link RegistrationStatusDetailed}
 */
public class RegistrationStatusDao extends DatabaseController implements RegistrationStatusContract {

    /**
     * Lazily created instance shared by all callers of getInstance; it also holds the database
     * field that openDatabase fills.
     */
    private static RegistrationStatusDao instance = null;

    /**
     * The log tag is built from ProviderStore's class name, so this class's log lines carry that
     * name.
     */
    private static final String TAG = ProviderStore.class.getName();

    private RegistrationStatusDao() {

    }

    public static RegistrationStatusDao getInstance() {
        if (instance == null) {
            instance = new RegistrationStatusDao();
        }
        return instance;
    }

    /**
     * Builds a RegistrationStatusDetailed from the cursor's current row, so the caller must have
     * moved the cursor onto a row first. Every column is found by name with getColumnIndexOrThrow,
     * so a missing column throws IllegalArgumentException rather than reading the wrong one.
     */
    private RegistrationStatusDetailed readFromCursor(Cursor cursor) {
        RegistrationStatusDetailed rs = new RegistrationStatusDetailed();

        String providerId = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_PROVIDER_ID));
        String clientId = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_CLIENT_ID));
        long registrationDate = cursor.getLong(cursor.getColumnIndexOrThrow(DB_COLUMNS_REGISTRATION_DATE));
        // Turns the stored step text, written by toContentValues from
        // getRegistrationStep().toString(), back into the enum; text that names no constant makes
        // valueOf throw IllegalArgumentException.
        RegistrationStatus.REGISTRATION_STATUS_STEP registrationStep = RegistrationStatus.REGISTRATION_STATUS_STEP.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_REGISTRATION_STEP)));
        // a Boolean put into ContentValues is stored as 1 or 0
        String twoStepValue = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_REQUIRES_TWO_STEP_REGISTR));
        // Accepts both encodings: "1" gives true, "0" gives false, "true" in any letter case gives
        // true, and a null column gives false because parseBoolean(null) is false.
        boolean isTwoStepRegistration = "1".equals(twoStepValue) || Boolean.parseBoolean(twoStepValue);
        String clientKey = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_CLIENT_KEY));
        String registrationCorelationId = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_CORELATION_ID));
        String registrationDataHashForApp = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_REGISTRATION_DATA_HASH_FOR_APP));
        byte[] registrationData = cursor.getBlob(cursor.getColumnIndexOrThrow(DB_COLUMNS_REGISTRATION_DATA));

        rs.setProviderId(providerId);
        rs.setClientId(clientId);
        rs.setRegistrationDate(registrationDate);
        rs.setRegistrationStep(registrationStep);
        rs.seIsTwoStepRegistration(isTwoStepRegistration);
        rs.setClientKey(clientKey);
        rs.setCorelationId(registrationCorelationId);
        rs.setRegistrationDataHashForApp(registrationDataHashForApp);
        rs.setRegistrationData(registrationData);
        return rs;
    }

    /**
     * Maps every field to its column, the reverse of readFromCursor; _id is left out so SQLite
     * assigns it on insert. getRegistrationStep must not return null, since toString is called on
     * it.
     */
    private ContentValues toContentValues(RegistrationStatusDetailed status) {

        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMNS_PROVIDER_ID, status.getProviderId());
        cv.put(DB_COLUMNS_CLIENT_ID, status.getClientId());
        cv.put(DB_COLUMNS_REGISTRATION_DATE, status.getRegistrationDate());
        cv.put(DB_COLUMNS_REGISTRATION_STEP, status.getRegistrationStep().toString());
        cv.put(DB_COLUMNS_REQUIRES_TWO_STEP_REGISTR, status.isTwoStepRegistration());
        cv.put(DB_COLUMNS_CLIENT_KEY, status.getClientKey());
        cv.put(DB_COLUMNS_CORELATION_ID, status.getCorelationId());
        cv.put(DB_COLUMNS_REGISTRATION_DATA_HASH_FOR_APP, status.getRegistrationDataHashForApp());
        cv.put(DB_COLUMNS_REGISTRATION_DATA, status.getRegistrationData());

        return cv;
    }

    /**
     * Returns the first row whose provider id equals the argument, or null when there is none or
     * the argument is null; any later rows with the same id are not read.
     */
    public RegistrationStatusDetailed getByProviderId(String providerId) {

        RegistrationStatusDetailed rs = null;
        // openDatabase must run before the database field is used, because it is what sets that
        // field.
        openDatabase();
        // a null id matches no row
        Cursor cursor = providerId == null ? null : database.query(DB_TABLE_RS, null,
                DB_COLUMNS_PROVIDER_ID + "=?", new String[]{providerId},
                null, null, null);

        // moveToFirst is false on an empty result, which leaves rs null.
        if (cursor != null && cursor.moveToFirst()) {
            rs = readFromCursor(cursor);
        }
        closeDatabase();
        return rs;
    }

    /**
     * Upserts by provider id: a lookup decides between update and insert. Holding the instance
     * lock keeps two save calls on this shared instance from both finding no row and both
     * inserting. A null provider id never finds a row, so it always goes to insert.
     */
    public synchronized void save(RegistrationStatusDetailed status) {
        RegistrationStatusDetailed existingStatus = getByProviderId(status.getProviderId());
        if (existingStatus != null) {
            update(status);
        } else {
            insert(status);
        }
    }

    @Override
    protected String getTableName() {
        return DB_TABLE_RS;
    }

    /**
     * Adds a row for the status. insertOrThrow raises SQLException on failure, which is caught and
     * logged here, so callers get no sign that the row was not written.
     */
    public void insert(RegistrationStatusDetailed status) {
        ContentValues cv = toContentValues(status);
        openDatabase();
        try {
            database.insertOrThrow(getTableName(), null, cv);
            LoggingUtil.debug(TAG, "Insert new registration status. Step: " + status.getRegistrationStep());
        } catch (SQLException e) {
            LoggingUtil.error(TAG, "Exception while inserting new registration status: " + e.getMessage());
            e.printStackTrace();
        }
        closeDatabase();
    }

    /**
     * True only when one row has both this provider id and the Completed step text; the cursor is
     * just tested for a first row.
     */
    public boolean isRegistrationCompleted(String providerId) {
        String where = DB_COLUMNS_PROVIDER_ID + "=? and " + DB_COLUMNS_REGISTRATION_STEP + "=?";
        String[] whereArgs = {providerId, RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString()};
        openDatabase();
        Cursor cursor = database.query(DB_TABLE_RS, null,
                where, whereArgs, null, null, null);

        boolean res = cursor != null && cursor.moveToFirst();
        closeDatabase();
        return res;
    }


    /**
     * Same lookup as getByProviderId but keyed on the correlation id column; returns the first
     * match or null.
     */
    public RegistrationStatusDetailed getByCorrelationId(String corelationId) {

        RegistrationStatusDetailed rs = null;
        openDatabase();
        Cursor cursor = database.query(DB_TABLE_RS, null,
                DB_COLUMNS_CORELATION_ID + "=?", new String[]{corelationId},
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            rs = readFromCursor(cursor);
        }
        closeDatabase();
        return rs;
    }

    /**
     * Overwrites every column, the provider id included with its own value, on all rows with the
     * status's provider id. When no row matches, the log reports 0 affected rows and nothing is
     * inserted.
     */
    public void update(RegistrationStatusDetailed status) {
        ContentValues cv = toContentValues(status);
        openDatabase();
        // a null id matches no row
        int affected = status.getProviderId() == null ? 0
                : database.update(getTableName(), cv, DB_COLUMNS_PROVIDER_ID + "=?", new String[]{status.getProviderId()});
        closeDatabase();
        LoggingUtil.debug(TAG, ".updateRegistrationStatus() for provider " + status.getProviderId() + " ,affected rows:" + affected);

    }

    /**
     * True when any provider's row has reached the Completed step, whichever provider it is.
     */
    public boolean hasCompletedRegistration() {

        openDatabase();
        Cursor cursor = database.query(DB_TABLE_RS, null, DB_COLUMNS_REGISTRATION_STEP + " =? ", new String[]{RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString()},
                null, null, null);

        boolean res = cursor != null && cursor.moveToFirst();
        closeDatabase();
        return res;

    }

}
