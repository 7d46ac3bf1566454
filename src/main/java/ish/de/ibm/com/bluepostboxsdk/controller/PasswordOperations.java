/*
 * Lazily created singleton that turns SecurityCore password calls into callback results. Each
 * method that changes a password follows the same order. It rejects a null argument with an
 * implementation error, then runs the inherited SDK initialisation check, which reports its own
 * failure to the callback. Only then does it call SecurityCore. On success it sends a Response
 * with a fixed text body; a thrown BluePostBoxError is logged and forwarded. In these methods the
 * callback may be null and is then skipped.
 */
package ish.de.ibm.com.bluepostboxsdk.controller;

import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class PasswordOperations extends OperationGuard {

	private static PasswordOperations instance = null;

	/**
	 * Synchronized so that two threads calling at once for the first time still share one
	 * instance.
	 */
	public synchronized static PasswordOperations getInstance() {
		if(instance  == null)
			instance = new PasswordOperations();
		return instance;
	}


	/**
	 * Tests whether a password is needed by trying to read the app key. A normal return means no
	 * password is needed. A BluePostBoxError whose code equals the password-required code means
	 * one is needed. Any other error code ends the method without calling callBack. Unlike the
	 * other methods here, callBack is used without a null check.
	 */
	public void checkPasswordRequired(PasswordRequiredCallBack callBack){
		try {
			SecurityController.getInstance().getAppKeyBase64();
			//If an App key is needed but not locked, the function call should be successful
			callBack.passwordIsNotRequired();
		} catch (BluePostBoxError bluePostBoxError) {
			//If the App key is password protected we have to ask the user for the password
			if(bluePostBoxError.getErrorCode() == ErrorManager.getSecurityPasswordRequiredErrorCode()){
				callBack.passwordIsRequired(bluePostBoxError);
			}
		}
	}

	public void setUserPassword2(String password, PasswordManagerCallback callback) {
		// The error object is built every time, but it is used only when the password is null.
		BluePostBoxError error = BluePostBoxError.implementationError();
		if(password == null){
			LoggingUtil.error(logTag, ".setUserPassword() " + error.getMessage());
			if(callback != null) {
				callback.onFailure(error);
			}
		} else if (checkSdkInitialized(callback)) {
			// Reached only when the password is non-null and the SDK state has a context, an API
			// key and an app version.
			try {
				SecurityCore.getInstance().setUserPassword(password);
				if(callback != null)
				{
					Response<String> response = new Response<>();
					response.setBody("User password set successfully");
					callback.onSuccess(response);
				}
			} catch (BluePostBoxError ex) {
				LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
				if(callback != null) {
					callback.onFailure(ex);
				}
			}
		}
	}

	public void changeUserPassword2(String oldPassword, String newPassword, PasswordManagerCallback callback) {
		BluePostBoxError error = BluePostBoxError.implementationError();
		// Either password being null stops the call before the initialisation check runs.
		if(oldPassword == null || newPassword == null) {
			LoggingUtil.error(logTag, ".setUserPassword() " + error.getMessage());
			if(callback != null) {
				callback.onFailure(error);
			}
		} else if (checkSdkInitialized(callback)) {
			try {
				SecurityCore.getInstance().changeUserPassword(oldPassword, newPassword);
				if(callback != null)
				{
					Response<String> response = new Response<>();
					response.setBody("User password changed successfully");
					callback.onSuccess(response);
				}
			} catch (BluePostBoxError ex) {
				LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
				if(callback != null) {
					callback.onFailure(ex);
				}
			}
		}
	}

	public void removeUserPassword2(String password, PasswordManagerCallback callback) {
		BluePostBoxError error = BluePostBoxError.implementationError();
		if(password == null){
			LoggingUtil.error(logTag, ".setUserPassword() " + error.getMessage());
			if(callback != null) {
				callback.onFailure(error);
			}
		} else if (checkSdkInitialized(callback)) {
			try {
				SecurityCore.getInstance().removeUserPassword(password);
				if(callback != null)
				{
					Response<String> response = new Response<>();
					response.setBody("User password set successfully");
					callback.onSuccess(response);
				}
			} catch (BluePostBoxError ex) {
				LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
				if(callback != null) {
					callback.onFailure(ex);
				}
			}
		}
	}

	/**
	 * Delegates directly to SecurityCore, with no initialisation check and no callback.
	 */
	public boolean isUserPasswordSet2() {
		return SecurityCore.getInstance().isUserPasswordSet();
	}

	public void setPasswordForLogin2(String password, PasswordManagerCallback callback) {
		BluePostBoxError error = BluePostBoxError.implementationError();
		if(password == null){
			LoggingUtil.error(logTag, ".setUserPassword() " + error.getMessage());
			if(callback != null) {
				callback.onFailure(error);
			}
		} else if (checkSdkInitialized(callback)) {
			try {
				SecurityCore.getInstance().setPasswordForLogin(password);
				if(callback != null)
				{
					Response<String> response = new Response<>();
					response.setBody("Login successful!");
					callback.onSuccess(response);
				}
				// Runs only after setPasswordForLogin returned without throwing, and after any
				// success callback has been sent. This lets messages held back before login be
				// handled now.
				UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
			} catch (BluePostBoxError ex) {
				LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
				if(callback != null) {
					callback.onFailure(ex);
				}
			}
		}
	}
}
