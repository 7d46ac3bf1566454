/*
 * Decides at app start which screen follows, based on the BluePostBoxSDK registration state. Each
 * onResume marks CLICKED_ENTER_APP and shows a dialog: OK opens the store listing, while Cancel
 * either schedules a process restart (EXIT extra) or stores the OS string, requests push
 * registration and starts SDK initialisation. initBluePostBoxSdk first initialises without
 * backend; with a registered default provider it waits 2 s and opens main or history, otherwise it
 * runs init, getProviders, getProviderInfo, getProviderStatus and checkWhereGo in turn, and
 * checkWhereGo picks the next screen from the status. Every failure in that chain ends in
 * showInternetErrors, whose dialog exits the process, and isInBackground gates each navigation.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.KeepApplication;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

import java.util.List;

/**
 * Splash/Loading Activity
 */
public class SplashActivity extends Activity {

    protected static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * True from onPause until the next onResume; restartApp, startMainOrHistory and checkWhereGo
     * check it so that late async callbacks do not open screens while this activity is hidden.
     */
    protected boolean isInBackground;
    protected boolean registrationPending;
    protected SharedPreferences sharedPreferences;
    protected boolean isDialogShown = false;
    /**
     * Language argument for the provider info request, which supplies the registration template.
     */
    private String templateLanguage = "Deutsch";
    /**
     * Read from the "gotohistory" extra, default false; when true, a registered user lands on
     * HistoryActivity instead of the main screen.
     */
    protected boolean gotohistory = false;

    private int START_TIME = 20000;

    /**
     * Set by getProviders to the first provider flagged default. While it is null, getProviderInfo
     * and getProviderStatus return without a request, so the chain stops with no screen change or
     * dialog.
     */
    protected Provider defaultProvider = null;
    /**
     * Filled by getProviderInfo before getProviderStatus runs, so checkWhereGo can attach it to
     * registration intents.
     */
    protected RegistrationTemplate registrationTemplate;

    /**
     * Extra keys under which checkWhereGo passes the template and the default provider id to the
     * registration screens.
     */
    protected static final String REGISTRATION_TEMPLATE_OBJECT = "reg_template_obj";
    protected static final String REGISTRATION_PROVIDER_ID = "reg_provider_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash);

        gotohistory = getIntent().getBooleanExtra("gotohistory", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInBackground = true;
        Log.d("Splash:", "in onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mode 0 opens the private DataStore file that the other activities in this package also
        // use.
        sharedPreferences = getSharedPreferences("DataStore", 0);

        // startMainActivity reads this key with default true; with it set here, the main screen is
        // chosen unless another screen clears it before navigation.
        sharedPreferences.edit().putBoolean(RegistrierungActivity3.CLICKED_ENTER_APP, true).commit();

        isInBackground = false;

        // Runs on every resume, so coming back to the splash brings the dialog up again once the
        // previous one is closed.
        startApp();
        sharedPreferences.edit().putBoolean(RegistrierungActivity3.CLICKED_ENTER_APP, true).commit();
    }

    private void showDeactivatedError() {
        // This guard stops repeated onResume calls from stacking dialogs. Both buttons and
        // cancelling the dialog reset it.
        if (!isDialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.error_new_app1))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // OK leaves this activity running behind the store; resetting the flag
                        // lets the next resume show the dialog again.
                        launchMarket(SplashActivity.this);
                        isDialogShown = false;
                    }
                })
                .setNegativeButton("ABBRECHEN", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Cancel with the EXIT extra set restarts the process; otherwise startup
                        // continues with push registration before SDK init.
                        boolean needRestart = checkNeedToClose();

                        if (needRestart) {
                            restartApp();
                        }else {
                            registrationPending = sharedPreferences.getBoolean("registrationPending",
                                    false);
                            controlGcm();

                            startInitBluePostBox();
                        }
                        isDialogShown = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        isDialogShown = false;
                    }
                });
        builder.create().show();
      isDialogShown = true;
        }
    }

    /**
     * Tries the market: scheme first; if no app handles it, the ActivityNotFoundException falls
     * back to the web store page in a browser.
     */
    public static void launchMarket(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=com.example.mailboxclient");
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.mailboxclient");
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goMarket);
        }
    }

    private void startApp() {
        showDeactivatedError();
    }


    /**
     * Reads the EXIT extra, default false; restartApp puts EXIT=false on its relaunch intent, so
     * the relaunched splash takes the normal path.
     */
    private boolean checkNeedToClose() {
        boolean needToClose = getIntent().getBooleanExtra("EXIT", false);
        return needToClose;
    }

    /**
     * Does nothing while in background. The target class is looked up by name from
     * R.string.Splash_Activity, and the alarm fires one second after now (RTC).
     * FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, and System.exit
     * then ends this process so the alarm starts a fresh one. If the class name does not resolve,
     * only a stack trace is printed.
     */
    private void restartApp() {
        if(!isInBackground){
            Intent intent = null;
            try {
                intent = new Intent(this, Class.forName(getString(R.string.Splash_Activity)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXIT", false);
                int mPendingIntentId = 5464243;
                PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

                // finishAffinity runs only on API 17 and lower; newer versions rely on System.exit
                // alone.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    finishAffinity();
                }

                System.exit(0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void startInitBluePostBox() {
        initBluePostBoxSdk();
    }

    /**
     * The first init skips the backend. On success with a registered default provider it waits
     * 2000 ms, starts the VSNR lookup and navigates without waiting for it; without one it runs
     * the full init and then the provider chain.
     */
    public void initBluePostBoxSdk() {
        BluePostBoxSDK.getInstance().initWithoutBackend(
                KeepApplication.getInstance().getApplication(),
                MemoryCache.getInstance().getBluePostBoxParams(SplashActivity.this),
                new InitialisationCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (BluePostBoxSDK.getInstance().isDefaultProviderRegistered()){
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setVSNR();
                                    startMainOrHistory();

                                }
                            }, 2000);
                        } else {
                            // Full init runs only for an unregistered default provider; its
                            // success starts the provider lookup that ends in checkWhereGo.
                            BluePostBoxSDK.getInstance().init(
                                    KeepApplication.getInstance().getApplication(),
                                    MemoryCache.getInstance().getBluePostBoxParams(SplashActivity.this),
                                    new InitialisationCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            getProviders();
                                        }

                                        @Override
                                        public void onFailure(BluePostBoxError bluePostBoxError) {
                                            showInitError(bluePostBoxError);

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {
                        // A network-connect error still lets an already registered user in after
                        // 2000 ms, without refreshing VSNR; any other error, or an unregistered
                        // provider, shows the error dialog.
                        if (bluePostBoxError.getErrorCode() == ErrorManager.getNetworkConnectErrorCode() &&
                                BluePostBoxSDK.getInstance().isDefaultProviderRegistered()) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startMainOrHistory();
                                }
                            }, 2000);

                        }else {
                            showInitError(bluePostBoxError);
                        }

                    }
                });
    }

    /**
     * Asks the SDK for the default provider's registration status and stores its client id under
     * "VSNR". It is called only after isDefaultProviderRegistered returned true; a failure is
     * ignored and leaves any earlier value in place.
     */
    private void setVSNR() {
        BluePostBoxSDK.getInstance().getRegistrationStatusForProvider(
                String.valueOf(BluePostBoxSDK.getInstance().getDefaultProvider().getProviderID()),
                new RegistrationStatusCallback() {
                    @Override
                    public void onSuccess(Response<RegistrationStatus> response) {
                        sharedPreferences.edit()
                                .putString("VSNR", response.getBody().getClientId()).commit();
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {

                    }
                });
    }

    /**
     * Runs when the default provider is already registered. It writes isRegistered=true and
     * registrationPending=false even in background, and opens history or main only in foreground.
     * It then starts a full init whose result is only logged. The NEW_TASK|CLEAR_TASK flags on the
     * target intents clear this splash from the task, so no finish call is made here.
     */
    public void startMainOrHistory() {
        sharedPreferences.edit().putBoolean("isRegistered", true).commit();
        sharedPreferences.edit().putBoolean("registrationPending", false).commit();

        if (gotohistory && !isInBackground) {
            startHistoryActivity();
        } else  if(!isInBackground){
            startMainActivity();
        }

        BluePostBoxSDK.getInstance().init(
                KeepApplication.getInstance().getApplication(),
                MemoryCache.getInstance().getBluePostBoxParams(SplashActivity.this),
                new InitialisationCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("Mqtt initialised", "Mqtt initialised");
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {

                    }
                });
    }

    public void startMainActivity() {
        try {
            // Default true means a missing key also leads to the main screen, while false sends
            // the user to Registrierung_Activity3. Class names come from string resources via
            // Class.forName, so a name that does not resolve only prints a stack trace and the
            // splash stays.
            if(sharedPreferences.getBoolean(RegistrierungActivity3.CLICKED_ENTER_APP, true)) {
                Intent intent = new Intent(this, Class.forName(getString(R.string.Main_Activity)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("refresh", true);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity3)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void startHistoryActivity() {

        // Referenced directly, unlike the other targets, so it cannot fail with
        // ClassNotFoundException.
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("refresh", true);
        startActivity(intent);

    }


    private void getProviders() {

        BluePostBoxSDK.getInstance().getProviders(
                new ProvidersCallback() {
                    @Override
                    public void onSuccess(Response<List<Provider>> listResponse) {

                        // Takes the first default provider and stops; with none, or with an empty
                        // list, defaultProvider keeps its previous value and getProviderInfo is
                        // still called.
                        for (Provider provider : listResponse.getBody()) {
                            if (provider.getIsDefault()) {
                                defaultProvider = provider;
                                break;
                            }
                        }
                        getProviderInfo();
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {
                        showGetProvidersError(bluePostBoxError);
                    }
                });
    }

    private void getProviderInfo() {
        if (defaultProvider != null) {
            BluePostBoxSDK.getInstance().getProviderInfo(
                    defaultProvider.getProviderID(),
                    templateLanguage,
                    new ProviderInfoCallback() {
                        @Override
                        public void onSuccess(Response<ProviderInfo> response) {
                            // The template is stored before the status request, so checkWhereGo,
                            // reached only through getProviderStatus, finds it set.
                            registrationTemplate = response.getBody().getRegistrationTemplate();
                            getProviderStatus();
                        }

                        @Override
                        public void onFailure(BluePostBoxError bluePostBoxError) {
                            showGetProviderInfoError(bluePostBoxError);
                        }
                    });
        }
    }

    private void getProviderStatus() {
        if (defaultProvider != null) {
            BluePostBoxSDK.getInstance().getRegistrationStatusForProvider(
                    defaultProvider.getProviderID(),
                    new RegistrationStatusCallback() {
                        @Override
                        public void onSuccess(Response<RegistrationStatus> response) {
                            goToMainMenu(response.getBody());
                        }

                        @Override
                        public void onFailure(BluePostBoxError bluePostBoxError) {
                            showgetProviderStatusError(bluePostBoxError);
                        }
                    });
        }
    }

    private void goToMainMenu(RegistrationStatus registrationStatus) {
        checkWhereGo(registrationStatus);
    }

    /**
     * Maps the status to a target screen and the two stored flags, and the first matching check
     * wins. For example, a completed status with gotohistory false writes isRegistered=true and
     * registrationPending=false, then opens the main screen with refresh=true. defaultProvider is
     * non-null on every path here, since getProviderStatus only runs when it is set. A null status
     * builds no intent.
     */
    protected void checkWhereGo(RegistrationStatus registrationStatus) {
        Intent intent = null;
        if (registrationStatus != null) {
            // Not registered: both flags are false, and the first registration screen opens with
            // the template and provider id.
            if (registrationStatus.isNotRegistered()) {
                sharedPreferences.edit().putBoolean("isRegistered", false).commit();
                sharedPreferences.edit().putBoolean("registrationPending", false).commit();
                try {
                    intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity1)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(REGISTRATION_TEMPLATE_OBJECT, registrationTemplate);
                    intent.putExtra(REGISTRATION_PROVIDER_ID, defaultProvider.getProviderID());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (registrationStatus.isWaitingForSecurityCode()) {
                sharedPreferences.edit().putBoolean("isRegistered", false).commit();
                sharedPreferences.edit().putBoolean("registrationPending", true).commit();
                try {
                    intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity2)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("refresh", true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (registrationStatus.isCompleted() && !gotohistory) {
                sharedPreferences.edit().putBoolean("isRegistered", true).commit();
                sharedPreferences.edit().putBoolean("registrationPending", false).commit();
                try {
                    intent = new Intent(this, Class.forName(getString(R.string.Main_Activity)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("refresh", true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (registrationStatus.isCompleted() && gotohistory) {
                sharedPreferences.edit().putBoolean("isRegistered", true).commit();
                sharedPreferences.edit().putBoolean("registrationPending", false).commit();
                intent = new Intent(this, HistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("refresh", true);
            } else if (registrationStatus.isFailed()) {
                sharedPreferences.edit().putBoolean("isRegistered", false).commit();
                sharedPreferences.edit().putBoolean("registrationPending", false).commit();
                if (sharedPreferences.getBoolean(RegistrierungActivity1.REDIRECT_TO_SECOND_SCREEN, false)) {
                    try {
                        intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity1)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(REGISTRATION_TEMPLATE_OBJECT, registrationTemplate);
                        intent.putExtra(REGISTRATION_PROVIDER_ID, defaultProvider.getProviderID());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity1)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(REGISTRATION_TEMPLATE_OBJECT, registrationTemplate);
                        intent.putExtra(REGISTRATION_PROVIDER_ID, defaultProvider.getProviderID());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            } else if (registrationStatus.isWaitingForKeys()) {
                sharedPreferences.edit().putBoolean("isRegistered", false).commit();
                sharedPreferences.edit().putBoolean("registrationPending", true).commit();
                try {
                    intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity2)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("refresh", true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (registrationStatus.isStarted()) {
                sharedPreferences.edit().putBoolean("isRegistered", false).commit();
                sharedPreferences.edit().putBoolean("registrationPending", true).commit();
                try {
                    intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity2)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                sharedPreferences.edit().putBoolean("isRegistered", false).commit();
                sharedPreferences.edit().putBoolean("registrationPending", false).commit();
                try {
                    intent = new Intent(this, Class.forName(getString(R.string.Registrierung_Activity2)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(REGISTRATION_TEMPLATE_OBJECT, registrationTemplate);
                    intent.putExtra(REGISTRATION_PROVIDER_ID, defaultProvider.getProviderID());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The intent is dropped while in background, yet finish runs on every path, including a
        // null status.
        if (intent != null && !isInBackground){
            startActivity(intent);
        }
        finish();
    }

    private void showInitError(BluePostBoxError bluePostBoxError) {
        showInternetErrors(bluePostBoxError);
    }

    private void showGetProvidersError(BluePostBoxError bluePostBoxError) {
        showInternetErrors(bluePostBoxError);
    }

    private void showgetProviderStatusError(BluePostBoxError bluePostBoxError) {
        showInternetErrors(bluePostBoxError);
    }

    private void showGetProviderInfoError(BluePostBoxError bluePostBoxError) {
        showInternetErrors(bluePostBoxError);
    }

    /**
     * All four error wrappers end here. Code 1005 shows the connection message from
     * setErrorMessage; any other code shows "Interner Fehler: " followed by the number, so code 42
     * gives "Interner Fehler: 42". Either dialog's button dismisses it, finishes the task's
     * activities and exits the process.
     */
    private void showInternetErrors(BluePostBoxError bluePostBoxError) {
        switch (bluePostBoxError.getErrorCode()) {
            case 1005:
                setErrorMessage();
                break;
            default:
                Utils.getInstance().showAlertDialog(this,
                        getResources().getString(R.string.verbindung),
                        "Interner Fehler: " + bluePostBoxError.getErrorCode(),
                        getString(R.string.okTxt),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.getInstance().getDialogInstance().dismiss();
                                finishAffinity();
                                System.exit(0);
                            }
                        },
                        null,
                        getLayoutInflater(),
                        false,
                        -1,
                        false);
                break;

        }

    }

    /**
     * Same exit behaviour as the default case, but the text comes from resources instead of an
     * error code.
     */
    private void setErrorMessage() {
        Utils.getInstance().showAlertDialog(this,
                getResources().getString(R.string.verbindung),
                getResources().getString(R.string.internet_verbindung),
                getString(R.string.okTxt),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInstance().getDialogInstance().dismiss();
                        finishAffinity();
                        System.exit(0);
                    }
                },
                null,
                getLayoutInflater(),
                false,
                -1,
                false);

    }

    /**
     * Stores "Android " plus the release string under "OS", for example "Android 9". With neither
     * stored id it sends a REGISTER intent; with only c2dmRegID stored it first sends UNREGISTER,
     * then REGISTER; once GCMRegID exists it sends nothing.
     */
    private void controlGcm() {
        String os = "Android " + android.os.Build.VERSION.RELEASE;

        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString("OS", os);
        preferencesEditor.commit();

        if (sharedPreferences.getString("c2dmRegID", null) == null
                && sharedPreferences.getString("GCMRegID", null) == null) {
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");
            // The broadcast PendingIntent in the "app" extra identifies this package to the
            // registration service.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
            startService(registrationIntent);
        } else if (sharedPreferences.getString("c2dmRegID", null) != null
                && sharedPreferences.getString("GCMRegID", null) == null) {
            Intent unregIntent = new Intent(
                    "com.google.android.c2dm.intent.UNREGISTER");
            unregIntent.setPackage("com.google.android.gsf");
            unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0,
                    new Intent(), 0));
            startService(unregIntent);

            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
            startService(registrationIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        finish();
    }
}
