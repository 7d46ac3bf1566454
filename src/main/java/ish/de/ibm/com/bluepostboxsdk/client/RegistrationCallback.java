package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for every registration response
 */
public interface RegistrationCallback extends BaseBluePostBoxCallback<ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus> {
}
