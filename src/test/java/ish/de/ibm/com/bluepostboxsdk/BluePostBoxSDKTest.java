package ish.de.ibm.com.bluepostboxsdk;

import static ish.de.ibm.com.bluepostboxsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;
import ish.de.ibm.com.bluepostboxsdk.SdkTestSupport.Got;
import ish.de.ibm.com.bluepostboxsdk.SdkTestSupport.Text;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;
import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import standin.SdkBackendStandIn;

/** The SDK's jobs through BluePostBoxSDK, against the broker and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluePostBoxSDKTest {

    /**
     * The one password the password, lock and clearing tests set, then change, enter or remove.
     */
    private static final String PASSWORD = "Sommer!2024";

    private Application app;
    private BluePostBoxSDK sdk;
    private String iknr;

    static class Providers extends Got<List<Provider>> implements ProvidersCallback {
    }

    static class Info extends Got<ProviderInfo> implements ProviderInfoCallback {
    }

    /**
     * Receives answers to direct status queries, unlike Registrations, which receives the updates
     * the SDK pushes during a registration.
     */
    static class Status extends Got<RegistrationStatus> implements RegistrationStatusCallback {
    }

    /** Everything the app's registration callback receives. */
    static class Registrations implements RegistrationCallback {
        /**
         * Written by callback threads while the test thread reads its size and copies it, so a
         * copy-on-write list is used.
         */
        final List<Object> received = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Response<RegistrationStatus> response) {
            // Steps and error codes share one list, so a sequence of a step followed by a refusal
            // code compares as a whole.
            received.add(response.getBody().getRegistrationStep());
        }

        @Override
        public void onFailure(BluePostBoxError error) {
            received.add(error.getErrorCode());
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        // The default provider's id from the app resources;
        // getProvidersListsTheBackendsProvidersWithTheDefault checks it against
        // getDefaultProvider().
        iknr = app.getString(R.string._IKNR);
        SdkBackendStandIn.start(app);
        sdk = BluePostBoxSDK.getInstance();
    }

    @AfterClass
    public static void stopStandIn() {
        SdkBackendStandIn.stop();
    }

    private BluePostBoxParameters parameters() {
        BluePostBoxParameters parameters = new BluePostBoxParameters();
        parameters.setApiKey("api-key");
        parameters.setAppVersion("1.0");
        // There is a single endpoint, taken from the same resource the app uses.
        parameters.setEndpointURLs(new String[]{app.getString(R.string.mqtt_endpoint_url)});
        return parameters;
    }

    private void init() throws Exception {
        Text init = new Text();
        sdk.init(app, parameters(), init);
        assertEquals("OK", init.body());
    }

    /** Loads the provider list and the provider's info, as the app does before registering. */
    private ProviderInfo providerInfo(String providerId) throws Exception {
        Providers providers = new Providers();
        sdk.getProviders(providers);
        // The list itself is unused; fetching it first ensures the providers are loaded before
        // their info is requested, as in the app.
        providers.body();
        Info info = new Info();
        sdk.getProviderInfo(providerId, "Deutsch", info);
        return info.body();
    }

    private Registrations register(String providerId, boolean withCode, String vsnr) throws Exception {
        Registrations registrations = new Registrations();
        // The callback is set before the request, so the first step pushed after it is recorded.
        sdk.setRegistrationCallback(registrations);
        RegistrationData data = new RegistrationData();
        data.addItem("vsnr", vsnr);
        data.addItem("firstName", "Erika");
        data.addItem("lastName", "Mustermann");
        data.addItem("plz", "10115");
        data.addItem("geburtsdatum", "01.02.1970");
        Text request = new Text();
        sdk.registerWithProviderId(providerId, withCode, data, request);
        // "OK" only acknowledges the request; the steps arrive later through the returned
        // Registrations.
        assertEquals("OK", request.body());
        return registrations;
    }

    private static void awaitReceived(final Registrations registrations, final Object... expected) throws Exception {
        // Waits until at least as many entries as expected have arrived, then compares the whole
        // list, so an extra or out-of-order entry fails; expecting a step and 14 waits for two
        // entries.
        await(() -> registrations.received.size() >= expected.length);
        assertEquals(java.util.Arrays.asList(expected), new ArrayList<>(registrations.received));
    }

    private RegistrationStatus status(String providerId) throws Exception {
        Status status = new Status();
        sdk.getRegistrationStatusForProvider(providerId, status);
        return status.body();
    }

    @Test
    public void initConnectsToTheBrokerAndSubscribes() throws Exception {
        Text init = new Text();
        sdk.init(app, parameters(), init);
        assertEquals("OK", init.body());
        assertTrue(ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager.getInstance().isMqttConnected());
        // the five subscriptions are in place: a request is answered
        Providers providers = new Providers();
        sdk.getProviders(providers);
        providers.body();
        // Exactly one success shows that init answered only once, even after a later request went
        // through.
        assertEquals(1, init.successes);
    }

    @Test
    public void initWithoutBackendSetsUpStateButNoConnection() throws Exception {
        Text init = new Text();
        sdk.initWithoutBackend(app, parameters(), init);
        assertEquals("OK", init.body());
        assertFalse(sdk.isUserPasswordSet());
        Providers providers = new Providers();
        sdk.getProviders(providers);
        // After init without a backend, backend calls fail with 1005, the same code the offline
        // test expects.
        assertEquals(1005, providers.errorCode());
    }

    @Test
    public void callsBeforeInitAreRefused() throws Exception {
        Providers providers = new Providers();
        sdk.getProviders(providers);
        // Before any init, both a backend call and a local password call are refused with 1003.
        assertEquals(1003, providers.errorCode());
        Text password = new Text();
        sdk.setUserPassword(PASSWORD, password);
        assertEquals(1003, password.errorCode());
    }

    @Test
    public void backendCallsFailWhileTheDeviceIsOffline() throws Exception {
        init();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Removing the active network alone is not enough; the broadcast and the idle that
        // delivers it on the main looper let the SDK see the change before the next call.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Providers offline = new Providers();
        sdk.getProviders(offline);
        assertEquals(1005, offline.errorCode());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Providers back = new Providers();
        sdk.getProviders(back);
        // The same call succeeds again once the network and the broadcast are restored, without a
        // new init.
        assertEquals(2, back.body().size());
    }

    @Test
    public void getProvidersListsTheBackendsProvidersWithTheDefault() throws Exception {
        init();
        Providers providers = new Providers();
        sdk.getProviders(providers);
        assertEquals(2, providers.body().size());
        assertEquals(iknr, sdk.getDefaultProvider().getProviderID());
        assertEquals(SdkBackendStandIn.SECOND_PROVIDER_ID, sdk.getProviderById(SdkBackendStandIn.SECOND_PROVIDER_ID).getProviderID());
    }

    @Test
    public void getProviderInfoBringsTheTemplateAndThePublicKey() throws Exception {
        init();
        ProviderInfo info = providerInfo(iknr);
        List<Integer> types = new ArrayList<>();
        for (RegistrationField field : info.getRegistrationTemplate().getRegistrationFields()) {
            types.add(field.getType());
        }
        assertEquals(java.util.Arrays.asList(1, 1, 1, 2, 3), types);
        assertEquals(((RSAPrivateCrtKey) SdkBackendStandIn.providerPrivateKey(iknr)).getModulus(),
                KeysHandler.getInstance().getProviderPublicKey(iknr).getModulus());
    }

    @Test
    public void registrationWithKeysInTheResponseCompletes() throws Exception {
        init();
        providerInfo(iknr);
        // There is no active registration after init and before the request.
        assertFalse(sdk.existsRegistrationActive());
        Registrations registrations = register(iknr, false, "A123456789");
        // A single Completed step, with no WaitingForKeys, because the keys come in the response.
        awaitReceived(registrations, REGISTRATION_STATUS_STEP.Completed);
        assertTrue(sdk.existsRegistrationActive());
        assertTrue(sdk.existsRegistrationCompleted());
        // True here because iknr is the default provider; the second-provider test below expects
        // false.
        assertTrue(sdk.isDefaultProviderRegistered());
        assertEquals("A123456789", status(iknr).getClientId());
        // the app now holds the key pair that the backend issued
        assertEquals(((RSAPublicKey) SdkBackendStandIn.appPublicKey("A123456789")).getModulus(),
                KeysHandler.getInstance().getAppPrivateKey(iknr).getModulus());
    }

    @Test
    public void registrationWaitingForKeysCompletesAfterSendingThem() throws Exception {
        init();
        String provider = SdkBackendStandIn.SECOND_PROVIDER_ID;
        providerInfo(provider);
        Registrations registrations = register(provider, false, "B987654321");
        // The second provider first reports WaitingForKeys, then Completed after the SDK has sent
        // the keys.
        awaitReceived(registrations, REGISTRATION_STATUS_STEP.WaitingForKeys, REGISTRATION_STATUS_STEP.Completed);
        assertEquals(REGISTRATION_STATUS_STEP.Completed, status(provider).getRegistrationStep());
        // Completing a registration with a non-default provider does not count as registering the
        // default provider.
        assertFalse(sdk.isDefaultProviderRegistered());
        // the backend now holds the app's own key pair
        assertEquals(((RSAPublicKey) SdkBackendStandIn.appPublicKey("B987654321")).getModulus(),
                KeysHandler.getInstance().getAppPrivateKey(provider).getModulus());
    }

    @Test
    public void verifyRegistrationRefusesAWrongCodeAndTakesTheRightOne() throws Exception {
        init();
        providerInfo(iknr);
        Registrations registrations = register(iknr, true, "C111222333");
        awaitReceived(registrations, REGISTRATION_STATUS_STEP.WaitingForVerificationCode);
        assertFalse(sdk.existsRegistrationCompleted());
        Text wrong = new Text();
        sdk.verifyRegistration(iknr, "000000", wrong);
        // A wrong code is still acknowledged; the refusal arrives afterwards as error code 14
        // through the registration callback, after the earlier step.
        assertEquals("OK", wrong.body());
        awaitReceived(registrations, REGISTRATION_STATUS_STEP.WaitingForVerificationCode, 14);
        Text right = new Text();
        sdk.verifyRegistration(iknr, SdkBackendStandIn.verificationCode("C111222333"), right);
        assertEquals("OK", right.body());
        awaitReceived(registrations, REGISTRATION_STATUS_STEP.WaitingForVerificationCode, 14, REGISTRATION_STATUS_STEP.Completed);
        assertTrue(sdk.existsRegistrationCompleted());
    }

    @Test
    public void userPasswordIsSetChangedAndRemoved() throws Exception {
        init();
        assertFalse(sdk.isUserPasswordSet());
        Text set = new Text();
        sdk.setUserPassword(PASSWORD, set);
        set.body();
        assertTrue(sdk.isUserPasswordSet());
        Text again = new Text();
        sdk.setUserPassword(PASSWORD, again);
        // Setting a password while one is already set fails with 2002.
        assertEquals(2002, again.errorCode());
        Text badChange = new Text();
        sdk.changeUserPassword("falsch", "Winter!2025", badChange);
        // Changing with a wrong old password fails with 2001.
        assertEquals(2001, badChange.errorCode());
        Text change = new Text();
        sdk.changeUserPassword(PASSWORD, "Winter!2025", change);
        change.body();
        Text badRemove = new Text();
        sdk.removeUserPassword(PASSWORD, badRemove);
        // The original password no longer works after the change, so removal with it fails with
        // 2001.
        assertEquals(2001, badRemove.errorCode());
        Text remove = new Text();
        sdk.removeUserPassword("Winter!2025", remove);
        remove.body();
        assertFalse(sdk.isUserPasswordSet());
        Text removeAgain = new Text();
        sdk.removeUserPassword("Winter!2025", removeAgain);
        // Removing when no password is set fails with 2003.
        assertEquals(2003, removeAgain.errorCode());
    }

    /** The app key locks when the app returns from the background; only the right password opens it. */
    @Test
    public void passwordIsRequiredAfterTheBackgroundAndLoginOpensTheKey() throws Exception {
        init();
        Text set = new Text();
        sdk.setUserPassword(PASSWORD, set);
        set.body();
        // Setting the password does not lock the key in the same session.
        assertEquals(Boolean.FALSE, passwordRequired());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping, then starting and resuming a screen, moves the app to the
        // background and back.
        screen.pause().stop();
        screen.start().resume();
        assertEquals(Boolean.TRUE, passwordRequired());
        Text wrong = new Text();
        sdk.setPasswordForLogin("falsch", wrong);
        // A wrong login password is refused with 2001.
        assertEquals(2001, wrong.errorCode());
        Text login = new Text();
        sdk.setPasswordForLogin(PASSWORD, login);
        login.body();
        assertEquals(Boolean.FALSE, passwordRequired());
    }

    private Boolean passwordRequired() {
        // The result is read straight after the call returns, so it stays null if the SDK answers
        // asynchronously; the callers' comparisons with a Boolean then fail.
        final Boolean[] required = new Boolean[1];
        sdk.isPasswordRequired(new PasswordRequiredCallBack() {
            @Override
            public void passwordIsRequired(BluePostBoxError error) {
                // Only error code 2000 counts as required; any other code is recorded as false.
                required[0] = error.getErrorCode() == 2000;
            }

            @Override
            public void passwordIsNotRequired() {
                required[0] = false;
            }
        });
        return required[0];
    }

    /** As after "password forgotten": the data go, and the restarted app finds none. */
    @Test
    public void clearSdkDataForgetsRegistrationAndPassword() throws Exception {
        init();
        providerInfo(iknr);
        awaitReceived(register(iknr, false, "D123123123"), REGISTRATION_STATUS_STEP.Completed);
        Text set = new Text();
        sdk.setUserPassword(PASSWORD, set);
        set.body();
        sdk.clearSdkData();
        // the app restarts its process after this
        Host.newProcess();
        Text init = new Text();
        // Init without the backend is enough here, since only locally stored state is checked.
        sdk.initWithoutBackend(app, parameters(), init);
        assertEquals("OK", init.body());
        assertFalse(sdk.existsRegistrationActive());
        assertFalse(sdk.isUserPasswordSet());
        // A status query for the cleared provider still answers, with NotRegistered.
        assertEquals(REGISTRATION_STATUS_STEP.NotRegistered, status(iknr).getRegistrationStep());
    }
}
