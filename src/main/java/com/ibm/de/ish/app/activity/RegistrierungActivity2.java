/*
 * Second registration screen. It hosts FragmentStep2Registration and, on every resume, asks the
 * BluePostBox SDK whether a password is required, then routes to login, finishes registration or
 * initialises the SDK. SDK outcomes arrive through a registration callback and an initialisation
 * callback created in onCreate. Completion clears temporary preference entries and opens step 3.
 * Any failure shows a non-cancelable dialog whose OK button removes the stored temporary password
 * and returns to the splash screen. State shared by these paths lives in the "DataStore"
 * preferences and in the isAppInBackground flag.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.KeepApplication;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.sharepref.SharePrefManager;
import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.InitialisationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

public class RegistrierungActivity2 extends Activity {

	/**
	 * Created by initBbpCallbacks in onCreate and handed to the SDK's init from
	 * isPasswordRequired; it is null before onCreate runs.
	 */
	InitialisationCallback initialisationCallback;

	public static final String ISREGISTERED = "isRegistered";

	/**
	 * Cleared in onResume and set in onPause; registration successes that arrive while it is true
	 * are dropped.
	 */
	boolean isAppInBackground;

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screenshots and screen capture are blocked only when this configured string is exactly
		// "inactiveScreenshots".
		if (getString(R.string.flag_secure_prevent_screenshots).contentEquals("inactiveScreenshots")) {
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.register_step_2_fragment_container);
 
		// Both callbacks are set up here, before onResume triggers isPasswordRequired, which may
		// pass initialisationCallback to the SDK.
		initBbpCallbacks();
		setRegstrationCallback();

		sharedPreferences = getSharedPreferences("DataStore", MODE_PRIVATE);
		// update redirection flag for step 2
		sharedPreferences.edit().putBoolean(RegistrierungActivity1.REDIRECT_TO_SECOND_SCREEN, true).commit();

		FragmentManager man = getFragmentManager();
		FragmentTransaction transaction = man.beginTransaction();
		FragmentStep2Registration hello = new FragmentStep2Registration();
		transaction.add(R.id.fragment_container, hello, "HELLO");
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isAppInBackground = false;
		// Runs on every resume, so returning from another screen repeats the password check and
		// may run SDK init again.
		isPasswordRequired();
	}

	public void isPasswordRequired() {

		BluePostBoxSDK.getInstance().isPasswordRequired(new PasswordRequiredCallBack() {

			@Override
			public void passwordIsRequired(BluePostBoxError error) {

				try {
					// The target activity class is named by a string resource and loaded by
					// reflection. A wrong name only prints the stack trace and leaves this screen
					// in place.
					Intent i = new Intent(RegistrierungActivity2.this, Class.forName(getString(R.string.LoginActivity)));
					startActivity(i);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void passwordIsNotRequired() {

				if (Utils.isNetworkAvailable(RegistrierungActivity2.this)) {
					// An already completed registration skips init and goes straight to step 3.
					if (BluePostBoxSDK.getInstance().existsRegistrationCompleted()) {
						processRegistrationComplete();
					} else {
						BluePostBoxSDK.getInstance().init(KeepApplication.getInstance().getApplication(), MemoryCache.getInstance().getBluePostBoxParams(RegistrierungActivity2.this), initialisationCallback);
					}
				} else {
					// The OK button dismisses the dialog and finishes this activity, ending the
					// flow while there is no network.
					Utils.getInstance().showAlertDialog(RegistrierungActivity2.this, "Kein Internet!", "Bitte überprüfen Sie Ihre Internet-Verbindung.", "Ok", null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.getInstance().getDialogInstance().dismiss();
							finish();
						}
					}, null, getLayoutInflater(), true, -1, false);
				}
			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();
		isAppInBackground = true;
	}

	private void setRegstrationCallback() {

		// Successes are forwarded only while the activity is in the foreground. Failures are
		// handled regardless of isAppInBackground and open the error dialog.
		BluePostBoxSDK.getInstance().setRegistrationCallback(new RegistrationCallback() {

			@Override
			public void onSuccess(Response<RegistrationStatus> response) {
				if (!isAppInBackground) {
					processRegisterStatusResponse(response.getBody());
				}
			}

			@Override
			public void onFailure(BluePostBoxError errorCode) {
				processFailureResponse(errorCode);
			}
		});
	}

	public void initBbpCallbacks() {
		initialisationCallback = new InitialisationCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				// After a successful init, a failed registration status for the default provider
				// shows error_110. Other statuses and a failed status query are ignored here.
				BluePostBoxSDK.getInstance().getRegistrationStatusForProvider(BluePostBoxSDK.getInstance().getDefaultProvider().getProviderID(), new RegistrationStatusCallback() {
					@Override
					public void onSuccess(Response<RegistrationStatus> response) {
						if (response.getBody().isFailed()){
							setErrorMessage(getString(R.string.error_110));
						}
					}

					@Override
					public void onFailure(BluePostBoxError error) {
					}
				});
			}

			@Override
			public void onFailure(BluePostBoxError errorCode) {
				Log.d("Callback1", "fail");
				processFailureResponse(errorCode);
			}
		};

	}

	private void processRegisterStatusResponse(RegistrationStatus response) {

		// A completed status goes to processRegistrationComplete. A failed status dismisses any
		// Utils dialog and shows error_110. Any other status does nothing.
		if (response.isCompleted()) {
			processRegistrationComplete();
		} else if (response.isFailed()) {
			if (Utils.getInstance().getDialogInstance() != null) {
				Utils.getInstance().getDialogInstance().dismiss();
			}
			setErrorMessage(getResources().getString(R.string.error_110));
			Bundle extras = getIntent().getExtras();
			// With showError=true in the launch intent's extras, setErrorMessage runs again with
			// the same text, which builds a second dialog.
			if (extras != null) {
				if (extras.getBoolean("showError")) {
					setErrorMessage(getResources().getString(R.string.error_110));
				}
			}
		}
	}

	private void processFailureResponse(BluePostBoxError errorCode) {
		Log.d("Callback2", "fail");
		// Every failure first resets isPushRegistrationAlreadySent to false, before the message is
		// chosen.
		sharedPreferences.edit().putBoolean("isPushRegistrationAlreadySent", false).commit();
		switch (errorCode.getErrorCode()) {
		case 100:
			setErrorMessage(getResources().getString(R.string.error_100));
			break;
		case 110:
			setErrorMessage(getResources().getString(R.string.error_110));
			break;
		case 111:
			setErrorMessage(getResources().getString(R.string.error_111));
			break;
		case 112:
			setErrorMessage(getResources().getString(R.string.error_112));
			break;
		case 114:
			setErrorMessage(getResources().getString(R.string.error_114));
			break;
		// Unmapped codes show the raw number; for example, code 205 becomes "Interner Fehler:
		// 205".
		default:
			setErrorMessage("Interner Fehler: " + errorCode.getErrorCode());
			break;
		}

	}

	private void processRegistrationComplete() {


		// Clears the stored data entry and the temporary registration keys, then marks
		// ISREGISTERED true and registrationPending false. Each edit commits synchronously before
		// step 3 is started.
		SharePrefManager.getManagerInstance().setDataEntry(null);
		sharedPreferences.edit().remove("isCheckboxActive").commit();
		sharedPreferences.edit().putBoolean(ISREGISTERED, true)
		.commit();
		sharedPreferences.edit()
		.remove("tempxx").commit();
		sharedPreferences
		.edit().putBoolean(
				"registrationPending",
				false).commit();

		try {

			Intent i = new Intent(this,
					Class.forName(getString(R.string.Registrierung_Activity3)));
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setErrorMessage(String message) {
		showAlertDialogFailure(message);
	}

	/**
	 * Overridden with an empty body, so Back is ignored and does not leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Dismisses any open dialog, removes the locally generated password if one
	 * is stored, and returns to the splash screen.
	 */
	public void resetBluePostBoxSDK() {
		if (Utils.getInstance().getDialogInstance() != null) {
			// Dismissing a dialog whose window is no longer attached can throw
			// IllegalArgumentException, which is swallowed here so the reset continues.
			try {
				Utils.getInstance().getDialogInstance().dismiss();
			} catch (IllegalArgumentException ex) {

			}
		}

		// tempxx holds an encrypted password. A non-empty value is decrypted and passed to the SDK
		// for removal before the screen is left.
		if (!sharedPreferences.getString("tempxx", "").contentEquals("")) {
			String tempxx = SecurityCore.getInstance().stringDecrypt(sharedPreferences.getString("tempxx", ""));
			// The REDIRECT_TO_SECOND_SCREEN flag that onCreate set true is cleared on both
			// branches.
			sharedPreferences.edit().putBoolean(RegistrierungActivity1.REDIRECT_TO_SECOND_SCREEN, false).commit();
			BluePostBoxSDK.getInstance().removeUserPassword(tempxx, new PasswordManagerCallback() {

				@Override
				public void onSuccess(Response<String> response) {

					// Only a successful removal deletes tempxx. On failure, the encrypted value
					// stays stored while the app still goes to the splash screen.
					sharedPreferences.edit().remove("tempxx").commit();
					try {

						Intent i = new Intent(RegistrierungActivity2.this, Class.forName(getString(R.string.Splash_Activity)));
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();

					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(BluePostBoxError bppError) {
					try {

						Intent i = new Intent(RegistrierungActivity2.this, Class.forName(getString(R.string.Splash_Activity)));
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();

					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			sharedPreferences.edit().putBoolean(RegistrierungActivity1.REDIRECT_TO_SECOND_SCREEN, false).commit();
			try {
				Intent i = new Intent(this, Class.forName(getString(R.string.Splash_Activity)));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method shows alert dialog with error message; its OK button
	 * resets the registration via {@link #resetBluePostBoxSDK()}.
	 * 
	 * @param message
	 */
	public void showAlertDialogFailure(String message) {

		AlertDialog.Builder alertDialogBuilder;


			// Below Lollipop the app's MyDialogStyle is used; from Lollipop on, the platform
			// Material light dialog theme is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
			else
				alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			alertDialogBuilder.setInverseBackgroundForced(true);

			TextView titlTextView = new TextView(this);
			titlTextView.setText(getResources().getString(R.string.register_step1_alertdialog_title));
			titlTextView.setBackgroundColor(Color.WHITE);
			titlTextView.setPadding(10, 10, 10, 10);
			titlTextView.setGravity(Gravity.CENTER);
			titlTextView.setTextColor(Color.BLACK);
			titlTextView.setTypeface(null, Typeface.BOLD);
			titlTextView.setTextSize(20);
			// The title text is applied both as this custom view and again through setTitle below.
			alertDialogBuilder.setCustomTitle(titlTextView);

			alertDialogBuilder.setTitle(getResources().getString(R.string.register_step1_alertdialog_title));

			View view = (View) this.getLayoutInflater().inflate(R.layout.custom_dialog, null);

			TextView text = (TextView) view.findViewById(R.id.text);
			Button positiveButton = (Button) view.findViewById(R.id.button_positive);
			positiveButton.setTextSize(19);
			text.setBackgroundColor(Color.WHITE);
			text.setText(message);
			text.setTextColor(Color.BLACK);
			text.setPadding(10, 10, 10, 10);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(19);
			text.setVisibility(View.VISIBLE);

			// With setCancelable(false), Back and outside touches do not close the dialog, so the
			// OK button is the exit.
			alertDialogBuilder.setView(view).setCancelable(false);
			final AlertDialog dialog = alertDialogBuilder.create();
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(getString(R.string.okTxt));

			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// resetBluePostBoxSDK runs before this dismiss and may already have started
					// the splash screen and finished the activity.
					resetBluePostBoxSDK();
					dialog.dismiss();

				}

			});
			dialog.show();


	}

}
