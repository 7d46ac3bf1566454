/*
 * Builds the JSON request bodies for the providers, provider-info, provider-keys, register and
 * verify-registration calls, and offers a static connectivity check that MqttManager uses. Each
 * body builder starts from getBaseParams(), which fills a Bundle from static fields that
 * initBaseParameters() loads when they are first needed. It then adds call-specific fields, some
 * encrypted or encoded through SecurityCore, KeysHandler and SecurityUtils, and converts the
 * Bundle with JsonUtils.bundleToJson. The register call also computes two hashes into static
 * fields, which must be written before the body reads them. It returns the body together with a
 * fresh correlation ID in NetworkParams.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.JsonUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that uses utils functions to simplify building api request body
 */
public class NetworkUtils {
    private final static String TAG = NetworkUtils.class.getName();

    /**
     * Sent as requestType in every body; the value is the same for all calls.
     */
    private static final int REQUEST_TYPE = 1;

    private static final String SDK_VERSION = "1.0";

    private static NetworkUtils instance = null;
    /**
     * Static, so the hash computed in computeRegistragionDataHashes stays in place for
     * getBodyParamsForRegisterCall to read. It keeps its last value until the next register call
     * overwrites it.
     */
    private static String registrationDataHASH;
    //  registration data hash for provider
    private static String registrationDataHASHForProvider;

    /**
     * Core data that doesn't change between requests. Values are set in initBaseParameters().
     */
    // device type
    private static String deviceType;
    // device language
    private static String language;
    // OS version
    private static String osVersion;

    /**
     * Data that needs to be pulled in specific moments.
     */
    // app identifier
    private static String appIdentifier;
    // device token
    private static String deviceToken;

    // A method, not a constructor; it is never called.
    private void NetworkUtils() {
    }

    /**
     * Compute custom hashes for register API call
     */
    private void computeRegistragionDataHashes(String providerId, RegistrationData registrationData) {

        // Only the values of the pairs are hashed, not the keys, and they are taken in the list's
        // order.
        List<Pair<String, String>> values = registrationData.getData();
        // Write to a memory buffer so I can get the byte array
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            // 1 -- REGISTRATION DATA HASH --
            for (Pair<String, String> value : values) {
                // Values are joined with no separator, so the values "ab" and "c" give the bytes
                // "abc".
                outputStream.write(StrUtils.getBytesAsUtf8(value.second));
            }
            // First hash: SHA-512 of the joined value bytes, Base64-encoded.
            registrationDataHASH = SecurityUtils.toBase64(SecurityUtils.sha512Hash(outputStream.toByteArray()));

            // 2 -- REGISTRATION DATA HASH FOR PROVIDER --
            outputStream.write(KeysHandler.getInstance().getAppPublicKey(providerId));

            // The buffer is not reset, so this second hash covers the same value bytes followed by
            // the app public key for providerId, for example "abc" plus the key bytes.
            registrationDataHASHForProvider = SecurityUtils.toBase64(SecurityUtils.sha512Hash(outputStream.toByteArray()));

        } catch (IOException e) {
            // On this path the hash fields are not updated and keep their earlier values.
            LoggingUtil.error(TAG, "Exception occured at computeRegistragionDataHashes " + e.getMessage());
        }
    }

    /**
     * Generate common data for all request
     */
    private Bundle getBaseParams() {
        // The lazy load depends on appIdentifier alone: while it is null or empty, every call
        // reloads all five cached fields.
        if (StrUtils.isNullOrEmpty(appIdentifier)) {
            initBaseParameters();
        }
        Bundle params = new Bundle();
        params.putString("sdkVersion", SDK_VERSION);
        params.putString("apiKey", SdkState.getApiKey());
        params.putInt("requestType", REQUEST_TYPE);
        params.putString("deviceType", deviceType);
        params.putString("osVersion", osVersion);
        params.putString("appIdentifier", appIdentifier);
        // apiKey and APNSToken are read from SdkState on each call rather than cached here.
        params.putString("APNSToken", SdkState.getApnsToken());
        params.putString("language", language);

        return params;
    }

    /**
     * Generate a new random UUID and return it as a string.
     */
    private String getCorrelationId() {
        // UUID to string and remove '-' characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Returns instance of NetworkUtils
     */
    public static NetworkUtils getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    /**
     * Checks if there is an internet connection
     */
    public static boolean hasInternetConnectionActive() {
        Context context = SdkState.getContext();

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline; a network that exists but isn't
        // connected also returns false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Converts registration data to JSONArray
     */
    private static JSONArray registrationDataToJson(String providerId, RegistrationData registrationData) {
        JSONArray array = new JSONArray();

        // Each pair becomes {"key": first, "value": second encrypted with the provider's public
        // key}, in list order. A pair whose put throws JSONException is logged and left out, and
        // the rest are kept.
        for (Pair<String, String> pair : registrationData.getData()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("key", pair.first);

                String registrationDataToEncrypt = pair.second;
                String registrationDataToEncryptWithPublicKey = SecurityCore.getInstance().registrationDataStringEncryptRSA(
                        registrationDataToEncrypt,
                        KeysHandler.getInstance().getProviderPublicKey(providerId)
                );
                obj.put("value", registrationDataToEncryptWithPublicKey);
                array.put(obj);
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occured when converting registration data to json " + e.getMessage());
            }
        }

        return array;
    }

    /**
     * Generate common data for getProviderInfo request
     */
    protected JSONObject getBodyParamsForProviderInfoCall(String providerId, String templateLanguage) {
        // Adds providerID and templateLanguage to the common fields.
        Bundle bodyParams = getBaseParams();

        bodyParams.putString("providerID", providerId);
        bodyParams.putString("templateLanguage", templateLanguage);

        return JsonUtils.bundleToJson(bodyParams);
    }

    /**
     * Generate common data for getProviderKeys request
     */
    protected JSONObject getBodyParamsForProviderKeys(RegistrationStatusDetailed registrationStatusDetailed) {
        Bundle bodyParams = getBaseParams();
        String providerId = registrationStatusDetailed.getProviderId();
        // The app public key for this provider, Base64-encoded.
        String publicKeyBase64 = SecurityUtils.toBase64(KeysHandler.getInstance().getAppPublicKey(providerId));
        String encryptedOldPrivateKey = registrationStatusDetailed.getClientKey();
        // The stored client key is decrypted with the app private key for this provider and then
        // re-encrypted through byteEncryptForServer with the app PKCS1 private key; the result is
        // sent as privateKey.
        byte[] unencryptedOldPrivateKey = SecurityCore.getInstance().byteDecryptRSA(encryptedOldPrivateKey, KeysHandler.getInstance().getAppPrivateKey(providerId));
        LoggingUtil.debug(TAG, "ClientKey decrypted");
        String encryptedOldPrivateKeyPKCS1 = SecurityCore.getInstance().byteEncryptForServer(unencryptedOldPrivateKey, KeysHandler.getInstance().getAppPKCS1PrivateKey(providerId));

        bodyParams.putString("registrationCorrelationID", registrationStatusDetailed.getCorelationId());
        bodyParams.putString("providerID", providerId);
        bodyParams.putString("publicKey", publicKeyBase64);
        bodyParams.putString("privateKey", encryptedOldPrivateKeyPKCS1);
        return JsonUtils.bundleToJson(bodyParams);
    }

    /**
     * Generate common data for getProviders request
     */
    protected JSONObject getBodyParamsForProvidersCall() {
        return JsonUtils.bundleToJson(getBaseParams());
    }

    /**
     * Generate common data for register request
     *
     * @throws JSONException
     */
    protected NetworkParams getBodyParamsForRegisterCall(String providerId, RegistrationData registrationData, boolean isNewRegistration) throws JSONException {
        // Order matters: the hashes are computed first, because the bundle below reads the static
        // hash fields.
        NetworkParams params = new NetworkParams();
        // Compute hashes
        computeRegistragionDataHashes(providerId, registrationData);

        // 32 characters: the 36-character UUID string without its four hyphens.
        String registrationCorrelationId = getCorrelationId();
        Bundle bodyParams = getBaseParams();

        // deviceToken is the value cached by initBaseParameters, not read again for each call.
        bodyParams.putString("deviceToken", deviceToken);
        bodyParams.putString("appVersion", SdkState.getAppVersion());
        bodyParams.putString("registrationCorrelationID", registrationCorrelationId);
        bodyParams.putString("providerID", providerId);
        bodyParams.putString("registrationDataHash", registrationDataHASH);
        bodyParams.putString("registrationDataHashForProvider", registrationDataHASHForProvider);

        String appPublicKeyBase64 = SecurityUtils.toBase64(KeysHandler.getInstance().getAppPublicKey(providerId));
        bodyParams.putString("publicKey", appPublicKeyBase64);

        // The salt and master key from SecurityCore are sent Base64-encoded.
        String saltBase64 = SecurityUtils.toBase64(SecurityCore.getInstance().getSalt());
        bodyParams.putString("salt", saltBase64);

        String masterKeyBase64 = SecurityUtils.toBase64(SecurityCore.getInstance().getMasterKey());
        bodyParams.putString("masterKey", masterKeyBase64);
        bodyParams.putBoolean("newRegistration", isNewRegistration);
        // registrationData is a JSONArray, so it is added to the converted JSON object instead of
        // the Bundle. JSONObject.put returns that same object, so the chained result is the full
        // body. A JSONException thrown here propagates to the caller.
        params.setBodyParams(JsonUtils.bundleToJson(bodyParams).put("registrationData", registrationDataToJson(providerId, registrationData)));
        // The correlation ID is returned beside the body, so the caller gets the same ID that was
        // sent as registrationCorrelationID.
        params.setExtraParam(registrationCorrelationId);
        return params;
    }

    /**
     * Generate common data for verify registration request
     */
    protected JSONObject getBodyParamsForVerifyRegistrationCall(String providerId, String clientId,
                                                                String registrationCorrelationId, String verificationCode) {
        Bundle bodyParams = getBaseParams();

        bodyParams.putString("registrationCorrelationID", registrationCorrelationId);
        bodyParams.putString("providerID", providerId);
        bodyParams.putString("clientID", clientId);
        // The verification code is RSA-encrypted with the provider's public key before it is
        // added.
        String encryptedVerificationCode = SecurityCore.getInstance().stringEncryptRSA(verificationCode,
                KeysHandler.getInstance().getProviderPublicKey(providerId));
        bodyParams.putString("verificationCode", encryptedVerificationCode);
        return JsonUtils.bundleToJson(bodyParams);
    }

    public void initBaseParameters() {
        // Overwrites all five cached fields on each call; callers can use it to force a reload.
        appIdentifier = SharedPreferencesUtil.getInstance().getAppId();
        deviceToken = SharedPreferencesUtil.getInstance().getDeviceToken();
        deviceType = DeviceUtils.getDeviceType();

        // The OS version from DeviceUtils is prefixed with "Android ".
        osVersion = "Android " + DeviceUtils.getOsVersion();

        // A fixed value, independent of the device locale.
        language = "Deutsch";

    }

    /**
     * Holds the request body and an extra value used to identify the request.
     */
    public class NetworkParams {
        /**
         * Holds the correlation ID string set in getBodyParamsForRegisterCall, typed as Object.
         */
        private Object extraParam;

        private JSONObject jsonObject;

        public Object getExtraParam() {
            return extraParam;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        /**
         * Stores the object that getJsonObject returns.
         */
        public void setBodyParams(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public void setExtraParam(Object extraParam) {
            this.extraParam = extraParam;
        }

    }
}
