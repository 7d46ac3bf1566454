/*
 * Turns broadcasts carrying the INTENT_NOTIFICATION_ACTION action into calls on an
 * INotificationReceived listener. buildIntent makes an Intent with that action, so a sender and
 * this receiver agree on the same string. onReceive ignores every other action and does nothing
 * when the listener is null.
 */
package com.ibm.de.ish.app.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Non-final and static, so reassigning it changes both the action buildIntent sets and the one
	 * onReceive accepts.
	 */
	public static String INTENT_NOTIFICATION_ACTION = "INTENT_NOTIFICATION_ACTION";
	
	private INotificationReceived listener;

	public NotificationBroadcastReceiver(INotificationReceived listener) {
		this.listener = listener;
	}
	
	// ---------------------------------------------------------------------------------------------
	// BUILDER
	// ---------------------------------------------------------------------------------------------
	
	public static Intent buildIntent() {
		Intent intent = new Intent();
		intent.setAction(INTENT_NOTIFICATION_ACTION);
		return intent;
	}
	
	// ---------------------------------------------------------------------------------------------
	// OTHER
	// ---------------------------------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent) {
		if (INTENT_NOTIFICATION_ACTION.equals(intent.getAction()) && listener != null) {			
			listener.onNotificationReceived();
		}
	}
}
