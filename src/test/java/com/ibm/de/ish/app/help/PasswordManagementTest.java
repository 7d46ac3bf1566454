/*
 * Drives the password settings screen and the SDK's password calls through Robolectric, covering
 * setting, changing and removing the app password. Each test starts from startApp in setUp. Each
 * ends by closing the Utils dialog and calling Host.newProcess, so nothing is left for the next
 * test. The screen is opened with open and read through view. Its dialogs are read and dismissed
 * through answer. outcome calls the SDK directly, to set a password beforehand or to check one
 * afterwards. nextScreenAsksForPassword ends the finished screen and checks whether a fresh
 * MainActivity forwards to LoginActivity.
 */
package com.ibm.de.ish.app.help;

import static com.ibm.de.ish.app.help.HelpTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.LoginActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.activity.PasswordManagementActivity;
import com.ibm.de.ish.app.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordManagerCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/** Password management: set, change and remove the app password through the SDK, with the screen's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagementTest {

    /**
     * One password that passes the screen's rules, used both through the screen and straight
     * through the SDK, so the two can be compared.
     */
    private static final String PASSWORD = "Gesund2024";
    private BluePostBoxSDK sdk;
    /**
     * Kept so that nextScreenAsksForPassword can run the rest of this screen's lifecycle after the
     * screen finishes.
     */
    private ActivityController<PasswordManagementActivity> controller;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The app is prepared before the SDK singleton is fetched; the same sdk instance serves
        // outcome and the isUserPasswordSet assertions.
        startApp();
        sdk = BluePostBoxSDK.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // The dialog is closed before the process reset, so one left open by a failed assertion
        // cannot carry into the next test.
        Utils.getInstance().closeDialog();
        Host.newProcess(); // no password set here reaches the next test
    }

    private void open() {
        // setup() runs create, start and resume, so the views exist and their listeners are
        // attached before the test touches them.
        controller = Robolectric.buildActivity(PasswordManagementActivity.class).setup();
        screen = controller.get();
    }

    /**
     * The return type is inferred at each call site, so a wrong view type only fails there, with a
     * ClassCastException.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The message of the dialog on show, after which its button {@code buttonId} is pressed. */
    private static String answer(int buttonId) {
        // The message is read before the click because clicking the button may dismiss the dialog
        // or replace it with the next one.
        AlertDialog dialog = Utils.getInstance().getDialogInstance();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        dialog.findViewById(buttonId).performClick();
        return message;
    }

    /**
     * False both when Utils has never created a dialog (null) and when the last one was dismissed.
     */
    private static boolean dialogShown() {
        AlertDialog dialog = Utils.getInstance().getDialogInstance();
        return dialog != null && dialog.isShowing();
    }

    /**
     * The callback result is collected in a list and its first entry is returned. This relies on
     * the SDK calling back before the call returns; otherwise result.get(0) throws
     * IndexOutOfBoundsException. A success gives "ok" and a failure gives "error " followed by the
     * code.
     */
    private String outcome(String password, boolean login) {
        final List<String> result = new ArrayList<>();
        PasswordManagerCallback callback = new PasswordManagerCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                result.add("ok");
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                result.add("error " + error.getErrorCode());
            }
        };
        // With login true the password is checked as at login; with false it is stored as the
        // user's password.
        if (login) sdk.setPasswordForLogin(password, callback);
        else sdk.setUserPassword(password, callback);
        return result.get(0);
    }

    /** Whether, after the finished screen is gone and the app comes back, its next screen asks for the password. */
    private boolean nextScreenAsksForPassword() {
        // The settings screen is torn down completely before MainActivity is built, so the check
        // sees the state this screen left behind.
        controller.pause().stop().destroy();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If MainActivity started nothing, next is null and the answer is false.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void setPassword() {
        open();
        // The password fields stay hidden until the activation checkbox is clicked.
        assertEquals(View.GONE, view(R.id.passwordSch).getVisibility());
        view(R.id.checkboxActivatePsw).performClick();
        assertEquals(View.VISIBLE, view(R.id.passwordSch).getVisibility());

        ProgressBar meter = view(R.id.pass_progress_mehr);
        // The strength meter swaps its drawable as text is typed: "abc" gives level 01, and
        // "abcdefg1" (letters plus a digit) gives level 03.
        type(R.id.passwordSch, "abc");
        assertEquals(R.drawable.pwd_strength_01, shadowOf(meter.getProgressDrawable()).getCreatedFromResId());
        type(R.id.passwordSch, "abcdefg1");
        assertEquals(R.drawable.pwd_strength_03, shadowOf(meter.getProgressDrawable()).getCreatedFromResId());

        String invalid = screen.getString(R.string.register_step1_shortpassworddialog_message);
        // "qwertz" has six characters yet is refused like "abc", so refusal is not decided by
        // length alone. Each refusal also sets the error hint on the password field.
        for (String rejected : new String[] {"abc", "qwertz"}) {
            type(R.id.passwordSch, rejected);
            type(R.id.repeatPassSch, rejected);
            view(R.id.button_sendenSch).performClick();
            assertEquals(invalid, answer(R.id.button_positive));
            assertEquals(screen.getString(R.string.passwortschutz_error_psw_hint), ((EditText) view(R.id.passwordSch)).getHint().toString());
        }

        type(R.id.passwordSch, PASSWORD);
        type(R.id.repeatPassSch, PASSWORD + "x");
        view(R.id.button_sendenSch).performClick();
        // A repeat that differs puts an error on the repeat field instead of showing a dialog, and
        // no password reaches the SDK.
        assertFalse(dialogShown());
        assertEquals(screen.getString(R.string.password_must_be_the_same_error), ((EditText) view(R.id.repeatPassSch)).getError().toString());
        assertFalse(sdk.isUserPasswordSet());

        type(R.id.repeatPassSch, PASSWORD);
        view(R.id.button_sendenSch).performClick();
        // Only a matching valid pair leads to the activation dialog. The screen then finishes, the
        // SDK reports a password, and the next launch goes to LoginActivity.
        assertEquals(screen.getString(R.string.passwortschutz_message_activate), answer(R.id.button_positive));
        assertTrue(screen.isFinishing());
        assertTrue(sdk.isUserPasswordSet());
        assertTrue(nextScreenAsksForPassword());
    }

    @Test
    public void changePassword() {
        // The password is set through the SDK first, so the screen opens in its protected state,
        // with the second checkbox checked.
        assertEquals("ok", outcome(PASSWORD, false));
        open();
        assertTrue(((CheckBox) view(R.id.checkboxActivatePsw2)).isChecked());
        view(R.id.changeBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.altesPsw).getVisibility());
        assertEquals(View.GONE, view(R.id.changeBtn).getVisibility());

        // A wrong old password gives the mismatch dialog and clears the old-password field.
        type(R.id.altesPsw, "Falsch2024");
        type(R.id.newPsw, "Neu2024xy");
        type(R.id.repeatPsw, "Neu2024xy");
        view(R.id.submitChangePsw).performClick();
        assertEquals(screen.getString(R.string.passwortschutz_mismatch_psw), answer(R.id.button_positive));
        assertEquals("", ((EditText) view(R.id.altesPsw)).getText().toString());

        // A new password equal to the old one is refused with its own dialog.
        type(R.id.altesPsw, PASSWORD);
        type(R.id.newPsw, PASSWORD);
        type(R.id.repeatPsw, PASSWORD);
        view(R.id.submitChangePsw).performClick();
        assertEquals(screen.getString(R.string.passsword_identical), answer(R.id.button_positive));

        // The old-password field is not retyped here, so the identical-password step must leave it
        // filled.
        type(R.id.newPsw, "Neu2024xy");
        type(R.id.repeatPsw, "Neu2024xy");
        view(R.id.submitChangePsw).performClick();
        assertEquals(screen.getString(R.string.passwortschutz_change_psw_done_msj), answer(R.id.button_positive));
        assertTrue(screen.isFinishing());
        assertTrue(nextScreenAsksForPassword());
        // After the change, the old password fails at login and the new one passes.
        assertEquals("error 2001", outcome(PASSWORD, true));
        assertEquals("ok", outcome("Neu2024xy", true));
    }

    @Test
    public void removePassword() {
        // Removal needs a password already set through the SDK, so the screen opens with
        // checkboxActivatePsw2 checked.
        assertEquals("ok", outcome(PASSWORD, false));
        open();
        CheckBox box = view(R.id.checkboxActivatePsw2);
        // Two passes: the wrong password first, then the right one. Each pass clicks the checkbox,
        // confirms the question dialog, enters the password in the prompt, and confirms it.
        for (String entered : new String[] {"Falsch2024", PASSWORD}) {
            box.performClick();
            assertEquals(screen.getString(R.string.register_step1_alertdialog_message), answer(R.id.button_positive));
            // The prompt's input is reached through Utils.getEditText, which is filled after the
            // question dialog was confirmed.
            Utils.getInstance().getEditText().setText(entered);
            answer(R.id.button_positive);
            // The right password leaves the loop before the failure checks; its result dialog is
            // read after the loop.
            if (entered.equals(PASSWORD)) break;
            // A wrong password leaves protection unchanged: the box stays checked, the change
            // button stays visible, and the SDK still holds the password.
            assertEquals(screen.getString(R.string.pass_alert_editText_dialog_msj_not_ok), answer(R.id.button_positive));
            assertTrue(box.isChecked());
            assertEquals(View.VISIBLE, view(R.id.changeBtn).getVisibility());
            assertTrue(sdk.isUserPasswordSet());
        }
        // Correct removal finishes the screen, clears the SDK password and lets the next launch
        // skip LoginActivity.
        assertEquals(screen.getString(R.string.passwortschutz_alert_dezactivate_OK), answer(R.id.button_positive));
        assertTrue(screen.isFinishing());
        assertFalse(sdk.isUserPasswordSet());
        assertFalse(nextScreenAsksForPassword());
    }
}
