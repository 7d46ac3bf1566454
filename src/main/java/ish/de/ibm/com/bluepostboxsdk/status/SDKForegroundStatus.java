/*
 * Counts started activities to tell foreground from background. When the count drops from 1 to 0,
 * the time is recorded. When it rises from 0 to 1 after a long enough absence, SecurityCore is
 * destroyed. Nothing is tracked until the first getInstance call with the Application, which also
 * seeds NetworkStatus with the current connectivity and registers the receiver for connectivity
 * broadcasts.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.connection.ConnectionChangeReceiver;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

/**
 * Follows whether the app is in the foreground. It registers the connectivity receiver, and when
 * the app comes back after at least the password check delay in the background, it drops the
 * unlocked keys so that the password is asked again.
 */
public class SDKForegroundStatus implements Application.ActivityLifecycleCallbacks {

    private static SDKForegroundStatus instance;

    private int startedActivities = 0;
    /**
     * Stays 0 until the app first goes to the background, so the very first start never destroys
     * the keys.
     */
    private long backgroundSince = 0;

    public synchronized static SDKForegroundStatus getInstance(Application application) {
        if (instance == null) {
            instance = new SDKForegroundStatus();
            application.registerActivityLifecycleCallbacks(instance);
            ConnectionChangeReceiver receiver = ConnectionChangeReceiver.getInstance();
            NetworkStatus.getInstance().setStatus(receiver.getConnectivityStatus(application));
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The postfix increment runs on every call, because && only short-circuits the timing
        // tests after it. For example, with a 60000 ms delay, a stop at 10000 and a restart at
        // 70000, the gap is exactly 60000 and the keys are destroyed.
        if (startedActivities++ == 0 && backgroundSince > 0
                && System.currentTimeMillis() - backgroundSince >= SdkState.getPasswordCheckDelay()) {
            SecurityCore.getInstance().destroy();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the app switches between its own activities, the new one starts before the old one
        // stops, so the count doesn't reach 0.
        if (--startedActivities == 0) {
            backgroundSince = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
