package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;

import ish.de.ibm.com.bluepostboxsdk.controller.PasswordOperations;
import ish.de.ibm.com.bluepostboxsdk.controller.ProviderOperations;
import ish.de.ibm.com.bluepostboxsdk.controller.RegistrationController;
import ish.de.ibm.com.bluepostboxsdk.controller.InitController;
import ish.de.ibm.com.bluepostboxsdk.controller.SecurityController;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

public class BluePostBoxSDK {

	//SDK adopters interact with SDK api functions using this instance.
	private static BluePostBoxSDK instance = null;

	/**
	 * Created lazily. It holds no state of its own, and every method forwards to a controller
	 * singleton.
	 */
	public static BluePostBoxSDK getInstance() {
		if (instance == null) {
			instance = new BluePostBoxSDK();
		}
		return instance;
	}

	/**
	 * The password methods reject a null password with an implementation error and check
	 * initialisation before acting. Failures go to the callback, which may be null.
	 */
	public void changeUserPassword(String oldPassword, String newPassword, PasswordManagerCallback callback) {
		PasswordOperations.getInstance().changeUserPassword2(oldPassword, newPassword, callback);
	}

	/**
	 * Remove stored SDK data.
	 */
	public void clearSdkData() {
		// This clears only the security data held by SecurityController.
		SecurityController.getInstance().clearSecurityData();
	}

	/**
	 * Check if a registration is already active.
	 * @return true when already active, false otherwise
	 */
	public boolean existsRegistrationActive() {
		// "Active" means at least one registered provider exists. "Completed" means security has
		// been initialised. The two can differ.
		return RegistrationController.getInstance().hasRegisteredProviders();
	}

	/**
	 * Check if a registration is already completed.
	 */
	public boolean existsRegistrationCompleted() {
		return RegistrationController.getInstance().isSecurityInitialised();
	}

	public Provider getDefaultProvider() {
		return ProviderOperations.getInstance().getDefaultProvider();
	}

	/**
	 * Get provider by id.
	 *
	 * @param providerId
	 *            provider identifier string.
	 * @return {@link Provider} object.
	 */
	public Provider getProviderById(String providerId) {
		return ProviderOperations.getInstance().getProviderById(providerId);
	}

	/**
	 * Gets the provider info that was requested.
	 *
	 * @param providerId
	 *            string.
	 * @param infoName
	 *            info name (category) as string.
	 * @param callback
	 *            callback object. {link ProviderInfoCallback}.
	 */
	public void getProviderInfo(String providerId, String infoName, ProviderInfoCallback callback) {
		// This needs both an initialised SDK and a live MQTT connection. The info itself arrives
		// later through ProviderOperations.onProviderInfoReceived.
		ProviderOperations.getInstance().getProviderInfo(providerId, infoName, callback);
	}

	/**
	 * Gets the list of aailable providers.
	 *
	 * @param callback
	 *            object of {@link ProvidersCallback}.
	 */
	public void getProviders(ProvidersCallback callback) {
		// Providers come from the local store first. The backend is queried only when the store
		// returns nothing.
		ProviderOperations.getInstance().getProviders(callback);
	}

	/**
	 * Requests current registration status of user.
	 *
	 * @param providerId
	 *            string.
	 * @param callback
	 *            {@link RegistrationStatusCallback} function that receives
	 *            current registration status of user.
	 */
	public void getRegistrationStatusForProvider(String providerId, RegistrationStatusCallback callback) {
		RegistrationController.getInstance().getRegistrationStatus(providerId, callback);
	}

	/**
	 * Initialize SDK. SDK should be initialized before all SDK interaction.
	 *
	 * @param application
	 *            object of application.
	 * @param bluePostBoxParameters
	 *            initialization parameter.
	 * @param callback
	 *            operation results callback.
	 */
	public void init(Application application, BluePostBoxParameters bluePostBoxParameters, InitialisationCallback callback) {
		// This connects to the backend. Use initWithoutBackend to set up state without MQTT.
		InitController.getInstance().init2(application, bluePostBoxParameters, callback);
	}

	/**
	 * Initialize SDK without connecting to backend servers
	 *
	 * @param application
	 *            object of application.
	 * @param bluePostBoxParameters
	 *            initialization parameter.
	 * @param callback
	 *            operation results callback.
	 */
	public void initWithoutBackend(Application application, BluePostBoxParameters bluePostBoxParameters, InitialisationCallback callback) {
		InitController.getInstance().initWithoutMqtt(application, bluePostBoxParameters, callback);
	}

	/**
	 * Checks wheter a registration has been done for default provider.
	 *
	 * @return true, when registration for default provider already done, false otherwise
	 */
	public boolean isDefaultProviderRegistered() {
		return RegistrationController.getInstance().isDefaultProviderRegistered2();
	}

	/**
	 * Exactly one callback method runs only when getAppKeyBase64 succeeds or fails with the
	 * password-required code. Any other error triggers neither method.
	 */
	public void isPasswordRequired(PasswordRequiredCallBack callBack) {
		PasswordOperations.getInstance().checkPasswordRequired(callBack);
	}

	public boolean isUserPasswordSet() {
		return PasswordOperations.getInstance().isUserPasswordSet2();
	}

	/**
	 * Trigger registration process for current user.
	 *
	 * @param providerId
	 *            string.
	 * @param useVerificationCodeEnabled
	 *            whether a verification code is used for the registration.
	 * @param data
	 *            (RegistrationData) params for registration request.
	 * @param callback
	 *            object of {@link RegistrationRequestCallback}.
	 */
	public void registerWithProviderId(String providerId, boolean useVerificationCodeEnabled, RegistrationData data, RegistrationRequestCallback callback) {
		RegistrationController.getInstance().requestRegistration(providerId, useVerificationCodeEnabled, data, callback);
	}

	public void removeUserPassword(String password, PasswordManagerCallback callback) {
		PasswordOperations.getInstance().removeUserPassword2(password, callback);
	}

	/**
	 * Sets Apple push notification token.
	 *
	 * @param APNSToken
	 *            APNS token configured for push notifications.
	 */
	public void setAPNSToken(String APNSToken) {
		// This overrides the token from BluePostBoxParameters, but a later init call replaces it
		// again with the parameters' token.
		SdkState.setApnsToken(APNSToken);
	}

	/**
	 * Sets the delay before the password check is executed.
	 *
	 * @param delay Delay until next check is executed
	 */
	public void setPasswordCheckDelay(long delay) {
		// The value is stored unchanged in SdkState. No range or unit is checked here.
		SdkState.setPasswordCheckDelay(delay);
	}

	/**
	 * After a successful login, processing of unprocessed messages is triggered, even when the
	 * callback is null.
	 */
	public void setPasswordForLogin(String password, PasswordManagerCallback callback) {
		PasswordOperations.getInstance().setPasswordForLogin2(password, callback);
	}


	/**
	 * (Optional) Method to set registration callback. This callback will be used to handle all registration response.
	 *
	 * @param callback
	 * 			of type {@link RegistrationCallback}
	 */
	public void setRegistrationCallback(RegistrationCallback callback){
		// Controllers use this callback for all registration responses. Setting it again replaces
		// the previous one.
		RegistrationController.getInstance().setRegistrationCallback(callback);
	}

	public void setUserPassword(String password, PasswordManagerCallback callback) {
		PasswordOperations.getInstance().setUserPassword2(password, callback);
	}

	/**
	 * Set verification code to post.
	 *
	 * @param providerId
	 *            string.
	 * @param verificationCode
	 *            verification code.
	 * @param callback
	 */
	public void verifyRegistration(String providerId, String verificationCode, VerifyRegistrationRequestCallback callback) {
		// The verification code goes to RegistrationController unchecked.
		RegistrationController.getInstance().verifyRegistration2(providerId, verificationCode, callback);
	}
}
