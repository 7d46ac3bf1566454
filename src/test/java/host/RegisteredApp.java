package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.MemoryCache;
import com.ibm.de.ish.app.crypt.Crypto_Helper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import standin.SdkBackendStandIn;
import standin.WebServiceStandIn;

/**
 * Base of the tests that drive the screens of a registered app against the stand-ins: before each test a new
 * process of the app, the host's part and the SDK backend; the test then starts the web service (after any
 * handlers it adds) and calls {@link #register()}. After it, the screens it started close and both stand-ins stop.
 */
public abstract class RegisteredApp {

    protected Application app;
    /**
     * Holds the controllers of started screens, newest first because start() inserts at index 0,
     * so the teardown destroys them in the reverse of the order they were started.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void newProcessWithSdkBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        Host.prepare();
        SdkBackendStandIn.start(app);
    }

    @After
    public void closeScreensAndStopStandIns() {
        try {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
        } finally {
            WebServiceStandIn.stop();
            SdkBackendStandIn.stop();
        }
    }

    /** Registers with the provider through the SDK, and stores what the registration screens store. */
    protected void register() throws Exception {
        BluePostBoxSDK sdk = BluePostBoxSDK.getInstance();
        Text init = new Text();
        // The init parameters come from the app's MemoryCache, so the SDK is set up with the same
        // parameters the app itself uses.
        sdk.init(app, MemoryCache.getInstance().getBluePostBoxParams(app), init);
        // Each call is awaited before the next one, so a failure is reported at the step where it
        // happened, and later calls run only after the earlier results have arrived.
        init.await();
        Providers providers = new Providers();
        sdk.getProviders(providers);
        providers.await();
        String iknr = app.getString(R.string._IKNR);
        Info info = new Info();
        sdk.getProviderInfo(iknr, "Deutsch", info);
        info.await();
        Status status = new Status();
        // The registration callback is set before the request is sent, so a status that arrives
        // right after the request is not missed.
        sdk.setRegistrationCallback(status);
        RegistrationData data = new RegistrationData();
        data.addItem("vsnr", "A123456789");
        Text request = new Text();
        sdk.registerWithProviderId(iknr, false, data, request);
        // The request callback only acknowledges the request; the registration outcome arrives
        // separately through status, and Got.await fails the test if either one is an error.
        request.await();
        status.await();
        String deviceToken = "358240051111110";
        // commit() writes synchronously, so the values are stored before any screen started
        // afterwards reads them; authorization is the device token encrypted with the app's key
        // resource.
        app.getSharedPreferences("DataStore", Context.MODE_PRIVATE).edit()
                .putString("deviceToken", deviceToken)
                .putString("authorization", Crypto_Helper.encryptToken(deviceToken, app.getString(R.string._secretKey)))
                .putString("VSNR", "A123456789").putString("OS", "Android").commit();
    }

    /** Starts the screen, as the system does; it is closed after the test. */
    protected Activity start(Intent intent) throws Exception {
        // Needs an explicit intent, because the class name is read from its component; an intent
        // without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the full launch sequence through resume, as for a screen the system opens.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, controller);
        // Runs the work the screen posted while it was being created, so the returned screen has
        // settled.
        idle();
        return controller.get();
    }

    /** Runs the main thread until the screen has asked to start another; returns what it asked for. */
    protected static Intent awaitStarted(Activity screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to this method yields
        // the next started intent.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void idle() {
        // Runs the tasks that are due now without advancing the clock, so delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread (and its delayed tasks) until the condition holds, for at most 60 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 60,000 ms of wall-clock time from the first check.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the looper clock by 50 ms and runs any delayed tasks that become
            // due; a task posted with a 200 ms delay runs on the fourth pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Records the outcome of an SDK call. */
    private static class Got<T> implements BaseBluePostBoxCallback<T> {
        /**
         * Null until either callback fires, then a Response or a BluePostBoxError; it is volatile
         * because callbacks may come from other threads while waitFor polls on the test thread.
         */
        volatile Object outcome;

        @Override
        public void onSuccess(Response<T> response) {
            outcome = response;
        }

        @Override
        public void onFailure(BluePostBoxError error) {
            outcome = error;
        }

        void await() throws Exception {
            // Waits for any outcome, then fails with the recorded error in the message if it is
            // not a Response.
            waitFor(() -> outcome != null);
            assertTrue("failed: " + outcome, outcome instanceof Response);
        }
    }

    /**
     * One recorder serves both callback types that carry a String.
     */
    private static class Text extends Got<String> implements InitialisationCallback, RegistrationRequestCallback {
    }

    private static class Providers extends Got<List<Provider>> implements ProvidersCallback {
    }

    private static class Info extends Got<ProviderInfo> implements ProviderInfoCallback {
    }

    private static class Status extends Got<RegistrationStatus> implements RegistrationCallback {
    }
}
