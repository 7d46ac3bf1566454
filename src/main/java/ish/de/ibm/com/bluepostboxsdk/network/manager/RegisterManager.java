/*
 * Drives registration with a provider over MQTT: requestRegisterWithProvider and
 * verifyRegistration publish requests and block on the inherited lock until the publish outcome is
 * known, while the three process methods handle responses stored by UnprocessedMessagesManager.
 * Each response handler parses the message in a BluePostBoxTask background step through
 * ProvidersHelper. Its receiver then decides whether to delete the stored message by id, and
 * forwards the task response to RegistrationController. When a parsed status is still waiting for
 * keys, sendKeys publishes the provider keys request and deletes the stored message only after
 * that, so the message id is carried through both tasks.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.controller.RegistrationController;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttManager2;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/*class containing all logic related to starting a registration with a new provider*/

public class RegisterManager extends BaseManager {
    private final static String TAG = RegisterManager.class.getName();
    private static RegisterManager instance;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls cannot create two
     * instances and all callers share one.
     */
    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    /**
     * Publishes the provider keys body built from detailed with QoS 2, then deletes the stored
     * message. markMessageAsProcessed comes after publishToTopic in the same background step, so a
     * publish that throws leaves the message stored for a later tryToProcessUnprocessedMessages
     * pass.
     */
    private synchronized void sendKeys(final RegistrationStatusDetailed detailed, final long messageId) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws MqttException {
                JSONObject json = NetworkUtils.getInstance().getBodyParamsForProviderKeys(detailed);
                LoggingUtil.debug(TAG, ".sendKeys() .json :" + json.toString());

                PublishManager.getInstance().publishToTopic(TopicFactory.getProviderKeysTopic_Publish(), json.toString(), 2);

                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);

                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {
                // Only errors are forwarded. On success the background step returns null, and the
                // caller has already reported the waiting-for-keys status to
                // RegistrationController before calling sendKeys.
                if (data != null && data.getError() != null) {
                    RegistrationController.getInstance().onRegisterResponseReceived(data);
                }
            }
        });
        task.execute();
    }

    /**
     * Handles a provider keys response: parsing runs in the background and yields a
     * RegistrationStatus, which the receiver passes on inside the task response.
     */
    public synchronized void processProviderKeysResponse(final String message, final long messageId) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            private RegistrationStatus processResponse() {
                return ProvidersHelper.processProviderKeysResponse(message);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processResponse();
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {
                // Together with the next check, this deletes the stored message on success and on
                // every error except the security-password-required code. That one error keeps the
                // row, so a later tryToProcessUnprocessedMessages run dispatches it again.
                if (data.getError() != null && data.getError().errorCode != ErrorManager.getSecurityPasswordRequiredErrorCode()) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                }

                if (data.getError() == null) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                }

                // The controller is notified in every case, after the deletion decision.
                RegistrationController.getInstance().onRegisterResponseReceived(data);
            }
        });

        task.execute();
    }

    /**
     * Handles a register response, which parses into a RegistrationStatusDetailed; the message id
     * is kept so the row can be deleted here or later by sendKeys.
     */
    public synchronized void processReqisterResponse(final String message, final long messageId) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            private RegistrationStatusDetailed processResponse() {
                return ProvidersHelper.processRegisterResponse(message);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processResponse();
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {

                if (data.getError() != null) {
                    // Same rule as for provider keys responses: only the
                    // security-password-required error keeps the row for a later replay.
                    if (data.getError().errorCode != ErrorManager.getSecurityPasswordRequiredErrorCode()) {
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                    }

                    RegistrationController.getInstance().onRegisterResponseReceived(data);
                } else {
                    RegistrationStatusDetailed rsd = (RegistrationStatusDetailed) data.getBody();

                    // A status still waiting for keys is reported first and then triggers
                    // sendKeys, which deletes the row after its publish. Any other status has its
                    // row deleted before it is reported.
                    if (rsd.isWaitingForKeys()) {
                        RegistrationController.getInstance().onRegisterResponseReceived(data);
                        sendKeys(rsd, messageId);
                    } else {
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                        RegistrationController.getInstance().onRegisterResponseReceived(data);
                    }
                }

            }
        });

        task.execute();
    }

    /**
     * Same flow as processReqisterResponse, applied to verify registration responses; only the
     * error path differs. Unlike the other two handlers, this method is not synchronized.
     */
    public void processVerifyRegistration(final String message, final long messageId) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            private RegistrationStatusDetailed processResponse() {
                return ProvidersHelper.processVerifyRegistrationResponse(message);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processResponse();
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {

                if (data.getError() != null) {
                    // On error the stored row is deleted only when the error code is 14; any other
                    // error leaves it for a later replay. The error is logged and forwarded either
                    // way.
                    if (data.getError().getErrorCode() == 14) {
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                    }
                    LoggingUtil.error(TAG, ".processVerifyRegistration() Exception occured when processing verify registration response. Message: " + data.getError().getMessage());
                    RegistrationController.getInstance().onRegisterResponseReceived(data);
                } else {
                    RegistrationStatusDetailed rsd = (RegistrationStatusDetailed) data.getBody();

                    // As in processReqisterResponse, deleting the row is left to sendKeys while
                    // keys are still awaited.
                    if (rsd.isWaitingForKeys()) {

                        RegistrationController.getInstance().onRegisterResponseReceived(data);
                        sendKeys(rsd, messageId);
                    } else {
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                        RegistrationController.getInstance().onRegisterResponseReceived(data);
                    }
                }

            }
        });

        task.execute();
    }

    /**
     * Generates a new app RSA key for providerId before the request body is built, publishes the
     * body, waits for the publish outcome, then stores a Started status. networkConnectError is
     * thrown when MQTT is not connected or the publish was not reported successful; in both cases
     * no status is saved.
     */
    public void requestRegisterWithProvider(String providerId, boolean isForce, RegistrationData userRegistrationData) throws JSONException, MqttException, InterruptedException {
        KeysHandler.getInstance().generateNewAppRSAKey(providerId);
        NetworkUtils.NetworkParams param = NetworkUtils.getInstance().getBodyParamsForRegisterCall(providerId, userRegistrationData, isForce);

        JSONObject json = param.getJsonObject();
        LoggingUtil.debug(TAG, ".registerWithProvider() .json :" + json.toString());

        // Checked only after the key is generated and the body built, so even a disconnected call
        // replaces the provider's app key.
        if (!(MqttManager2.getInstance2().isMqttConnected2())) {
            //immediate return error
            throw BluePostBoxError.networkConnectError();
        }

        // QoS 2, as for every publish in this class.
        PublishManager.getInstance().publishToTopic(TopicFactory.getRegisterTopic_Publish(), json.toString(), 2);

        // lock and isPublishSuccess come from BaseManager. reset() precedes lock(), and the flag
        // is read only after lock() returns, so the check sees the flag as it stands after the
        // wait.
        lock.reset();
        lock.lock();

        if (!isPublishSuccess) {
            //treat error
            throw BluePostBoxError.networkConnectError();
        }

        RegistrationStatusDetailed rstatus = new RegistrationStatusDetailed();
        rstatus.setProviderId(providerId);
        rstatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Started);
        // The extra parameter returned by getBodyParamsForRegisterCall is cast to String and
        // stored as the correlation id. verifyRegistration later reads it back from this record by
        // provider id.
        rstatus.setCorelationId((String) (param.getExtraParam()));
        rstatus.setRegistrationDate(DateUtils.getNowDateTime());

        RegistrationStatusDao.getInstance().save(rstatus);
    }

    /**
     * Builds the verification request from the correlation id and client id in the stored
     * registration record, then publishes and waits as requestRegisterWithProvider does. A missing
     * record raises missingDbRegistrationStatusError before anything is published.
     */
    public void verifyRegistration(String verificationCode, String providerId) throws MqttException, InterruptedException {
        RegistrationStatusDetailed regDetailed = RegistrationStatusDao.getInstance().getByProviderId(providerId);
        if (regDetailed == null) {
            LoggingUtil.error(TAG, ".verifyRegistration() error; unable to get corelation id from database for provider " + providerId);
            throw BluePostBoxError.missingDbRegistrationStatusError();
        }

        String corelationId = regDetailed.getCorelationId();
        String clientId = regDetailed.getClientId();
        JSONObject json = NetworkUtils.getInstance().getBodyParamsForVerifyRegistrationCall(providerId, clientId, corelationId, verificationCode);

        LoggingUtil.debug(TAG, ".verifyRegistration() .json :" + json.toString());

        if (!(MqttManager2.getInstance2().isMqttConnected2())) {
            //immediate return error
            throw BluePostBoxError.networkConnectError();
        }

        PublishManager.getInstance().publishToTopic(TopicFactory.getVerifyRegistrationTopic_Publish(), json.toString(), 2);

        lock.reset();
        lock.lock();

        // Nothing is stored here; the result comes back as a message on the verify registration
        // topic, which processVerifyRegistration handles.
        if (!isPublishSuccess) {
            //treat error
            throw BluePostBoxError.networkConnectError();
        }
    }
}
