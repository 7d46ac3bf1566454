/*
 * Singleton that serves provider data: direct lookups from ProviderStore, and asynchronous list
 * and info requests. getProviders reads the local store on a BluePostBoxTask and returns the
 * stored list if it has entries. Otherwise it asks the backend through ProviderManager. Backend
 * replies do not come back through that task. They arrive later through the
 * IProviderResponseReceived methods, which deliver them to the callbacks saved in fields. So each
 * new request replaces the callback of the one before. A 24-hour refresh sets refreshPending, so
 * that its reply is dropped instead of reaching an earlier caller's callback.
 */
package ish.de.ibm.com.bluepostboxsdk.controller;

import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderStore;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.network.IProviderResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ProviderManager;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Provider operations manager.
 */
public class ProviderOperations extends OperationGuard implements IProviderResponseReceived {

	/**
	 * A separate log tag for this class, alongside the inherited logTag.
	 */
	public static final String providerLogTag = ProviderOperations.class.getName();
	private static ProviderOperations instance = null;

	/**
	 * The callback from the most recent getProviders call. onProvidersListReceived reads it when
	 * the backend list arrives.
	 */
	private ProvidersCallback providersCallback;
	/**
	 * The callback from the most recent getProviderInfo call. It is kept even when that call's
	 * checks fail.
	 */
	private ProviderInfoCallback providerInfoCallback;

	public synchronized static ProviderOperations getInstance() {
		if (instance == null)
			instance = new ProviderOperations();
		return instance;
	}

	/**
	 * Request the providers list from backend.
	 *
	 * @param callback
	 *            callback which is called in case of errors.
	 */
	private void requestProvidersList2(final ProvidersCallback callback) {
		LoggingUtil.debug(providerLogTag, ".requestProvidersList()");
		// The backend request needs both a valid initialisation and a connected MQTT client. A
		// null task is passed because no task exists yet to cancel.
		if (checkSdkInitialized(callback) && checkNetworkAvailable(callback, null)) {
			BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws MqttException, InterruptedException {
					ProviderManager.getInstance().requestProviders();
					return null;
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					// Only task errors are reported here. A successful list arrives later through
					// onProvidersListReceived. When a refresh calls this method the callback is
					// null, so such errors go unreported.
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					}
				}
			});
			task.execute();
		}
	}


	public Provider getProviderById(String providerId) {
		return ProviderStore.getInstance().getProvider(providerId);
	}

	/**
	 * Get list of available providers.
	 *
	 * @param callback
	 *            callback object. {@link ProvidersCallback}.
	 */
	public void getProviders(final ProvidersCallback callback) {
		if (checkSdkInitialized(callback)) {

			// Saved before the task runs, so that a backend reply from the fallback request below
			// can find this caller.
			providersCallback = callback;
			BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					return loadAllProviders();
				}

				public List<Provider> loadAllProviders() {
					return ProviderStore.getInstance().getAllProviders();
				}


			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					@SuppressWarnings("unchecked") List<Provider> providers = (List<Provider>) response.getBody();
					// An empty store, for example before any list was ever received, turns the
					// call into a backend request. That request needs the network; if it is
					// unavailable, the callback gets the network error from the check.
					if (providers == null || providers.isEmpty()) {
						requestProvidersList2(callback);
					} else {
						if (callback != null) {
							Response<List<Provider>> callbackResponse = new Response<>();
							// The callback receives the list returned by getProvidersListClone,
							// not the list object read from the store.
							callbackResponse.setBody(BluePostBoxSdkUtils.getProvidersListClone(providers));
							callback.onSuccess(callbackResponse);
						}
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * Request info for provider by name of info.
	 *
	 * @param providerId
	 *            string.
	 * @param infoName
	 *            info name (category) as string.
	 * @param callback
	 *            callback object. {@link ProviderInfoCallback}.
	 */
	public void getProviderInfo(final String providerId, final String infoName, final ProviderInfoCallback callback) {
		// Saved before the checks, so a failed check still replaces the earlier info callback.
		providerInfoCallback = callback;
		if (checkSdkInitialized(callback) && checkNetworkAvailable(callback, null)) {
			BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws MqttException, InterruptedException {
					// The info itself is not returned here. It is delivered later to
					// onProviderInfoReceived.
					ProviderManager.getInstance().requestProviderInfo(providerId, infoName);
					return null;
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					}
				}
			});
			task.execute();
		}
	}

	public Provider getDefaultProvider() {
		return ProviderStore.getInstance().getDefaultProvider();
	}

	/**
	 * Checks last providers update time and updates providers list if 24 hours
	 * later than previous update. Update will be called only if providers list
	 * contains data.
	 */
	public void refreshProvidersIfNeeded2() {
		LoggingUtil.debug(providerLogTag, ".refreshProvidersIfNeeded() entered");
		long providersUpdateTime = SharedPreferencesUtil.getInstance().getProvidersLastUpdateTime();
		// Zero means no update time was ever recorded, so there is no stored list worth
		// refreshing.
		if (providersUpdateTime == 0) {
			return;
		}
		long currentDate = System.currentTimeMillis();
		// 24 * 60 * 60 * 1000 = 86,400,000 ms. If the last update was at T, a check at T +
		// 86,399,999 returns early. At exactly T + 86,400,000 the sum is not greater than the
		// current time, so the refresh goes ahead.
		if ((providersUpdateTime + 24 * 60 * 60 * 1000L) > currentDate) {
			return;
		} else {
			BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {

				@Override
				public Object executeInBackground() throws Exception {
					return countProviders();
				}

				public Integer countProviders() {
					return ProviderStore.getInstance().countRows();
				}


			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response.getError() != null) {
						LoggingUtil.debug(providerLogTag, ".refreshProvidersIfNeeded() error occured :" + response.getError().getMessage());
						return;
					}
					Integer countProviders = (Integer) response.getBody();
					// Refreshes only when the store already holds providers. An empty store is
					// filled by getProviders instead.
					if (countProviders > 0) {
						// Set before the request, so that the matching reply is absorbed in
						// onProvidersListReceived and not sent to the last getProviders caller.
						refreshPending = true;
						requestProvidersList2(null);
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * Shared between refreshProvidersIfNeeded2, which sets it, and onProvidersListReceived, which
	 * clears it after absorbing one reply.
	 */
	private boolean refreshPending = false;


	/****
	 * RECEIVER CALLBACK
	 */


	/**
	 * Callback with data analysed by data processing utility.
	 * Data is actually an instance of ProviderInfo.
	 *
	 * @param response Response data of {@link BluePostBoxTask#execute()} as {@link BluePostBoxTaskResponse}
	 */
	@Override
	public void onProviderInfoReceived(BluePostBoxTaskResponse response) {
		if (providerInfoCallback != null) {
			// A body takes priority over an error. If both are null, the callback gets nothing.
			if (response.getBody() != null) {
				Response<ProviderInfo> callbackResponse = new Response<>();

				callbackResponse.setBody((ProviderInfo) response.getBody());
				providerInfoCallback.onSuccess(callbackResponse);
			} else if (response.getError() != null) {
				LoggingUtil.error(providerLogTag, ".messageArrived() Exception occured when processing providerInfo response. Message: " + response.getError().getMessage());
				providerInfoCallback.onFailure(response.getError());

			}
		}
	}

	/**
	 * Callback with data analysed by data processing utility.
	 * Data is actually an instance of a list of providers.
	 *
	 * @param response Response data of {@link BluePostBoxTask#execute()} as {@link BluePostBoxTaskResponse}
	 */
	@Override
	public void onProvidersListReceived(BluePostBoxTaskResponse response) {
		// When a refresh is pending, the reply is not forwarded and the flag is cleared, so
		// exactly one reply is absorbed. A later reply goes to providersCallback again. With no
		// saved callback, this branch only clears the flag.
		if (providersCallback != null && !refreshPending) {
			if (response.getBody() != null) {
				Response<List<Provider>> callbackResponse = new Response<List<Provider>>();
				// Unchecked cast. The body is assumed to be a List of Provider, as
				// onProvidersListReceived's contract says.
				callbackResponse.setBody((List<Provider>) response.getBody());
				providersCallback.onSuccess(callbackResponse);
			} else if (response.getError() != null) {
				LoggingUtil.error(providerLogTag, ".messageArrived() Exception occured when processing providers response. Message: " + response.getError().getMessage());
				providersCallback.onFailure(response.getError());
			}
		} else {
			refreshPending = false;
		}
	}
}
