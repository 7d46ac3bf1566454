/*
 * Names the ProviderRegistrationStatus table and its columns, which DatabaseHelper uses to create
 * the table and RegistrationStatusDao uses to read and write it. The values are the stored column
 * names: changing one renames the column only in new databases, while existing ones keep the old
 * name and the DAO's getColumnIndexOrThrow then throws.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.provider.BaseColumns;

public interface RegistrationStatusContract extends BaseColumns {

    public static final String DB_TABLE_RS = "ProviderRegistrationStatus";

    public static final String DB_COLUMNS_ID = "_id";
    public static final String DB_COLUMNS_PROVIDER_ID = "providerID";
    public static final String DB_COLUMNS_CLIENT_ID = "clientId";
    public static final String DB_COLUMNS_CLIENT_KEY = "clientKey";
    public static final String DB_COLUMNS_CORELATION_ID = "registrationCorelationID";
    public static final String DB_COLUMNS_REGISTRATION_DATA = "registrationData";
    public static final String DB_COLUMNS_REGISTRATION_DATA_HASH_FOR_APP = "registrationDataHashForApp";
    public static final String DB_COLUMNS_REGISTRATION_DATE = "registrationDate";
    public static final String DB_COLUMNS_REGISTRATION_STEP = "registrationStep";
    public static final String DB_COLUMNS_REQUIRES_TWO_STEP_REGISTR = "requiresTwoStepRegistration";
}
