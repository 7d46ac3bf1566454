/*
 * Carries the result of an MQTT subscribe as a broadcast with the action "subscribe".
 * subscribeResultIntent encodes the result and, for failures, the throwable. onReceive decodes
 * them and calls the SubscribeListener supplied at construction. A null listener makes the
 * receiver ignore every broadcast.
 */
package ish.de.ibm.com.bluepostboxsdk.mqttreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

public class SubscribeReceiver extends BroadcastReceiver {
    public interface SubscribeListener {
        public void onSubscribeSuccess();
        public void onSubscribeFailure(Throwable throwable);
    }

    private SubscribeListener subscribeListener;

    public SubscribeReceiver(SubscribeListener subscribeListener) {
        this.subscribeListener = subscribeListener;
    }

    /**
     * Encodes the result as its enum name and includes the throwable only for FAILURE, as a
     * Serializable extra.
     */
    public static Intent subscribeResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT subscribeResult, Throwable throwable) {
        Intent intent = new Intent();

        intent.setAction("subscribe");
        intent.putExtra("mqtt_result", subscribeResult.toString());
        if (subscribeResult == Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE) {
            intent.putExtra("mqtt_throwable", throwable);
        }

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("subscribe".equals(intent.getAction())) {
            if (subscribeListener != null) {
                // valueOf throws on an absent or unrecognised name, so intents with this action
                // should be built by subscribeResultIntent.
                Constants.MQTT_ACTION_LISTENER_RESULT subscribeResult = Constants.MQTT_ACTION_LISTENER_RESULT.valueOf(intent.getStringExtra("mqtt_result"));
                switch (subscribeResult) {
                    case SUCCESS: {
                        this.subscribeListener.onSubscribeSuccess();
                        break;
                    }
                    case FAILURE: {
                        // Read as a Serializable and cast back; it is null when the sender passed
                        // a null throwable.
                        Throwable throwable = (Throwable) intent.getSerializableExtra("mqtt_throwable");
                        this.subscribeListener.onSubscribeFailure(throwable);
                        break;
                    }
                }
            }
        }
    }
}
