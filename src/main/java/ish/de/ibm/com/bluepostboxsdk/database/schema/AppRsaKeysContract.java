/*
 * Names the AppRSAKeys table and its columns, which hold a public and a private key as text per
 * provider id; DatabaseHelper.onCreate builds the table from these constants.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.provider.BaseColumns;

public interface AppRsaKeysContract extends BaseColumns {

    public static final String DB_TABLE_NAME = "AppRSAKeys";

    public static final String DB_COLUMNS_ID = "_id";
    public static final String DB_COLUMNS_PROVIDER_ID = "providerId";
    public static final String DB_COLUMNS_PUBLIC_KEY = "publicKey";
    public static final String DB_COLUMNS_PRIVATE_KEY = "privateKey";
}
