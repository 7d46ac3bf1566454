/*
 * Reads and writes the Providers table: one row per providerID, holding display data, flags, a
 * type code, an icon blob and serialized language and country lists. fromCursor and
 * toContentValues are the two mapping halves. Booleans go to the database as 1 or 0 and come back
 * by comparison with 1, and the string arrays pass through byte arrays and StrUtils. saveProvider
 * upserts by looking the provider up first and, unless the caller has authority, keeps the stored
 * default flag; each public method opens the database for one statement and then closes it.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database.schema.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/*****
 * Singleton class provides store operations with data from provider table
 */

public class ProviderStore extends DatabaseController implements AppRsaKeysContract {
    private static final String logTag = ProviderStore.class.getName();
    private static ProviderStore instance;

    private ProviderStore() {
        super();
    }

    /**
     * Created lazily on the first call; later calls return the same store.
     */
    public static ProviderStore getInstance() {
        if (instance == null) {
            instance = new ProviderStore();
        }
        return instance;
    }

    /**
     * Uses for creating new {@link Provider} object from {@link Cursor}.
     *
     * @return {@link Provider} object
     */
    private Provider fromCursor(Cursor cursor) {
        Provider provider = new Provider();
        String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
        // Any value other than 1, including 0, reads as false.
        boolean isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("isDefaultProvider")) == 1;
        boolean requiresTwoStep = cursor.getInt(cursor.getColumnIndexOrThrow("requiresTwoStep")) == 1;
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("displayName"));
        String fullName = cursor.getString(cursor.getColumnIndexOrThrow("fullName"));
        byte[] iconArr = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"));
        // stored from a Boolean, which SQLite keeps as 1/0
        boolean encryptedMasterKey = cursor.getInt(cursor.getColumnIndexOrThrow("encryptedMasterKey")) == 1;
        int type = cursor.getInt((cursor.getColumnIndexOrThrow("type")));
        // Both lists arrive as blobs written from the provider's byte-array getters, and StrUtils
        // turns them back into String arrays.
        String[] supportedLanguages = StrUtils.deserializeToStringArray(cursor.getBlob(cursor.getColumnIndexOrThrow("supportedLanguages")));
        String[] supportedCountries = StrUtils.deserializeToStringArray(cursor.getBlob(cursor.getColumnIndexOrThrow("supportedCountries")));
        provider.setProviderID(providerId);
        provider.setIsDefault(isDefault);
        provider.setRequiresTwoStep(requiresTwoStep);
        provider.setDisplayName(displayName);
        provider.setFullName(fullName);
        provider.setIconAsByte(iconArr);
        provider.setEncryptedMasterKey(encryptedMasterKey);
        provider.setType(type);
        provider.setSupportedLanguages(supportedLanguages);
        provider.setSupportedCountries(supportedCountries);
        return provider;
    }

    /**
     * Creates {@link ContentValues} object from specified provider.
     */
    private ContentValues toContentValues(Provider provider){
        ContentValues values = new ContentValues();
        values.put("providerID", provider.getProviderID());
        values.put("encryptedMasterKey", provider.getEncryptedMasterKey());
        values.put("displayName", provider.getDisplayName());
        values.put("fullName", provider.getFullName());
        // The default flag is converted to 1/0 explicitly, matching the isDefaultProvider= 1
        // filter in getDefaultProvider.
        int isDefaultInt = provider.getIsDefault() ? 1 : 0;
        values.put("isDefaultProvider", isDefaultInt);
        values.put("requiresTwoStep", provider.getRequiresTwoStep());
        values.put("type", provider.getType());
        values.put("icon", provider.getIconAsByte());
        values.put("supportedCountries", provider.getSupportedCountriesAsByteArray());
        values.put("supportedLanguages", provider.getSupportedLanguagesAsByteArray());
        return values;
    }

    /**
     * Gets {@link Provider} object for specified providerId. If provider not exist, returns null.
     * @return {@link Provider}
     */
    public Provider getProvider(String providerId){
        Provider provider = null;
        openDatabase();
        // sqlEscapeString wraps the id in quotes and doubles inner quotes. A null id gives
        // providerID=null, which matches nothing, so null is returned.
        String where = "providerID=" + (providerId != null ? DatabaseUtils.sqlEscapeString(providerId) : null);
        Cursor cursor = database.query(getTableName(),null,where,null,null,null,null);
        if (cursor != null && cursor.moveToFirst()){
            provider = fromCursor(cursor);
        }
        closeDatabase();
        return provider;
    }

    /**
     * Inserts new provider info into db.
     */
    public void insertProvider(Provider provider) {
        ContentValues values = toContentValues(provider);
        openDatabase();
        try{
            // insertOrThrow raises SQLException on failure; it is caught and logged here, so a
            // rejected row is dropped without telling the caller.
            database.insertOrThrow(getTableName(),null,values);
            LoggingUtil.debug(logTag,"Insert new provider: " + provider.getFullName());
        }catch (SQLException exception){
            LoggingUtil.error(logTag,"Exception while inserting new provider: " + provider.getFullName());
        }
        closeDatabase();
    }


    /**
     * Save (insert if not exist or update if exist) provider into db.
     */
    public void saveProvider(Provider provider, boolean hasAuthority){
        // Example: the stored provider is marked default and the incoming copy is not. With
        // hasAuthority false, the stored true is copied into the caller's Provider object before
        // the update, so the default stays put. With hasAuthority true, the row becomes
        // non-default.
        Provider existedProvider = getProvider(provider.getProviderID());
        if (existedProvider != null){
            if (!hasAuthority){
                provider.setIsDefault(existedProvider.getIsDefault());
            }
            updateProvider2(provider);
        }else {
            insertProvider(provider);
        }
    }

    /**
     * Provides table name. Override parent method.
     */
    @Override
    protected String getTableName() {
        return "Providers";
    }

    /**
     * Updates specified provider in db.
     */
    public void updateProvider2(Provider provider) {
        // Overwrites every mapped column of the matching row; a missing row gives 0 affected rows
        // and no insert.
        ContentValues values = toContentValues(provider);
        openDatabase();
        String where = "providerID=" + (provider.getProviderID() != null ? DatabaseUtils.sqlEscapeString(provider.getProviderID()) : null);
        int affectedRows = database.update(getTableName(),values,where,null);
        closeDatabase();
        LoggingUtil.debug(logTag,"updateProvider() with name " + provider.getFullName() + " affected rows:" + affectedRows);
    }

    /**
     * Gets all providers from db.
     */
    public List<Provider> getAllProviders(){
        List<Provider> providerList = new ArrayList<>();
        openDatabase();
        Cursor cursor = queryAllRows();
        // An empty table yields an empty list, never null; rows are mapped in cursor order.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
            do{
                Provider provider = fromCursor(cursor);
                providerList.add(provider);
            }while (cursor.moveToNext());
        }
        closeDatabase();
        return providerList;
    }

    /**
     * Removes specified provider from db.
     */
    public void deleteProvider(Provider provider){
        openDatabase();
        String where = "providerID=" + (provider.getProviderID() != null ? DatabaseUtils.sqlEscapeString(provider.getProviderID()) : null);
        // The delete runs inside a transaction that is marked successful right after it, so it
        // commits at endTransaction.
        database.beginTransaction();
        int affectedRows = database.delete(getTableName(),where,null);
        LoggingUtil.debug(logTag, " successfully removed " + affectedRows + " provider");
        database.setTransactionSuccessful();
        database.endTransaction();
        closeDatabase();
    }

    /**
     * Gets a default provider from db.
     */
    public Provider getDefaultProvider(){
        Provider provider = null;
        openDatabase();
        // There is no ORDER BY, so if more than one row carries the flag, SQLite decides which
        // comes first; if no row carries it, the result is null.
        Cursor cursor = database.query(getTableName(),null,"isDefaultProvider= 1",null,null,null,null);
        if (cursor != null && cursor.moveToFirst()){
            provider = fromCursor(cursor);
        }
        closeDatabase();
        return provider;
    }

}
