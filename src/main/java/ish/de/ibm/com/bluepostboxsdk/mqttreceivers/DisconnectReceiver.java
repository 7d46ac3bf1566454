/*
 * Reports whether an MQTT disconnect succeeded through a broadcast with the action "disconnect".
 * disconnectResultIntent builds the intent from the result and an optional throwable. onReceive
 * decodes it and calls onDisconnectSuccess or onDisconnectFailure on the listener given to the
 * constructor. The extra keys match those of the other action receivers.
 */
package ish.de.ibm.com.bluepostboxsdk.mqttreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

public class DisconnectReceiver extends BroadcastReceiver {
    public interface DisconnectListener {
        public void onDisconnectSuccess();
        public void onDisconnectFailure(Throwable throwable);
    }

    private DisconnectListener disconnectListener;

    public DisconnectReceiver(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    /**
     * Stores the result by enum name and adds the throwable only for FAILURE; on SUCCESS any
     * throwable passed in is dropped.
     */
    public static Intent disconnectResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT disconnectResult, Throwable throwable) {
        Intent intent = new Intent();

        intent.setAction("disconnect");
        intent.putExtra("mqtt_result", disconnectResult.toString());
        if (disconnectResult == Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE) {
            intent.putExtra("mqtt_throwable", throwable);
        }

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("disconnect".equals(intent.getAction())) {
            if (disconnectListener != null) {
                // valueOf rejects a null or unrecognised name with an exception, so only intents
                // from disconnectResultIntent should use this action.
                Constants.MQTT_ACTION_LISTENER_RESULT disconnectResult = Constants.MQTT_ACTION_LISTENER_RESULT.valueOf(intent.getStringExtra("mqtt_result"));
                switch (disconnectResult) {
                    case SUCCESS: {
                        this.disconnectListener.onDisconnectSuccess();
                        break;
                    }
                    case FAILURE: {
                        // Reads back the Serializable extra written by disconnectResultIntent; it
                        // may be null if a null throwable was passed.
                        Throwable throwable = (Throwable) intent.getSerializableExtra("mqtt_throwable");
                        this.disconnectListener.onDisconnectFailure(throwable);
                        break;
                    }
                }
            }
        }
    }
}
