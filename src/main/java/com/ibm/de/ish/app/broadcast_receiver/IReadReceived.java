/*
 * Callback that a ReadBroadcastReceiver invokes when its read-notification action arrives.
 */
package com.ibm.de.ish.app.broadcast_receiver;

public interface IReadReceived {
	void onReadNotificationReceived();
}
