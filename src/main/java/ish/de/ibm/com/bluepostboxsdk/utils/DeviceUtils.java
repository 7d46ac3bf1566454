/*
 * Reads the SDK's resource configuration through SdkState's context and keeps the results in
 * static state shared by the whole process. setEnvironment is the entry point: it sets
 * Endpoints.defaultEndpoints either to custom URLs from SdkState, when the
 * allow_endpoint_configuration resource permits, or to a set chosen by the env_configuration
 * resource. It then records the tablet flag, screen density and screen size. Until it runs, getDPI
 * returns 0, isLargeScreen returns false and environment holds the itu key.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import ish.de.ibm.com.bluepostboxsdk.R;
import ish.de.ibm.com.bluepostboxsdk.config.Endpoints;
import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

@SuppressWarnings("deprecation")
public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getName();

    private static int dpi = 0;
    /**
     * Always one of the three lowercase environment constants, because setEnvironment normalizes
     * before assigning; initMqttBrokerUri switches on it.
     */
    private static String environment = Constants.ITU_ENV_KEY;

    /**
     * The height of the device.
     */
    private static int deviceHeight = 0;

    /**
     * The width of the device.
     */
    private static int deviceWidth = 0;

    /**
     * A flag indicating whether the device is a tablet or smartphone.
     */
    private static boolean isLargeScreen = false;

    /**
     * Rereads the resource on every call and ignores case, so "PROD" counts as production too;
     * SdkState must already hold a context.
     */
    public static boolean isProduction() {
        Resources resources = SdkState.getContext().getResources();

        String configuration = resources.getString(R.string.env_configuration);

        return configuration != null && configuration.equalsIgnoreCase(Constants.PROD_ENV_KEY);

    }

    public static int getDPI() {
        return dpi;
    }

    public static String getDeviceType() {
        String manufacturer = Build.MANUFACTURER;

        String model = Build.MODEL;

        // The prefix test is case-sensitive. Example: manufacturer "vendor" with model "X2" gives
        // "Vendor X2", while model "vendor X2" gives "Vendor X2" without repeating the
        // manufacturer.
        if (model.startsWith(manufacturer)) {
            return StrUtils.capitalize(model);
        } else {
            return StrUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * itu selects devEndpoints, stu selects fallbackEndpoints and prod selects primaryEndpoints;
     * the cases match only the exact lowercase constants.
     */
    private static void initMqttBrokerUri() {

        switch (environment) {
            case Constants.ITU_ENV_KEY:
                Endpoints.defaultEndpoints = Endpoints.devEndpoints;
                break;
            case Constants.STU_ENV_KEY:
                Endpoints.defaultEndpoints = Endpoints.fallbackEndpoints;
                break;
            case Constants.PROD_ENV_KEY:
                Endpoints.defaultEndpoints = Endpoints.primaryEndpoints;
                break;
        }

        LoggingUtil.debug(TAG, String.format("Environment:<<%s>> MqttUri:<<%s>>", environment, Endpoints.defaultEndpoints));
    }

    public static boolean isLargeScreen() {
        return isLargeScreen;
    }


    public static void setEnvironment() {
        Resources resources = SdkState.getContext().getResources();

        final boolean shouldSdkAllowEndpointConfiguration = resources.getString(R.string.allow_endpoint_configuration).equals(Constants.ENDPOINT_CONFIGURATION_PERMISSION);

        // Custom endpoints supplied while the resource is not exactly "yes" abort setup with an
        // error before any state changes.
        if (!shouldSdkAllowEndpointConfiguration && SdkState.getEndpointURLs() != null) {
            throw BluePostBoxError.permissionDeniedError();
        }

        String configuration = resources.getString(R.string.env_configuration);

        // When custom URLs are present and allowed, they win and env_configuration is not used to
        // pick endpoints.
        if (shouldSdkAllowEndpointConfiguration && SdkState.getEndpointURLs() != null) {
            Endpoints.defaultEndpoints = SdkState.getEndpointURLs();
            LoggingUtil.debug(TAG, "New endpoints successfully set.");
        } else {
            // An empty or missing env_configuration returns here, so the tablet flag, DPI and size
            // below keep their defaults.
            if (StrUtils.isNullOrEmpty(configuration)) {
                return;
            }
            if (configuration.equalsIgnoreCase(Constants.ITU_ENV_KEY) || configuration.equalsIgnoreCase(Constants.STU_ENV_KEY) || configuration.equalsIgnoreCase(Constants.PROD_ENV_KEY)) {
                // Maps any casing to the lowercase constant, for example "Stu" to "stu", so the
                // switch in initMqttBrokerUri matches; an unrecognized value leaves environment
                // and the endpoints unchanged.
                environment = configuration.equalsIgnoreCase(Constants.ITU_ENV_KEY) ? Constants.ITU_ENV_KEY : configuration.equalsIgnoreCase(Constants.STU_ENV_KEY) ? Constants.STU_ENV_KEY : Constants.PROD_ENV_KEY;

                initMqttBrokerUri();
            }
        }

        if (isProduction()) {
            LoggingUtil.setIsLoggingActive(false);
        }

        // Must be read before setWidthHeight, which branches on this flag.
        isLargeScreen = resources.getBoolean(R.bool.is_tablet);
        LoggingUtil.debug(TAG, String.format("Device type: %s ",(isLargeScreen ? "tablet" : "phone")));

        DisplayMetrics metrics = resources.getDisplayMetrics();
        LoggingUtil.debug(TAG, "DPI OF DEVICE: " + metrics.densityDpi + " WIDTH: " + metrics.widthPixels + " HEIGHT: " + metrics.heightPixels);
        dpi = metrics.densityDpi;
        setWidthHeight(metrics, resources);
        LoggingUtil.debug(TAG, " device name: " + getDeviceType() + " OS Version : " + getOsVersion());
    }

    /**
     * Stores the size for the device's natural orientation, landscape for tablets and portrait for
     * phones, and swaps the current pixel values otherwise. Example: a phone held in landscape
     * that reports width 1920 and height 1080 stores deviceHeight 1920 and deviceWidth 1080.
     */
    private static void setWidthHeight(DisplayMetrics metrics, Resources resources) {
        int orientation = resources.getConfiguration().orientation;

        if (isLargeScreen) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                deviceHeight = metrics.heightPixels;
                deviceWidth = metrics.widthPixels;
            } else {
                deviceHeight = metrics.widthPixels;
                deviceWidth = metrics.heightPixels;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceHeight = metrics.heightPixels;
                deviceWidth = metrics.widthPixels;
            } else {
                deviceHeight = metrics.widthPixels;
                deviceWidth = metrics.heightPixels;
            }
        }

    }

}
