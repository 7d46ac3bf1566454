package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Publish topics are fixed paths shared by every app. Subscribe topics append this app's id, so an
 * app receives only responses addressed to it. With app id "abc", getRegisterTopic_Subscribe()
 * returns "/register/response/abc".
 */
public class TopicFactory {
    private static final String REGISTER_TOPIC_SUBSCRIBE = "/register/response/";
    private static final String REGISTER_TOPIC_PUBLISH = "/register";

    private static final String PROVIDERS_TOPIC_SUBSCRIBE = "/providers/response/";
    private static final String PROVIDERS_TOPIC_PUBLISH = "/providers";


    // the application id will be appended for subscribe: /providerInfo/response/<applicationId>
    private static final String PROVIDER_INFO_TOPIC_SUBSCRIBE = "/providerInfo/response/";
    private static final String PROVIDER_INFO_TOPIC_PUBLISH = "/providerInfo";

    private static final String PROVIDER_KEYS_TOPIC_SUBSCRIBE = "/providerKeys/response/";
    private static final String PROVIDER_KEYS_TOPIC_PUBLISH = "/providerKeys";

    private static final String VERIFY_REGISTRATION_TOPIC_SUBSCRIBE = "/verifyRegistration/response/";
    private static final String VERIFY_REGISTRATION_TOPIC_PUBLISH = "/verifyRegistration";

    //publish topic to get info from remote providers
    protected static String getProvidersTopic_Publish() {
        return PROVIDERS_TOPIC_PUBLISH;
    }

    //publish topic to get provider info;
    // listen for response on topic: /providerInfo/response/<applicationId>
    protected static String getProviderInfoTopic_Publish() {
        return PROVIDER_INFO_TOPIC_PUBLISH;
    }

    //remote providers will publish response
    protected static String getProvidersTopic_Subscribe() {
        // The app id is read on every call, so subscribe names and the isXXX checks below always
        // follow the current stored id.
        return PROVIDERS_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    //remote providers will publish response
    protected static String getProviderInfoTopic_Subscribe() { return PROVIDER_INFO_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId(); }

    protected static String getRegisterTopic_Subscribe() {
        return REGISTER_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    //publish topic to get register with a provider
    protected static String getRegisterTopic_Publish() {
        return REGISTER_TOPIC_PUBLISH;
    }

    //publish topic to get the provider keys
    protected static String getProviderKeysTopic_Publish() {
        return PROVIDER_KEYS_TOPIC_PUBLISH;
    }

    protected static String getVerifyRegistrationTopic_Publish() {
        return VERIFY_REGISTRATION_TOPIC_PUBLISH;
    }
    
    /*
    * subscribe topic functions
    * */

    //remote providers will publish response
    protected static String getProviderKeysTopic_Subscribe() {
        return PROVIDER_KEYS_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static String getVerifyRegistrationTopic_Subscribe() { return VERIFY_REGISTRATION_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId(); }

    /*
    * isXXX functions (specific topics comparations) *
    * */

    //publish topic to get info from remote providers
    protected static boolean isProvidersPublishTopic(String topic) {
        // All isXXX checks are exact, case-sensitive equals against the built name. A null topic
        // throws NullPointerException, and a prefix or trailing slash does not match.
        return topic.equals(getProvidersTopic_Publish());
    }

    //publish topic to get provider info;
    // listen for response on topic: /providerInfo/response/<applicationId>
    protected static boolean isProviderInfoPublishTopic(String topic) { return topic.equals(getProviderInfoTopic_Publish()); }

    //remote providers will publish response
    protected static boolean isProvidersTopic(String topic) {
        return topic.equals(getProvidersTopic_Subscribe());
    }

    //remote providers will publish response
    protected static boolean isProviderInfoTopic(String topic) { return topic.equals(getProviderInfoTopic_Subscribe()); }

    //publish topic to get register with a provider
    protected static boolean isRegisterTopic_Publish(String topic) {
        return topic.equals(getRegisterTopic_Publish());
    }

    protected static boolean isRegisterTopic(String topic) {
        // Matches only the current app id. A stored message whose topic holds a different id
        // matches no check here.
        return topic.equals(getRegisterTopic_Subscribe());
    }

    //publish topic to get the provider keys
    protected static boolean isProviderKeysTopic_Publish(String topic) {
        return topic.equals(getProviderKeysTopic_Publish());
    }

    //remote providers will publish response
    protected static boolean isProviderKeysTopic(String topic) {
        return topic.equals(getProviderKeysTopic_Subscribe());
    }

    protected static boolean isVerifyRegistrationTopic_Publish(String topic) {
        return topic.equals(getVerifyRegistrationTopic_Publish());
    }

    protected static boolean isVerifyRegistrationTopic(String topic) {
        return topic.equals(getVerifyRegistrationTopic_Subscribe());
    }



}
