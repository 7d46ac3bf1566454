package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;
import android.content.Context;

/**
 * Current value object for initialisation-relevant parameters stored at SDK init.
 * Initialisation parameters are grouped to a single instance which can be accessed
 * through class calls.
 */
public class SdkState {

	private static Context context = null;

	/**
	 * This stays 0 until setPasswordCheckDelay is called. init does not reset it.
	 */
	private static long passwordCheckDelay = 0;

	private static String apnsToken = null;
	private static String apiKey = null;
	private static String appVersion = null;
	private static String[] endpointURLs = null;


	/* Basic getters to provide access to the current application context and
    {@link ish.de.ibm.com.bluepostboxsdk.SdkState}.
     */
	public static Context getContext() {
		return context;
	}

	public static void setPasswordCheckDelay(long delay) {
		SdkState.passwordCheckDelay = delay;
	}


	/**
	 * Initialise state.
	 *
	 * This method should be called at SDK start.
	 *
	 * @param application
	 * @param parameters  initialisation parameters
	 */
	public static void init(Application application, BluePostBoxParameters parameters) {
		// A null application keeps any context set by an earlier init instead of clearing it.
		if (application != null) {
			context = application.getApplicationContext();
		}

		// parameters must not be null. Every value, including null ones, replaces the previous
		// state.
		apiKey = parameters.getApiKey();
		appVersion = parameters.getAppVersion();
		apnsToken = parameters.getApnsToken();

		endpointURLs = parameters.getEndpointURLs();
	}

	/**
	 * An init call made after this overwrites the token with the one in the parameters.
	 */
	public static void setApnsToken(String token) {
		SdkState.apnsToken = token;
	}


	public static String getApiKey() {
		return apiKey;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getApnsToken() {
		return apnsToken;
	}

	public static String[] getEndpointURLs() {
		return endpointURLs;
	}

	public static long getPasswordCheckDelay() {
		return passwordCheckDelay;
	}
}
