/*
 * Base activity that optionally blocks screenshots and re-checks on every resume whether a
 * password is required. onCreate sets FLAG_SECURE depending on a string resource. onResume clears
 * isPasswordCheckCompleted, then asks BluePostBoxSDK and either starts the login activity or marks
 * the check completed. onPause clears the flag again, so subclasses see it true only between a
 * passed check and the next pause.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.ibm.de.ish.app.R;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public class BaseActivity extends Activity {

    SharedPreferences sharedPreferences;
    protected boolean isPasswordCheckCompleted = false;
    public static final String ACTIVE_SCREEN_SHOT = "activeScreenshots";
    public static final String INACTIVE_SCREEN_SHOT = "inactiveScreenshots";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact INACTIVE_SCREEN_SHOT value sets FLAG_SECURE; any other value,
        // ACTIVE_SCREEN_SHOT included, leaves screenshots allowed.
        if(this.getString(R.string.flag_secure_prevent_screenshots).contentEquals(INACTIVE_SCREEN_SHOT)){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sharedPreferences = this.getSharedPreferences("DataStore", Context.MODE_PRIVATE);

        isPasswordCheckCompleted = false;

        BluePostBoxSDK.getInstance().isPasswordRequired(new PasswordRequiredCallBack() {

            @Override
            public void passwordIsRequired(BluePostBoxError bluePostBoxError) {
                try {
                    // The login class name comes from a string resource and is resolved by
                    // reflection; if the class is not found the error is only printed and no login
                    // screen opens.
                    Intent intent = new Intent(BaseActivity.this, Class.forName(BaseActivity.this.getString(R.string.LoginActivity)));
                    // NO_HISTORY keeps the login screen off the back stack once the user leaves
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void passwordIsNotRequired() {
                isPasswordCheckCompleted = true;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        isPasswordCheckCompleted = false;
    }

}
