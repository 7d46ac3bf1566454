package ish.de.ibm.com.bluepostboxsdk.controller;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Superclass to implement some precondition checks to assert executability of a task.
 * This comprises checking initialisation and network status.
 */
public class OperationGuard {

	/**
	 * All subclasses log under the SDK facade's class name.
	 */
	public static final String logTag = BluePostBoxSDK.class.getName();


	/**
	 * Internal helper method checking whether any of the error conditions relevant exist such that the initilisation
	 * is not valid.
	 *
	 * @return {@link BluePostBoxError} if any error condition exists, otherwise null
     */
	private BluePostBoxError validationError() {
		BluePostBoxError error = null;

		if (SdkState.getContext() == null) {
			error = BluePostBoxError.initialisationErorMissingContext();
		} else if (StrUtils.isNullOrEmpty(SdkState.getApiKey())) {
			error = BluePostBoxError.initialisationErorMissingApiKey();
		} else if (StrUtils.isNullOrEmpty(SdkState.getAppVersion())) {
			error = BluePostBoxError.initialisationErorMissingAppVersion();
		}

		return error;
	}

	/**
	 * Abort a {@link ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask} instance, if not null.
	 *
	 * @param task Task instance; may be null.
	 */
	private void cancelTask(BluePostBoxTask task) {
		if (task != null) {
			task.cancel(true);
		}
	}


	/**
	 * Check if SDK was initialized.
	 *
	 * @param callback callback object implementing {@Link BaseBluePostBoxCallback} implementation of callback where the error message should be passed.
	 * @return boolean true-SDK is initialized and could be used, false-SDK not initialized and cannot be used.
	 */
	public boolean checkSdkInitialized(BaseBluePostBoxCallback callback) {
		// On failure this logs, notifies the callback once, and returns false. Callers must stop
		// when it returns false.
		boolean isInitOk = true;

		BluePostBoxError error = validationError();

		if (error != null) {
			isInitOk = false;
			LoggingUtil.error(logTag, ".checkSDKInitialization() " + error.getMessage());
			if (callback != null) {
				callback.onFailure(error);
			}
		}

		return isInitOk;
	}

	/**
	 * Check if Network is available.
	 *
	 * @param callback callback object implementing {@Link BaseBluePostBoxCallback} implementation of callback where the error message should be passed.
	 * @param task instance, possibly created before this check
	 * @return boolean true-network available, false-network unavailable
	 */
	public boolean checkNetworkAvailable(BaseBluePostBoxCallback callback, BluePostBoxTask task) {
		// This returns true only when the network status is not -1 and MQTT is connected. Both
		// failure paths cancel the task and report the same connection-lost error.
		boolean result = false;

		// -1 means no network is available
		if (NetworkStatus.getInstance().getStatus() != -1) {
			if (!MqttManager.getInstance().isMqttConnected()) {
				cancelTask(task);
				if (callback != null) {
					callback.onFailure(BluePostBoxError.networkConnectionLostError());
				}
			} else {
				result = true;
			}
		} else {
			cancelTask(task);
			if (callback != null) {
				callback.onFailure(BluePostBoxError.networkConnectionLostError());
			}
		}

		return result;
	}
}
