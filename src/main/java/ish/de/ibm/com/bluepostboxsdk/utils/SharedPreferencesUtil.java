/*
 * Keeps the SDK's persisted values in one private SharedPreferences file: a generated app id, a
 * device token, a logging level and the providers' last update time. getInstance lazily creates
 * the single instance on first use and opens the file from SdkState's context, so SdkState must
 * already hold a context. init fills the app id and device token only when their stored value is
 * empty, so later calls keep the first values. Getters return an empty string, or 0, when nothing
 * was stored.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import ish.de.ibm.com.bluepostboxsdk.SdkState;

import java.util.UUID;

public class SharedPreferencesUtil {

    private static final String PROVIDERS_LAST_UPDATE_TIME = "providersLastUpdateTime";
    private static final String APP_ID_KEY = "AppId";
    private static final String DEVICE_TOKEN_KEY = "DeviceToken";
    private static final String LOGGING_LEVEL_KEY = "LOG_TYPE";
    private static SharedPreferencesUtil instance;
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil() {
        mSharedPreferences = SdkState.getContext().getSharedPreferences("ish.de.ibm.com.bluepostboxsdk", Context.MODE_PRIVATE);
    }

    private String generateAppId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Prefers the telephony device id. It falls back to the Wi-Fi MAC address when the service is
     * missing, the id is null, or the app lacks permission and a SecurityException is thrown.
     */
    private String getDeviceTokenFromApi() {
        TelephonyManager telephonyManager = (TelephonyManager) SdkState.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                return telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            // device id not available to this app, use the MAC address below
        }

        return getMACAddress();
    }

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }

        return instance;
    }

    private static String getMACAddress() {
        WifiManager wifiManager = (WifiManager) SdkState.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

        return macAddress;
    }

    private void setAppId(String id) {
        // commit writes synchronously, so the id is stored before init moves on to the device
        // token.
        mSharedPreferences.edit().putString(APP_ID_KEY, id).commit();
    }

    private void setDeviceToken() {
        mSharedPreferences.edit().putString(DEVICE_TOKEN_KEY, getDeviceTokenFromApi()).commit();
    }

    /**
     * Removes every stored key, so the next init call generates a new app id and reads the device
     * token again.
     */
    public void clearSharePresf() {
        mSharedPreferences.edit().clear().commit();
    }

    public String getAppId() {
        return mSharedPreferences.getString(APP_ID_KEY, "");
    }

    public String getDeviceToken() {
        return mSharedPreferences.getString(DEVICE_TOKEN_KEY, "");
    }

    public String getLoggingLevel() {
        return mSharedPreferences.getString(LOGGING_LEVEL_KEY, "");
    }

    public long getProvidersLastUpdateTime() {
        // 0 means no update time has been stored.
        long lastUpdateTime = mSharedPreferences.getLong(PROVIDERS_LAST_UPDATE_TIME, 0);

        return lastUpdateTime;
    }

    public void init() {
        if (StrUtils.isNullOrEmpty(getAppId())) {
            getInstance().setAppId(generateAppId());
        }

        if (StrUtils.isNullOrEmpty(getDeviceToken())) {
            setDeviceToken();
        }
    }

    /**
     * Stores the level's toString text; apply writes in the background, unlike the commit calls
     * elsewhere in this class.
     */
    public void setLoggingLevel(LogLevel logType) {
        mSharedPreferences.edit().putString(LOGGING_LEVEL_KEY, logType.toString()).apply();
    }

    public void setProvidersLastUpdateTime(long time) {
        mSharedPreferences.edit().putLong(PROVIDERS_LAST_UPDATE_TIME, time).commit();
    }

}
