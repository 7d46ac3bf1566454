/*
 * Names the ProviderInfo table, which holds a provider's public key, key URL, default expiration
 * period and registration template; its providerID value matches the Providers column so the
 * foreign key in DatabaseHelper can refer to it.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.provider.BaseColumns;

public interface ProviderInfoContract extends BaseColumns {

    public static final String DB_TABLE_NAME = "ProviderInfo";

    public static final String DB_COLUMNS_ID = "_id";
    public static final String DB_COLUMNS_PROVIDER_ID = "providerID";
    public static final String DB_COLUMNS_PUBLIC_KEY = "publicKey";
    public static final String DB_COLUMNS_PUBLIC_KEY_URL = "publicKeyUrl";
    public static final String DB_COLUMNS_DEFAULT_EXPIRATION_PERIOD = "defaultExpirationPeriod";
    public static final String DB_COLUMNS_REGISTRATION_TEMPLATE = "registrationTemplate";
}
