/*
 * Turns registration, verification and provider-key responses into updates of the locally stored
 * registration status. Each process method parses the message with Gson and calls an
 * updateRegistrationStatus overload. That overload finds the stored status by the response's
 * correlation ID, sets the new registration step, decrypts and stores provider keys when both are
 * present, and writes the status back through RegistrationStatusDao. The process method then
 * throws for error return codes, so for most error codes the Fail step is already saved when the
 * error reaches the caller. Return code 0 means success, 100 waiting for a verification code and
 * 14 a bad verification code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProviderKeysResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegisterResponse;
import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class ProvidersHelper {

    private static final String TAG = ProvidersHelper.class.getName();
    protected static final int RETURN_CODE_OK = 0;
    protected static final int RETURN_CODE_REGISTRATION_WAITING_FOR_VERIFICATION_CODE = 100;
    protected static final int RETURN_CODE_REGISTRATION_BAD_VERIFICATION_CODE = 14;


    private static boolean isRegistrationWaitingForVerificationCode(int returnCode) {
        return returnCode == RETURN_CODE_REGISTRATION_WAITING_FOR_VERIFICATION_CODE;
    }

    private static boolean isRegistrationBadVerificationCode(int returnCode) {
        return returnCode == RETURN_CODE_REGISTRATION_BAD_VERIFICATION_CODE;
    }

    /**
     * Every code except 0, 100 and 14 counts as an error: 5 is an error, while 100 is a normal
     * waiting step and 14 has already been thrown inside updateRegistrationStatus.
     */
    private static boolean isRegistrationErrorCode(int returnCode) {
        if (returnCode != RETURN_CODE_OK && returnCode != RETURN_CODE_REGISTRATION_WAITING_FOR_VERIFICATION_CODE &&
                returnCode != RETURN_CODE_REGISTRATION_BAD_VERIFICATION_CODE) {
            return true;
        }

        return false;
    }

    private static boolean isReturnCodeOk(int returnCode) {
        return returnCode == RETURN_CODE_OK;
    }



    /**********************************************************************************************
     *  SECURITY KEYS
     ***********************************************************************************************/

    protected static RegistrationStatusDetailed processProviderKeysResponse(String message) throws BluePostBoxError {
        BoProviderKeysResponse providerKeysResponse = new Gson().fromJson(message, BoProviderKeysResponse.class);
        // The status is updated and saved before the return code is checked, so a non-zero code
        // leaves Fail stored and then surfaces as a provider keys error.
        RegistrationStatusDetailed regStatus = updateRegistrationStatus(providerKeysResponse);
        if (!isReturnCodeOk(providerKeysResponse.getReturnCode())) {
            throw BluePostBoxError.providerKeysError(providerKeysResponse.getReturnMessage(),
                    providerKeysResponse.getReturnCode());
        }

        LoggingUtil.debug(TAG, ".processProviderKeysResponse() success ");
        return regStatus;
    }


    /**********************************************************************************************
     *  REGISTRATION STATUS
     ***********************************************************************************************/

    //REGISTER RESPONSE PROCESSING
    protected static RegistrationStatusDetailed processRegisterResponse(String message)
            throws BluePostBoxError {

        BoRegisterResponse registerResponse = new Gson().fromJson(message, BoRegisterResponse.class);

        // Any exception from the status update, including the bad verification code case,
        // propagates before the error-code check below.
        RegistrationStatusDetailed regStatus = updateRegistrationStatus(registerResponse);

        // Code 100 passes this check, so a two-step registration returns normally with the
        // WaitingForVerificationCode step for the caller to act on.
        if (isRegistrationErrorCode(registerResponse.getReturnCode())) {
            throw BluePostBoxError.serverError(registerResponse.getReturnMessage(),
                    registerResponse.getReturnCode());
        }
        LoggingUtil.debug(TAG, ".processRegisterResponse() success ");
        return regStatus;
    }


    protected static RegistrationStatusDetailed processVerifyRegistrationResponse(String message)
            throws BluePostBoxError {
        BoRegisterResponse registerResponse = new Gson().fromJson(message, BoRegisterResponse.class);

        // Verification responses share the register response type and the same status update, so
        // they follow the same step rules as a first registration.
        RegistrationStatusDetailed regStatus = updateRegistrationStatus(registerResponse);
        if (isRegistrationErrorCode(registerResponse.getReturnCode())) {
            throw BluePostBoxError.serverError(registerResponse.getReturnMessage(),
                    registerResponse.getReturnCode());
        }
        LoggingUtil.debug(TAG, ".processVerifyRegistrationResponse() success ");
        return regStatus;
    }



    /**
     * Unwraps the provider keys in a chain. The client key is RSA-decrypted with the app's private
     * key for this provider, and that result decrypts the Base64 private key from the server. Both
     * server keys are then converted from PKCS#1 to PKCS#8 before going to KeysHandler.
     */
    private static void updateProviderKeys(String providerId, String clientKey, String publicKeyFromServer, String privateKeyFromServer) {
        //decrypt client key received with app private key
        byte[] clientKeyDecrypted = SecurityCore.getInstance().byteDecryptRSA(
                clientKey, KeysHandler.getInstance().getAppPrivateKey(providerId));
        RSAPrivateKey pKey;
        RSAPublicKey pubKey = null;
        try {
            //decrypt private key received with the decrypted client key
            byte[] privKeyDecrypted = SecurityCore.getInstance().byteDecryptForServer(
                    clientKeyDecrypted, SecurityUtils.fromBase64(privateKeyFromServer));
            //transform public key
            pubKey = SecurityUtils.publicRSAKeyFromBytes(SecurityUtils
                    .convertPublicKeyPKCS1ToPKCS8(SecurityUtils.fromBase64(publicKeyFromServer)));
            //transform private key
            pKey = (RSAPrivateKey) SecurityUtils
                    .convertPrivateKeyPKCS1ToPKCS8(privKeyDecrypted);
        } catch (final Exception e) {
            LoggingUtil.error(TAG, ".updateProviderKeys() - unable to decrypt provider keys for provider id: " + providerId);
            // Any failure in the conversion is logged and rethrown, and no keys are stored. The first
            // decryption is outside the try, so an exception there propagates to the caller too.
            throw new IllegalStateException("unable to decrypt provider keys for provider id: " + providerId, e);
        }
        // The app RSA key pair for the provider is replaced only when both conversions produced a
        // key.
        if (pKey != null && pubKey != null) {
            KeysHandler.getInstance().updateAppRSAKey(
                    providerId, pubKey, pKey);
        }
    }




    public static RegistrationStatusDetailed updateRegistrationStatus(BoProviderKeysResponse response) {
        //get reg status from local storage (from db)
        RegistrationStatusDao dao = RegistrationStatusDao.getInstance();
        RegistrationStatusDetailed registrationStatus = dao.getByCorrelationId(response.getRegistrationCorrelationID());

        // A missing stored status for the correlation ID is logged and turned into an error, so a
        // response for an unknown registration changes nothing in the database.
        if (registrationStatus == null) {
            LoggingUtil.error(TAG, ".updateRegistrationStatus(providerKeysResponse)  - something went wrong, unable to get registration status for corelation id: " + response.getRegistrationCorrelationID());
            throw BluePostBoxError.missingDbRegistrationStatusError();
        }

        //if connect is completed, end of the story...
        if (isReturnCodeOk(response.getReturnCode())) {
            registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);
        } else {
            registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
        }

        //decrypt provider keys and store them
        if (isReturnCodeOk(response.getReturnCode())) {
            // Keys are decrypted only when both are non-empty; a successful response without keys
            // still ends as Completed.
            if (!StrUtils.isNullOrEmpty(response.getPublicKey()) && !StrUtils.isNullOrEmpty(response.getPrivateKey())) {
                // An exception from key decryption propagates before the save below, so the stored
                // registration step stays as it was.
                updateProviderKeys(registrationStatus.getProviderId(), registrationStatus.getClientKey(), response.getPublicKey(), response.getPrivateKey());
            }
        }

        //update local storage (db)
        RegistrationStatusDao.getInstance().update(registrationStatus);
        LoggingUtil.error(TAG, ".updateRegistrationStatus() - successfully. New registration step " + registrationStatus.getRegistrationStep());

        return registrationStatus;
    }



    private static RegistrationStatusDetailed updateRegistrationStatus(BoRegisterResponse registerResponse) {

        //get reg status from local storage (from db)
        RegistrationStatusDao dao = RegistrationStatusDao.getInstance();
        RegistrationStatusDetailed registrationStatus = dao.getByCorrelationId(registerResponse.getRegistrationCorrelationID());

        if (registrationStatus == null) {
            LoggingUtil.error(TAG, ".updateRegistrationStatus() - something went wrong, unable to get registration status for corelation id: " + registerResponse.getRegistrationCorrelationID());
            throw BluePostBoxError.missingDbRegistrationStatusError();
        }

        // Client ID and key are copied from the response first, because updateProviderKeys below
        // reads the client key back from this status object.
        registrationStatus.setClientId(registerResponse.getClientID());
        registrationStatus.setClientKey(registerResponse.getClientKey());

        // Code 100 starts the two-step flow: the status waits for a verification code and is
        // marked as a two-step registration.
        if (isRegistrationWaitingForVerificationCode(registerResponse.getReturnCode())) {
            registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForVerificationCode);
            registrationStatus.seIsTwoStepRegistration(true);
        }
        else if (isReturnCodeOk(registerResponse.getReturnCode())) {
            // Code 0 without both keys sets the step to WaitingForKeys, which
            // processProviderKeysResponse can later move to Completed or Fail for the same
            // correlation ID.
            if (StrUtils.isNullOrEmpty(registerResponse.getPublicKey()) || StrUtils.isNullOrEmpty(registerResponse.getPrivateKey())) {
                registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys);
            }
            else {
                updateProviderKeys(registrationStatus.getProviderId(), registrationStatus.getClientKey(), registerResponse.getPublicKey(), registerResponse.getPrivateKey());
                registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);
            }
        }
        else if (isRegistrationBadVerificationCode(registerResponse.getReturnCode())) {
            // A bad verification code throws before the save below, so the stored status keeps its
            // previous step.
            throw BluePostBoxError.serverError(registerResponse.getReturnMessage(), registerResponse.getReturnCode());
        }
        else {
            // Any other code is saved as Fail; processRegisterResponse or
            // processVerifyRegistrationResponse then throws it as a server error.
            registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
        }

        //update local storage (db)
        RegistrationStatusDao.getInstance().update(registrationStatus);
        LoggingUtil.error(TAG, ".updateRegistrationStatus() - successfully. New registration step " + registrationStatus.getRegistrationStep());

        return registrationStatus;
    }

}
