/*
 * Final registration screen. It locks portrait and stores the client ID from the default
 * provider's registration status under "VSNR" in the inherited sharedPreferences. On the button
 * click it clears all notifications, opens the activity named by getLaunchAppActivityName, and
 * records CLICKED_ENTER_APP before finishing.
 */
package com.ibm.de.ish.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ibm.de.ish.app.R;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public class RegistrierungActivity3 extends BaseActivity {

	/**
	 * Preference key set true once the user leaves this screen for the app; it is public and not
	 * final.
	 */
	public static String CLICKED_ENTER_APP = "clicked_enter_app";

	private View btn_ToApp;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registrierung_step3);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVSNR();

		btn_ToApp = findViewById(R.id.button_toApp);
		btn_ToApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchApp();

			}
		});
	}
	
	private void setVSNR(){
		// Asynchronous: VSNR is written only when the status query succeeds, and a failure leaves
		// any earlier value unchanged.
		BluePostBoxSDK.getInstance().getRegistrationStatusForProvider(String.valueOf(BluePostBoxSDK.getInstance().getDefaultProvider().getProviderID()), new RegistrationStatusCallback() {
			@Override
			public void onSuccess(Response<RegistrationStatus> response) {
				sharedPreferences.edit().putString("VSNR", response.getBody().getClientId()).commit();
			}

			@Override
			public void onFailure(BluePostBoxError error) {
			}
		});
	}

	/**
	 * Functionality for Enter to app click.
	 */
	protected void launchApp() {
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, not only those from registration.
		nMgr.cancelAll();

		try {
			Intent i = new Intent(RegistrierungActivity3.this,
					Class.forName(getLaunchAppActivityName()));
			this.startActivity(i);
			// Set only after startActivity returns. If the class name fails to load, the flag
			// stays unset and this screen stays open.
			sharedPreferences.edit().putBoolean(CLICKED_ENTER_APP, true).commit();
			finish();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return Launch application activity java class name.
	 * 
	 * @return Launch application activity java class name
	 */
	protected String getLaunchAppActivityName() {
		// Protected, so a subclass can point the button at a different activity class name.
		return getString(R.string.Main_Activity);
	}

}
