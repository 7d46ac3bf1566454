package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import java.io.Serializable;

/**
 * Shim class for parsing JSON response of server response.
 *
 */
public class BoProvidersResponse extends BoBaseResponse implements Serializable {
	
	/**
	 * Null when the response names no default provider.
	 */
	@SerializedName("defaultProviderID")
	private String defaultProviderID;
	
	/**
	 * The JSON "providers" list is parsed as plain Provider entries, so they carry no registration
	 * template. Null if the key is absent.
	 */
	@SerializedName("providers")
	private Provider[] items;
		
	/**
	 * @return the default provider ID
	 */
	public String getDefaultProviderID() {
		return defaultProviderID;
	}

	/**
	 * @return all Providers
	 */
	public Provider[] getProviders() {
		return items;
	}
	
	

}
