package com.ibm.de.ish.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ibm.de.ish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The password rules that registration and password management use. */
@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EditText editText = new EditText(activity);
    private final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

    private int levelFor(String password) {
        editText.setText(password);
        return shadowOf(bar.getProgressDrawable()).getCreatedFromResId();
    }

    @Test
    public void scoresLengthVarietyAndForbiddenPasswords() {
        PasswordStrength.passwordValidator(activity, editText, bar);
        String forbidden = activity.getResources().getStringArray(R.array.forbiden_passwords)[0];
        assertEquals(R.drawable.pwd_strength_01, levelFor("abc"));
        assertEquals(R.drawable.pwd_strength_02, levelFor("abcdefgh"));
        assertEquals(R.drawable.pwd_strength_03, levelFor("abcdefg1"));
        assertEquals(R.drawable.pwd_strength_01, levelFor(forbidden));
        assertEquals(R.drawable.pwd_strength_00, levelFor(""));
    }

    @Test
    public void registrationReportsWhetherThePasswordMayBeUsed() {
        final List<String> outcomes = new ArrayList<>();
        new PasswordStrength().passwordValidatorRegistration(activity, editText, bar,
                new PasswordStrength.PasswordValidationCallback() {
                    @Override
                    public void onValidationFailed() {
                        outcomes.add("failed");
                    }

                    @Override
                    public void onValidationSuccess() {
                        outcomes.add("ok");
                    }
                });
        editText.setText("abc12");
        assertEquals("failed", outcomes.get(outcomes.size() - 1));
        editText.setText("abc123");
        assertEquals("ok", outcomes.get(outcomes.size() - 1));
        editText.setText(activity.getResources().getStringArray(R.array.forbiden_passwords)[0]);
        assertEquals("failed", outcomes.get(outcomes.size() - 1));
        assertEquals(true, FormValidation.validate("Abcdefgh", "(?=.*[A-Z]).{8,}"));
        assertEquals(false, FormValidation.validate("abcdefgh", "(?=.*[A-Z]).{8,}"));
    }
}
