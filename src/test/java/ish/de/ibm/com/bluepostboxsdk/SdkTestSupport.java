/*
 * Test helpers for the SDK: a Got callback stores whatever outcome the SDK hands it in volatile
 * fields, and its body and errorCode methods block in await. await keeps draining Robolectric's
 * main looper until the callback is done or 60 seconds pass. Text is a Got<String> that also
 * satisfies the initialisation, password, registration and verification callback interfaces, so
 * one recorder type serves all of those calls.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/** Shared parts of the SDK tests: waiting, and callbacks that record. */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks queued on the main looper, so results delivered through it can
            // reach the callback and turn the condition true.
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
            // The calls are counted so a test can see a repeated delivery, since response keeps
            // only the last one.
            successes++;
            this.response = response;
        }

        @Override
        public void onFailure(BluePostBoxError error) {
            this.error = error;
        }

        boolean done() {
            // Either outcome ends the wait, so a callback that never fires makes await fail after
            // the timeout.
            return response != null || error != null;
        }

        /** Waits for the outcome; returns the body on success, fails with the error otherwise. */
        T body() throws Exception {
            await(this::done);
            // If both an error and a response arrived, the error wins and the test fails.
            if (error != null) {
                throw new AssertionError("error " + error.getErrorCode() + ": " + error.getMessage());
            }
            return response.getBody();
        }

        int errorCode() throws Exception {
            await(this::done);
            // A success arriving instead of an error fails here rather than returning a code.
            assertTrue("expected an error", error != null);
            return error.getErrorCode();
        }
    }

    static class Text extends Got<String> implements InitialisationCallback, PasswordManagerCallback,
            RegistrationRequestCallback, VerifyRegistrationRequestCallback {
    }
}
