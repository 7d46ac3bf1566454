package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for Registration request
 */
public interface RegistrationRequestCallback extends BaseBluePostBoxCallback<String> {
}
