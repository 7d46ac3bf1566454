/*
 * Shows the password login screen, checks the password through BluePostBoxSDK, and throttles
 * retries after wrong passwords. Each mismatch doubles a waiting time kept in the DataStore
 * preferences and shows a blocking dialog. A waitingtimepassed flag and a saved currenttime value
 * let onResume show that dialog again after the screen has been left. A forgot-password link
 * offers to wipe SDK and app data and restart at the splash activity, and Back leaves to the home
 * screen.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public class LoginActivity extends Activity {

    public EditText password;
    public long timeout;
    public SharedPreferences sharedPreferences;
    /**
     * SDK error code that marks a wrong password; failures with any other code show nothing.
     */
    public final static int PASS_MISMATCH_CODE = 2001;
    /**
     * Preference key for the current wait; 999 means no wait is pending.
     */
    public final static String PREF_KEY_TIME_OUT = "time_out_pref_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the resource flag equals inactiveScreenshots, FLAG_SECURE blocks screenshots and
        // hides the window content in the recent apps view.
        if (getString(R.string.flag_secure_prevent_screenshots).contentEquals("inactiveScreenshots")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.login_screen);

        sharedPreferences = this.getSharedPreferences("DataStore", Context.MODE_PRIVATE);

        TextView text = (TextView) findViewById (R.id.pass_forgot);

        Runtime.getRuntime().gc();
        Utils.makeTextViewHyperlink(text);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //button pos
                        BluePostBoxSDK.getInstance().clearSdkData();

                        // The positive button resets the app: SDK data and app data are cleared
                        // first, then the flags are written, and waitingtimepassed set to true
                        // keeps onResume from reopening a wait dialog.
                        Utils.clearAppData(LoginActivity.this);

                        sharedPreferences = LoginActivity.this.getSharedPreferences("DataStore",Context.MODE_PRIVATE);

                        sharedPreferences.edit().putBoolean("dialogShown",true).commit();
                        sharedPreferences.edit().putBoolean("waitingtimepassed",true).commit();

                        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nMgr.cancelAll();

                        // finishAffinity closes this task's activities, then the splash activity
                        // named by a string resource starts in a fresh cleared task with EXIT set;
                        // an unknown class name is only logged.
                        finishAffinity();
                        Intent intent;
                        try {
                            intent = new Intent(LoginActivity.this, Class.forName(getString(R.string.Splash_Activity)));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                };
                View.OnClickListener listener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInstance().getDialogInstance().dismiss();
                    }
                };
                String title = getString(R.string.register_step1_alertdialog_title);
                String message = getString(R.string.pass_forgot_alert_message);
                String positiveTxt = getString(R.string.pass_forgot_alert_okTxt);
                String negativeTxt = getString(R.string.pass_forgot_alert_negative_button);

                // Arguments are matched by position, so listener2 belongs to the positive text and
                // listener1, which only dismisses, to the negative text.
                Utils.getInstance().showAlertDialog(LoginActivity.this,title,message,positiveTxt,negativeTxt,listener2,listener1,getLayoutInflater(),true,-1,false);
            }
        });

        password = (EditText) findViewById(R.id.passLogin);

        Button button = (Button) findViewById(R.id.button_login);
        setButton(button);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a dialog is showing, the value Utils reports as current time is saved under
        // currenttime, its timer is cancelled and the dialog closed, so onResume can reopen it
        // from that value.
        if(Utils.getInstance().getDialogInstance()!=null) {
            sharedPreferences.edit().putLong("currenttime", Utils.getInstance().getCurrentTime()).commit();
            Utils.getInstance().cancelTimerRunnable();
            Utils.getInstance().getDialogInstance().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 999 is also the default, so a user who never failed, or whose last login succeeded, sees
        // no dialog.
        long waitingTime = sharedPreferences.getLong(PREF_KEY_TIME_OUT, 999);
        boolean waitingTimePassed = sharedPreferences.getBoolean("waitingtimepassed",true);

        if (waitingTime != 999) {
            if(!waitingTimePassed) {
                // Reopens the wait dialog from the saved currenttime, or from the stored wait if
                // none was saved; OK marks the wait as passed.
                Utils.getInstance().showAlertDialog(this, getString(R.string.login_screen_error_title), getString(R.string.login_screen_error_message), getString(R.string.okTxt), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPreferences.edit().putBoolean("waitingtimepassed",true).commit();

                        Utils.getInstance().getDialogInstance().dismiss();
                    }
                }, null, getLayoutInflater(), false, sharedPreferences.getLong("currenttime",waitingTime), false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen and finishes this activity, instead of returning to the
        // activity beneath it.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();



    }

    public void setButton(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluePostBoxSDK.getInstance().setPasswordForLogin(password.getText().toString(),new PasswordManagerCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A correct password resets the wait to 999 and marks it passed, so the
                        // next mismatch starts again at 1000.
                        sharedPreferences.edit().putLong(PREF_KEY_TIME_OUT, 999).commit();
                        sharedPreferences.edit().putBoolean("waitingtimepassed",true).commit();
                        finish();
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {
                        if (bluePostBoxError.getErrorCode() == PASS_MISMATCH_CODE) {
                            long localTime = sharedPreferences.getLong(PREF_KEY_TIME_OUT, 999);
                            // Backoff: the first mismatch stores 1000, and each further one
                            // doubles the stored wait, giving 1000, 2000, 4000 and so on.
                            if (localTime == 999) {
                                timeout = 1000;
                            } else {
                                timeout = 2 * localTime;
                            }

                            // The flag is committed as false before the dialog opens, so leaving
                            // the screen during the wait makes onResume reopen the dialog.
                            sharedPreferences.edit().putBoolean("waitingtimepassed",false).commit();

                            sharedPreferences.edit().putLong(PREF_KEY_TIME_OUT, timeout).commit();

                            Utils.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.login_screen_error_title), getString(R.string.login_screen_error_message), getString(R.string.okTxt), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sharedPreferences.edit().putBoolean("waitingtimepassed",true).commit();

                                    Utils.getInstance().getDialogInstance().dismiss();
                                }
                            }, null, getLayoutInflater(), false, timeout, false);
                        }
                    }
                });
            }
        });
    }
}
