/*
 * Carries the outcome of an MQTT connect attempt as a broadcast. connectResultIntent packs the
 * result into an intent with the action "connect", and onReceive unpacks it and calls the matching
 * ConnectListener method. Both sides must agree on the action and the extra keys, which are
 * repeated here as string literals.
 */
package ish.de.ibm.com.bluepostboxsdk.mqttreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

public class ConnectReceiver extends BroadcastReceiver {
    public interface ConnectListener {
        public void onConnectSuccess();
        public void onConnectFailure(Throwable throwable);
    }

    private ConnectListener connectListener;

    public ConnectReceiver(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * The result travels as its enum name, and the throwable is attached only on FAILURE, as a
     * Serializable extra, since Throwable implements Serializable.
     */
    public static Intent connectResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT connectResult, Throwable throwable) {
        Intent intent = new Intent();

        intent.setAction("connect");
        intent.putExtra("mqtt_result", connectResult.toString());
        if (connectResult == Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE) {
            intent.putExtra("mqtt_throwable", throwable);
        }

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, and all broadcasts when no listener was given, are
        // ignored.
        if ("connect".equals(intent.getAction())) {
            if (connectListener != null) {
                // valueOf throws on a missing or unknown name, so intents with this action should
                // come from connectResultIntent.
                Constants.MQTT_ACTION_LISTENER_RESULT connectResult = Constants.MQTT_ACTION_LISTENER_RESULT.valueOf(intent.getStringExtra("mqtt_result"));
                switch (connectResult) {
                    case SUCCESS: {
                        this.connectListener.onConnectSuccess();
                        break;
                    }
                    case FAILURE: {
                        Throwable throwable = (Throwable) intent.getSerializableExtra("mqtt_throwable");
                        this.connectListener.onConnectFailure(throwable);
                        break;
                    }
                }
            }
        }
    }
}
