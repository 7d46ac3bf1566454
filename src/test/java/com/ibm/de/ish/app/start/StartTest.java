/*
 * Covers the first launch up to registration: the application instance that KeepApplication holds,
 * the splash screen's dialog and its two buttons, and the dialog coming back after it is cancelled
 * and the user returns.
 */
package com.ibm.de.ish.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.KeepApplication;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity1Allianz;
import com.ibm.de.ish.app.allianz.prod.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the application, the splash screen's "new app" dialog and the route that the SDK's answers pick. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Journey {

    @Test
    public void okHandsTheStoreLinkToTheSystem() throws Exception {
        assertTrue(app instanceof MyApplication);
        // KeepApplication must hold the very application that Robolectric created.
        assertEquals(app, KeepApplication.getInstance().getApplication());

        launch();
        Dialog dialog = dialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("neue Version"));
        press(dialog, "OK");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.mailboxclient", store.getDataString());
    }

    @Test
    public void theDialogClosedWithTheBackKeyComesBackOnReturn() throws Exception {
        launch();
        Dialog first = dialog();
        first.cancel();
        leaveAndReturn();
        Dialog again = dialog();
        // Returning shows a new dialog rather than the cancelled one, so the start is not left
        // stuck without a choice.
        assertTrue(again != first);
        press(again, "ABBRECHEN");
        assertTrue(follow() instanceof RegistrierungActivity1Allianz);
    }

    @Test
    public void abbrechenGoesOnToRegistrationWithTheProvidersForm() throws Exception {
        Activity splash = launch();
        press(dialog(), "ABBRECHEN");
        Activity step1 = follow();
        assertTrue(step1 instanceof RegistrierungActivity1Allianz);
        // The splash screen finishes as registration starts, so going back from step one does not
        // return to it.
        assertTrue(splash.isFinishing());
        String form = texts(step1.getWindow().getDecorView());
        for (String field : new String[]{"Versichertennummer", "Vorname", "Nachname", "Postleitzahl", "Geburtsdatum"}) {
            // The field name is the failure message, so a missing label is reported by name.
            assertTrue(field, form.contains(field));
        }
    }
}
