/*
 * Validates the registration form after every text change and enables the send button only when
 * the whole form passes. Each field gets its own watcher, but all of them share the same field
 * map, button, checkbox and password views, so every edit re-checks every EditText in the map and
 * the latest edit decides the button state. Name fields also get an immediate error when their
 * text holds characters outside ISO-8859-1. When the checkbox is checked, the password must also
 * have at least six characters and equal its confirmation.
 */
package com.ibm.de.ish.app.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.registration.RegistrationItem;
import com.ibm.de.ish.app.utils.Utils;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenericTextWatcher implements TextWatcher {

    /**
     * Key of the field this watcher is attached to; only FIRSTNAME and LASTNAME trigger the
     * immediate error on editText.
     */
    private String registrationKey;
    private EditText editText;
    private Context context;
    /**
     * Shared map of all registration fields; entries whose view is not an EditText are skipped
     * during validation.
     */
    private HashMap<String, RegistrationItem> localRegisterFields;
    private Button btn_send;
    /**
     * When checked, the password rule applies; when unchecked, the password fields are ignored
     * entirely.
     */
    private CheckBox checkBox;
    public final static  String FIRSTNAME = "firstName";
    public final static  String LASTNAME = "lastName";
    EditText password;
    EditText passwordConfirm;

    /**
     * Generic TextWather used in the Registration
     * @param registrationKey
     * @param editText
     * @param context
     * @param localRegisterFields
     * @param btn_send the send button
     * @param passwordCheckbox
     * @param passwordEditText
     * @param passwordConfirmEditText
     */
    public GenericTextWatcher(String registrationKey, EditText editText, Context context, HashMap<String, RegistrationItem> localRegisterFields, Button btn_send, CheckBox passwordCheckbox, EditText passwordEditText, EditText passwordConfirmEditText) {
        super();
        this.registrationKey = registrationKey;
        this.editText = editText;
        this.context = context;
        this.localRegisterFields = localRegisterFields;
        this.btn_send = btn_send;
        this.checkBox = passwordCheckbox;
        this.password = passwordEditText;
        this.passwordConfirm = passwordConfirmEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Null or empty counts as valid; otherwise the whole string must be encodable in ISO-8859-1,
     * so "Müller" passes while a name containing Ł fails.
     */
    public static boolean isValidISOLatin(String s) {
        boolean isValidISO = true;
        if (s != null && s.length() != 0) {
            CharsetEncoder ce = Charset.forName("ISO-8859-1").newEncoder();
            isValidISO = ce.canEncode(s);
        }
        return isValidISO;
    }

    @Override
    public void afterTextChanged(Editable editable) {

        ArrayList<Boolean> validationForm = new ArrayList<>();

        if(registrationKey.equals(LASTNAME) || registrationKey.equals(FIRSTNAME)){
            // An empty name field gets no error here, although the length rule below still fails
            // it and keeps the button disabled.
            if(!isValidISOLatin(editText.getText().toString()) && editText.getText().length()!=0) {
                editText.setError(Utils.errorBuilder(context.getString(R.string.ungultige_eingabe)));
            } else {
                editText.setError(null);
            }
        }

        for(Map.Entry<String,RegistrationItem> field : localRegisterFields.entrySet()){

            // Each EditText adds two results: the Latin-1 check, which is always true for non-name
            // fields, and the length check.
            if((field.getValue().getView() instanceof EditText)){
                if (field.getValue().getKey().equals(LASTNAME) || field.getValue().getKey().equals(FIRSTNAME)){
                    if(isValidISOLatin(((EditText)field.getValue().getView()).getText().toString())) {
                        validationForm.add(true);
                    } else {
                        validationForm.add(false);
                    }
                } else {
                    validationForm.add(true);
                }
                // Pattern.matches must cover the whole text, so 1 to 20 characters pass, an empty
                // or 21-character value fails, and a line break fails because . does not match it.
                validationForm.add(FormValidation.validate(((EditText)field.getValue().getView()).getText().toString(), "^.{1,20}$"));
            }
        }

        if(!validationForm.contains(false)){
            if(checkBox.isChecked()){
                // password.length() is the length of its text, so more than 5 means at least six
                // characters; the confirmation must match exactly, case included.
                if(password.length() > 5 && password.getText().toString().contentEquals(passwordConfirm.getText().toString())){
                    btn_send.setEnabled(true);
                } else {
                    btn_send.setEnabled(false);
                }
            } else {
                btn_send.setEnabled(true);
            }
        } else {
            btn_send.setEnabled(false);
        }

        validationForm.clear();
    }

}
