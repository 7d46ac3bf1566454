package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Defines the main functionality for every database controller that is present
 * in the SDK
 */
public abstract class DatabaseController {

    private static final String TAG = DatabaseController.class.getName();
    /**
     * Set by openDatabase; subclasses must call it before using this field.
     */
    protected SQLiteDatabase database;

    protected DatabaseController() {
        LoggingUtil.debug(TAG, "DatabaseController constructor");
    }

    protected abstract String getTableName();

    /**
     * Every controller gets the same writable database from the shared helper. The first call may
     * create the file and run onCreate.
     */
    public synchronized void openDatabase() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
    }

    protected synchronized void closeDatabase() {
        // the shared database is left open
    }

    /**
     * Counts the number of entities in the table given by the subclass
     *
     * @return the nr of rows
     */
    public int countRows() {
        // The count comes from loading every row of the table.
        int numberOfRows;
        String countQuery = "SELECT  * FROM " + getTableName();
        openDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        numberOfRows = cursor.getCount();
        cursor.close();
        closeDatabase();
        return numberOfRows;
    }

    /**
     * openDatabase must have run first, or database is still null. The caller owns the returned
     * cursor.
     */
    protected Cursor queryAllRows() {
        String selectALLQuery = "SELECT  * FROM " + getTableName();
        Cursor cursor = database.rawQuery(selectALLQuery, null);

        return cursor;
    }

}
