/*
 * Holds the SDK's shared constants: intent action names, the MQTT listener-type and action-result
 * enums, key names for MQTT message fields and results, environment keys, and the providers
 * refresh interval. DeviceUtils compares the environment keys and
 * ENDPOINT_CONFIGURATION_PERMISSION against string resources.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

public class Constants {

    public static final String INTENT_ACTION_CONNECT = "connect";
    public static final String INTENT_ACTION_DISCONNECT = "disconnect";
    public static final String INTENT_ACTION_PUBLISH = "publish";
    public static final String INTENT_ACTION_SUBSCRIBE = "subscribe";
    public static final String INTENT_ACTION_PROTECT_DATA = "protect_data";
    public static final String INTENT_ACTION_MQTT_GENERAL = "mqtt_general";

    public static final String MQTT_GENERAL_LISTENER_TYPE_VALUE = "mqtt_general_listener_type";
    /**
     * DeviceUtils accepts custom endpoints only when the allow_endpoint_configuration resource
     * equals this value exactly, including case.
     */
    public static final String ENDPOINT_CONFIGURATION_PERMISSION = "yes";

    public enum MQTT_GENERAL_LISTENER_TYPE {
        MESSAGE_ARRIVED,
        CONNNECTION_LOST,
        DELIVERY_COMPLETE
    }

    public enum MQTT_ACTION_LISTENER_RESULT {
        SUCCESS,
        FAILURE
    }

    public static final String MQTT_MESSAGE = "mqtt_message";
    public static final String MQTT_TOPIC = "mqtt_topic";
    public static final String MQTT_MESSAGE_ID = "mqtt_message_id";
    public static final String MQTT_THROWABLE = "mqtt_throwable";

    public static final String MQTT_ACTION_RESULT = "mqtt_result";

    /**
     * DeviceUtils matches these keys against env_configuration ignoring case, then stores the
     * lowercase form given here.
     */
    public static final String ITU_ENV_KEY = "itu";
    public static final String STU_ENV_KEY = "stu";
    public static final String PROD_ENV_KEY = "prod";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day, which fits in an int.
     */
    public static final int PROVIDERS_REFRESH_TIME = 24 * 60 * 60 * 1000;

}
