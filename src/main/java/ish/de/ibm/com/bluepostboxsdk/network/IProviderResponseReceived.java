/*
 * One method per request type, so a single listener can tell a provider info result from a
 * providers list result.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

/**
 * Receives the results of providers and provider info responses.
 */
public interface IProviderResponseReceived {

    void onProviderInfoReceived(BluePostBoxTaskResponse response);

    void onProvidersListReceived(BluePostBoxTaskResponse response);
}
