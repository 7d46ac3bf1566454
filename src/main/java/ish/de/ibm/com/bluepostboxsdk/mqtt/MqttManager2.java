/*
 * Manages one Paho MqttAndroidClient for the SDK. connect2 builds a client for the first default
 * endpoint, backed by persistence in the cache directory. It registers this object as the callback
 * and connects over SSL or plain TCP, passing all endpoints as server URIs. publish2 and
 * subscribe2 act only while connected; otherwise they broadcast a lost connection, so connect2 has
 * to succeed first. Action results arrive through MqttActionListener, and Paho's connection-lost,
 * delivery and message callbacks here are forwarded through MqttBroadcaster.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import android.content.Context;
import android.util.Log;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.config.Endpoints;
import ish.de.ibm.com.bluepostboxsdk.mqtt.ssl.SslSocketFactoryProvider;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * Class that manages all interaction with the MQTT library.
 */
public class MqttManager2 implements MqttCallback {

    /**
     * Created lazily by getInstance2, so all callers share one client and one connection.
     */
    private static MqttManager2 instance;
    private static final String LOG_TAG = MqttManager2.class.getName();

    /**
     * Null until connect2 runs, and replaced by a new client on each reconnect attempt.
     */
    private MqttAndroidClient client;

    // Private instance variables
    private Context context = SdkState.getContext();

    private MemoryPersistence memoryPersistence;
    /**
     * Keeps in-flight message state on disk in the app's cache directory instead of only in
     * memory.
     */
    private MqttDefaultFilePersistence filePersistence;


    /**
     * Static getInstance method.
     *
     * @return instance - MqttManager instance
     */

    public static MqttManager2 getInstance2() {
        LoggingUtil.debug(LOG_TAG, ".getInstance() entered");
        if (instance == null) {
            instance = new MqttManager2();
        }
        return instance;
    }


    /**
     * Private constructor; sets up the persistence.
     */

    private MqttManager2() {

        client = null;

        //persist your mqtt data:
        initPersistence();
    }


    private void connectSsl(String[] hostAddress, MqttActionListener listener) {
        MqttConnectOptions options = createSslOptions(hostAddress);
        try {
            // connect is asynchronous. The outcome reaches listener as onSuccess or onFailure, so
            // the log line that follows only means the request was issued.
            client.connect(options, context, listener);
            Log.i(LOG_TAG, "MQTT SSL connection successes ");
        } catch (MqttException mqtte) {
            LoggingUtil.error(LOG_TAG, "Exception caught while attempting to connect to server " + mqtte.getMessage());
        } catch (Exception mqttException) {
            LoggingUtil.error(LOG_TAG, "Exception caught while attempting to connect to server" + mqttException.getMessage());
        }
    }

    private boolean containsSslUrl(String[] hostAddress){
        boolean isSsl = false;
        for (String endpoint : hostAddress) {
            if (endpoint.toLowerCase().contains("ssl://")) {
                isSsl = true;
            }
        }
        return isSsl;
    }

    private MqttConnectOptions createSslOptions(String[] hostAddress){
        MqttConnectOptions options = new MqttConnectOptions();
        // With clean session off, the broker keeps this client id's subscriptions and queued
        // messages across reconnects.
        options.setCleanSession(false);
        // Passing every endpoint lets Paho try them in turn, instead of only the single URI the
        // client was built with.
        options.setServerURIs(hostAddress);
        options.setSocketFactory(SslSocketFactoryProvider.getInstance().getSocketFactory());

        return options;
    }

    private void connectTcp(String[] hostAddress, MqttActionListener listener) {
        MqttConnectOptions options = createTcpOptions(hostAddress);
        try {
            client.connect(options, context, listener);
            Log.i(LOG_TAG, "MQTT TCP connection successes ");
        } catch (MqttException mqttException) {
            // A synchronous failure is routed through the listener, so receivers get the same
            // failure broadcast as an asynchronous one.
            listener.handleConnectFailure2(mqttException);
            LoggingUtil.error(LOG_TAG, "Exception caught while attempting to connect to server " + mqttException.getMessage());
        } catch (Exception mqttException) {
            listener.handleConnectFailure2(mqttException);
            LoggingUtil.error(LOG_TAG, "Exception caught while attempting to connect to server" + mqttException.getMessage());
        }

    }


    private MqttConnectOptions createTcpOptions(String[] hostAddress){
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setServerURIs(hostAddress);

        return options;
    }


    /**
     * Method used to setup the mqtt persistence
     */
    private void initPersistence() {

        // file persistence is kept in the app's cache directory
        filePersistence = new MqttDefaultFilePersistence(SdkState.getContext().getCacheDir().getAbsolutePath());
        memoryPersistence = new MemoryPersistence();
    }

    /**
     * Method called to send a message to the given topic
     *
     * @param topicName, topic to publish to
     * @param body,     String message
     * @param retained, Boolean
     * @param QoS,      int 0,1, 2
     * @return message id of the publish, or -1 if not connected
     * @throws MqttException
     */

    public int publish2(String topicName, String body, boolean retained, int QoS) throws MqttException {

        LoggingUtil.debug(LOG_TAG, ".publish() entered " + topicName);
        // Stays -1 when not connected, which is the documented value for "not sent".
        int deliveryToken = -1;

        if (isMqttConnected2()) {

            MqttMessage message = new MqttMessage(StrUtils.getBytesAsUtf8(body));
            message.setRetained(retained);
            // Paho's setQos accepts only 0, 1 or 2; any other value throws
            // IllegalArgumentException before anything is sent.
            message.setQos(QoS);
            MqttActionListener listener = new MqttActionListener(context, Endpoints.MqttAction.PUBLISH);

            LoggingUtil.debug(LOG_TAG, ".publish() - Publishing " + body + " to: " + topicName + ", with QoS: " + QoS + " with retained flag set to " + retained);

            // Returns the token's message id at once. The real outcome arrives later at the
            // PUBLISH listener with the same id.
            deliveryToken = client.publish(topicName, message, context, listener).getMessageId();
        } else {
            // Not connected: nothing is published, and a connection-lost broadcast with a null
            // cause is sent instead.
            connectionLost(null);
        }
        return deliveryToken;
    }

    /**
     * Method called to subscribe to the gives topic.
     *
     * @param topic
     * @param qos
     */

    public void subscribe2(String topic, int qos) {
        LoggingUtil.debug(LOG_TAG, ".subscribe() entered " + topic);
        if (isMqttConnected2()) {
            try {
                MqttActionListener listener = new MqttActionListener(context, Endpoints.MqttAction.SUBSCRIBE);
                LoggingUtil.debug(LOG_TAG, ".subscribe() - Subscribing to: " + topic + ", with QoS: " + qos);
                // Asynchronous: the SUBSCRIBE listener broadcasts success or failure, while a
                // synchronous MqttException is only logged.
                client.subscribe(topic, qos, context, listener);

            } catch (MqttException mqttException) {
                LoggingUtil.error(LOG_TAG, "Exception caught while attempting to subscribe to topic " + topic + " cause " +
                mqttException.getCause());
            }
        } else {
            // As in publish2, a missing connection produces a connection-lost broadcast rather
            // than an exception.
            connectionLost(null);
        }

    }

    /**
     * Method called to connect to the MQTT server This method should be called
     * before publishing/subscribing on mqtt topics
     */

    public void connect2() {
        LoggingUtil.debug(LOG_TAG, ".connect() entered");
        // Does nothing when already connected, so repeated calls do not create a second client.
        if (!isMqttConnected2()) {

            // endpoints[0] is the URI the client is constructed with, so the list needs at least
            // one entry.
            String[] endpoints = Endpoints.defaultEndpoints;
            final String clientID = SharedPreferencesUtil.getInstance().getAppId();
            LoggingUtil.debug(LOG_TAG, ".initMqttConnection() -first Host name: " + endpoints[0] + ", client id: " + clientID);


            // The old client's service resources are unregistered before it is dropped, so its
            // registrations are not left behind.
            if (client != null) {// release the existing client
                client.unregisterResources();
                client = null;
            }


            if (filePersistence != null) {
                // init the mqtt store to persist message until delivered
                Log.i(LOG_TAG, "Connecting with DataStore");
                client = new MqttAndroidClient(context, endpoints[0], clientID, filePersistence);

            } else {
                Log.i(LOG_TAG, "Connecting with MemStore");
                client = new MqttAndroidClient(context, endpoints[0], clientID, memoryPersistence);

            }

            // Must be set before connecting so that lost-connection, delivery and message
            // callbacks reach this instance.
            client.setCallback(this);


            final MqttActionListener listener = new MqttActionListener(context, Endpoints.MqttAction.CONNECTING);

            if (containsSslUrl(endpoints)) {
                Log.i(LOG_TAG, "MQTT SSL connection required");
                connectSsl(endpoints, listener);
            }
            else {
                Log.i(LOG_TAG, "MQTT SSL connection not required");
                connectTcp(endpoints, listener);
            }
        }

    }


    /**
     * Method used to disconnect the MQTT connection.
     */

    public void disconnect2() {
        LoggingUtil.debug(LOG_TAG, ".disconnect() entered");

        // When not connected, nothing happens and no disconnect broadcast is sent.
        if (isMqttConnected2()) {
            MqttActionListener listener = new MqttActionListener(context, Endpoints.MqttAction.DISCONNECTING);

            try {
                client.disconnect(context, listener);
                client.close();
            } catch (MqttException mqttException) {
                LoggingUtil.error(LOG_TAG, "Exception caught while attempting to disconnect from server " + mqttException.getCause());
            }
        }
    }

    /**
     * Connection lost callback from mqtt - sends a connection lost local broadcast.
     */
    @Override
    public void connectionLost(Throwable cause) {
        LoggingUtil.error(LOG_TAG, ".connectionLost() entered");
        // cause is null when publish2 or subscribe2 call this method themselves rather than Paho.
        if (cause != null) {
            cause.printStackTrace();
        }
        MqttBroadcaster.broadcastConnectionLost(cause);
    }


    /**
     * Method used to check connection status of the mqtt channel
     *
     * @return connected flag - boolean
     */

    public boolean isMqttConnected2() {

        LoggingUtil.debug(LOG_TAG, ".isMqttConnected() entered");
        boolean isConnected = false;
        try {
            // Any exception from the client counts as not connected, so callers get false instead
            // of an error.
            if (client != null && client.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            // treated as not connected
        }
        LoggingUtil.debug(LOG_TAG, ".isMqttConnected() - returning " + isConnected);
        return isConnected;
    }

    /**
     * Callback from delivery complete.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        LoggingUtil.debug(LOG_TAG, ".deliveryComplete() entered");
        if (token != null) {
            Log.d(LOG_TAG, " delivery token ");

        }
        // Broadcast whether or not token is null; the token's content is not passed on.
        MqttBroadcaster.broadcastDeliveryComplete();

    }

    /**
     * Handle messages received from a subscribed topic by sending a local broadcast.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        LoggingUtil.debug(LOG_TAG, ".messageArrived() entered");
        // Decodes the payload bytes with the platform's default charset.
        String payload = new String(message.getPayload());
        LoggingUtil.debug(LOG_TAG, ".messageArrived - Message received on topic " + topic + ": message is " + payload);
        MqttBroadcaster.broadcastMessageArrived(topic, payload);
    }
}
