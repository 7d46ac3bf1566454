/*
 * Builds and drives the first registration screen: a RegistrationTemplate passed in the launching
 * Intent becomes one RegistrationItem view per field inside a LinearLayout, prefilled from values
 * saved by an earlier attempt and followed by an optional password pair controlled by a checkbox.
 * Text watchers, focus listeners and the password strength callback all toggle one send button,
 * sharing isFirstFieldsValid over the collected EditText views and the password comparisons as
 * conditions. Pressing send either stores the password with the SDK first (setPassword, sometimes
 * removePassword) or goes straight to registerProcess, which submits the field values for
 * providerId and opens the second registration activity on success. If registration finishes while
 * the activity is paused, the switch is deferred to onResume through the registerProcessOnSuccess
 * flag.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.PasswordStrength.PasswordValidationCallback;
import com.ibm.de.ish.app.crypt.Crypto_Helper;
import com.ibm.de.ish.app.models.DataModelList;
import com.ibm.de.ish.app.registration.RegistrationItem;
import com.ibm.de.ish.app.sharepref.SharePrefManager;
import com.ibm.de.ish.app.utils.Utils.StringHelper;
import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Keeps its form state in fields shared by many anonymous listeners; onCreate must run setupItems
 * before the listener setup methods, because those read the view fields it assigns.
 */
public class RegistrierungActivity1 extends Activity {

	private final String TAG = RegistrierungActivity1.class.getSimpleName();
	/**
	 * Relative help page name handed to HilfeActivity in onClickHelp together with the relativeURL
	 * flag.
	 */
	private final String helpPage_URL = "hilfe-seite-1.cml";
	/**
	 * Only dialog id that onCreateDialog handles; any other id yields null there.
	 */
	private final int ERROR_DIALOG_ID = 1;
	/**
	 * SharedPreferences key read in onCreate into redirectToScreen2, defaulting to true when
	 * absent; public and static, so other classes can reach the same key.
	 */
	public static String REDIRECT_TO_SECOND_SCREEN = "redirectToSecondScreen";

	/**
	 * Maps each template field key to its RegistrationItem; filled in addRegistrationTemplate,
	 * read by prepareRegisterData and handed to every GenericTextWatcher. A duplicate key in the
	 * template replaces the earlier entry here, while both views stay in the layout.
	 */
	private HashMap<String, RegistrationItem> localRegisterFields = new HashMap<String, RegistrationItem>();
	/**
	 * Fields of the last template given to addRegistrationTemplate; null until a non-null template
	 * arrives.
	 */
	private RegistrationField[] registrationFields;

	/**
	 * Set in getDeviceData from the telephony device id, or from the Wi-Fi MAC address when that
	 * id is missing, then written to SharedPreferences.
	 */
	private String deviceToken;
	/**
	 * Result of Crypto_Helper.encryptToken over deviceToken; left unchanged when deviceToken is
	 * null.
	 */
	private String authorization;

	private ArrayList<Boolean> validationForm = new ArrayList<Boolean>();

	protected CheckBox checkBox;
	protected Button btn_send;

	/**
	 * Wait dialog created in setupItems, shown non-cancelable during registerProcess and dismissed
	 * in both of its callbacks.
	 */
	ProgressDialog progress;
	private LinearLayout linearLayout;

	/**
	 * Password input; its focus, text and strength listeners decide, together with
	 * passwordConfirm, whether send is enabled.
	 */
	public EditText password;
	protected EditText passwordConfirm;

	/**
	 * Strength bar driven by PasswordStrength; hidden together with passwortStaerke whenever the
	 * checkbox is unchecked.
	 */
	private ProgressBar passwordProgress;

	private TextView passwortStaerke;

	/**
	 * Template deserialized from the Intent extra reg_template_obj; stays null when the Intent
	 * carries no extras, and then no fields are built.
	 */
	private RegistrationTemplate registrationTemplate;

	/**
	 * Provider id from the extra reg_provider_id, empty string when that extra is absent and null
	 * when there are no extras at all; passed to registerWithProviderId.
	 */
	private String providerId;

	protected ScrollView scrollView;

	/**
	 * Private preference file DataStore, holding the checkbox state, the dialogShown flag, device
	 * data and the encrypted password under tempxx.
	 */
	private SharedPreferences sharedPreferences;

	private boolean sendButtonDisabled = false;

	boolean redirectToScreen2;

	/**
	 * Set when registration succeeded while the activity was paused, so onResume opens the second
	 * activity; reset to false at the start of each registerProcess.
	 */
	boolean registerProcessOnSuccess;

	/**
	 * True between onPause and onResume; tells the registration success callback whether it may
	 * start an activity now or must defer.
	 */
	boolean isAppInBackground;

	/**
	 * EditText views generated from the template, in template order; isFirstFieldsValid scans only
	 * these, never the password fields.
	 */
	ArrayList<View> views = new ArrayList<View>();

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/*
		 * prevent Screenshots
		 */
		if (this.getString(R.string.flag_secure_prevent_screenshots).contentEquals("inactiveScreenshots")) {

			// FLAG_SECURE keeps the window content out of screenshots and non-secure displays; it
			// is applied only when the resource flag equals inactiveScreenshots exactly.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Portrait mode stay and landscape mode is excluded
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must be inflated before setupItems, whose findViewById calls would otherwise
		// return null.
		setContentView(R.layout.registrierung_step1);

		sharedPreferences = getSharedPreferences("DataStore", MODE_PRIVATE);
		redirectToScreen2 = sharedPreferences.getBoolean(REDIRECT_TO_SECOND_SCREEN,
				true);

		// With an active registration the status for the default provider is requested
		// asynchronously; the form below is still built in the meantime, and a failed request is
		// ignored, leaving the user here.
		if (BluePostBoxSDK.getInstance().existsRegistrationActive()) {

			//go to activity 2
			BluePostBoxSDK.getInstance().getRegistrationStatusForProvider(
					BluePostBoxSDK.getInstance().getDefaultProvider().getProviderID(),
					new RegistrationStatusCallback() {

                        @Override
                        public void onSuccess(Response<RegistrationStatus> response) {

                            // Only a status not marked failed skips ahead to step two; a failed
                            // status keeps this form on screen.
                            if (!response.getBody().isFailed()) {

                                goToStep2();
                            }
                        }

                        @Override
                        public void onFailure(BluePostBoxError bluePostBoxError) {
                        }
                    });
		}

		// Order matters: template and provider id must be read before getRegistrationInfo builds
		// fields, and setupItems must assign the views before the listener methods use them.
		getBundleExtra();
		setupItems();
		passworFocusListener();
		checkBoxListener();
		getRegistrationInfo();
		setRegisterButton();
	}

	/**
	 * starts activity 2
	 */
	private void goToStep2() {

		// The target class name comes from a string resource and is resolved by reflection; if it
		// cannot be found the exception is only printed and this activity stays open.
		try {

			Intent intent = new Intent(RegistrierungActivity1.this, Class
					.forName(getString(R.string.Registrierung_Activity2)));

			// Only this path sets showError to true; the registration success path starts the same
			// activity without it.
			intent.putExtra("showError", true);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from step two does not
			// return to it.
			finish();

		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {

		super.onResume();

		// Read by the registration success callback to decide between navigating now and
		// deferring.
		isAppInBackground = false;

		/*
		 * set window softInput mode; except dialog
		 */
		if (!isDialogShown()) {

			// The keyboard stays hidden on resume unless the dialogShown preference is set.
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// Completes a navigation deferred by registerProcess because its success arrived while the
		// activity was in the background.
		if (registerProcessOnSuccess) {

			try {

				Intent intent = new Intent(RegistrierungActivity1.this, Class
						.forName(getString(R.string.Registrierung_Activity2)));

				/*
				 *  it will clear all activities above the target activity
				 */
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and
				// clears any activities above it in the task.
				startActivity(intent);
				finish(); //finish current activity
				finish();
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {

		super.onPause();

		// Marks the activity as paused so a registration success waits for onResume before
		// starting another activity.
		isAppInBackground = true;
	}

	/**
	 * set initial view title
	 */
	private void setupItems() {

		// dinamic_fields is the container that addRegistrationTemplate fills with the generated
		// field views.
		this.linearLayout = (LinearLayout) findViewById(R.id.dinamic_fields);
		this.scrollView = (ScrollView) findViewById(R.id.scrollView1);
		this.checkBox = (CheckBox) findViewById(R.id.checkboxActivatePass);
		this.password = (EditText) findViewById(R.id.password);
		this.passwordConfirm = (EditText) findViewById(R.id.passRepeat);

		this.password.setVisibility(View.VISIBLE);
		this.passwordConfirm.setVisibility(View.VISIBLE);
		this.passwordProgress = (ProgressBar) findViewById(R.id.pass_progress);
		// The bar starts with the empty strength drawable until PasswordStrength updates it.
		this.passwordProgress
				.setProgressDrawable(getResources().getDrawable(R.drawable.pwd_strength_00));
		this.passwortStaerke = (TextView) findViewById(R.id.passwortStaerke);

		this.btn_send = (Button) findViewById(R.id.button_senden);
		// Send starts disabled; only the watchers and callbacks set up later enable it once the
		// form checks pass.
		this.btn_send.setEnabled(false);

		progress = new ProgressDialog(this, R.style.MyProgressStyle);
		progress.setMessage(getString(R.string.please_wait));
		// Every scroll walks the whole content tree so fields currently showing an error lose
		// focus while the user scrolls.
		this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                // This is used to remove the focus from fields showing an error
                removeErrorFocus(findViewById(R.id.content_body));
            }
        });
	}

	/**
	 * method to removed the focus
	 * @param view
	 */
	private void removeErrorFocus(View view) {

		// clear focus from views showing an error, descending into child views
		if (!(view instanceof ViewGroup)) {

			// Leaf views: only TextView and its subclasses such as EditText can carry an error, so
			// other leaves are skipped.
			if (view instanceof TextView) {

				TextView childTextView = (TextView) view;

				if (childTextView.getError() != null) {

					childTextView.clearFocus();
				}

			}

		} else {

			// Containers recurse into each child, so errors nested at any depth are reached.
			ViewGroup viewGroup = (ViewGroup) view;

			for (int i = 0; i < viewGroup.getChildCount(); i++) {

				removeErrorFocus(viewGroup.getChildAt(i));
			}
		}
	}

	/**
	 * Get Bundle extra passed from Intent.
	 */
	private void getBundleExtra() {

		// Extras are null when the activity was started without any; then registrationTemplate and
		// providerId both stay null.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			registrationTemplate = (RegistrationTemplate) bundle
					.getSerializable("reg_template_obj");

			providerId = bundle.getString("reg_provider_id", "");
		}
	}

	/**
	 * check is Dialog already showed
	 * @return
	 */
	public boolean isDialogShown() {

		// Reads the dialogShown flag from DataStore, false when it was never written.
		return sharedPreferences.getBoolean("dialogShown", false);
	}

	/**
	 * set shared preference for showed Dialog
	 * @param b
	 */
	public void setDialogShown(boolean b) {

		// commit writes synchronously, so a later isDialogShown read sees the new value at once.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("dialogShown", b);
		editor.commit();

	}

	/**
	 * Focus change listener method impl
	 */
	public void passworFocusListener() {

		// When the password field loses focus with the checkbox on, a password failing
		// passValidationRegEx or found in the forbidden list opens the short-password dialog, but
		// only when focus moved straight to the confirm field.
		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {

				if (!hasFocus) {

					if (checkBox.isChecked()) {

						passwordConfirm.setError(null);

						if (!FormValidation.validate(password.getText().toString(), getString(R.string.passValidationRegEx))
								|| isForbidenPassword(password.getText().toString())) {

							if (passwordConfirm.hasFocus()) {

								Utils.getInstance().showAlertDialog(
										RegistrierungActivity1.this,
										getString(R.string.register_step1_shortpassworddialog_title),
										getString(R.string.register_step1_shortpassworddialog_message),
										getString(R.string.register_step1_shortpassworddialog_button),
										null, new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                //dismiss dialog
                                                Utils.getInstance().getDialogInstance().dismiss();

                                                // The dialog button returns focus to the password
                                                // field and forces the keyboard open so the password
                                                // can be corrected.
                                                if (password.requestFocus()) {

                                                    getWindow().setSoftInputMode(
                                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                    passwordConfirm.clearFocus();
                                                }
                                            }
                                        }, null, getLayoutInflater(), false, -1, false);
							}
						}
					}
				}
			}
		});

		// After every password edit the send state is recomputed: it needs a non-empty matching
		// confirmation, valid template fields and more than five characters.
		this.password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (passwordConfirm.getText().toString().isEmpty()) {

					passwordConfirm.setError(null);
					btn_send.setEnabled(false);

				} else {

					// Example: password abcdef with confirm abcdef and valid fields enables send
					// (length 6 > 5); abcde with confirm abcde shows the mismatch error and
					// disables send, because the length test fails even though the texts match.
					if (passwordConfirm.getText().toString()
							.contentEquals(password.getText().toString()) && isFirstFieldsValid() && s.toString().length() > 5) {

						passwordConfirm.setError(null);
						btn_send.setEnabled(true);

					} else {

						passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
						btn_send.setEnabled(false);
					}
				}
			}
		});

		// On the keyboard Done action, a non-empty, pattern-valid password that differs from the
		// confirmation sets the error and returns true, consuming the action; every other case
		// scrolls to the bottom, hides the keyboard and returns false so default handling
		// continues.
		this.passwordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					passwordConfirm.setError(null);

					if (!password.getText().toString().isEmpty()
							&& !password.getText().toString()
									.contentEquals(passwordConfirm.getText().toString())
							&& FormValidation.validate(password.getText().toString(),
									getString(R.string.passValidationRegEx))) {

						passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));

						return true;

					} else {

						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
				}

				return false;
			}
		});

		this.passwordConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {

				// Any focus change clears the confirm error first; it is set again only on losing
				// focus with the checkbox on and a non-empty, pattern-valid password that differs
				// from a non-empty confirmation.
				passwordConfirm.setError(null);

				if (!hasFocus) {

					if (checkBox.isChecked()) {

						if (!password.getText().toString().isEmpty()
								&& !passwordConfirm.getText().toString().isEmpty()
								&& !password.getText().toString()
										.contentEquals(passwordConfirm.getText().toString())
								&& FormValidation.validate(password.getText().toString(),
										getString(R.string.passValidationRegEx))) {

							passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
						}
					}
				}
			}
		});

		this.passwordConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Three outcomes after each confirm edit: a match with valid fields and over five
				// characters enables send; equal lengths with different text shows the error;
				// different lengths mean still typing and stay silent. Example: password secret1
				// with confirm secre stays silent, with secretX shows the error.
				if (isFirstFieldsValid() && s.toString().length() > 5
						&& passwordConfirm.getText().toString()
								.contentEquals(password.getText().toString())) {

					passwordConfirm.setError(null);
					btn_send.setEnabled(true);

				} else if (password.getText().toString().length() == passwordConfirm
						.getText().toString().length()) {

					passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
					btn_send.setEnabled(false);

				} else {

					passwordConfirm.setError(null);
					btn_send.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Check if all Fields are valid on the view
	 * @return
	 */
	protected boolean isFirstFieldsValid() {

		// Any generated EditText already showing an error fails at once; otherwise every collected
		// text must be non-empty and pass GenericTextWatcher.isValidISOLatin. With no template
		// fields both counts are zero, so the method returns true.
		ArrayList<String> values = new ArrayList<String>();

		for (View view : views) {

			if (view instanceof EditText && ((EditText) view).getError() != null) {

                return false;

            } else {

                if (view instanceof EditText) {

                    values.add(((EditText) view).getText().toString());
                }
            }

		}

		int fieldsCompleted = 0;

		for (String value : values) {

			if (value.length() > 0 && GenericTextWatcher.isValidISOLatin(value)) {

                fieldsCompleted++;
            }

		}

		if (fieldsCompleted == values.size()) {

			return true;

		} else {

			return false;
		}
	}

	/**
	 * Checkbox set preconditions
	 */
	private void checkBoxListener() {

		// The checkbox state persists under isCheckboxActive and defaults to checked on first use.
		Boolean ischeck = sharedPreferences.getBoolean("isCheckboxActive", true);
		checkBox.setChecked(ischeck);

		// setChecked runs before the listener is attached, so restoring the saved state does not
		// open the dialog; the unchecked case therefore hides the password UI here by hand.
		if (!checkBox.isChecked()) {

			//hide password progress
			passwordProgress.setVisibility(View.GONE);
			passwortStaerke.setVisibility(View.GONE);

			showPasswordForm(ischeck);
		}

		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                showPasswordForm(isChecked);

                // Turning protection off can enable send immediately, since no password is then
                // required, and asks for confirmation in a two-button dialog.
                if (!isChecked) {

                    if (isFirstFieldsValid()) {

                        btn_send.setEnabled(true);
                    }

                    passwordProgress.setVisibility(View.GONE);
                    passwortStaerke.setVisibility(View.GONE);

                    Utils.getInstance().showAlertDialog(
                            RegistrierungActivity1.this,
                            getString(R.string.register_step1_alertdialog_title),
                            getString(R.string.register_step1_alertdialog_message),
                            getString(R.string.passwortschutz_alert_dezactivate_psw),
                            getString(R.string.register_step1_alertdialog_button1),
                            new OnClickListener() {

                                // First button keeps password protection off and persists false.
                                @Override
                                public void onClick(View v) {

                                    //dismiss dialog
                                    Utils.getInstance().getDialogInstance().dismiss();

                                    sharedPreferences.edit()
                                            .putBoolean("isCheckboxActive", false).commit();
                                }
                            },
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Second button rechecks the box, which fires this listener
                                    // again through the checked branch, and persists true.
                                    checkBox.setChecked(true);

                                    //dismiss dialog
                                    Utils.getInstance().getDialogInstance().dismiss();
                                    sharedPreferences.edit()
                                            .putBoolean("isCheckboxActive", true).commit();
                                }
                            }, getLayoutInflater(), true, -1, false);
                } else {

                    // Turning protection back on disables send when either password field is
                    // empty; a filled pair keeps whatever state the watchers last set.
                    if (passwordConfirm.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {

                        btn_send.setEnabled(false);
                    }

                    passwordProgress.setVisibility(View.VISIBLE);
                    passwortStaerke.setVisibility(View.VISIBLE);
                    sharedPreferences.edit().putBoolean("isCheckboxActive", true)
                            .commit();
                }
			}
		});
	}

	/**
	 * register button controller setup
	 */
	private void setRegisterButton() {

		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled first so another tap cannot start a second request while this one runs;
				// the registration failure callback and some dialog buttons turn it back on.
				btn_send.setEnabled(false);

				if (checkBox.isChecked()) {

					passwordConfirm.setError(null);

					if (!password.getText().toString().isEmpty()
							&& !password.getText().toString()
									.contentEquals(passwordConfirm.getText().toString())
							&& FormValidation.validate(password.getText().toString(),
									getString(R.string.passValidationRegEx))) {

						passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
					}

					/*
					 * Show dialog
					 */
					if (!FormValidation.validate(password.getText().toString(),
							getString(R.string.passValidationRegEx))
							|| isForbidenPassword(password.getText().toString())) {

						Utils.getInstance().showAlertDialog(
								RegistrierungActivity1.this,
								getString(R.string.register_step1_shortpassworddialog_title),
								getString(R.string.register_step1_shortpassworddialog_message),
								getString(R.string.register_step1_shortpassworddialog_button),
								null, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (isFirstFieldsValid()) {


                                            btn_send.setEnabled(true);

                                            Utils.getInstance().getDialogInstance().dismiss();
                                        }
                                    }

                                }, null, getLayoutInflater(), true, -1, false);
					}

					/*
					 * Set password to SDK and next step
					 */
					if (FormValidation.validate(password.getText().toString(),
							getString(R.string.passValidationRegEx))
							&& password.getText().toString()
									.contentEquals(passwordConfirm.getText().toString())
							&& !isForbidenPassword(password.getText().toString())) {

						// These three conditions are the complement of the dialog test above plus
						// an exact match, so a single tap never runs both the dialog path and
						// setPassword.
						setPassword();
					}

				} else {

					// Without password protection the form goes straight to registration.
					registerProcess();
				}
			}
		});

	}

	/**
	 * set pass to SDK
	 */
	private void setPassword() {

		//Remove any existing password before the new one is set


		if (!password.getText().toString().isEmpty()) {

			// Clears any password the SDK already holds using the typed text; the removal is not
			// awaited, its callbacks do nothing, and a thrown BluePostBoxError is swallowed, so
			// setUserPassword runs regardless.
			try {

				BluePostBoxSDK.getInstance().removeUserPassword(password.getText().toString(),
						new PasswordManagerCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {}

                            @Override
                            public void onFailure(BluePostBoxError bluePostBoxError) {}
                        });
			} catch (BluePostBoxError e) {
			}
		}

		BluePostBoxSDK.getInstance().setUserPassword(password.getText().toString(),
				new PasswordManagerCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {



                        // On success the password is stored encrypted under tempxx so
                        // removePassword can read it back later, and registration then starts.
                        sharedPreferences.edit().putString("tempxx",
                                SecurityCore.getInstance().stringEncrypt(password.getText().toString())).commit();

                        registerProcess();
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {

                        // SDK error code 2002 takes the removePassword route, which removes the
                        // stored password and then registers; any other code only shows the
                        // invalid-registration dialog.
                        if (bluePostBoxError.getErrorCode() == 2002) {

                            removePassword();

                        } else {

                            //show error dialog
                            Utils.getInstance().showAlertDialog(
                                    RegistrierungActivity1.this,
                                    getResources().getString(R.string.register_step1_alertdialog_title),
                                    getResources().getString(R.string.ungultige_registration),
                                    getString(R.string.okTxt), null, new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            //dismiss dialog
                                            Utils.getInstance().getDialogInstance().dismiss();
                                        }
                                    }, null, getLayoutInflater(), false, -1, false);
                        }
                    }
                });
	}

	/**
	 * remove a locally stored password from SDK
	 */
	private void removePassword() {

		//get local stored password
		String pass = SecurityCore.getInstance().stringDecrypt(sharedPreferences.getString("tempxx",""));

		//remove
		BluePostBoxSDK.getInstance().removeUserPassword(pass, new PasswordManagerCallback() {

			// Only after the SDK removes the password decrypted from tempxx is the stored copy
			// dropped and registration started; a failure ends the flow without any dialog.
			@Override
			public void onSuccess(Response<String> response) {

				//remove temp password from prefs
				sharedPreferences.edit().remove("tempxx").commit();

				//Register Process now !!
				registerProcess();
			}

			@Override
			public void onFailure(BluePostBoxError bluePostBoxError) {


			}
		});
	}

	/**
	 * The registration Process with SDK
	 */
	public void registerProcess() {

		Log.e("////" , "registerProcess");

		// Cleared first so a deferred success left from an earlier attempt cannot trigger
		// navigation in onResume.
		registerProcessOnSuccess = false;

		// Shown before the request and made non-cancelable so the dialog cannot be dismissed while
		// the request is pending.
		progress.show();
		progress.setCancelable(false);

		// prepareRegisterData runs before the request is sent and, as a side effect, saves the
		// encrypted field values for prefilling later.
		BluePostBoxSDK.getInstance().registerWithProviderId(providerId, false, prepareRegisterData(), new RegistrationRequestCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                progress.dismiss();

                // While paused the navigation is deferred to onResume via registerProcessOnSuccess
                // instead of starting an activity now.
                if (isAppInBackground) {

                    registerProcessOnSuccess = true;

                } else {

                    try {

                        Intent intent = new Intent(RegistrierungActivity1.this, Class
                                .forName(getString(R.string.Registrierung_Activity2)));

                        /*
                         * it will clear all activities above the target activity
                         */
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish(); //finish current activity
                        finish();
                    } catch (ClassNotFoundException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(BluePostBoxError bluePostBoxError) {

                progress.dismiss();

                // Only error code 1005 gets a dialog, the connection message; every failure
                // re-enables send afterwards so the user can retry.
                if (bluePostBoxError.getErrorCode() == 1005) {

                    //show error dialog
                    Utils.getInstance().showAlertDialog(
                            RegistrierungActivity1.this,
                            getResources().getString(R.string.verbindung),
                            getResources().getString(R.string.internet_verbindung),
                            getString(R.string.okTxt), null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //dismiss dialog
                                    Utils.getInstance().getDialogInstance().dismiss();
                                }
                            }, null, getLayoutInflater(), false, -1, false);
                }

                btn_send.setEnabled(true);
            }
        });
	}

	/**
	 * prepare all registration data for sending <br>
	 * and store it encrypted
	 * @return
	 */
	private RegistrationData prepareRegisterData() {

		// Each field's current text is copied into its item. An encrypted copy goes to
		// SharePrefManager so insertData can prefill it on a later visit, and the plain value is
		// sent. Only EditText views have their text copied; other items keep their current value.
		// Items follow HashMap iteration order, not the template index.
		RegistrationData registrationData = new RegistrationData();

		LinkedHashMap<String, String> dataEntryModels = new LinkedHashMap<String, String>();

		for (Entry<String, RegistrationItem> entry : localRegisterFields.entrySet()) {

			if (entry.getValue().getView() instanceof EditText) {

				entry.getValue().setValue(((EditText) entry.getValue().getView())
						.getText().toString());
			}

			dataEntryModels.put(entry.getKey().toString(), SecurityCore.getInstance().stringEncrypt(entry.getValue().getValue().toString()));
			registrationData.addItem(entry.getKey(), entry.getValue().getValue());
		}

		DataModelList dataModelList = new DataModelList(dataEntryModels);
		SharePrefManager.getManagerInstance().setDataEntry(dataModelList);
		return registrationData;
	}

	/**
	 * check if user typed password is forbidden
	 * @param password
	 * @return
	 */
	public boolean isForbidenPassword(String password) {

		// Exact, case-sensitive comparison against the forbidden_passwords resource array;
		// contentEquals compares characters, so Password and password count as different entries.
		String[] some_array = getResources().getStringArray(R.array.forbiden_passwords);
		List<String> myResArrayList = Arrays.asList(some_array);

		for (String pw : myResArrayList) {

			if (pw.contentEquals(password)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * set passwords view state and layout
	 * @param isShown
	 */
	public void showPasswordForm(boolean isShown) {

		// GONE removes the fields from layout entirely instead of leaving blank space where they
		// were.
		this.password.setVisibility((isShown) ? View.VISIBLE : View.GONE);
		this.passwordConfirm.setVisibility((isShown) ? View.VISIBLE : View.GONE);

	}

	/**
	 * get the current registration info
	 */
	public void getRegistrationInfo() {

		// The form is built first, so an exception in the device-data steps below cannot leave the
		// screen without fields.
		addRegistrationTemplate(registrationTemplate);

		HashMap<String, String> requestDataMap = new HashMap<String, String>();

		try {

			// getUserData throws CertificateException when no default provider exists, which also
			// skips getDeviceData.
			requestDataMap = getUserData(requestDataMap);
			requestDataMap = getDeviceData(requestDataMap);

		} catch (CertificateException e) {

			// Each exception is only printed; the activity keeps running with the form already
			// built.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (NoSuchPaddingException e) {

			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();
		} catch (BadPaddingException e) {

			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {

			e.printStackTrace();
		}
	}

	/**
	 * go to the help page with special URL
	 * @param v
	 */
	public void onClickHelp(View v) {

		// The View parameter gives this method the signature an XML onClick handler needs.
		Intent i = new Intent(RegistrierungActivity1.this, HilfeActivity.class);
		i.putExtra("url", helpPage_URL);
		i.putExtra("hideHomeButton", true);
		i.putExtra("relativeURL", true);
		startActivity(i);
	}

	/**
	 * Managed dialog callback: ERROR_DIALOG_ID builds a non-cancelable titled dialog with one Ok
	 * button, and removeDialog discards it so the next request creates it again.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		AlertDialog alertDialog;

		switch (id) {

		case ERROR_DIALOG_ID:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Registrierungsfehler")
					.setCancelable(false)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							removeDialog(ERROR_DIALOG_ID);
						}
					});

			alertDialog = builder.create();
			return alertDialog;

		}

		return null;
	}

	/**
	 * add the current registration template
	 * <br>
	 * and build the UI
	 * @param registrationTemplate
	 */
	public void addRegistrationTemplate(RegistrationTemplate registrationTemplate) {

		// A null template builds nothing and leaves registrationFields null.
		if (registrationTemplate != null) {

			this.registrationFields = registrationTemplate.getRegistrationFields();

			ArrayList<String> values = new ArrayList<String>();

			for (RegistrationField registrationField : registrationFields) {

				// Each field becomes a RegistrationItem whose view follows the field type, and it
				// is inserted at position getIndex() - 1, so template indices are 1-based and must
				// not exceed the number of views already in the container.
				RegistrationItem registrationItem = new RegistrationItem(this,
						registrationField.getType(), registrationField.getKey());
				registrationItem.setKey(registrationField.getKey());
				registrationItem.setDisplayName(registrationField.getDisplayName());
				registrationItem.setKey(registrationField.getKey());
				registrationItem.setMandatory(registrationField.getMandatory());
				registrationItem.setFormat(registrationField.getFormat());

				View view = registrationItem.getView();

				if (view instanceof EditText) {

					views.add(view);

					((EditText) view).clearFocus();
					// insertData fills the field with the value saved by a previous attempt, if
					// one exists.
					values.add(insertData((EditText) view, registrationItem.getKey()));

					((EditText) view).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Clearing any generated field disables send at once; enabling it
                            // again is left to the other watchers and callbacks.
                            if (s.toString().contentEquals("")) {

                                btn_send.setEnabled(false);
                            }
                        }
                    });
				}

				// put views in hashmap
				localRegisterFields.put(registrationField.getKey(), registrationItem);

				// placing view objects to LinearLayout one by one.
				linearLayout.addView(registrationItem, registrationField.getIndex() - 1);

				// The strength validator is registered on the password field once per template
				// field, inside this loop, each time with the same callback.
				PasswordStrength passwordStrength = new PasswordStrength();
				passwordStrength.passwordValidatorRegistration(this, this.password,
						this.passwordProgress, new PasswordValidationCallback() {

                            @Override
                            public void onValidationFailed() {

                                btn_send.setEnabled(false);
                            }

                            @Override
                            public void onValidationSuccess() {
                                // Strength success enables send only when the template fields are
                                // valid and the confirmation matches the password exactly.
                                if (isFirstFieldsValid() && passwordConfirm.getText().toString().equals(password.getText().toString())) {

                                    //if everything is OK, set register button enabled
                                    btn_send.setEnabled(true);
                                }
                            }
                        });
			}

			// GenericTextWatcher is attached in a second pass, after localRegisterFields holds
			// every item, because each watcher receives the whole map.
			for (Entry<String, RegistrationItem> field : localRegisterFields.entrySet()) {

				if (field.getValue().getView() instanceof EditText) {

					((EditText) field.getValue().getView())
							.addTextChangedListener(new GenericTextWatcher(
									field.getValue().getKey(),
									(EditText) field.getValue().getView(),
									RegistrierungActivity1.this, localRegisterFields,
									btn_send, checkBox, password, passwordConfirm));
				}
			}
		}
	}

	/**
	 * take data from sharePrefManager and fill fields
	 * @param editText
	 * @param key
	 * @return decrypted value for the key from SharePrefManager
	 */
	private String insertData(EditText editText, String key) {

		// Returns the decrypted saved value for the key, or an empty string when no data was
		// saved.
		DataModelList dataEntry = SharePrefManager.getManagerInstance().getDataEntry();

		if (dataEntry != null) {

			LinkedHashMap<String, String> dataEntrylist = dataEntry.getDataEntryModels();

			if (dataEntrylist != null) {

				try {

					// A BluePostBoxError while decrypting nulls the local map, so the second
					// decrypt below is skipped and an empty string is returned.
					editText.setText(SecurityCore.getInstance().stringDecrypt(dataEntrylist.get(key)));

				} catch (BluePostBoxError e) {

					dataEntrylist = null;
				}
			}

			if (dataEntrylist != null) {

				// Decrypts the stored value again for the return value instead of reusing the text
				// set above.
				return SecurityCore.getInstance().stringDecrypt(dataEntrylist.get(key));
			}
		}

		return "";
	}

	/**
	 * Checks only that the SDK has a default provider; without one it logs and throws
	 * CertificateException, otherwise the map comes back unchanged.
	 */
	protected HashMap<String, String> getUserData(HashMap<String, String> requestDataMap)
			throws CertificateException, IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {

		final Provider defaultProvider = BluePostBoxSDK.getInstance().getDefaultProvider();

		if (defaultProvider == null) {

			LoggingUtil.error(TAG, ".getEncryptedKey() , null default provider");
			throw new CertificateException();
		}

		return requestDataMap;
	}

	private HashMap<String, String> getDeviceData(HashMap<String, String> requestDataMap)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {

		// Sent as pushType, only alongside a push token.
		String push = "1";

		// Example: manufacturer x and model Y1 give the string x Y1, which StringHelper.wordCap
		// then processes.
		String deviceType = Build.MANUFACTURER + " " + Build.MODEL;

		deviceType = StringHelper.wordCap(deviceType);

		String os = sharedPreferences.getString("OS", null);

		// The telephony device id is preferred; the Wi-Fi MAC address is used when the service or
		// the id is missing.
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (tManager != null && tManager.getDeviceId() != null)
			deviceToken = tManager.getDeviceId();

		else {

			deviceToken = getMACAddress(this);

		}

		// The authorization value is derived only when a token exists, using a key argument read
		// from a string resource.
		if (deviceToken != null) {

			authorization = Crypto_Helper.encryptToken(deviceToken,
					getString(R.string._secretKey));

		}

		// When GCMRegID is present both APNSToken and pushType are added; otherwise neither is.
		String c2dmRegID = sharedPreferences.getString("GCMRegID", null);

		// Each value is committed separately; a null value here removes the key, since
		// SharedPreferences treats a null string like remove.
		sharedPreferences.edit().putString("deviceToken", deviceToken).commit();
		sharedPreferences.edit().putString("authorization", authorization).commit();

		requestDataMap.put("deviceType", deviceType);
		requestDataMap.put("OS", os);
		requestDataMap.put("deviceToken", deviceToken);

		if (!(c2dmRegID == null)) {

			requestDataMap.put("APNSToken", c2dmRegID);
			requestDataMap.put("pushType", push);
		}

		return requestDataMap;
	}

	public static String getMACAddress(Activity activity) {

		// Static so it needs only an Activity for the system service; returns whatever MAC string
		// WifiInfo reports for the current connection.
		WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();

		String macAddress = wInfo.getMacAddress();
		return macAddress;
	}
}
