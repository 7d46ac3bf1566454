package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface for Password Manager
 */
public interface PasswordManagerCallback extends BaseBluePostBoxCallback<String> {
}
