package ish.de.ibm.com.bluepostboxsdk;

/**
 * Value object to pass parameters during SDK initialization.
 * <p/>
 * Use setters to set parameters.
 */
public class BluePostBoxParameters {

	/**
	 * SdkState.init reads these values once, so setting them after init has no effect on a running
	 * SDK.
	 */
	private String apnsToken;
	private String apiKey;
	private String appVersion;
	private String[] endpointURLs;

	/**
	 * Getters for initialization parameters
	 */

	public String getApiKey() {
		return apiKey;
	}

	public String getApnsToken() {
		return apnsToken;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * Returns the array that was set, not a copy, so SdkState.init keeps a reference to that same
	 * array.
	 */
	public String[] getEndpointURLs() {
		return endpointURLs;
	}


	/**
	 * Setters for initialization parameters
	 */

	public void setAPNSToken(String apnsToken) {
		this.apnsToken = apnsToken;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setEndpointURLs(String[] endpointURLs) {
		this.endpointURLs = endpointURLs;
	}

}
