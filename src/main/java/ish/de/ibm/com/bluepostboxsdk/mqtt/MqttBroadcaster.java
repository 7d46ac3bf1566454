/*
 * Turns MQTT events into local broadcasts. Each static method builds an intent with the factory of
 * the matching receiver class and sends it through LocalBroadcastManager, so only receivers inside
 * this process get it. Connect, publish, subscribe and disconnect results carry a SUCCESS or
 * FAILURE constant plus an exception that may be null. MqttActionListener calls these methods for
 * action results, and MqttManager2 calls them for Paho's connection-lost, delivery and message
 * callbacks.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.ConnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.DisconnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.GeneralReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.PublishReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqttreceivers.SubscribeReceiver;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

/**
 * Class that broadcasts to register receivers
 */
public class MqttBroadcaster {

    /**
     * Read once when the class is initialized. SdkState must therefore hold a context before any
     * broadcast method first runs, and a context set later is not picked up.
     */
    private static Context context = SdkState.getContext();

    public MqttBroadcaster(){
    }


    public static void broadcastConnectSuccess(){
        // A success result always passes a null exception.
        Intent successIntent = ConnectReceiver.connectResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent);
    }

    /**
     * messageId is the id from the publish token. This lets receivers match the result to the
     * value that MqttManager2.publish2 returned.
     */
    public static void broadcastPublishSuccess(int messageId){
        Intent successIntent = PublishReceiver.publishResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null, messageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent);
    }

    /**
     * The payload is already decoded to a String by MqttManager2.messageArrived.
     */
    public static void broadcastMessageArrived(String topic, String message){
        Intent messageArrivedIntent = GeneralReceiver.messageArrivedIntent(topic, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageArrivedIntent);
    }

    /**
     * exception may be null, because MqttActionListener forwards whatever Paho reported.
     */
    public static void broadcastConnectFailure(Throwable exception){
        Intent failureIntent = ConnectReceiver.connectResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exception);
        LocalBroadcastManager.getInstance(context).sendBroadcast(failureIntent);
    }

    public static void broadcastPublishFailure(Throwable exception, int messageId){
        Intent failureIntent = PublishReceiver.publishResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exception, messageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(failureIntent);
    }

    public static void broadcastDisconnectSuccess(){
        Intent successIntent = DisconnectReceiver.disconnectResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent);
    }

    public static void broadcastDisconnectFailure(Throwable exception){
        Intent failureIntent = DisconnectReceiver.disconnectResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exception);
        LocalBroadcastManager.getInstance(context).sendBroadcast(failureIntent);
    }

    public static void broadcastSubscribeSuccess(){
        Intent status = SubscribeReceiver.subscribeResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(status);
    }

    public static void broadcastSubscribeFailure(Throwable exception){
        Intent status = SubscribeReceiver.subscribeResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exception);
        LocalBroadcastManager.getInstance(context).sendBroadcast(status);
    }

    /**
     * MqttManager2 also sends this with a null cause when publish2 or subscribe2 is called while
     * disconnected.
     */
    public static void broadcastConnectionLost(Throwable exception){
        Intent lostIntent = GeneralReceiver.connectionLostIntent(exception);
        LocalBroadcastManager.getInstance(context).sendBroadcast(lostIntent);
    }

    /**
     * The intent carries no token details, so receivers only learn that some delivery finished.
     */
    public static void broadcastDeliveryComplete(){
        Intent deliveryIntent = GeneralReceiver.deliveryCompleteIntent();
        LocalBroadcastManager.getInstance(context).sendBroadcast(deliveryIntent);
    }

}
