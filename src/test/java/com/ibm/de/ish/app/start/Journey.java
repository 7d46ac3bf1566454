/*
 * Runs the app from its launcher and walks its screens as a user does, as a base class for
 * registration tests. Before each test the Host process is renewed and prepared and
 * SdkBackendStandIn is started; after it, the open Utils dialog is closed and the backend stopped.
 * An own stack of ActivityControllers copies the system's back stack: start covers the top screen
 * and destroys finished ones, while back, leaveAndReturn and closeApp run the matching lifecycles.
 * Views are found by their visible text or hint, clicked, and followed by idling the main looper.
 * waitFor, follow and dialog poll by advancing the looper until the app has reacted.
 */
package com.ibm.de.ish.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import standin.SdkBackendStandIn;

/** Runs the app from its launcher against the stand-ins, and walks its screens as a user does. */
public abstract class Journey {

    /**
     * The application of the current test, set in startHostAndStandIns before any screen starts.
     */
    protected Application app;

    /**
     * The last entry is the screen on top; only start adds entries.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void startHostAndStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The process is renewed before prepare, so preparation starts from fresh Host state, and
        // the backend starts before any screen can call it.
        Host.newProcess();
        Host.prepare();
        SdkBackendStandIn.start(app);
    }

    @After
    public void stopStandIns() throws Exception {
        Utils.getInstance().closeDialog();
        SdkBackendStandIn.stop();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    protected Activity launch() {
        // The launch intent comes from the manifest; null means the package has no launcher
        // activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        return start(intent);
    }

    /**
     * Starts a screen as the system does: the screen it covers is paused and stopped, and screens
     * that have finished are destroyed.
     */
    protected Activity start(Intent intent) {
        // The order copies the system's: the covered screen is paused, the new one is created and
        // resumed, and only then is the covered one stopped.
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            top.pause();
        }
        ActivityController<? extends Activity> next;
        try {
            // The screen class is looked up from the intent's component name, so the intent must
            // name its activity explicitly.
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (top != null) {
            top.stop();
        }
        // The sweep iterates over a copy because entries are removed inside the loop. The new
        // screen joins only after it, so it is never destroyed here, even if it finished while
        // starting.
        for (ActivityController<? extends Activity> covered : new ArrayList<>(stack)) {
            if (covered.get().isFinishing()) {
                covered.destroy();
                stack.remove(covered);
            }
        }
        stack.add(next);
        return next.get();
    }

    /** The screen on top has finished: the one below comes back, as with the system's back stack. */
    protected Activity back() {
        // The stack needs at least two entries; otherwise stack.get(-1) throws. The top is paused,
        // the one below restarted and resumed, and only then is the old top stopped and destroyed.
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        top.pause();
        ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
        under.restart().resume();
        top.stop().destroy();
        return under.get();
    }

    /** The user leaves the app for a while and comes back to the screen on top. */
    protected void leaveAndReturn() {
        // Pending main-thread work runs before the pause, so it does not run while the screen is
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        stack.get(stack.size() - 1).pause().stop().restart().resume();
    }

    /** The user leaves the app and the system ends its screens. */
    protected void closeApp() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        // The top screen gets the full teardown; the covered screens were already stopped by
        // start, so they are only destroyed.
        top.pause().stop().destroy();
        for (ActivityController<? extends Activity> covered : stack) {
            covered.destroy();
        }
        stack.clear();
    }

    /** Runs the main thread until the app has started a screen, and starts it, as the system does. */
    protected Activity follow() throws Exception {
        // A one-element array lets the anonymous Callable hand the intent back. Each poll takes an
        // intent from the app's queue, and the loop stops at the first one.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return start(next[0]);
    }

    /** Runs the main thread (and its delayed tasks) until the condition holds, for at most 30 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so one that already holds returns at once.
        // Each round advances the main looper's clock by 100 ms and sleeps 20 ms of real time,
        // letting background threads go on; after 30000 ms of real time the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The dialog shown last, once one shows. */
    protected Dialog dialog() throws Exception {
        // Waits until the latest dialog exists and is showing, then returns it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's button that shows this text (an AlertDialog button or one of its own views). */
    protected void press(Dialog dialog, String label) {
        // The three standard AlertDialog buttons are tried first, by visible label; any other
        // dialog, or a label not on those buttons, falls back to a search of the dialog's window.
        if (dialog instanceof AlertDialog) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                    button.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        View view = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no button " + label + " in " + texts(dialog.getWindow().getDecorView()), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher through the "new app" dialog ("ABBRECHEN") to registration step 1, past its welcome overlay. */
    protected Activity toRegistration() throws Exception {
        launch();
        // The first dialog after launch is dismissed with "ABBRECHEN", the screen it starts is
        // followed, and the welcome overlay is closed with "Los geht's".
        press(dialog(), "ABBRECHEN");
        Activity step1 = follow();
        press(step1, "Los geht's");
        return step1;
    }

    /** Registers a new user from the launcher (with an app password unless it is null) up to the main screen. */
    protected Activity register(String password) throws Exception {
        // After sending, two screens follow one another; the second offers "Zur App", and the
        // screen it starts is returned.
        fillAndSend(toRegistration(), password);
        follow();
        Activity step3 = follow();
        press(step3, "Zur App");
        return follow();
    }

    /** Fills registration step 1 as a user does, with this app password (none if null), and sends it. */
    protected void fillAndSend(Activity step1, String password) {
        fillForm(step1);
        if (password != null) {
            type(step1, "Passwort (mind. 6 Zeichen)", password);
            type(step1, "Passwort wiederholen", password);
        } else {
            // Without a password, the protect option is switched off and its confirmation answered
            // with "Deaktivieren".
            press(step1, "App mit Passwort schützen");
            press(ShadowDialog.getLatestDialog(), "Deaktivieren");
        }
        Button send = (Button) step1.findViewById(R.id.button_senden);
        // Checking the button first makes a refused form fail here, rather than as a timeout in a
        // later follow.
        assertTrue(send.isEnabled());
        send.performClick();
    }

    /** Fills the provider's fields of registration step 1, the date through its picker. */
    protected void fillForm(Activity step1) {
        type(step1, "Versichertennummer", "A123456789");
        type(step1, "Vorname", "Erika");
        type(step1, "Nachname", "Müller");
        type(step1, "Postleitzahl", "80331");
        EditText date = field(step1, "Geburtsdatum");
        DatePickerDialog picker = tap(date);
        // DatePicker months are zero-based, so month 4 appears as 05 in the field.
        picker.getDatePicker().updateDate(1980, 4, 12);
        press(picker, "Fertig");
        assertEquals("12.05.1980", date.getText().toString());
    }

    protected EditText field(Activity activity, String hint) {
        EditText field = (EditText) find(activity.getWindow().getDecorView(), hint);
        assertNotNull("no field " + hint, field);
        return field;
    }

    /** Taps a date field: the first tap focuses it, a later one clicks it; either opens its picker. */
    protected DatePickerDialog tap(EditText date) {
        // Focusing the field and clicking it both open the picker. The latest dialog is cast, so a
        // different dialog fails with a ClassCastException.
        if (date.hasFocus()) {
            date.performClick();
        } else {
            date.requestFocus();
        }
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the field that shows this hint, as the keyboard does. */
    protected EditText type(Activity activity, String hint, String text) {
        EditText field = field(activity, hint);
        // Focus moves first, so the previous field loses focus before this one changes, in the
        // order a user's taps give.
        field.requestFocus();
        field.setText(text);
        return field;
    }

    protected void press(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no button " + label + " in " + texts(activity.getWindow().getDecorView()), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text views of a view tree, one text a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /**
     * A hidden view is skipped together with its children. An EditText is also a TextView, so the
     * else branch only handles an empty EditText, added as its hint in brackets, for example
     * "[Nachname]".
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            out.append('[').append(((EditText) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth first, the first visible TextView whose text matches, or an EditText whose hint
     * matches, is returned. A null hint becomes the text "null". Only the match itself must be
     * visible: children of hidden groups are still searched.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || view instanceof EditText && text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
