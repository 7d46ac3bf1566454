package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for provider info
 */
public interface ProviderInfoCallback extends BaseBluePostBoxCallback<ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo> {
}
