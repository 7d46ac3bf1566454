/*
 * Tracks which kind of network the device is using and reacts when it changes.
 * getConnectivityStatus reduces the active network to TYPE_WIFI, TYPE_MOBILE or -1. onReceive
 * stores that value in NetworkStatus. When a usable network appears, it also asks
 * UnprocessedMessagesManager to retry queued messages.
 */
package ish.de.ibm.com.bluepostboxsdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkStatus;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static ConnectionChangeReceiver instance;

    public ConnectionChangeReceiver() {
    }

    /**
     * Synchronized so that two threads calling it at the same time still get one shared instance.
     * The public constructor still lets the platform create its own receiver objects.
     */
    public synchronized static ConnectionChangeReceiver getInstance() {
        if (instance == null) {
            instance = new ConnectionChangeReceiver();
        }

        return instance;
    }

    public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. With no active network,
        // activeNetwork is null and the method returns -1.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectivityManager.TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectivityManager.TYPE_MOBILE;
                // Any other connected type falls through to -1, the same result as no connection.
                default:
                    break;
            }
        }
        return -1;
    }


    /**
     * Handle network changes
     *
     * @param context context
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only WIFI or MOBILE start a retry of unprocessed messages. A result of -1 just records
        // the loss of connection.
        switch (getConnectivityStatus(context)){
            case ConnectivityManager.TYPE_WIFI:
                NetworkStatus.getInstance().setStatus(ConnectivityManager.TYPE_WIFI);
                UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
                break;
            case ConnectivityManager.TYPE_MOBILE:
                NetworkStatus.getInstance().setStatus(ConnectivityManager.TYPE_MOBILE);
                UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
                break;
            case -1:
                NetworkStatus.getInstance().setStatus(-1);
                break;
        }

    }

}
