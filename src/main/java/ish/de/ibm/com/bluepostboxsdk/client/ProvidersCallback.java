package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for the list of providers
 */
public interface ProvidersCallback extends BaseBluePostBoxCallback<java.util.List<ish.de.ibm.com.bluepostboxsdk.model.Provider>> {
}
