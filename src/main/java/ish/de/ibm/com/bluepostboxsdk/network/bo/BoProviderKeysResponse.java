/*
 * Adds a key pair and a registration correlation ID, all as plain strings, to the common return
 * code and message. Gson leaves any key missing from the JSON null.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoProviderKeysResponse extends BoBaseResponse {

	@SerializedName("privateKey")
	private String privateKey;

	@SerializedName("publicKey")
	private String publicKey;

	@SerializedName("registrationCorrelationID")
	private String registrationCorrelationID;

	public String getPrivateKey() {
		return privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getRegistrationCorrelationID() {
		return registrationCorrelationID;
	}

}
