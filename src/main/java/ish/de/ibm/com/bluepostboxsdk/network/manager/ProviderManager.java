/*
 * Keeps the locally stored provider data in step with the server over MQTT. Each request method
 * asks NetworkUtils for a JSON body and refuses to run when the MQTT client is not connected. It
 * then publishes at QoS 1, blocks on the lock inherited from BaseManager and reads the inherited
 * isPublishSuccess flag. Each process method takes a raw response message and parses it with Gson
 * on a BluePostBoxTask background thread. It writes the result to ProviderStore, and also to
 * ProviderInfoStore for provider info, then passes the task response to the matching
 * ProviderOperations callback.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ish.de.ibm.com.bluepostboxsdk.controller.ProviderOperations;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttManager2;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoStore;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderStore;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProviderInfoResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProvidersResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * Singleton that requests the provider list and provider info over MQTT, then parses the
 * responses, stores them and hands the result to ProviderOperations.getInstance().
 */
public class ProviderManager extends BaseManager {

    private static final String TAG = ProviderManager.class.getName();
    private static ProviderManager instance;

    /**
     * Lazily creates the single instance; synchronized so that two threads calling it first at the
     * same time cannot create two managers.
     */
    public static synchronized ProviderManager getInstance() {
        if (instance == null)
            instance = new ProviderManager();
        return instance;
    }

    /**********************************************************************************************
    *  PROVIDERS
    ***********************************************************************************************/

    private static List<Provider> processProvidersMessage(String message) throws JsonSyntaxException, BluePostBoxError {
        BoProvidersResponse providersResponse = new Gson().fromJson(message, BoProvidersResponse.class);
        // A non-zero returnCode aborts with a server error carrying the server's message and code,
        // before any database write or timestamp update.
        if (providersResponse.getReturnCode() != 0) {
            throw BluePostBoxError.serverError(providersResponse.getReturnMessage(), providersResponse.getReturnCode());
        }

        List<Provider> providers = saveProvidersToDb(providersResponse);

        // The update time is recorded only after the database sync has finished without throwing.
        SharedPreferencesUtil.getInstance().setProvidersLastUpdateTime(System.currentTimeMillis());
        LoggingUtil.debug(TAG, "processProvidersResponse() success ");
        return providers;
    }


    private static List<Provider> saveProvidersToDb(BoProvidersResponse providersResponse) {
        LoggingUtil.debug(TAG, ".saveProvidersToDb()");
        List<Provider> providers = new ArrayList<>();

        // Snapshot of the stored providers taken before any write; it feeds both the delete map
        // and the insert-or-save choice below.
        final List<Provider> allProvidersOldList = ProviderStore.getInstance().getAllProviders();
        final Map<String, Provider> providersToBeDeletedMap = new HashMap<>(allProvidersOldList.size());
        //step1: create a map copy of old list of providers. Map key is provider id
        for (Provider p : allProvidersOldList) {
            providersToBeDeletedMap.put(p.getProviderID(), p);
        }

        //step2: save all received providers
        for (Provider provider : providersResponse.getProviders()) {
            // Only a provider whose ID equals the response's default ID is flagged; if no received
            // ID matches, no provider is marked default.
            provider.setIsDefault(provider.getProviderID().equals(providersResponse.getDefaultProviderID()));
            provider.decodeIcon();

            //save providers to DB
            if (allProvidersOldList.size() > 0) {
                ProviderStore.getInstance().saveProvider(provider, true);
            } else {
                ProviderStore.getInstance().insertProvider(provider);
            }

            // Providers still present in the response are taken out of the delete map, so after
            // the loop it holds only stored providers the server no longer lists.
            if (providersToBeDeletedMap.containsKey(provider.getProviderID())) {
                providersToBeDeletedMap.remove(provider.getProviderID());
            }

            providers.add(provider);
        }

        //step3: cleanup db, delete all providers not in the list anymore
        LoggingUtil.debug(TAG, "saveProvidersToDb() - nr of providers to be deleted:" + providersToBeDeletedMap.size());
        // Example: stored IDs A, B, C and received IDs B, D leave A and C in the map, so A and C
        // are deleted while B is saved and D is inserted alongside it.
        for (Provider provider1: providersToBeDeletedMap.values()) {
            LoggingUtil.debug(TAG, "saveProvidersToDb() provider with id: " + provider1.getProviderID() + " will be deleted!");
            ProviderStore.getInstance().deleteProvider(provider1);
        }

        return providers;
    }

    /**
     * Parsing, database writes and the delete pass all run in the background task, not on the
     * thread that delivered the message.
     */
    public void processProvidersResponse(final String message) {
        //run async, in background
        new BluePostBoxTask(new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // Any exception from parsing or saving leaves this method instead of a provider
                // list being returned.
                return loadProviders();
            }

            public List<Provider> loadProviders() {
                List<Provider> providers = processProvidersMessage(message);
                // The receiver gets the list built by getProvidersListClone, not the list that was
                // just saved.
                return BluePostBoxSdkUtils.getProvidersListClone(providers);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse result) {
                ProviderOperations.getInstance().onProvidersListReceived(result);
            }
        }).execute();
    }


    /**
     * Blocking call: it finishes only after lock.lock() gets past the wait, and throws a network
     * connect error when the client is offline or the publish flag is false.
     */
    public void requestProviders() throws MqttException, InterruptedException {
        JSONObject json = NetworkUtils.getInstance().getBodyParamsForProvidersCall();
        LoggingUtil.debug(TAG, ".requestProviders() .json :" + json.toString());

        // The connection is checked before publishing, so an offline client fails without any
        // message being handed to PublishManager.
        if (!MqttManager2.getInstance2().isMqttConnected2()) {
            throw BluePostBoxError.networkConnectError();
        }
        PublishManager.getInstance().publishToTopic(TopicFactory.getProvidersTopic_Publish(), json.toString(), 1);

        // The lock is reset and then waited on; PublishManager forwards the publish outcome for
        // this topic to this manager through onPublishSuccess or onPublishFailure.
        lock.reset();
        lock.lock();
        // A false flag after the wait is turned into the same network connect error as being
        // offline.
        if (!isPublishSuccess) {
            throw BluePostBoxError.networkConnectError();
        }
    }




    /**********************************************************************************************
     *  PROVIDER INFO
     ***********************************************************************************************/

    private ProviderInfo processProviderInfoMessage(String message) throws JsonSyntaxException, BluePostBoxError {
        BoProviderInfoResponse providerInfoResponse = new Gson().fromJson(message, BoProviderInfoResponse.class);
        // Same return-code rule as the provider list: a non-zero code throws before anything is
        // stored.
        if (providerInfoResponse.getReturnCode() != 0) {
            throw BluePostBoxError.serverError(providerInfoResponse.getReturnMessage(), providerInfoResponse.getReturnCode());
        }

        ProviderInfo providerInfo = saveProviderInfoToDb(providerInfoResponse);

        LoggingUtil.debug(TAG, ".processProviderInfoResponse() success ");
        return providerInfo;
    }


    private ProviderInfo saveProviderInfoToDb(BoProviderInfoResponse providerInfoResponse) {
        LoggingUtil.debug(TAG, ".saveProviderInfoToDb()");
        ProviderInfo providerInfo = providerInfoResponse.getProviderInfo();
        // A response without provider info stores nothing and returns null; otherwise the provider
        // row is saved with the flag false and the full info is written to ProviderInfoStore.
        if (providerInfo != null) {
            providerInfo.decodeIcon();
            ProviderStore.getInstance().saveProvider(providerInfo, false);
            //Update ProviderInfo table
            ProviderInfoStore.getInstance().saveProviderInfo(providerInfoResponse.getProviderInfo());
        }

        return providerInfo;
    }


    public void processProviderInfoResponse(final String message) {
        //run async, in background
        new BluePostBoxTask(new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                return loadProviderInfo();
            }

            public ProviderInfo loadProviderInfo() {
                ProviderInfo providerInfo = processProviderInfoMessage(message);
                // The receiver gets the result of clone(), not the object that was just stored.
                return providerInfo.clone();
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse result) {
                ProviderOperations.getInstance().onProviderInfoReceived(result);
            }
        }).execute();
    }


    /**
     * Same blocking publish flow as requestProviders; providerID and language are passed to
     * NetworkUtils to build the request body.
     */
    public void requestProviderInfo(String providerID, String language) throws MqttException, InterruptedException {
        JSONObject json = NetworkUtils.getInstance().getBodyParamsForProviderInfoCall(providerID, language);
        LoggingUtil.debug(TAG, ".requestProviderInfo() .json :" + json.toString());

        if (!MqttManager2.getInstance2().isMqttConnected2()) {
            throw BluePostBoxError.networkConnectError();
        }
        PublishManager.getInstance().publishToTopic(TopicFactory.getProviderInfoTopic_Publish(), json.toString(), 1);

        lock.reset();
        lock.lock();
        if (!isPublishSuccess) {
            throw BluePostBoxError.networkConnectError();
        }
    }





}
