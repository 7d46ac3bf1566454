/*
 * Routes MQTT traffic between the rest of the SDK and MqttManager2. It asks MqttManager2 to
 * connect, disconnect and subscribe, and learns the outcome through five local-broadcast receivers
 * that call back into this object. A connect request stores a callback. Success is reported only
 * after the connect succeeds and all five topic subscriptions then succeed. A failed connect or
 * subscribe reports failure instead. Incoming messages are dispatched by topic to ProviderManager
 * or UnprocessedMessagesManager, publish results go to PublishManager, and a lost connection
 * starts a bounded background reconnect.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttManager2;
import ish.de.ibm.com.bluepostboxsdk.mqtt.PublishCallback;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.ConnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.DisconnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.GeneralReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.PublishReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.SubscribeReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * All MQTT communication takes place in this class Manager class for the specific MQTT use cases
 * Singleton class that is used to communicate with MQTT Broker
 */
public class MqttManager implements ConnectReceiver.ConnectListener, DisconnectReceiver.DisconnectListener,
        GeneralReceiver.GeneralListener, SubscribeReceiver.SubscribeListener, PublishCallback {
    private static final String TAG = MqttManager.class.getName();
    private static MqttManager instance;
    /**
     * Context on which this class is started
     */
    private Context context;
    /**
     * Receives the outcome of the pending connect. It is set by connect() and cleared by
     * removeInteralConnectCallback(); while it is null, outcomes only reach the log.
     */
    private MqttConnectCallback connectCallback;
    /**
     * Maximum number of tries for reconnect
     */
    private final int MAX_RECONNECT_TRIES = 2;
    /**
     * Current number of tries for reconnect
     */
    private int CURRENT_RECONNECT_TRY;
    /**
     * Number of successful subscriptions.
     */
    private static int nrSubscriptionsSuccessfully;
    /**
     * Number of topics to subscribe.
     */
    private static int nrTopicsToSubscribe;
    /**
     * Each receiver is built with this object as its listener and is registered in the constructor
     * under its own broadcast action.
     */
    private ConnectReceiver connectBroadcastReceiver;
    private DisconnectReceiver disconnectBroadcastReceiver;
    private PublishReceiver publishBroadcastReceiver;
    private SubscribeReceiver subscribeBroadcastReceiver;
    private GeneralReceiver generalBroadcastReceiver;

    /**
     * Constructor
     */
    public MqttManager() {
        CURRENT_RECONNECT_TRY = 0;

        // SdkState must already hold a context, since every registration below passes it to
        // LocalBroadcastManager.
        context = SdkState.getContext();
        connectBroadcastReceiver = new ConnectReceiver(this);
        disconnectBroadcastReceiver = new DisconnectReceiver(this);
        publishBroadcastReceiver = new PublishReceiver(this);
        subscribeBroadcastReceiver = new SubscribeReceiver(this);
        generalBroadcastReceiver = new GeneralReceiver(this);

        // The actions "connect", "disconnect", "publish", "subscribe" and "mqtt_general" each
        // route broadcasts to the matching receiver; a broadcast with any other action reaches
        // none of them.
        LocalBroadcastManager.getInstance(context).registerReceiver(connectBroadcastReceiver, new IntentFilter("connect"));
        LocalBroadcastManager.getInstance(context).registerReceiver(disconnectBroadcastReceiver, new IntentFilter("disconnect"));
        LocalBroadcastManager.getInstance(context).registerReceiver(publishBroadcastReceiver, new IntentFilter("publish"));
        LocalBroadcastManager.getInstance(context).registerReceiver(subscribeBroadcastReceiver, new IntentFilter("subscribe"));
        LocalBroadcastManager.getInstance(context).registerReceiver(generalBroadcastReceiver, new IntentFilter("mqtt_general"));
    }

    public static MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();

            // Touches MqttManager2's singleton only on the first call, after this manager and its
            // receivers exist, so its creation follows the receiver registration.
            MqttManager2.getInstance2();
        }
        return instance;
    }

    private synchronized void handleConnectFail() {
        BluePostBoxError error = BluePostBoxError.networkConnectError();
        // The generic connect error is the default; it is replaced by the no-internet variant when
        // no connected active network is found, so the callback can tell the two cases apart.
        if (!NetworkUtils.hasInternetConnectionActive()) {
            error = BluePostBoxError.networkConnectErrorNoInternet();
        }

        if (connectCallback != null) {
            connectCallback.onFailure(error);
        }
    }

    /**
     * Check if all subscriptions were done with success.
     *
     * @return true if all subscription have returned
     */
    private boolean isSubscribeCompleted() {
        // Compares for exact equality. With 5 topics the callback fires on the fifth success only;
        // a later extra success does not fire it again, because the count is then 6.
        return nrSubscriptionsSuccessfully == nrTopicsToSubscribe;
    }

    /**
     * Handles the subscription to all needed topics. Should be rewritten so this is called automatically based on the ones defined in TopicFactory
     */
    private void subscribeToTopics() {
        // The count is reset before each round of subscriptions, so successes from an earlier
        // connect don't carry over.
        nrSubscriptionsSuccessfully = 0;
        //could add nrTopicsToSubscribe dynamically
        nrTopicsToSubscribe = 5;

        // All five subscriptions are requested back to back without waiting; their results arrive
        // later through onSubscribeSuccess or onSubscribeFailure.
        MqttManager2.getInstance2().subscribe2(TopicFactory.getProvidersTopic_Subscribe(), 1);

        MqttManager2.getInstance2().subscribe2(TopicFactory.getProviderInfoTopic_Subscribe(), 1);

        MqttManager2.getInstance2().subscribe2(TopicFactory.getRegisterTopic_Subscribe(), 2);

        MqttManager2.getInstance2().subscribe2(TopicFactory.getVerifyRegistrationTopic_Subscribe(), 2);

        MqttManager2.getInstance2().subscribe2(TopicFactory.getProviderKeysTopic_Subscribe(), 2);
    }

    /**
     * Synchronized together with isMqttConnected and silentReconnect, so the connected check and
     * the connect request run as one step.
     */
    public synchronized void connect(MqttConnectCallback connectCallback) {
        // When the client is already connected, the given callback is neither stored nor called.
        if (!isMqttConnected()) {
            this.connectCallback = connectCallback;

            MqttManager2.getInstance2().connect2();
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {
        LoggingUtil.error(TAG, ".connectionLost()");

        // A lost connection goes straight to the bounded reconnect path rather than to
        // connectCallback.
        silentReconnect();
    }

    @Override
    public void deliveryComplete() {
        LoggingUtil.debug(TAG, "deliveryComplete()");
    }

    /**
     * Check if MQTT client is connected
     */
    public synchronized boolean isMqttConnected() {
        return MqttManager2.getInstance2().isMqttConnected2();
    }

    /**
     * Process the new message only if topic is from used topics
     */
    @Override
    public void messageArrived(String topic, String message) {
        LoggingUtil.debug(TAG, "messageArrived() , topic: " + topic);
        // The first two topic kinds are exclusive branches handled by ProviderManager. The three
        // checks in the else are independent of each other, and a topic matching none of the five
        // is only logged.
        if (TopicFactory.isProvidersTopic(topic)) {
            ProviderManager.getInstance().processProvidersResponse(message);
        } else if (TopicFactory.isProviderInfoTopic(topic)) {
            ProviderManager.getInstance().processProviderInfoResponse(message);
        } else {
            if (TopicFactory.isRegisterTopic(topic)) {
                UnprocessedMessagesManager.getInstance().saveAndProcessRegisterMessage(topic, message);
            }
            if (TopicFactory.isVerifyRegistrationTopic(topic)) {
                UnprocessedMessagesManager.getInstance().saveAndProcessVerifyRegistrationMessage(topic, message);
            }
            if (TopicFactory.isProviderKeysTopic(topic)) {
                UnprocessedMessagesManager.getInstance().saveAndProcessProviderKeysMessage(topic, message);
            }
        }
    }

    @Override
    public void onConnectFailure(Throwable result) {
        LoggingUtil.error(TAG, "onConnectFailure()");

        handleConnectFail();
    }

    /**
     * After connecting to MQTT Broker. Might start subscribing from now.
     */
    @Override
    public void onConnectSuccess() {
        LoggingUtil.debug(TAG, "onConnectSuccess()");
        // A successful connect restarts the reconnect budget and then starts subscribing;
        // connectCallback is not told yet.
        CURRENT_RECONNECT_TRY = 0;
        subscribeToTopics();
    }

    @Override
    public void onDisconnectFailure(Throwable result) {
        LoggingUtil.error(TAG, "onDisconnectFailure()");
    }

    @Override
    public void onDisconnectSuccess() {
        LoggingUtil.debug(TAG, "onDisconnectSuccess()");
    }

    /**
     * Called when published failed
     */
    @Override
    public void onPublishFailure(int messageID) {
        // PublishManager matches the result by message id; this class keeps no publish state.
        PublishManager.getInstance().onPublishFailure(messageID);
        LoggingUtil.error(TAG, "onPublishFailure() " + messageID);
    }

    /**
     * Called when published succeeded
     */
    @Override
    public void onPublishSuccess(int messageID) {
        PublishManager.getInstance().onPublishSuccess(messageID);
        LoggingUtil.debug(TAG, "onPublishSuccess();unlock" + messageID);
    }

    /**
     * A failed subscription is reported to connectCallback as a connect failure.
     */
    @Override
    public void onSubscribeFailure(Throwable result) {
        LoggingUtil.error(TAG, "onSubscribeFailure()");
        // One failed subscription fails the whole connect for the callback, while the successes
        // already counted stay as they are.
        handleConnectFail();
    }

    /**
     * Extension of plain subscription. Updates counter of successful subscribed topics and eventually updates connectCallback.
     *
     */
    @Override
    public void onSubscribeSuccess() {
        LoggingUtil.debug(TAG, "onSubscribeSuccess()");

        // Static counter, compared against nrTopicsToSubscribe, which subscribeToTopics sets.
        nrSubscriptionsSuccessfully++;

        if (isSubscribeCompleted() && connectCallback != null) {
            connectCallback.onSuccess(null);
        }
        // Each successful subscription also restores the full reconnect budget.
        CURRENT_RECONNECT_TRY = 0;
    }

    /**
     * Before SDK can be started again, connectCallback needs to be initialized.
     */
    public void removeInteralConnectCallback() {
        LoggingUtil.debug(TAG, ".removeInteralConnectCallback()");
        // Clears only the callback; the connection and the registered receivers are left as they
        // are.
        this.connectCallback = null;
    }

    /**
     * Tries to reconnect in the background until more than MAX_RECONNECT_TRIES tries were made.
     */
    public synchronized void silentReconnect() {
        LoggingUtil.debug(TAG, ".silentReconnect() entered");
        // Without a network no reconnect is attempted, and the callback gets the no-internet error
        // at once.
        if (!NetworkUtils.hasInternetConnectionActive()) {
            LoggingUtil.debug(TAG, ".silentReconnect() no internet connection");
            handleConnectFail();
        } else if (CURRENT_RECONNECT_TRY > MAX_RECONNECT_TRIES) {
            LoggingUtil.debug(TAG, ".silentReconnect() reached max reconnect tries");
            handleConnectFail();
        } else {
            // The counter starts at 0 and is checked before it is incremented. Calls at 0, 1 and 2
            // each start a try and raise it to 3; the next call fails because 3 > 2. So three
            // tries run unless a connect or subscribe success resets the counter.
            CURRENT_RECONNECT_TRY++;
            new BluePostBoxTask(new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    // Runs off the calling thread via BluePostBoxTask. The old client is
                    // disconnected first, then connect is requested again through this manager,
                    // which skips the request if the client still reports itself connected.
                    MqttManager2.getInstance2().disconnect2();
                    MqttManager.this.connect(null);

                    return null;
                }

            }, new IDataReceiver() {
                // The task returns null and its response is ignored; the reconnect outcome arrives
                // through the connect and subscribe receivers instead.
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {
                }
            }).execute();
            LoggingUtil.debug(TAG, ".silentReconnect() try to recconect");
        }
    }
}
