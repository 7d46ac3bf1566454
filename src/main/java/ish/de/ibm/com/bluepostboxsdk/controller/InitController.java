/*
 * Starts the SDK for the host app. It records the application and parameters in SdkState and
 * starts foreground tracking. Once the OperationGuard check passes, it prepares shared preferences
 * and the MQTT manager. With MQTT enabled, environment setup, security setup and the broker
 * connect run on a thread-pool task, and the client hears the result either from the task's
 * receiver (an error, or a connection that was already open) or from an internal
 * MqttConnectCallback (a connect was started). Without MQTT the same setup runs synchronously on
 * the caller's thread; init2 and initWithoutMqtt differ only in that flag.
 */
package ish.de.ibm.com.bluepostboxsdk.controller;

import android.app.Application;
import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.network.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.status.SDKForegroundStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/*****
 * InitController : This is a controller which is the starting point of all
 * calls from Integration application regarding SDK initialisation. It handles
 * all related operations
 */

public class InitController extends OperationGuard {
    /**
     * Single shared instance, created lazily by getInstance().
     */
    private static InitController instance;

    /**
     * Synchronized so that concurrent first calls still create only one controller; every later
     * call returns that same object.
     */
    synchronized public static InitController getInstance() {
        if (instance == null) {
            instance = new InitController();
        }
        return instance;
    }

    /**
     * SDKForegroundStatus.getInstance is called only for its side effect; the returned object is
     * not kept.
     */
    private void initForegroundStatus(Application application){
        SDKForegroundStatus.getInstance(application);
    }

    /**
     * Shared body of both public entry points. SdkState and foreground status are set up before
     * the guard check, so they run even when checkSdkInitialized rejects the call. The connect
     * callback is built up front so the background task can hand it to connect.
     */
    private void initialise(final Application application, BluePostBoxParameters sdkParameters, final InitialisationCallback callback, boolean mqttEnabled) {
        SdkState.init(application, sdkParameters);
        initForegroundStatus(application);
        // Receives the outcome of a connect started by the background task; both branches first
        // remove the internal connect callback from MqttManager before notifying the client.
        final MqttConnectCallback callback1 = new MqttConnectCallback() {
            @Override
            public void onFailure(BluePostBoxError bluePostBoxError) {
                MqttManager.getInstance().removeInteralConnectCallback();
                if (callback != null) {
                    callback.onFailure(bluePostBoxError);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                MqttManager.getInstance().removeInteralConnectCallback();
                // After a successful connect, the provider refresh and the processing of queued
                // messages are triggered before the client is told "OK".
                ProviderOperations.getInstance().refreshProvidersIfNeeded2();
                UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
                if (callback != null) {
                    Response<String> callbackResponse = new Response<>();
                    callbackResponse.setBody("OK");
                    callback.onSuccess(callbackResponse);
                }
            }
        };

        // The callback is passed to checkSdkInitialized; when that returns false nothing below
        // runs, and this method reports nothing itself.
        if (checkSdkInitialized(callback)) {
            SharedPreferencesUtil.getInstance().init();
            // The return value is discarded; the call is made only for its side effect on the
            // shared MqttManager before either branch runs.
            MqttManager.getInstance();
            if (mqttEnabled) {
                // Written by the background executor and read by the receiver; it tells the
                // receiver whether callback1 owns the result, and AtomicBoolean makes the write
                // visible across threads.
                final AtomicBoolean connectStarted = new AtomicBoolean(false);
                BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(
                        new IBackgroundExecutor() {
                            @Override
                            public Object executeInBackground() {
                                // Runs before the connection check, so the device environment and
                                // security are set up before any connect is attempted.
                                setupEnvironment();
                                if (!MqttManager.getInstance().isMqttConnected()) {
                                    connectStarted.set(true);
                                    MqttManager.getInstance().connect(callback1);
                                }
                                return null;
                            }
                        },
                        new IDataReceiver() {
                            @Override
                            public void onReceiveResult(BluePostBoxTaskResponse response) {
                                // Errors from the background step are logged and passed straight
                                // to the client.
                                if (response.getError() != null) {
                                    LoggingUtil.error(logTag, ".connect() " + response.getError().getMessage());
                                    if (callback != null) {
                                        callback.onFailure(response.getError());
                                    }
                                } else {
                                    // Success is reported here only if an existing connection was
                                    // reused. If a connect was started, callback1 reports the
                                    // outcome.
                                    if (!connectStarted.get() && MqttManager.getInstance().isMqttConnected()) {
                                        if (callback != null) {
                                            Response<String> callbackResponse = new Response<>();
                                            callbackResponse.setBody("OK");
                                            callback.onSuccess(callbackResponse);
                                        }
                                    }
                                }
                            }
                        });
                // Submitted to AsyncTask.THREAD_POOL_EXECUTOR, whereas the registration tasks in
                // this SDK use plain execute().
                bluePostBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                try {
                    // Without MQTT, the callback fires on the caller's thread before this method
                    // returns; any exception is turned into a BluePostBoxError by ErrorManager for
                    // onFailure.
                    setupEnvironment();
                    if (callback != null) {
                        Response<String> callbackResponse = new Response<>();
                        callbackResponse.setBody("OK");
                        callback.onSuccess(callbackResponse);
                    }
                } catch (Exception exception) {
                    LoggingUtil.error(logTag, ".init without mqtt exeption" + exception.toString());
                    if (callback != null) {
                        callback.onFailure(ErrorManager.getBluePostBoxError(exception));
                    }
                }
            }
        }
    }

    /**
     * Sets the device environment and then initialises security; shared by both branches of
     * initialise.
     */
    private void setupEnvironment() {
        DeviceUtils.setEnvironment();
        SecurityController.getInstance().initSecurity();
    }

    /**
     * Entry point that also connects to MQTT; the callback gets "OK" once the connection is open
     * or was already open.
     */
    public void init2(final Application application, BluePostBoxParameters sdkParameters, final InitialisationCallback callback) {
        initialise(application, sdkParameters, callback, true);
    }

    /**
     * Entry point that skips the MQTT connect; success is reported synchronously after
     * setupEnvironment returns.
     */
    public void initWithoutMqtt(final Application application, BluePostBoxParameters sdkParameters, final InitialisationCallback callback) {
        initialise(application, sdkParameters, callback, false);
    }
}
