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

/** The start: the application, the splash screen's "new app" dialog and the route to registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Journey {

    @Test
    public void newUserIsLedFromTheLauncherToRegistration() throws Exception {
        assertTrue(app instanceof MyApplication);
        assertEquals(app, KeepApplication.getInstance().getApplication());

        Activity splash = launch();
        Dialog dialog = dialog();
        assertTrue(Journey.texts(dialog.getWindow().getDecorView()).contains("neue Version"));
        press(dialog, "ABBRECHEN");

        Activity step1 = follow();
        assertTrue(step1 instanceof RegistrierungActivity1Allianz);
        assertTrue(splash.isFinishing());
        System.out.println(Journey.texts(step1.getWindow().getDecorView()));
    }
}
