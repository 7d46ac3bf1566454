/*
 * Publishes messages through the MQTT client and routes the client's per-message delivery
 * callbacks back to the manager that sent them. publishToTopic records which topic each returned
 * message ID belongs to. onPublishSuccess and onPublishFailure look that topic up and forward it:
 * provider-list and provider-info topics go to ProviderManager, and register, verify-registration
 * and provider-keys topics go to RegisterManager.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttManager2;
import ish.de.ibm.com.bluepostboxsdk.mqtt.PublishCallback;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttException;

public class PublishManager implements PublishCallback {

    private static final String TAG = PublishManager.class.getName();
    private static PublishManager instance;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two publishers.
     */
    public static synchronized PublishManager getInstance() {
        if (instance == null)
            instance = new PublishManager();
        return instance;
    }

    /**
     * Maps the IDs of published messages to the topics they were published to.
     */
    private ConcurrentHashMap<Integer, String> messageMap = new ConcurrentHashMap<>();


    /**********************************************************************************************
    *  PUBLISH MANAGER CALLBACKS
    ***********************************************************************************************/

    @Override
    public void onPublishFailure(int messageID) {
        LoggingUtil.debug(TAG, "onPublishFailure() for message ID:" + messageID);
        // A topic is found only for message IDs that publishToTopic recorded.
        String topic = messageMap.get(messageID);

        //providers
        if (TopicFactory.isProvidersPublishTopic(topic)) {
            ProviderManager.getInstance().onPublishFailure(topic);
        }
        //providers_info
        else if (TopicFactory.isProviderInfoPublishTopic(topic)) {
            ProviderManager.getInstance().onPublishFailure(topic);
        }
        else {
            if (TopicFactory.isRegisterTopic_Publish(topic)) {
                RegisterManager.getInstance().onPublishFailure(topic);
            }

            if (TopicFactory.isVerifyRegistrationTopic_Publish(topic)) {
                RegisterManager.getInstance().onPublishFailure(topic);
            }

            if (TopicFactory.isProviderKeysTopic_Publish(topic)) {
                RegisterManager.getInstance().onPublishFailure(topic);
            }
        }
    }


    @Override
    public void onPublishSuccess(int messageID) {
        LoggingUtil.debug(TAG, "onPublishSuccess() for message ID:" + messageID);
        // Same routing as onPublishFailure, calling the success handlers instead.
        String topic = messageMap.get(messageID);

        //providers
        if (TopicFactory.isProvidersPublishTopic(topic)) {
            ProviderManager.getInstance().onPublishSuccess(topic);
        }
        //providers_info
        else if (TopicFactory.isProviderInfoPublishTopic(topic)) {
            ProviderManager.getInstance().onPublishSuccess(topic);
        }
        else {
            if (TopicFactory.isRegisterTopic_Publish(topic)) {
                RegisterManager.getInstance().onPublishSuccess(topic);
            }

            if (TopicFactory.isVerifyRegistrationTopic_Publish(topic)) {
                RegisterManager.getInstance().onPublishSuccess(topic);
            }

            if (TopicFactory.isProviderKeysTopic_Publish(topic)) {
                RegisterManager.getInstance().onPublishSuccess(topic);
            }
        }
    }


    /**********************************************************************************************
     *  Publish using MQTT
     ***********************************************************************************************/

    public void publishToTopic(String topic, String message, int qos )
            throws MqttException {
        // The retained flag is always false and the caller's QoS is passed through;
        // ProviderManager publishes with QoS 1.
        int messageID = MqttManager2.getInstance2().publish2(topic, message, false, qos);
        LoggingUtil.debug(TAG, ".publishToTopic() messageId:" + messageID);
        // An ID of -1 is not stored, so no later callback can be matched to a topic for it.
        if (messageID != -1) {
            messageMap.put(messageID, topic);
        }
    }

}
