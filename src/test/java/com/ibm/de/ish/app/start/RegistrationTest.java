package com.ibm.de.ish.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.MainActivity;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity2Allianz;
import com.ibm.de.ish.app.allianz.activity.RegistrierungActivity3Allianz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Registration in three steps, from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends Journey {

    @Test
    public void newUserRegistersWithAnAppPasswordAndEntersTheApp() throws Exception {
        fillAndSend(toRegistration(), "Sommer2016");

        Activity step2 = follow();
        assertTrue(step2 instanceof RegistrierungActivity2Allianz);
        Activity step3 = follow();
        assertTrue(step3 instanceof RegistrierungActivity3Allianz);
        final SharedPreferences prefs = app.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "A123456789".equals(prefs.getString("VSNR", null));
            }
        });
        press(step3, "Zur App");
        assertTrue(follow() instanceof MainActivity);
    }
}
