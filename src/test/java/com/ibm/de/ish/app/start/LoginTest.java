/*
 * Drives the second start of an already registered app through Robolectric. Each test first
 * registers through the inherited journey helpers. restart() then closes the app, launches it
 * again and dismisses the splash dialog before following the next activity. The app password
 * passed to register decides whether a login screen is stacked over the main screen. The last test
 * swaps the JVM's SecurityManager around the one press that ends the process, then reads the
 * relaunch from the alarms the app scheduled.
 */
package com.ibm.de.ish.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.LoginActivity;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.activity.SplashActivity;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity1Allianz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.time.Duration;

import host.Host;

/** A second start of a registered app: straight to the main screen, through the login when an app password is set. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Journey {

    /** The user leaves the app, and starts it again from the launcher past the "new app" dialog. */
    private Activity restart() throws Exception {
        closeApp();
        launch();
        // ABBRECHEN is the choice that lets the start carry on; OK instead hands the store link to
        // the system.
        press(dialog(), "ABBRECHEN");
        return follow();
    }

    @Test
    public void registeredAppWithoutPasswordStartsAtTheMainScreen() throws Exception {
        register(null);
        Activity main = restart();
        assertTrue(main instanceof MainActivity);
        // Nothing is queued after the main screen, so without a password no login screen is
        // started on top of it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheWaitAndTheRightOneLetsIn() throws Exception {
        register("Sommer2016");
        // With a password the main screen still comes first; the login is started over it and is
        // picked up by the next follow().
        assertTrue(restart() instanceof MainActivity);
        Activity login = follow();
        assertTrue(login instanceof LoginActivity);

        type(login, "Passwort", "Winter2016");
        press(login, "Anmelden");
        Dialog error = dialog();
        assertTrue(texts(error.getWindow().getDecorView()).contains("Das eingegebene Passwort ist falsch"));
        Button ok = (Button) error.findViewById(R.id.button_positive);
        // After 100 ms the error's OK button shows a count and is disabled; only after two more
        // seconds can it be pressed, so a wrong password costs a wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("OK 1", ok.getText().toString());
        assertFalse(ok.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ok.isEnabled());
        ok.performClick();

        type(login, "Passwort", "Sommer2016");
        press(login, "Anmelden");
        // The right password only finishes the login, so going back reveals the main screen
        // started beneath it, and no new activity is queued.
        assertTrue(login.isFinishing());
        assertTrue(back() instanceof MainActivity);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordWipesTheDataAndStartsOverAtRegistration() throws Exception {
        register("Sommer2016");
        restart();
        Activity login = follow();
        press(login, "Passwort vergessen?");
        press(dialog(), "Daten löschen");
        // Deleting the data removes the stored VSNR, the key that registration writes.
        assertFalse(app.getSharedPreferences("DataStore", Context.MODE_PRIVATE).contains("VSNR"));

        Activity splash = follow();
        assertTrue(splash.getIntent().getBooleanExtra("EXIT", false));
        Dialog dialog = dialog();
        SecurityManager system = System.getSecurityManager();
        // While this manager is in place every permission check passes and System.exit throws
        // ProcessEnd instead of stopping the JVM, so the press returns control here; the finally
        // puts the earlier manager back for later tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnd();
            }
        });
        try {
            press(dialog, "ABBRECHEN");
        } catch (ProcessEnd end) {
            // the process ends, as System.exit ends it on a phone
        } finally {
            System.setSecurityManager(system);
        }
        Intent relaunch = null;
        // The app schedules its own relaunch before exiting; the last alarm whose PendingIntent
        // targets an activity is kept, and if there is none, relaunch stays null and the assertion
        // below fails on it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isActivity()) {
                relaunch = shadowOf(alarm.operation).getSavedIntent();
            }
        }
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());

        closeApp();
        Host.newProcess();
        start(relaunch);
        press(dialog(), "ABBRECHEN");
        // With the data gone, the relaunched start leads to registration step one instead of the
        // main screen.
        assertTrue(follow() instanceof RegistrierungActivity1Allianz);
    }

    /** System.exit: the process ends here. */
    private static class ProcessEnd extends SecurityException {
    }
}
