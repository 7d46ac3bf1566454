/*
 * Lets the user turn password protection in the SDK on, change the password, or turn it off.
 * onCreate picks one of two layouts depending on whether the SDK reports a user password. In the
 * first layout a checkbox reveals the password and confirmation fields, and the send button checks
 * them against the passValidationRegEx resource and the forbiden_passwords array before calling
 * setUserPassword. In the second layout the change button reveals the old, new and confirm fields
 * for submitChangePasswordListener, and unchecking the box leads through a chain of dialogs that
 * ends in removeUserPassword. All feedback goes through the dialog held by the Utils singleton, so
 * each dialog callback dismisses that shared instance before it shows the next one.
 */
package com.ibm.de.ish.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.util.Arrays;
import java.util.List;

/**
 * Which fields are bound depends on the branch taken in onCreate. newPsw and submit are bound only
 * in the change layout, so every method that touches them is reached only from listeners
 * registered in that branch.
 */
public class PasswordManagementActivity extends BaseActivity {

    private CheckBox checkBox;
    /**
     * In the set layout this is the new password; in the change layout it is the old, current
     * password.
     */
    private EditText password;
    private EditText passwordConfirm;
    /**
     * Bound only in the change layout; it holds the new password there.
     */
    private EditText newPsw;
    /**
     * In the set layout this button submits the new password; in the change layout it is the
     * change button that only reveals the form.
     */
    private Button send;
    /**
     * Bound only in the change layout, where it submits the old, new and confirm fields.
     */
    private Button submit;
    private TextView passwortStaerke;
    /**
     * Strength meter beside passwortStaerke; both are shown and hidden together with the password
     * fields.
     */
    private ProgressBar passwortStrength;

    private SharedPreferences sharedPreferences;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("DataStore", 0);


        // The SDK's password state chooses the layout once per creation. Each listener wired below
        // assumes its own layout's fields, so the bindings and listeners must stay inside the same
        // branch.
        if (!BluePostBoxSDK.getInstance().isUserPasswordSet()){
            setContentView(R.layout.password_management_l1);
            checkBox = (CheckBox) findViewById(R.id.checkboxActivatePsw);
            password = (EditText) findViewById(R.id.passwordSch);
            passwordConfirm = (EditText) findViewById(R.id.repeatPassSch);
            send = (Button) findViewById(R.id.button_sendenSch);
            checkBox.setOnCheckedChangeListener(checkBoxClickListener);
            send.setOnClickListener(validationClickListener);
            passwortStrength = (ProgressBar) findViewById(R.id.pass_progress_mehr);
            passwortStaerke = (TextView) findViewById(R.id.passwort_staerke_mehr);
            // Starts the bar on the empty strength drawable before the field and bar are handed to
            // PasswordStrength.passwordValidator.
            passwortStrength.setProgressDrawable(getResources().getDrawable(R.drawable.pwd_strength_00));

            PasswordStrength.passwordValidator(this, password, passwortStrength);
            // Attaches the focus and text listeners that check the new password against the regex
            // and flag a confirmation that differs.
            onFocusChange(password, passwordConfirm);

        } else {
            setContentView(R.layout.password_management_l2);
            checkBox = (CheckBox) findViewById(R.id.checkboxActivatePsw2);
            // Here password is the old password, which changeUserPassword and the all-identical
            // check in submitChangePasswordListener read as the current one.
            password = (EditText) findViewById(R.id.altesPsw);
            newPsw = (EditText) findViewById(R.id.newPsw);
            passwordConfirm = (EditText) findViewById(R.id.repeatPsw);
            submit = (Button) findViewById(R.id.submitChangePsw);
            send = (Button) findViewById(R.id.changeBtn);

            send.setOnClickListener(changePasswordListener);
            submit.setOnClickListener(submitChangePasswordListener);
            checkBox.setOnCheckedChangeListener(changeCheckedLinstenerDialog);
            passwortStaerke = (TextView) findViewById(R.id.passwort_staerke_mehr);
            passwortStrength = (ProgressBar) findViewById(R.id.pass_progress_mehr);
            passwortStrength.setProgressDrawable(getResources().getDrawable(R.drawable.pwd_strength_00));

            // In this layout the meter and the confirmation checks follow newPsw, not the
            // old-password field.
            PasswordStrength.passwordValidator(this, newPsw, passwortStrength);
            onFocusChange(newPsw, passwordConfirm);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any dialog left in the shared Utils instance so it does not stay up over the
        // paused screen. If that dialog is the activation success dialog, its cancel listener also
        // finishes the activity.
        if (Utils.getInstance().getDialogInstance() != null) Utils.getInstance().getDialogInstance().cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registered only in the set layout. Checking the box reveals the form and unchecking hides it
     * again; hidden fields keep whatever text was typed.
     */
    CompoundButton.OnCheckedChangeListener checkBoxClickListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showPasswordForm(isChecked);
        }
    };

    /**
     * Does nothing while the checkbox is unchecked. Otherwise it runs the content checks, then the
     * confirmation match, and only then the asynchronous SDK call.
     */
    View.OnClickListener validationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkBox.isChecked()) {
                // The regex and forbidden-list checks come first. A password that fails either one
                // gets the short-password dialog even when the confirmation matches, and only a
                // passing password reaches the confirmation comparison.
                if (FormValidation.validate(password.getText().toString(), getString(R.string.passValidationRegEx)) && !isForbidenPassword(password.getText().toString())) {
                    // contentEquals compares the exact characters, so a difference in case alone
                    // counts as a mismatch.
                    if (password.getText().toString().contentEquals(passwordConfirm.getText().toString())) {
                        // The SDK answers through the callback. Success and failure each show a
                        // dialog, and only success leaves this screen.
                        BluePostBoxSDK.getInstance().setUserPassword(password.getText().toString(), new PasswordManagerCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                //Dialog showed after password setting
                                Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                        getString(R.string.passwortschutz_title_activate), getString(R.string.passwortschutz_message_activate),
                                        getString(R.string.okTxt), null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Closing the success dialog with OK finishes the
                                                // activity, because protection is now on.
                                                Utils.getInstance().getDialogInstance().dismiss();
                                                PasswordManagementActivity.this.finish();
                                            }
                                        }, null, getLayoutInflater(), true, -1, false);
                                // Registered after showAlertDialog so that it attaches to the
                                // dialog just shown. A cancel, including the one onPause issues,
                                // then finishes the activity just as the OK button does.
                                Utils.getInstance().getDialogInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        PasswordManagementActivity.this.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(BluePostBoxError bluePostBoxError) {
                                showFailureDialog();
                            }
                        });


                    } else {
                        // Marks only the confirmation field with an error; nothing is sent to the
                        // SDK.
                        passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
                    }
                } else {
                    Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                            getString(R.string.register_step1_shortpassworddialog_title), getString(R.string.register_step1_shortpassworddialog_message),
                            getString(R.string.okTxt), null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.getInstance().getDialogInstance().dismiss();
                                    // Only the hints change; the text already typed stays in both
                                    // fields.
                                    password.setHint(getString(R.string.passwortschutz_error_psw_hint));
                                    passwordConfirm.setHint(getString(R.string.passwortschutz_error_psw_hint));
                                }
                            }, null, getLayoutInflater(), true, -1, false);
                }
            }
        }
    };

    /**
     * Registered only in the change layout, and it reacts to unchecking. After the if block it
     * always resets the box to the SDK's password state and shows the change button. While a
     * password is set, this puts the box straight back to checked, which calls this listener again
     * with isChecked true and only repeats those two statements.
     */
    CompoundButton.OnCheckedChangeListener changeCheckedLinstenerDialog = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!isChecked) {

                // Clears and hides the old, new and confirm fields, the meter and both buttons, so
                // no typed password stays on screen behind the dialogs.
                hideAndClearAllElementsInLayout();
                // The first dialog asks for confirmation. Its positive button opens a second
                // dialog that takes the current password; its negative button restores the box and
                // the change button.
                Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                        getString(R.string.register_step1_alertdialog_title), getString(R.string.register_step1_alertdialog_message),
                        getString(R.string.passwortschutz_alert_dezactivate_psw),
                        getString(R.string.register_step1_alertdialog_button1),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses the confirmation dialog held by Utils before the entry
                                // dialog replaces it in that same holder.
                                Utils.getInstance().getDialogInstance().dismiss();
                                Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                        getString(R.string.passwortschutz_alert_dezactivate_psw_editText),
                                        getString(R.string.passwortschutz_alert_editText_dialog_msj),
                                        getString(R.string.passwortschutz_alert_dezactivate_psw),
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Empty input never reaches the SDK and gets the
                                                // same error dialog that a failed removal shows.
                                                if(!Utils.getInstance().getEditText().getText().toString().contentEquals("")) {
                                                        // The text typed into the Utils dialog's field is
                                                        // passed to the SDK as the password to remove.
                                                        BluePostBoxSDK.getInstance().removeUserPassword(Utils.getInstance().getEditText().getText().toString(), new PasswordManagerCallback() {
                                                        @Override
                                                        public void onSuccess(Response<String> response) {
                                                            //Dialog showed after password removal
                                                            Utils.getInstance().getDialogInstance().dismiss();
                                                            // The entry dialog is dismissed first. Closing this
                                                            // success dialog finishes the activity, since
                                                            // protection is now off.
                                                            Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                                                    getString(R.string.passwortschutz_title_activate),
                                                                    getString(R.string.passwortschutz_alert_dezactivate_OK),
                                                                    getString(R.string.okTxt), null,
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            Utils.getInstance().getDialogInstance().dismiss();
                                                                            PasswordManagementActivity.this.finish();
                                                                        }
                                                                    }, null, getLayoutInflater(), false, -1, false);
                                                        }

                                                        @Override
                                                        public void onFailure(BluePostBoxError bluePostBoxError) {
                                                            // On failure the entry dialog is closed. OK on the
                                                            // error dialog re-checks the box and shows the
                                                            // change button, but the old, new and confirm fields
                                                            // stay hidden until the change button is pressed
                                                            // again.
                                                            Utils.getInstance().getDialogInstance().dismiss();
                                                            Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                                                    getString(R.string.login_screen_error_title),
                                                                    getString(R.string.pass_alert_editText_dialog_msj_not_ok),
                                                                    getString(R.string.okTxt), null,
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            Utils.getInstance().getDialogInstance().dismiss();
                                                                            checkBox.setChecked(true);
                                                                            send.setVisibility(View.VISIBLE);

                                                                        }
                                                                    }, null, getLayoutInflater(), false, -1, false);
                                                        }
                                                    });

                                                }else {
                                                    // Same recovery as a failed removal: the entry
                                                    // dialog closes, and OK on the error re-checks the
                                                    // box and shows the change button.
                                                    Utils.getInstance().getDialogInstance().dismiss();
                                                    Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                                            getString(R.string.login_screen_error_title),
                                                            getString(R.string.pass_alert_editText_dialog_msj_not_ok),
                                                            getString(R.string.okTxt), null,
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    Utils.getInstance().getDialogInstance().dismiss();
                                                                    checkBox.setChecked(true);
                                                                    send.setVisibility(View.VISIBLE);

                                                                }
                                                            }, null, getLayoutInflater(), false, -1, false);
                                                }
                                            }
                                        }, null, getLayoutInflater(), true, -1, true);
                                // Runs right after the entry dialog is shown, not after the
                                // removal, so the box already shows the SDK's current state while
                                // the user types.
                                checkBox.setChecked(BluePostBoxSDK.getInstance().isUserPasswordSet());
                                send.setVisibility(View.VISIBLE);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining removal puts the box and change button back; the
                                // fields cleared by hideAndClearAllElementsInLayout stay hidden
                                // and empty.
                                checkBox.setChecked(true);
                                send.setVisibility(View.VISIBLE);
                                Utils.getInstance().getDialogInstance().dismiss();
                            }
                        }, getLayoutInflater(), true, -1, false);

            }
                // Runs on every change of the box, checked or not.
                checkBox.setChecked(BluePostBoxSDK.getInstance().isUserPasswordSet());
                send.setVisibility(View.VISIBLE);

        }
    };


    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only reveals the form; nothing is validated or sent until submit is pressed.
            showNewPasswordForm();
        }
    };

    /**
     * The branches are tried in order: all three fields identical, then a new password that passes
     * the content checks, and otherwise the short-password dialog.
     */
    View.OnClickListener submitChangePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If old, new and confirm all hold the same text, for example "x" in each,
            // setPasswordForLogin gets that text and neither the regex nor the forbidden list is
            // checked. Success shows the passsword_identical dialog and keeps the activity open.
            if (password.getText().toString().equals(newPsw.getText().toString()) && password.getText().toString().equals(passwordConfirm.getText().toString())) {
                BluePostBoxSDK.getInstance().setPasswordForLogin(newPsw.getText().toString(), new PasswordManagerCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                        getString(R.string.register_step1_alertdialog_title),
                                        getString(R.string.passsword_identical),
                                        getString(R.string.okTxt),
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Utils.getInstance().getDialogInstance().dismiss();
                                            }
                                        }, null, getLayoutInflater(), true, -1, false);
                    }

                    @Override
                    public void onFailure(BluePostBoxError bluePostBoxError) {

                        Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                        getString(R.string.login_screen_error_title),
                                        getString(R.string.passwortschutz_mismatch_psw),
                                        getString(R.string.okTxt),
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Utils.getInstance().getDialogInstance().dismiss();
                                                // Clears only the old-password field, so the new and
                                                // confirm entries can be resubmitted after the old
                                                // one is retyped.
                                                password.getText().clear();
                                                password.setHint(getString(R.string.passwortschutz_error_psw_hint));
                                            }
                                        }, null, getLayoutInflater(), true, -1, false);

                    }
                });
            } else if (FormValidation.validate(newPsw.getText().toString(), getString(R.string.passValidationRegEx)) && !isForbidenPassword(newPsw.getText().toString())) {
                // Reached only when the three fields are not all equal and the new password passes
                // the regex and is not forbidden. The new password must then match the
                // confirmation exactly before anything is sent.
                if (newPsw.getText().toString().contentEquals(passwordConfirm.getText().toString())) {
                    // The old password is passed first and the new one second.
                    BluePostBoxSDK.getInstance().changeUserPassword(password.getText().toString(), newPsw.getText().toString(),
                            new PasswordManagerCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                            getString(R.string.passwortschutz_title_activate),
                                            getString(R.string.passwortschutz_change_psw_done_msj),
                                            getString(R.string.okTxt), null,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Utils.getInstance().getDialogInstance().dismiss();
                                                    // A successful change closes the screen once the
                                                    // user confirms with OK.
                                                    PasswordManagementActivity.this.finish();
                                                }
                                            }, null, getLayoutInflater(), true, -1, false);
                                }

                                @Override
                                public void onFailure(BluePostBoxError bluePostBoxError) {

                                    // These two error codes produce the mismatch dialog; any other
                                    // failure produces a general error dialog.
                                    if (bluePostBoxError.getErrorCode() == 2004 || bluePostBoxError.getErrorCode() == 2001) {
                                        // Clears only the old-password field and swaps its hint,
                                        // leaving the new and confirm fields filled for another
                                        // try.
                                        Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                                        getString(R.string.login_screen_error_title),
                                                        getString(R.string.passwortschutz_mismatch_psw),
                                                        getString(R.string.okTxt),null,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Utils.getInstance().getDialogInstance().dismiss();
                                                                password.getText().clear();
                                                                password.setHint(getString(R.string.passwortschutz_error_psw_hint));
                                                            }
                                                        }, null, getLayoutInflater(), true, -1, false);
                                    } else {
                                        // Every other error code gets the generic failure dialog,
                                        // and the field contents are left as they are.
                                        showFailureDialog();
                                    }

                                }
                            });

                } else {
                    // Marks only the confirmation field with an error; the SDK is not called.
                    passwordConfirm.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
                }
            } else {
                // The new password failed the regex or is in the forbidden list. OK swaps the
                // hints on all three fields but keeps their text.
                Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                        getString(R.string.register_step1_shortpassworddialog_title), getString(R.string.register_step1_shortpassworddialog_message),
                        getString(R.string.okTxt), null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.getInstance().getDialogInstance().dismiss();
                                password.setHint(getString(R.string.passwortschutz_error_psw_hint));
                                passwordConfirm.setHint(getString(R.string.passwortschutz_error_psw_hint));
                                newPsw.setHint(getString(R.string.passwortschutz_error_psw_hint));
                            }
                        }, null, getLayoutInflater(), true, -1, false);
            }
        }
    };

    /**
     * Returns true only when some entry of the forbiden_passwords array equals the input exactly,
     * case included. For example, an entry "abc" matches "abc" but not "ABC". An empty array
     * always gives false. The array is read from resources on every call and scanned in order
     * until the first match.
     */
    public boolean isForbidenPassword(String password){
        boolean check = false;
        String[] forbiddenPasswords = getResources().getStringArray(R.array.forbiden_passwords);
        List<String> myResArrayList = Arrays.asList(forbiddenPasswords);
        for (String pw : myResArrayList) {
            if (pw.contentEquals(password)) {
                check = true;
                break;
            }
        }
        return check;
    }

    /**
     * Used only from the change layout's checkbox listener, because it touches newPsw and submit,
     * which the set layout never binds. It resets each field's hint to its default before hiding
     * it, so an error hint set earlier does not return when the form is shown again.
     */
    private void hideAndClearAllElementsInLayout() {
        password.getText().clear();
        password.setHint(getString(R.string.passwortschutz_altes_psw_hint));
        password.setVisibility(View.GONE);
        newPsw.getText().clear();
        newPsw.setHint(getString(R.string.passwortschutz_new_psw_hint));
        newPsw.setVisibility(View.GONE);
        passwortStaerke.setVisibility(View.GONE);
        passwortStrength.setVisibility(View.GONE);
        passwordConfirm.getText().clear();
        passwordConfirm.setHint(getString(R.string.passwortschutz_new_psw_confirm_hint));
        passwordConfirm.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        send.setVisibility(View.GONE);


    }

    /**
     * The error dialog for a password that the SDK failed to set or change; OK only closes it.
     */
    private void showFailureDialog() {
        // Shared by the set path and the change path. Unlike the success dialogs, it leaves the
        // activity open and the fields unchanged.
        Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                getString(R.string.login_screen_error_title),
                getString(R.string.pass_alert_editText_dialog_msj_not_ok),
                getString(R.string.okTxt), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.getInstance().getDialogInstance().dismiss();
                    }
                }, null, getLayoutInflater(), true, -1, false);
    }

    /**
     * Shows or hides the set-layout form as one unit, including the meter; the checkbox itself
     * stays visible in both cases.
     */
    private void showPasswordForm(boolean isShown) {
        password.setVisibility(isShown ? View.VISIBLE : View.GONE);
        passwordConfirm.setVisibility(isShown ? View.VISIBLE : View.GONE);
        passwortStaerke.setVisibility(isShown ? View.VISIBLE : View.GONE);
        passwortStrength.setVisibility(isShown ? View.VISIBLE : View.GONE);
        send.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the change button while showing the form, so submit is the only action left, until the
     * checkbox listener shows the change button again.
     */
    private void showNewPasswordForm() {
        password.setVisibility(View.VISIBLE);
        passwordConfirm.setVisibility(View.VISIBLE);
        newPsw.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        passwortStaerke.setVisibility(View.VISIBLE);
        passwortStrength.setVisibility(View.VISIBLE);
        send.setVisibility(View.GONE);
    }

    /**
     * Being public with a single View parameter, it can serve as a layout's onClick handler. The
     * target activity's class name is read from the Main_Activity string resource and loaded by
     * reflection. FLAG_ACTIVITY_CLEAR_TOP removes the activities above that target when it is
     * already in the task. If the class is not found, only the stack trace is printed and the user
     * stays on this screen.
     */
    public void onClickHome(View view) {
        try {
            Intent intent = new Intent(PasswordManagementActivity.this, Class.forName(getString(R.string.Main_Activity)));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from each layout with that layout's new-password and confirmation fields. The
     * checks read the checkbox, which is checked by default in neither case from this code, so
     * they are skipped while it is unchecked.
     */
    private void onFocusChange (final EditText pass, final EditText confirmPass){
        pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the password field with the box checked and text that fails the regex
                // shows the short-password dialog. The forbidden list is not consulted here.
                if(!hasFocus) {
                    if(checkBox.isChecked()) {
                        if (!FormValidation.validate(pass.getText().toString(),getString(R.string.passValidationRegEx))) {
                            Utils.getInstance().showAlertDialog(PasswordManagementActivity.this,
                                    getString(R.string.register_step1_shortpassworddialog_title), getString(R.string.register_step1_shortpassworddialog_message),
                                    getString(R.string.register_step1_shortpassworddialog_button), null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Utils.getInstance().getDialogInstance().dismiss();
                                        }
                                    }, null, getLayoutInflater(), true, -1, false);
                        }
                    }
                }
            }
        });
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirmation is flagged only when it is non-empty, differs from the
                // password, and the password passes the regex. For example, a regex-valid password
                // with the confirmation still empty gives no error, while the same password with a
                // different confirmation gives one. Only changes to the password field trigger
                // this, not typing in the confirmation.
                if(!confirmPass.getText().toString().equals("") && !pass.getText().toString().contentEquals(confirmPass.getText().toString()) && FormValidation.validate(pass.getText().toString(), getString(R.string.passValidationRegEx))) {
                    confirmPass.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
                } else {
                    // Any other case clears the confirmation's error, including a password that
                    // does not yet pass the regex.
                    confirmPass.setError(null);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the confirmation field re-runs the mismatch check, because the text
                // watcher above fires only for the password field. An error appears only if the
                // password itself passes the regex.
                if(!hasFocus && checkBox.isChecked()) {
                    if(!pass.getText().toString().contentEquals(confirmPass.getText().toString())){
                        if(FormValidation.validate(pass.getText().toString(), getString(R.string.passValidationRegEx))) {
                            confirmPass.setError(Utils.errorBuilder(getString(R.string.password_must_be_the_same_error)));
                        }else {
                            confirmPass.setError(null);
                        }
                    }else {
                        confirmPass.setError(null);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and then any dialog still held by Utils is
        // closed.
        Utils.getInstance().closeDialog();
    }

}
