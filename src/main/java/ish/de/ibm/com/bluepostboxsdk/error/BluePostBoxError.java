/*
 * Defines the SDK's one unchecked error type, a RuntimeException that carries an integer error
 * code next to its message. The constructor is private, so every instance comes from a static
 * factory. Most factories take a fixed message and code pair from ErrorManager. providerKeysError,
 * serverError and unexpectedError take both from the caller instead.
 * ErrorManager.getBluePostBoxError returns existing instances unchanged when it converts caught
 * exceptions.
 */
package ish.de.ibm.com.bluepostboxsdk.error;

public class BluePostBoxError extends RuntimeException {
    /**
     * Public and non-final, so any holder can overwrite the code after construction; getErrorCode
     * reads this same field.
     */
    public int errorCode;

    private BluePostBoxError(String message, int errorCode, Throwable throwable) {
        super(message, throwable);
        this.errorCode = errorCode;
    }

    /**
     * Keeps the triggering throwable as the cause, so its stack trace stays reachable through
     * getCause; the other fixed-message factories pass null.
     */
    public static BluePostBoxError databaseError(Throwable throwable) {
        return new BluePostBoxError(ErrorManager.getDatabaseErrorMessage(), ErrorManager.getDatabaseErrorCode(), throwable);
    }

    public static BluePostBoxError implementationError() { return new BluePostBoxError(ErrorManager.getImplementationErrorNullParameterMessage(), ErrorManager.getImplementationErrorNullParameterErrorCode(), null); }

    /**
     * The three initialisation factories differ only in message and all report code 1003, so only
     * the message tells a missing key, app version or context apart.
     */
    public static BluePostBoxError initialisationErorMissingApiKey() {
        return new BluePostBoxError(ErrorManager.getInitMissingApiKeyErrorMessage(), ErrorManager.getInitialisationErrorCode(), null);
    }

    public static BluePostBoxError initialisationErorMissingAppVersion() {
        return new BluePostBoxError(ErrorManager.getInitMissingAppVersionErrorMessage(), ErrorManager.getInitialisationErrorCode(), null);
    }

    public static BluePostBoxError initialisationErorMissingContext() { return new BluePostBoxError(ErrorManager.getInitMissingContextErrorMessage(), ErrorManager.getInitialisationErrorCode(), null); }

    public static BluePostBoxError internatError() { return new BluePostBoxError(ErrorManager.getUnexpectedErrorMessage(), ErrorManager.getUnexpectedErrorCode(), null); }

    public static BluePostBoxError missingDbRegistrationStatusError() {
        return new BluePostBoxError(ErrorManager.getMissingRegistrationStatusErrorMessage(), ErrorManager.getMissingRegistrationStatusErrorCode(), null);
    }

    /**
     * The three network factories also share one code, 1005, and differ only in message text.
     */
    public static BluePostBoxError networkConnectError() {
        return new BluePostBoxError(ErrorManager.getNetworkConnectErrorMessage(), ErrorManager.getNetworkConnectErrorCode(), null);
    }

    public static BluePostBoxError networkConnectErrorNoInternet() {
        return new BluePostBoxError(ErrorManager.getNetworkConnectNoInternetErrorMessage(), ErrorManager.getNetworkConnectErrorCode(), null);
    }

    public static BluePostBoxError networkConnectionLostError() {
        return new BluePostBoxError(ErrorManager.getNetworkConnectionLostErrorMessage(), ErrorManager.getNetworkConnectErrorCode(), null);
    }

    public static BluePostBoxError permissionDeniedError() {
        return new BluePostBoxError(ErrorManager.getPermissionDeniedMessage(), ErrorManager.getPermissionDenied_errorCode(), null);
    }

    /**
     * Like serverError, this passes the caller's message and code through unchanged with no cause,
     * so the code may fall outside ErrorManager's values.
     */
    public static BluePostBoxError providerKeysError(String message, int errorCode) {
        return new BluePostBoxError(message, errorCode, null);
    }

    public static BluePostBoxError securityPasswordMismatchError() {
        return new BluePostBoxError(ErrorManager.getSecurityPasswordMismatchErrorMessage(), ErrorManager.getSecurityPasswordMismatchErrorCode(), null);
    }

    public static BluePostBoxError securityPasswordRequiredError() {
        return new BluePostBoxError(ErrorManager.getSecurityPasswordRequiredErrorMessage(), ErrorManager.getSecurityPasswordRequiredErrorCode(), null);
    }

    public static BluePostBoxError securityUserPasswordAlreadySetError() {
        return new BluePostBoxError(ErrorManager.getSecurityUserPasswordAlreadySetMessage(), ErrorManager.getSecurityUserPasswordAlreadySetErrorCode(), null);
    }

    public static BluePostBoxError securityUserPasswordNotSet() {
        return new BluePostBoxError(ErrorManager.getSecurityUserPasswordNotSetMessage(), ErrorManager.getSecurityUserPasswordNotSetErrorCode(), null);
    }

    public static BluePostBoxError serverError(String message, int errorCode) {
        return new BluePostBoxError(message, errorCode, null);
    }

    /**
     * The only factory that takes message, code and cause all from the caller;
     * ErrorManager.getBluePostBoxError uses it to wrap other exceptions with code 1000.
     */
    public static BluePostBoxError unexpectedError(String message, int errorCode, Throwable throwable) {
        return new BluePostBoxError(message, errorCode, throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
