/*
 * Turns broadcasts with the INTENT_READ_NOTIFICATION action into calls on an IReadReceived
 * listener. buildIntent creates an Intent with that action, and onReceive logs every incoming
 * action before calling the listener, but only for matching intents when a listener is set.
 */
package com.ibm.de.ish.app.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReadBroadcastReceiver extends BroadcastReceiver {
	public static String INTENT_READ_NOTIFICATION = "INTENT_READ_NOTIFICATION";
	
	private IReadReceived listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs before filtering, so unrelated actions appear too, and a null action prints as
        // "null ".
        Log.d("onreceive", intent.getAction() + " ");
        if (INTENT_READ_NOTIFICATION.equals(intent.getAction()) && listener != null) {
            listener.onReadNotificationReceived();
        }
    }

    public ReadBroadcastReceiver(IReadReceived listener) {
        this.listener = listener;
    }

    public static Intent buildIntent() {
		Intent intent = new Intent();
		intent.setAction(INTENT_READ_NOTIFICATION);
		return intent;
	}
}
