/*
 * Delivers three kinds of MQTT client events over the single broadcast action "mqtt_general": an
 * arrived message, a lost connection and a completed delivery. The static factories build each
 * intent through buildGeneralIntent and tag it with the event type's enum name. onReceive reads
 * that tag back to choose which GeneralListener method to call. Each branch reads only the extras
 * its event needs.
 */
package ish.de.ibm.com.bluepostboxsdk.mqttreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

public class GeneralReceiver extends BroadcastReceiver {
    public interface GeneralListener {
        public void messageArrived(String topic, String message);
        public void connectionLost(Throwable throwable);
        public void deliveryComplete();
    }

    private GeneralListener generalListener;

    public GeneralReceiver(GeneralListener generalListener) {
        this.generalListener = generalListener;
    }

    /**
     * Writes every extra on each intent, with null for those the event does not use, so all three
     * event kinds share one layout.
     */
    private static Intent buildGeneralIntent(Constants.MQTT_GENERAL_LISTENER_TYPE action,String topic, String message, Throwable throwable) {
        Intent intent = new Intent();

        intent.setAction("mqtt_general");
        intent.putExtra("mqtt_general_listener_type", action.toString());
        intent.putExtra("mqtt_message",message);
        intent.putExtra("mqtt_topic",topic);
        // The throwable is stored as a Serializable extra and is null for message and delivery
        // events.
        intent.putExtra ("mqtt_throwable",throwable);

        return intent;
    }

    public static Intent messageArrivedIntent(String topic, String message) {
        return buildGeneralIntent(Constants.MQTT_GENERAL_LISTENER_TYPE.MESSAGE_ARRIVED, topic, message, null);
    }

    public static Intent connectionLostIntent(Throwable throwable) {
        return buildGeneralIntent(Constants.MQTT_GENERAL_LISTENER_TYPE.CONNNECTION_LOST, null, null, throwable);
    }

    public static Intent deliveryCompleteIntent() {
        return buildGeneralIntent(Constants.MQTT_GENERAL_LISTENER_TYPE.DELIVERY_COMPLETE, null, null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("mqtt_general".equals(intent.getAction())) {
            if (generalListener != null) {
                // valueOf throws for a missing or unknown type name, so only intents built by the
                // static factories here should carry this action.
                Constants.MQTT_GENERAL_LISTENER_TYPE action = Constants.MQTT_GENERAL_LISTENER_TYPE.valueOf(intent.getStringExtra("mqtt_general_listener_type"));
                switch (action) {
                    case MESSAGE_ARRIVED: {
                        String message = intent.getStringExtra("mqtt_message");
                        String topic = intent.getStringExtra("mqtt_topic");
                        // The listener takes the topic first, the reverse of the order in which
                        // the two extras are read.
                        this.generalListener.messageArrived(topic, message);
                        break;
                    }
                    case CONNNECTION_LOST: {
                        Throwable throwable = (Throwable) intent.getSerializableExtra("mqtt_throwable");
                        this.generalListener.connectionLost(throwable);
                        break;
                    }
                    case DELIVERY_COMPLETE: {
                        this.generalListener.deliveryComplete();
                        break;
                    }
                }
            }
        }
    }
}
