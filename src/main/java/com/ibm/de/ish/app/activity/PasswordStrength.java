/*
 * Drives a password-strength bar. Each method attaches a TextWatcher to an EditText and, after
 * every edit, swaps the ProgressBar's progress drawable among four levels, pwd_strength_00 to
 * pwd_strength_03. Both watchers run the same cascade: empty text first, then a match in the
 * forbidden_passwords string array, then length and character-class patterns. The registration
 * variant also reports pass or fail through PasswordValidationCallback.
 */
package com.ibm.de.ish.app.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ibm.de.ish.app.R;

import java.util.Arrays;
import java.util.List;

public class PasswordStrength {

	/**
	 * Returns true only when the password equals one entry of the forbidden_passwords array
	 * exactly, case included. An empty array yields false, so every password is then allowed
	 * through to the pattern checks.
	 */
	private static boolean isForbidenPassword(Context context,String password){

		String[] isForbidenPassword= context.getResources().getStringArray(R.array.forbiden_passwords);
		List<String> listFP = Arrays.asList(isForbidenPassword);

		for (String s : listFP) {
			if (s.contentEquals(password)) {
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * Static, and each call adds another watcher, so calling it twice on one field runs the whole
	 * cascade twice per edit.
	 */
	public static void passwordValidator(final Context context,final EditText editText,
			final ProgressBar progressBar) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// matches("") is true only for the empty string, so any typed character takes this
				// branch, and clearing the field resets the bar to level 00.
				if (!editText.getText().toString().matches("")) {
					if (isForbidenPassword(context,editText.getText().toString())){
						progressBar
								.setProgressDrawable(context.getResources()
										.getDrawable(R.drawable.pwd_strength_01));
					}else {
						// The three checks below run one after another with no else, so a later
						// match replaces the drawable set by an earlier one.
						if (!FormValidation.validate(editText.getText()
								.toString(), "^.{6,}$")) {
							progressBar
									.setProgressDrawable(context
											.getResources()
											.getDrawable(R.drawable.pwd_strength_01));
						}
						if (FormValidation.validate(editText.getText().toString(),
								"^.{6,}$")) {
							progressBar
									.setProgressDrawable(context
											.getResources()
											.getDrawable(R.drawable.pwd_strength_02));
						}
						// Level 03 needs at least eight characters plus a digit, an uppercase
						// letter or one of !@#$%^&*. For example, "Password" first gets 02 from
						// the six-character check and then 03 from the uppercase rule, while
						// "password" stays on 02.
						if (FormValidation.validate(editText.getText().toString(),
								"(?=.*\\d).{8,}")
								|| FormValidation.validate(editText.getText()
										.toString(), "(?=.*[A-Z]).{8,}")
								|| FormValidation.validate(editText.getText()
										.toString(), "(?=.*[!@#$%^&*]).{8,}")) {
							progressBar
									.setProgressDrawable(context
											.getResources()
											.getDrawable(R.drawable.pwd_strength_03));
						}
					}
				} else {
					progressBar.setProgressDrawable(context
							.getResources().getDrawable(
									R.drawable.pwd_strength_00));
				}
			}
		});

	}

	/**
	 * Unlike passwordValidator, this is an instance method and it reports outcomes. It reports
	 * failure for empty, forbidden or shorter-than-six text and success otherwise. A password that
	 * also reaches level 03 calls onValidationSuccess twice in one edit.
	 */
	public void passwordValidatorRegistration(final Context context,
			final EditText editText,
			final ProgressBar progressBar,final PasswordValidationCallback passwordValidationCallback) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!editText.getText().toString().matches("")) {
					if (isForbidenPassword(context, editText.getText().toString())){
						progressBar
								.setProgressDrawable(context.getResources()
										.getDrawable(R.drawable.pwd_strength_01));
						passwordValidationCallback.onValidationFailed();
					}else {
						if (!FormValidation.validate(editText.getText()
								.toString(), "^.{6,}$")) {
							progressBar
									.setProgressDrawable(context
											.getResources()
											.getDrawable(R.drawable.pwd_strength_01));
							passwordValidationCallback.onValidationFailed();
						}
						if (FormValidation.validate(editText.getText().toString(),
								"^.{6,}$")) {
							passwordValidationCallback.onValidationSuccess();
							progressBar
									.setProgressDrawable(context
											.getResources()
											.getDrawable(R.drawable.pwd_strength_02));
						}
						if (FormValidation.validate(editText.getText().toString(),
								"(?=.*\\d).{8,}")
								|| FormValidation.validate(editText.getText()
										.toString(), "(?=.*[A-Z]).{8,}")
								|| FormValidation.validate(editText.getText()
										.toString(), "(?=.*[!@#$%^&*]).{8,}")) {
							progressBar
									.setProgressDrawable(context
											.getResources()
											.getDrawable(R.drawable.pwd_strength_03));
							passwordValidationCallback.onValidationSuccess();
						}
					}
				} else {
					progressBar.setProgressDrawable(context
							.getResources().getDrawable(
									R.drawable.pwd_strength_00));
					passwordValidationCallback.onValidationFailed();
				}
			}
		});

	}

	/**
	 * Package-private, so only classes in this package can implement it and pass it to
	 * passwordValidatorRegistration.
	 */
	interface PasswordValidationCallback {
		void onValidationFailed();
		void onValidationSuccess();
	}

}
