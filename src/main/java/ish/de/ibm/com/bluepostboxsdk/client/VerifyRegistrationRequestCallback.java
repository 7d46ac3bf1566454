package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for Registration request verification
 */
public interface VerifyRegistrationRequestCallback extends BaseBluePostBoxCallback<String> {
}
