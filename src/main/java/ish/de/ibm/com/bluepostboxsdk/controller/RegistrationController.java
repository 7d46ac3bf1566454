/*
 * Turns the host app's registration calls into background tasks: reading a provider's stored
 * registration status, sending a registration request and sending a verification code. Each task
 * is gated by OperationGuard checks: an initialised SDK for all three, plus network for the two
 * requests. Request and verify report "OK" to their own callbacks when the background call
 * completes without error. Register responses delivered through onRegisterResponseReceived go to
 * the separately set registrationCallback. The resultIgnored flag, shared by both request
 * receivers, decides whether their results reach the caller; synchronous helpers answer
 * registration questions straight from RegistrationStatusDao and ProviderOperations.
 */
package ish.de.ibm.com.bluepostboxsdk.controller;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.network.IRegisterResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

/*****
 * RegistrationController : This is a controller which responds to registration
 * calls from Integration application
 */

public class RegistrationController extends OperationGuard implements IRegisterResponseReceived {
    /**
     * Single shared instance, created on first call to getInstance() and reused for every
     * later registration call.
     */
    private static RegistrationController instance;
    /**
     * Shared by verify and request: their receivers report only while it is false, and each of
     * those methods resets it to false before starting its task.
     */
    private boolean resultIgnored = false;
    /**
     * Receives results delivered to onRegisterResponseReceived; while it is null those results are
     * dropped.
     */
    private RegistrationCallback registrationCallback;

    /**
     * Synchronized so racing first calls still produce one instance, which holds the shared
     * registrationCallback and resultIgnored state.
     */
    synchronized public static RegistrationController getInstance() {
        if (instance == null) {
            instance = new RegistrationController();
        }
        return instance;
    }

    public void setRegistrationCallback(RegistrationCallback registrationCallback) {
        this.registrationCallback = registrationCallback;
    }

    /**
     * Needs no network check, because the status is read from the local DAO on a background task.
     */
    public void getRegistrationStatus(final String providerId, final RegistrationStatusCallback callback) {
        if (checkSdkInitialized(callback)) {
            BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(
                    new IBackgroundExecutor() {
                        public RegistrationStatus loadRegistrationStatus() {
                            RegistrationStatus registrationStatus = RegistrationStatusDao.getInstance()
                                    .getByProviderId(providerId);
                            // A provider with no stored row is reported as a fresh
                            // RegistrationStatus at step NotRegistered, so a successful lookup
                            // never hands the callback a null body.
                            if (registrationStatus == null) {
                                registrationStatus = new RegistrationStatus();
                                registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.NotRegistered);
                            }
                            return registrationStatus;
                        }

                        @Override
                        public Object executeInBackground() throws Exception {
                            return loadRegistrationStatus();
                        }
                    }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {
                    if (response.getError() != null) {
                        if (callback != null) {
                            callback.onFailure(response.getError());
                        }
                    } else if ( callback != null) {
                        Response<RegistrationStatus> callbackResponse = new Response<>();
                        // The cast matches the executor above, which returns a RegistrationStatus.
                        callbackResponse.setBody((RegistrationStatus) response.getBody());
                        callback.onSuccess(callbackResponse);
                    }
                }
            });
            bluePostBoxTask.execute();
        }
    }

    /**
     * Requires an initialised SDK and network (checkNetworkAvailable gets the callback and null);
     * if either check fails, no task starts.
     */
    public void verifyRegistration2(final String correlationId, final String verificationCode, final VerifyRegistrationRequestCallback callback) {
        if (checkSdkInitialized(callback) && checkNetworkAvailable(callback, null)) {
            resultIgnored = false;
            BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(
                    new IBackgroundExecutor() {
                        @Override
                        public Object executeInBackground() throws MqttException, InterruptedException {
                            RegisterManager.getInstance().verifyRegistration(verificationCode, correlationId);
                            return null;
                        }
                    },
                    new IDataReceiver() {
                        @Override
                        public void onReceiveResult(BluePostBoxTaskResponse response) {
                            if (!resultIgnored && callback != null) {
                                // A null response, or one without an error, counts as success, so
                                // "OK" means only that verifyRegistration returned without
                                // throwing.
                                if (response != null && response.getError() != null) {
                                    callback.onFailure(response.getError());
                                } else {
                                    Response<String> callbackResponse = new Response<>();
                                    callbackResponse.setBody("OK");
                                    callback.onSuccess(callbackResponse);
                                }
                            }
                        }
                    });
            bluePostBoxTask.execute();
        }
    }

    /**
     * Sends the registration request for providerId through RegisterManager. The caller's callback
     * learns only whether sending succeeded; responses passed to onRegisterResponseReceived go to
     * registrationCallback instead.
     */
    public void requestRegistration(final String providerId, final boolean useTwoStepVerification, final RegistrationData registrationData, final RegistrationRequestCallback callback) {
        if (checkSdkInitialized(callback) && checkNetworkAvailable(callback, null)) {
            resultIgnored = false;
            BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(
                    new IBackgroundExecutor() {
                        @Override
                        public Object executeInBackground() throws JSONException, MqttException, InterruptedException {
                            setRegistrationCallback(registrationCallback);
                            RegisterManager.getInstance().requestRegisterWithProvider(providerId, useTwoStepVerification, registrationData);
                            return null;
                        }
                    },
                    new IDataReceiver() {
                        @Override
                        public void onReceiveResult(BluePostBoxTaskResponse response) {
                            if (!resultIgnored && callback != null) {
                                if (response != null && response.getError() != null) {
                                    callback.onFailure(response.getError());
                                } else {
                                    Response<String> callbackResponse = new Response<>();
                                    callbackResponse.setBody("OK");
                                    callback.onSuccess(callbackResponse);
                                }
                            }
                        }
                    });
            bluePostBoxTask.execute();
        }
    }

    /**
     * Answers from stored registration data alone: it is true when RegistrationStatusDao reports a
     * completed registration.
     */
    public boolean isSecurityInitialised() {
        return RegistrationStatusDao.getInstance().hasCompletedRegistration();
    }

    /**
     * True when RegistrationStatusDao counts at least one row.
     */
    public boolean hasRegisteredProviders() {
        return RegistrationStatusDao.getInstance().countRows() > 0;
    }

    /**
     * Returns false both when no default provider exists and when the default provider's
     * registration is not completed; only the debug log tells the two cases apart.
     */
    public boolean isDefaultProviderRegistered2() {
        final String method = ".isDefaultProviderRegistered()";
        boolean isDefaultProviderRegistered = false;
        Provider defaultProvider = ProviderOperations.getInstance().getDefaultProvider();
        if (defaultProvider == null) {
            LoggingUtil.debug(logTag, method + " - there is no default provider");
        } else {
            LoggingUtil.debug(logTag, method + " - default provider exists");
            isDefaultProviderRegistered = RegistrationStatusDao.getInstance().isRegistrationCompleted(defaultProvider.getProviderID());
        }
        return isDefaultProviderRegistered;
    }

    @Override
    public void onRegisterResponseReceived(BluePostBoxTaskResponse response) {
        // Without a registered callback the response is dropped, whether it carries an error or
        // not.
        if (registrationCallback != null) {
            if (response.getError() != null) {
                final String errorMessage = response.getError().getMessage();
                final String method = ".processReqisterResponse()";
                final String exceptionMessage = "Exception occured when processing register response. Message: ";
                LoggingUtil.error(logTag, method + " " + exceptionMessage + errorMessage);
                registrationCallback.onFailure(response.getError());
            } else {
                // The body is cast to RegistrationStatusDetailed, so a body of any other type
                // throws ClassCastException here; the client receives it typed as the base
                // RegistrationStatus.
                RegistrationStatus registrationStatus = (RegistrationStatusDetailed) response.getBody();
                Response<RegistrationStatus> bluePostBoxResponse = new Response<>();
                bluePostBoxResponse.setBody(registrationStatus);
                registrationCallback.onSuccess(bluePostBoxResponse);
            }

        }
    }
}
