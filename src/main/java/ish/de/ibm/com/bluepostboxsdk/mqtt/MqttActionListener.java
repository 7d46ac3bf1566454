package ish.de.ibm.com.bluepostboxsdk.mqtt;

import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.config.Endpoints;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Class that implements the onSuccess and onFailure methods for connect,
 * disconnect , publish and subscribe mqtt actions.
 */

public class MqttActionListener implements IMqttActionListener {

    /**
     * Turns Paho action callbacks into local broadcasts. One listener serves a single action type,
     * fixed at construction.
     */
    private final static String LOG_TAG = MqttActionListener.class.getName();
    /**
     * Set only on success; failures do not update it.
     */
    private IMqttToken token;
    private Endpoints.MqttAction action;
    private Context context;

    /**
     * Initialize MqttActionListener with specific context and action
     *
     * @param context - context
     * @param action  - action
     */
    public MqttActionListener(Context context, Endpoints.MqttAction action) {
        this.context = context;
        // Must not be null: a switch on a null enum throws NullPointerException in both callbacks.
        this.action = action;
    }


    /**
     * Handle a successful connection by sending a local broadcast.
     */

    private void handleConnectSuccess2() {
        LoggingUtil.debug(LOG_TAG, ".handleConnectSuccess() entered");

        MqttBroadcaster.broadcastConnectSuccess();
    }

    /**
     * Handle a successful publish by sending a local broadcast.
     *
     * @param publishMessageID - id of the published message
     */

    private void handlePublishSuccess2(int publishMessageID) {
        LoggingUtil.debug(LOG_TAG, ".handlePublishSuccess() entered for messageId:" + publishMessageID);
        MqttBroadcaster.broadcastPublishSuccess(publishMessageID);

    }

    /**
     * Handle an unsuccessful publish attempt by sending a local broadcast.
     *
     * @param exception - Exception
     * @param publisMessageID - id of the message
     */


    private void handlePublishFailure2(Throwable exception, int publisMessageID) {
        LoggingUtil.error(LOG_TAG, ".handlePublishFailure() entered for messageId:" + publisMessageID);
        if (exception != null) {
            LoggingUtil.error(LOG_TAG, ".handlePublishFailure() - Failed with exception" + exception.getCause());
            exception.printStackTrace();
        }
        MqttBroadcaster.broadcastPublishFailure(exception, publisMessageID);
    }


    /**
     * Handle a successful subscription by sending a local broadcast.
     */


    private void handleSubscribeSuccess2() {
        LoggingUtil.debug(LOG_TAG, ".handleSubscribeSuccess() entered");
        MqttBroadcaster.broadcastSubscribeSuccess();
    }


    /**
     * Handle an unsuccessful subscription attempt by sending a local broadcast.
     *
     * @param exception - Exception
     */

    private void handleSubscribeFailure2(Throwable exception) {
        LoggingUtil.error(LOG_TAG, ".handleSubscribeFailure() entered");
        if (exception != null) {
            LoggingUtil.error(LOG_TAG, ".handleSubscribeFailure() - Failed with exception" + exception.getCause());
            exception.printStackTrace();
        }
        MqttBroadcaster.broadcastSubscribeFailure(exception);
    }

    /**
     * Handle a successful disconnection by sending a local broadcast.
     */


    private void handleDisconnectSuccess2() {
        LoggingUtil.debug(LOG_TAG, ".handleDisconnectSuccess() entered");
        MqttBroadcaster.broadcastDisconnectSuccess();
    }

    /**
     * Handle an unsuccessful disconnection attempt by sending a local broadcast.
     */
    private void handleDisconnectFailure2(Throwable exception) {
        LoggingUtil.error(LOG_TAG, ".handleDisconnectFailure() entered");
        if (exception != null) {
            LoggingUtil.error(LOG_TAG, ".handleDisconnectFailure() - Failed with exception" + exception.getCause());
            exception.printStackTrace();
        }
        MqttBroadcaster.broadcastDisconnectFailure(exception);
    }


    /**
     * Handle an unsuccessful connection attempt by sending a local broadcast.
     */
    public void handleConnectFailure2(Throwable exception) {
        LoggingUtil.error(LOG_TAG, ".handleConnectFailure() entered");
        if (exception != null) {
            LoggingUtil.error(LOG_TAG, ".handleConnectFailure() - Failed with exception" + exception.getCause());
            exception.printStackTrace();
        }
        MqttBroadcaster.broadcastConnectFailure(exception);
    }


    /**
     * Generic on failure handler , call the specific failure handler, based on
     * the action type.
     */

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        LoggingUtil.debug(LOG_TAG, ".onFailure() entered");


        // The token is dereferenced only for PUBLISH, so other actions tolerate a null token.
        // Actions outside these four are ignored.
        switch (action) {
        case CONNECTING:
            this.handleConnectFailure2(exception);
            break;
        case SUBSCRIBE:
            this.handleSubscribeFailure2(exception);
            break;
        case PUBLISH:
            // The message id lets receivers match this failure to the id publish2 returned.
            LoggingUtil.debug(LOG_TAG, ".onFailure" + String.valueOf(asyncActionToken.getMessageId()));
            this.handlePublishFailure2(exception, asyncActionToken.getMessageId());
            break;
        case DISCONNECTING:
            this.handleDisconnectFailure2(exception);
            break;
        default:
            break;
        }
    }

    /**
     * Generic on success handler , call the specific on success handler, based
     * on the action type
     */
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        LoggingUtil.debug(LOG_TAG, ".onSuccess() entered");
        this.token = asyncActionToken;
        switch (action) {
        case CONNECTING:
            this.handleConnectSuccess2();
            break;
        case SUBSCRIBE:
            this.handleSubscribeSuccess2();
            break;
        case PUBLISH:
            this.handlePublishSuccess2(asyncActionToken.getMessageId());
            break;
        case DISCONNECTING:
            this.handleDisconnectSuccess2();
            break;
        default:
            break;
        }
    }
}
