/*
 * Keeps one ProviderInfo row per provider in table ProviderInfo, keyed by providerID: the public
 * key, its URL, the default expiration period and the registration template stored as a blob.
 * saveProviderInfo is the public write path and chooses between the private insert and update by
 * looking the provider up first. getPublicKey and getProviderInfo read the data back. Every
 * database step opens and closes the database around a single statement, so a save makes two such
 * rounds.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database.schema.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/*****
 * Singleton class to CRUD operations with table ProviderInfo
 */

public class ProviderInfoStore extends DatabaseController implements ProviderInfoContract {
    private static final String logTag = ProviderInfoStore.class.getName();
    private static ProviderInfoStore instance;

    private ProviderInfoStore() {
        super();
    }

    public static ProviderInfoStore getInstance() {
        if (instance == null) {
            instance = new ProviderInfoStore();
        }
        return instance;
    }

    /**
     * Creates new [ProviderInfo] instance from {@link Cursor}
     */
    private ProviderInfo fromCursor(Cursor cursor){
        // Maps columns one-to-one onto setters; the template blob is handed over as the raw bytes
        // stored by toContentValues.
        ProviderInfo providerInfo = new ProviderInfo();
        String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
        int defaultExpirationPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("defaultExpirationPeriod"));
        String publicKey = cursor.getString(cursor.getColumnIndexOrThrow("publicKey"));
        String publicKeyUrl = cursor.getString(cursor.getColumnIndexOrThrow("publicKeyUrl"));
        byte[] registrationTemplate = cursor.getBlob(cursor.getColumnIndexOrThrow("registrationTemplate"));
        providerInfo.setProviderID(providerId);
        providerInfo.setDefaultExpirationPeriod(defaultExpirationPeriod);
        providerInfo.setPublicKey(publicKey);
        providerInfo.setPublicKeyUrl(publicKeyUrl);
        providerInfo.setRegistrationTemplate(registrationTemplate);
        return providerInfo;
    }

    /**
     * Inserts new provider info into db.
     */
    private void insertProviderInfo(ProviderInfo providerInfo){
        ContentValues values = toContentValues(providerInfo);
        openDatabase();
        try{
            // A failed insert is logged with the provider's full name and swallowed, so
            // saveProviderInfo still returns normally.
            database.insertOrThrow(getTableName(),null,values);
            LoggingUtil.debug(logTag,"Insert new provider info: " + providerInfo.getFullName());
        }catch (SQLException e){
            LoggingUtil.error(logTag,"Exception while inserting new provider info: " + providerInfo.getFullName());
        }
        closeDatabase();
    }

    /**
     * Updates specified provider info in db.
     */
    private void updateProviderInfo2(ProviderInfo providerInfo){
        ContentValues values = toContentValues(providerInfo);
        openDatabase();
        // The id is escaped with sqlEscapeString; a null id produces providerID=null, which
        // matches no row, so the update touches 0 rows.
        String selection = "providerID=" + (providerInfo.getProviderID() != null ? DatabaseUtils.sqlEscapeString(providerInfo.getProviderID()) : null);
        int i = database.update(getTableName(),values,selection,null);
        closeDatabase();
        LoggingUtil.debug(logTag,"updateProviderInfo() with name " + providerInfo.getFullName() +" affected rows:" + i);
    }

    /**
     * Gets provider info for specified provider id.
     */
    public ProviderInfo getProviderInfo(String providerId){
        ProviderInfo providerInfo = null;
        openDatabase();
        // Builds the clause the same way as the update; no match, including a null id, returns
        // null.
        String where = "providerID=" + (providerId != null ? DatabaseUtils.sqlEscapeString(providerId) : null);
        Cursor cursor = database.query(getTableName(),null,where,null,null,null,null);
        if (cursor != null && cursor.moveToFirst()){
            providerInfo = fromCursor(cursor);
        }
        closeDatabase();
        return providerInfo;
    }

    /**
     * Inserts new provider info or update it if already exist.
     */
    public void saveProviderInfo(ProviderInfo providerInfo){
        // The lookup and the write are separate database sessions, so the choice rests on what the
        // table held at lookup time. For example, an existing id updates that row in place, while
        // an unknown id inserts a new one.
        if (getProviderInfo(providerInfo.getProviderID()) != null){
            updateProviderInfo2(providerInfo);
        }else {
            insertProviderInfo(providerInfo);
        }
    }

    /** Creates {@link ContentValues} object for specified provider info.  */
    public ContentValues toContentValues(ProviderInfo providerInfo){
        // Writes all five columns, so an update overwrites the stored values with whatever the
        // ProviderInfo holds, including null strings.
        ContentValues values = new ContentValues();
        values.put("providerID",providerInfo.getProviderID());
        values.put("publicKey",providerInfo.getPublicKey());
        values.put("publicKeyUrl",providerInfo.getPublicKeyUrl());
        values.put("defaultExpirationPeriod",providerInfo.getDefaultExpirationPeriod());
        values.put("registrationTemplate",providerInfo.getRegistrationTemplateAsByte());
        return values;
    }

    /**
     * Provides table name. Overrides parent method.
     */
    @Override
    protected String getTableName() {
        return "ProviderInfo";
    }

    /**
     * Gets public key for specified provider id.
     */
    public String getPublicKey(String providerId){
        // Starts as the empty string, so an unknown provider gives "" rather than null; a known
        // provider returns the stored value as it is.
        String publicKey = "";
        ProviderInfo providerInfo = getProviderInfo(providerId);
        if (providerInfo != null){
            publicKey = providerInfo.getPublicKey();
        }
        return publicKey;
    }


}
