/*
 * Names the Providers table and its columns for a provider's id, default flag, names, icon, type,
 * two-step flag, master-key flag and supported countries and languages. DatabaseHelper creates the
 * table from these constants; changing a value renames the column only in newly created databases,
 * because onUpgrade alters nothing.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.provider.BaseColumns;

public interface ProvidersContract extends BaseColumns {

    public static final String DB_TABLE_NAME = "Providers";

    public static final String DB_COLUMNS_ID = "_id";
    public static final String DB_COLUMNS_PROVIDER_ID = "providerID";
    public static final String DB_COLUMNS_IS_DEFAULT = "isDefaultProvider";
    public static final String DB_COLUMNS_DISPLAY_NAME = "displayName";
    public static final String DB_COLUMNS_FULL_NAME = "fullName";
    public static final String DB_COLUMNS_ICON = "icon";
    public static final String DB_COLUMNS_TYPE = "type";
    public static final String DB_COLUMNS_ENCRYPTED_MASTER_KEY = "encryptedMasterKey";
    public static final String DB_COLUMNS_REQUIRES_TWO_STEP = "requiresTwoStep";
    public static final String DB_COLUMNS_SUPPORTED_COUNTRIES = "supportedCountries";
    public static final String DB_COLUMNS_SUPPORTED_LANGUAGES = "supportedLanguages";
}
