/*
 * All three response kinds share one method, so the receiver has to tell them apart from the
 * response itself.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

/**
 * Receives the results of register, verify registration and provider keys responses.
 */
public interface IRegisterResponseReceived {

    void onRegisterResponseReceived(BluePostBoxTaskResponse response);
}
