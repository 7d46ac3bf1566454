/*
 * Maps the server's registration reply: client ID and key, a key pair, a registration correlation
 * ID and a data hash for the app. It also declares its own return code and message, because it
 * does not extend the base response. Any key absent from the JSON stays null, or 0 for the return
 * code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoRegisterResponse implements Serializable {
	
	/**
	 * value= works the same as the plain annotation form used for the other fields.
	 */
	@SerializedName(value="clientID")
	private String clientID;
	
	@SerializedName(value="clientKey")
	private String clientKey;
	
	@SerializedName("privateKey")
	private String privateKey;		
	
	@SerializedName("publicKey")
	private String publicKey;
	
	@SerializedName("registrationCorrelationID")
	private String registrationCorrelationID;
	
	@SerializedName("registrationDataHashForApp")
	private String registrationDataHashForApp;
					
	
	@SerializedName("returnCode")
	private int returnCode;

	@SerializedName("returnMessage")
	private String returnMessage;
	
	public String getClientID() {
		return clientID;
	}
	
	public String getClientKey() {
		return clientKey;
	}
	
	public String getPrivateKey() {
		return privateKey;
	}	

	public String getPublicKey() {
		return publicKey;
	}

	public String getRegistrationCorrelationID() {
		return registrationCorrelationID;
	}
	
	public String getRegistrationDataHashForApp() {
		return registrationDataHashForApp;
	}		
	
	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

}
