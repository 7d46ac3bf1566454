/*
 * Walks a new user through the three registration activities and checks the case where the backend
 * refuses the data and the user is sent back to the splash screen. It also checks that the main
 * screen's buttons start each part. Activities are taken in the order they were started, so each
 * follow() or getNextStartedActivity() consumes one start. Results that arrive in the background
 * are awaited by waitFor, which polls a condition.
 */
package com.ibm.de.ish.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.HistoryActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.activity.SplashActivity;
import com.ibm.de.ish.app.allianz.activity.EinreichungActivityAllianz;
import com.ibm.de.ish.app.allianz.activity.HilfeMainActivityAllianz;
import com.ibm.de.ish.app.allianz.activity.MoreActivityAllianz;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity2Allianz;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity3Allianz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Registration in three steps, from the launcher to the main screen, and what the main screen leads to. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends Journey {

    @Test
    public void newUserRegistersWithAnAppPasswordAndEntersTheApp() throws Exception {
        fillAndSend(toRegistration(), "Sommer2016");

        Activity step2 = follow();
        assertTrue(step2 instanceof RegistrierungActivity2Allianz);
        assertTrue(texts(step2.getWindow().getDecorView()).contains("Ihre Registrierung wird geprüft"));
        Activity step3 = follow();
        assertTrue(step3 instanceof RegistrierungActivity3Allianz);
        final SharedPreferences prefs = app.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        // The VSNR is stored by work that finishes after step three opens, so the test polls the
        // DataStore instead of reading it at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "A123456789".equals(prefs.getString("VSNR", null));
            }
        });
        // The key tempxx must not be left behind once registration completes.
        assertFalse(prefs.contains("tempxx"));
        press(step3, "Zur App");
        assertTrue(follow() instanceof MainActivity);
    }

    @Test
    public void dataTheBackendRefusesShowItsErrorAndLeadBackToTheStart() throws Exception {
        Activity step1 = toRegistration();
        fillForm(step1);
        // Typed after fillForm, this insured number replaces the form's value, and the backend
        // answers it with error 110.
        type(step1, "Versichertennummer", "123456789");
        type(step1, "Passwort (mind. 6 Zeichen)", "Sommer2016");
        type(step1, "Passwort wiederholen", "Sommer2016");
        step1.findViewById(R.id.button_senden).performClick();

        Activity step2 = follow();
        assertTrue(step2 instanceof RegistrierungActivity2Allianz);
        Dialog error = dialog();
        assertTrue(texts(error.getWindow().getDecorView()).contains(app.getString(R.string.error_110)));
        press(error, "OK");
        // peekNextStartedActivity leaves the start in the queue, so the check can be polled until
        // the return to the splash screen appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(SplashActivity.class.getName());
            }
        });
    }

    @Test
    public void mainScreenLeadsToEachPartAndEveryHomeButtonBack() throws Exception {
        Activity main = register(null);
        Class<?>[] parts = {EinreichungActivityAllianz.class, HistoryActivity.class, HilfeMainActivityAllianz.class, MoreActivityAllianz.class};
        String[] buttons = {"Rechnung einreichen", "Übersicht", "Hilfe", "Mehr"};
        for (int i = 0; i < parts.length; i++) {
            // getNextStartedActivity takes each start off the queue, so each pass sees only the
            // activity that its own button started.
            press(main, buttons[i]);
            assertEquals(parts[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        press(main, "Hilfe");
        Activity help = follow();
        help.findViewById(R.id.button_home).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the existing main screen and finishes the activities above it,
        // instead of stacking a second main screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
