/*
 * A process-wide singleton created lazily under a lock. The getter and setter are plain field
 * accesses, and the value is -1 until something sets it.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

/**
 * Last known connectivity type: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for no network.
 * ConnectionChangeReceiver keeps it up to date.
 */
public class NetworkStatus {

    private static NetworkStatus instance;

    private int status = -1;

    public synchronized static NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
