package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/** Shared parts of the SDK tests: a fresh process for each test, waiting, and callbacks that record. */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Singletons a new process would not have; Robolectric keeps static fields from test to test. */
    private static final String[] SINGLETONS = {"BluePostBoxSDK", "controller.InitController", "controller.RegistrationController",
            "controller.SecurityController", "controller.PasswordOperations", "controller.ProviderOperations",
            "database.schema.DatabaseHelper", "database.RegistrationStatusDao", "database.UnprocessedMessageDao",
            "database.SettingsDao", "database.AppKeyStore", "database.ProviderInfoStore", "database.ProviderStore",
            "mqtt.MqttManager2", "network.manager.MqttManager", "network.manager.ProviderManager",
            "network.manager.UnprocessedMessagesManager", "network.manager.NetworkUtils", "network.manager.PublishManager",
            "network.manager.RegisterManager", "connection.ConnectionChangeReceiver", "status.SDKForegroundStatus",
            "status.NetworkStatus", "utils.SharedPreferencesUtil", "security.SecurityCore", "security.KeysHandler",
            "security.utils.SecurityParametersHandler", "security.utils.CryptoStandards2"};

    static void freshProcess() throws Exception {
        String p = "ish.de.ibm.com.bluepostboxsdk.";
        for (String name : SINGLETONS) {
            set(Class.forName(p + name), "instance", null);
        }
        set(SdkState.class, "context", null);
        set(Class.forName(p + "network.manager.NetworkUtils"), "appIdentifier", null);
        set(Class.forName(p + "mqtt.MqttBroadcaster"), "context", RuntimeEnvironment.getApplication());
        set(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what a callback receives. */
    static class Got<T> implements BaseBluePostBoxCallback<T> {
        volatile Response<T> response;
        volatile BluePostBoxError error;
        volatile int successes;

        @Override
        public void onSuccess(Response<T> response) {
            successes++;
            this.response = response;
        }

        @Override
        public void onFailure(BluePostBoxError error) {
            this.error = error;
        }

        boolean done() {
            return response != null || error != null;
        }

        /** Waits for the outcome; returns the body on success, fails with the error otherwise. */
        T body() throws Exception {
            await(this::done);
            if (error != null) {
                throw new AssertionError("error " + error.getErrorCode() + ": " + error.getMessage());
            }
            return response.getBody();
        }

        int errorCode() throws Exception {
            await(this::done);
            assertTrue("expected an error", error != null);
            return error.getErrorCode();
        }
    }

    static class Text extends Got<String> implements InitialisationCallback, PasswordManagerCallback,
            RegistrationRequestCallback, VerifyRegistrationRequestCallback {
    }
}
