package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for initialisation
 */
public interface InitialisationCallback extends BaseBluePostBoxCallback<String> {
}
