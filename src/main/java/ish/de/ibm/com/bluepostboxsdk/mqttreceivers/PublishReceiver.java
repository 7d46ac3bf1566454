/*
 * Reports the outcome of an MQTT publish through a broadcast with the action "publish".
 * publishResultIntent stores the result name and the message id, plus the throwable on failure.
 * onReceive calls onPublishSuccess or onPublishFailure on the PublishCallback, passing the message
 * id in both cases.
 */
package ish.de.ibm.com.bluepostboxsdk.mqttreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.mqtt.PublishCallback;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

public class PublishReceiver extends BroadcastReceiver {
    private PublishCallback publishListener;

    public PublishReceiver(PublishCallback publishListener) {
        this.publishListener = publishListener;
    }

    /**
     * The throwable is attached only for FAILURE; for SUCCESS it is dropped even if one is given.
     */
    public static Intent publishResultIntent(Constants.MQTT_ACTION_LISTENER_RESULT publishResult, Throwable throwable, int messageId) {
        Intent intent = new Intent();

        intent.setAction("publish");
        intent.putExtra("mqtt_result", publishResult.toString());
        // The id is attached for both outcomes, so both callbacks receive it.
        intent.putExtra("mqtt_message_id",messageId);
        if (publishResult == Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE) {
            intent.putExtra("mqtt_throwable", throwable);
        }

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("publish".equals(intent.getAction())) {
            if (publishListener != null) {
                // valueOf throws when the result name is missing or unknown.
                Constants.MQTT_ACTION_LISTENER_RESULT publishResult = Constants.MQTT_ACTION_LISTENER_RESULT.valueOf(intent.getStringExtra("mqtt_result"));
                // Falls back to -1 when the intent carries no id extra.
                int messageId = intent.getIntExtra("mqtt_message_id", -1);
                switch (publishResult) {
                    case SUCCESS: {
                        this.publishListener.onPublishSuccess(messageId);
                        break;
                    }
                    case FAILURE: {
                        Throwable throwable = (Throwable) intent.getSerializableExtra("mqtt_throwable");
                        this.publishListener.onPublishFailure(messageId);
                        break;
                    }
                }
            }
        }
    }
}
