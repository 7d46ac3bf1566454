/*
 * Checks registration step 1, reached from the launcher through Journey.toRegistration, by filling
 * its fields by hint. After each change the test reads whether the send button is enabled and
 * which drawable the password strength meter shows. One test covers refused names and birth dates.
 * The other covers password mismatch, strength levels and a password the form refuses only on
 * sending.
 */
package com.ibm.de.ish.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ibm.de.ish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Registration step 1: what the form refuses, and the app password's strength meter and forbidden list. */
@RunWith(RobolectricTestRunner.class)
public class FormTest extends Journey {

    /**
     * Set by each test from toRegistration; sendEnabled and strength read this screen.
     */
    private Activity step1;

    private boolean sendEnabled() {
        // Enabling of the send button is the form's verdict on all fields together.
        return ((Button) step1.findViewById(R.id.button_senden)).isEnabled();
    }

    private int strength() {
        // The resource ID the meter's drawable was created from, such as
        // R.drawable.pwd_strength_01 for the weakest level.
        return shadowOf(((ProgressBar) step1.findViewById(R.id.pass_progress)).getProgressDrawable()).getCreatedFromResId();
    }

    @Test
    public void emptyTooLongInvalidOrFutureValuesKeepRegistrationShut() throws Exception {
        step1 = toRegistration();
        EditText date = field(step1, "Geburtsdatum");
        // The picker is set to tomorrow and confirmed; the field must not take that date in
        // dd.MM.yyyy form.
        DatePickerDialog picker = tap(date);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(picker, "Fertig");
        assertNotEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(tomorrow.getTime()), date.getText().toString());
        // If the picker stays open after a refused date, it is cancelled so later steps do not
        // find it as the latest dialog.
        if (picker.isShowing()) {
            press(picker, "Abbrechen");
        }

        // A valid form with a password enables sending, which is the baseline for each refusal
        // that follows.
        fillForm(step1);
        type(step1, "Passwort (mind. 6 Zeichen)", "Sommer2016");
        type(step1, "Passwort wiederholen", "Sommer2016");
        assertTrue(sendEnabled());
        type(step1, "Nachname", "");
        assertFalse(sendEnabled());
        // A 32-character surname is refused without a field error; only an invalid character such
        // as the euro sign sets one.
        type(step1, "Nachname", "Müller-Lüdenscheidt-Hohenzollern");
        assertFalse(sendEnabled());
        EditText name = type(step1, "Nachname", "Müller\u20ac");
        assertEquals(app.getString(R.string.ungultige_eingabe), name.getError().toString());
        assertFalse(sendEnabled());
        type(step1, "Nachname", "Müller");
        // Typing a valid name clears the error, and sending is enabled again.
        assertNull(name.getError());
        assertTrue(sendEnabled());
    }

    @Test
    public void passwordMismatchWeakOrForbiddenPasswordIsRefused() throws Exception {
        step1 = toRegistration();
        fillForm(step1);
        // "abc" shows level 01 and still keeps sending shut when repeated; "abcdefg" gives level
        // 02, and adding a digit gives level 03.
        type(step1, "Passwort (mind. 6 Zeichen)", "abc");
        assertEquals(R.drawable.pwd_strength_01, strength());
        type(step1, "Passwort wiederholen", "abc");
        assertFalse(sendEnabled());
        type(step1, "Passwort (mind. 6 Zeichen)", "abcdefg");
        assertEquals(R.drawable.pwd_strength_02, strength());
        type(step1, "Passwort (mind. 6 Zeichen)", "abcdefg1");
        assertEquals(R.drawable.pwd_strength_03, strength());

        // A repeat that differs by one character puts the mismatch error on the repeat field.
        EditText repeat = type(step1, "Passwort wiederholen", "abcdefg2");
        assertEquals("Die Passwörter stimmen nicht überein.", repeat.getError().toString());
        assertFalse(sendEnabled());

        // Six digits rate as level 01 yet are not refused while typing; only sending shows the
        // "Passwort ungültig" dialog.
        type(step1, "Passwort (mind. 6 Zeichen)", "123456");
        assertEquals(R.drawable.pwd_strength_01, strength());
        type(step1, "Passwort wiederholen", "123456");
        step1.findViewById(R.id.button_senden).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Passwort ungültig"));
        // No screen was started from the app, so registration did not go on.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
