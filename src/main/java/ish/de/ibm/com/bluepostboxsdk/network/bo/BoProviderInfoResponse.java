/*
 * Maps a server reply whose "provider" object is parsed into a full ProviderInfo, template
 * included. It declares its own return code and message rather than inheriting them from the base
 * response.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

import java.io.Serializable;

/**
 * Shim class for parsing JSON response of server response.
 *
 */
public class BoProviderInfoResponse implements Serializable {
	
	@SerializedName("provider")		
	private ProviderInfo providerInfo;
	
	@SerializedName("returnCode")
	private int returnCode;

	@SerializedName("returnMessage")
	private String returnMessage;

	public ProviderInfo getProviderInfo() {
		return providerInfo;
	}
	
	public int getReturnCode() {
		return returnCode;
	}

	
	public String getReturnMessage() {
		return returnMessage;
	}
	

}
