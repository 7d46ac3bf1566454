/*
 * Stores one RSA key pair per provider in table AppRSAKeys, keyed by the providerId column. Writes
 * encode the public key as Base64 and pass the private key's encoded bytes through
 * SecurityCore.byteEncrypt before storing. Reads rebuild both keys through SecurityUtils into a
 * KeyBundle. Each public method opens the database, runs one statement and closes it again.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database.schema.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.security.utils.KeyBundle;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/*****
 * Singleton class operates with table AppRSAKeys.
 */

public class AppKeyStore extends DatabaseController implements ProvidersContract {

    private static final String logTag = AppKeyStore.class.getName();

    private static AppKeyStore instance = null;

    private AppKeyStore() {
        super();
    }

    public static AppKeyStore getInstance() {
        if (instance == null) {
            instance = new AppKeyStore();
        }
        return instance;
    }

    /**
     * Creates {@link KeyBundle} from cursor
     */
    private KeyBundle fromCursor(Cursor cursor) {
        // Reads the current row only, so the cursor must already be positioned, as
        // getKeysForProvider does with moveToFirst.
        String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerId"));
        String publicKeyBase64 = cursor.getString(cursor.getColumnIndexOrThrow("publicKey"));
        String privateKeyEncrypted = cursor.getString(cursor.getColumnIndexOrThrow("privateKey"));

        RSAPublicKey publicKey = SecurityUtils.publicRSAKeyFromBase64(publicKeyBase64);
        RSAPrivateKey privateKey = SecurityUtils.privateRSAKeyFromBase64(privateKeyEncrypted);
        return new KeyBundle(providerId, publicKey, privateKey);
    }

    /**
     * Creates {@link ContentValues} from specified {@link KeyBundle} object.
     */
    private ContentValues toContentValues(KeyBundle bundle){
        ContentValues values = new ContentValues();
        values.put("providerId",bundle.getName());
        values.put("publicKey", SecurityUtils.toBase64(bundle.getPublicKey().getEncoded()));
        // SecurityCore must be usable at this point, because the private key is encrypted before
        // any database access.
        String encryptedPrivateKey = SecurityCore.getInstance().byteEncrypt(bundle.getPrivateKey().getEncoded());
        values.put("privateKey",encryptedPrivateKey);
        return values;
    }

    /**
     * Gets app keys for specified providerId
     */
    public KeyBundle getKeysForProvider(String providerId){
        KeyBundle bundle = null;
        openDatabase();
        // sqlEscapeString quotes the id and doubles embedded quotes, so a'b becomes 'a''b'. A null
        // id yields the clause providerId=null, which in SQL matches no row, so the method returns
        // null.
        String where = "providerId=" + (providerId != null ? DatabaseUtils.sqlEscapeString(providerId) : null);
        Cursor cursor = database.query(getTableName(),null,where,null,null,null,null);
        // Only the first matching row is used; no match leaves bundle null.
        if (cursor != null && cursor.moveToFirst()){
            bundle = fromCursor(cursor);
        }
        closeDatabase();
        return bundle;
    }



    /**
     * Inserts data from bundle into db table.
     */
    public void insertKeys(KeyBundle bundle){
        // The values, including the encrypted private key, are built before the database is
        // opened.
        ContentValues values = toContentValues(bundle);
        openDatabase();
        try{
            database.insertOrThrow(getTableName(),null,values);
            LoggingUtil.info(logTag,"Insert new keys for provider: " + bundle.getName());
        }catch (SQLException exception){
            String errorLog = "Exception while insert new keys for provider : " + bundle.getName() + " with error:" +  exception;
            LoggingUtil.error(logTag, errorLog);
        }
        closeDatabase();
    }

    /** override parent method */
    @Override
    protected String getTableName() {
        return "AppRSAKeys";
    }

    /**
     * Updates the stored keys of the bundle's provider.
     */
    public void updateKeys2(KeyBundle bundle){
        ContentValues values = toContentValues(bundle);
        openDatabase();
        String where = "providerId=" + (bundle.getName() != null ? DatabaseUtils.sqlEscapeString(bundle.getName()) : null);
        // Rewrites every column of the matching row. If no row exists the count is 0 and nothing
        // is inserted, so keys for a new provider have to go through insertKeys.
        int updatedRowsCount = database.update(getTableName(),values,where,null);
        closeDatabase();
        LoggingUtil.debug(logTag,"updateKeys() fpr provider " + bundle.getName() + " affected rows:" + updatedRowsCount);
    }
}
