/*
 * Attaches PasswordStrength.passwordValidator to a bare EditText and a horizontal ProgressBar in a
 * blank activity. It then types passwords and checks which strength drawable the bar ends up with.
 */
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

/** The password rules that registration and password management share, where the screens' tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EditText editText = new EditText(activity);
    private final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

    private int levelFor(String password) {
        editText.setText(password);
        // Reads the resource id that the current progress drawable was built from. The check
        // therefore works only if the validator reacts to text changes by replacing the bar's
        // drawable.
        return shadowOf(bar.getProgressDrawable()).getCreatedFromResId();
    }

    @Test
    public void forbiddenPasswordsStayWeakWhateverTheirLengthAndLengthAloneIsNotStrong() {
        PasswordStrength.passwordValidator(activity, editText, bar);
        assertEquals(R.drawable.pwd_strength_01, levelFor("12345678"));
        assertEquals(R.drawable.pwd_strength_02, levelFor("abcdefgh"));
        // The empty text is typed last, so this also shows that the bar goes back to
        // pwd_strength_00 after stronger input.
        assertEquals(R.drawable.pwd_strength_00, levelFor(""));
    }
}
