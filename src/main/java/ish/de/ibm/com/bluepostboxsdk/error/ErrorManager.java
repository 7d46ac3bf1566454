/*
 * Central table of the SDK's error messages and numeric codes, read through static getters by
 * BluePostBoxError's factories when each error is built. The codes fall into groups: 1000 to 1005
 * for general, database, registration, initialisation and network failures, 2000 to 2004 for
 * password and null-parameter problems, and 4000 for denied permission. Several messages share one
 * code, so a code alone does not always identify the message. getBluePostBoxError is the entry
 * point for turning any caught exception into a BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.error;

public class ErrorManager {
    /**
     * Fully qualified class name, usable as a log tag.
     */
    public final static String TAG = ErrorManager.class.getName();

    private static final String DATABASE_ERROR_MESSAGE = "Database error occurred.";
    /**
     * The constant name is generic, but the text names the password parameter specifically, and it
     * pairs with code 2004.
     */
    private static final String IMPLEMENTATION_ERROR_NULL_PARAMETER_MESSAGE = "The password parameter can't be null";
    private static final String INIT_MISSING_API_KEY_ERROR_MESSAGE = "SDK was not properly initialised. API KEY is missing.";
    private static final String INIT_MISSING_APP_VERSION_ERROR_MESSAGE = "SDK was not properly initialised. AppVersion is missing.";
    private static final String INIT_MISSING_CONTEXT_ERROR_MESSAGE = "SDK was not properly initialised. Application context is missing.";
    private static final String MISSING_REGISTRATION_STATUS_ERROR_MESSAGE = "Unable to get registration status for specified provider.";
    private static final String NETWORK_CONNECT_ERROR_MESSAGE = "Unable to connect to network.";
    private static final String NETWORK_CONNECTION_LOST_ERROR_MESSAGE = "Network connection lost.";
    private static final String NETWORK_CONNECT_NO_INTERNET_ERROR_MESSAGE = "Unable to connect to network. No internet connection available";
    private static final String PERMISSION_DENIED_MESSAGE = "No permission to configure endpoints.";
    private static final String SECURITY_PASSWORD_MISMATCH_ERROR_MESSAGE = "Security error, password mismatch";
    private static final String SECURITY_PASSWORD_REQUIRED_ERROR_MESSAGE = "Security error, password required";
    private static final String SECURITY_USER_PASSWORD_ALREADY_SET_MESSAGE = "Security error,user password already set";
    private static final String SECURITY_USER_PASSWORD_NOT_SET_MESSAGE = "Security error, user password needs to be set firstly";
    private static final String UNEXPECTED_ERROR_MESSAGE = "Unexpected error occurred.";

    /**
     * Each code is read only through its getter, or for code 1000 directly in getBluePostBoxError
     * as well. Changing a value here therefore changes it for every factory that uses it.
     */
    private static final int DATABASE_ERROR_CODE = 1001;
    private static final int IMPLEMENTATION_ERROR_NULL_PARAMETER_ERROR_CODE = 2004;
    /**
     * Shared by the missing API key, missing app version and missing context messages.
     */
    private static final int INITIALISATION_ERROR_CODE = 1003;
    private static final int MISSING_REGISTRATION_STATUS_ERROR_CODE = 1002;
    /**
     * Shared by the plain connect, no-internet and connection-lost messages.
     */
    private static final int NETWORK_CONNECT_ERROR_CODE = 1005;
    private static final int PERMISSION_DENIED__ERROR_CODE = 4000;
    private static final int SECURITY_PASSWORD_MISMATCH_ERROR_CODE = 2001;
    private static final int SECURITY_PASSWORD_REQUIRED_ERROR_CODE = 2000;
    private static final int SECURITY_USER_PASSWORD_ALREADY_SET_ERROR_CODE = 2002;
    private static final int SECURITY_USER_PASSWORD_NOT_SET_ERROR_CODE = 2003;
    private static final int UNEXPECTED_ERROR_CODE = 1000;

    /**
     * Turns any exception into a BluePostBoxError. An argument that already is one is returned as
     * is, keeping its own code and message. Anything else is wrapped with code 1000 and the
     * literal text, a space and the exception's toString: an IOException with message "disk full"
     * gives "Unexpected error occurred. java.io.IOException: disk full". A null argument gives
     * just the literal text and no cause.
     */
    public static BluePostBoxError getBluePostBoxError(Exception exception) {
        BluePostBoxError bluePostBoxError = null;

        if (exception instanceof BluePostBoxError) {
            bluePostBoxError = (BluePostBoxError) exception;
        } else {
            // The wrapper's cause is the exception's own getCause, so it holds that nested cause,
            // or nothing when getCause is null, while the exception itself is recorded only as
            // toString text. The prefix is written out here rather than read from
            // UNEXPECTED_ERROR_MESSAGE, so editing that constant leaves this text unchanged.
            bluePostBoxError = BluePostBoxError.unexpectedError("Unexpected error occurred." + ((exception != null)?" "+exception.toString():""), UNEXPECTED_ERROR_CODE, (exception != null) ? exception.getCause() : null);
        }
        return bluePostBoxError;
    }

    public static int getDatabaseErrorCode() {
        return DATABASE_ERROR_CODE;
    }

    public static String getDatabaseErrorMessage() {
        return DATABASE_ERROR_MESSAGE;
    }

    public static int getImplementationErrorNullParameterErrorCode() {
        return IMPLEMENTATION_ERROR_NULL_PARAMETER_ERROR_CODE;
    }

    public static String getImplementationErrorNullParameterMessage() {
        return IMPLEMENTATION_ERROR_NULL_PARAMETER_MESSAGE;
    }

    public static String getInitMissingApiKeyErrorMessage() {
        return INIT_MISSING_API_KEY_ERROR_MESSAGE;
    }


    public static String getInitMissingAppVersionErrorMessage() {
        return INIT_MISSING_APP_VERSION_ERROR_MESSAGE;
    }

    public static String getInitMissingContextErrorMessage() {
        return INIT_MISSING_CONTEXT_ERROR_MESSAGE;
    }

    public static int getInitialisationErrorCode() {
        return INITIALISATION_ERROR_CODE;
    }

    public static int getMissingRegistrationStatusErrorCode() {
        return MISSING_REGISTRATION_STATUS_ERROR_CODE;
    }

    public static String getMissingRegistrationStatusErrorMessage() {
        return MISSING_REGISTRATION_STATUS_ERROR_MESSAGE;
    }

    public static int getNetworkConnectErrorCode() {
        return NETWORK_CONNECT_ERROR_CODE;
    }

    public static String getNetworkConnectErrorMessage() {
        return NETWORK_CONNECT_ERROR_MESSAGE;
    }

    public static String getNetworkConnectNoInternetErrorMessage() {
        return NETWORK_CONNECT_NO_INTERNET_ERROR_MESSAGE;
    }

    public static String getNetworkConnectionLostErrorMessage() {
        return NETWORK_CONNECTION_LOST_ERROR_MESSAGE;
    }

    public static String getPermissionDeniedMessage() {
        return PERMISSION_DENIED_MESSAGE;
    }

    public static int getPermissionDenied_errorCode() {
        return PERMISSION_DENIED__ERROR_CODE;
    }

    public static int getSecurityPasswordMismatchErrorCode() {
        return SECURITY_PASSWORD_MISMATCH_ERROR_CODE;
    }

    public static String getSecurityPasswordMismatchErrorMessage() {
        return SECURITY_PASSWORD_MISMATCH_ERROR_MESSAGE;
    }

    public static int getSecurityPasswordRequiredErrorCode() {
        return SECURITY_PASSWORD_REQUIRED_ERROR_CODE;
    }

    public static String getSecurityPasswordRequiredErrorMessage() {
        return SECURITY_PASSWORD_REQUIRED_ERROR_MESSAGE;
    }

    public static int getSecurityUserPasswordAlreadySetErrorCode() {
        return SECURITY_USER_PASSWORD_ALREADY_SET_ERROR_CODE;
    }

    public static String getSecurityUserPasswordAlreadySetMessage() {
        return SECURITY_USER_PASSWORD_ALREADY_SET_MESSAGE;
    }

    public static int getSecurityUserPasswordNotSetErrorCode() {
        return SECURITY_USER_PASSWORD_NOT_SET_ERROR_CODE;
    }

    public static String getSecurityUserPasswordNotSetMessage() {
        return SECURITY_USER_PASSWORD_NOT_SET_MESSAGE;
    }

    public static int getUnexpectedErrorCode() {
        return UNEXPECTED_ERROR_CODE;
    }

    public static String getUnexpectedErrorMessage() {
        return UNEXPECTED_ERROR_MESSAGE;
    }
}
