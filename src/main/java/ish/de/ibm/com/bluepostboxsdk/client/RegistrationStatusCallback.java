package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

/**
 * Callback interface for Registration status
 */
public interface RegistrationStatusCallback extends BaseBluePostBoxCallback<RegistrationStatus> {
}
