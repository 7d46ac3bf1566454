/*
 * guard puts one shared touch listener on all the given views. Its only state is the time of the
 * last accepted press, held in a one-element array that the listener captures, because a local
 * used inside an anonymous class must be final.
 */
package com.ibm.de.ish.app.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a group of buttons from firing together: a touch on one of them is dropped while another of the
 * group is pressed, or when it comes within MIN_INTERVAL_MS of the last accepted touch of the group.
 */
public class ClickGuard {

    public static final long MIN_INTERVAL_MS = 1000;

    public static void guard(View first, View... others) {
        final View[] views = new View[others.length + 1];
        views[0] = first;
        System.arraycopy(others, 0, views, 1, others.length);
        // Starting at -MIN_INTERVAL_MS lets the first touch pass: even at elapsed time 0, 0 -
        // (-1000) = 1000, which is not below 1000.
        final long[] lastAccepted = {-MIN_INTERVAL_MS};

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is judged; moves and ups pass through, so a press that was let
                // in completes normally.
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                for (View view : views) {
                    if (view != v && view.isPressed()) {
                        // Returning true consumes the down event, so the view never sees the touch
                        // begin and no click follows.
                        return true;
                    }
                }
                long now = SystemClock.elapsedRealtime();
                if (now - lastAccepted[0] < MIN_INTERVAL_MS) {
                    return true;
                }
                // Example: presses at 5000 and 5600 ms drop the second, since 600 < 1000; a press
                // at 6100 passes, since 1100 is not below 1000, and becomes the new reference.
                lastAccepted[0] = now;
                return false;
            }
        };
        for (View view : views) {
            // This replaces any touch listener the views had before.
            view.setOnTouchListener(listener);
        }
    }
}
