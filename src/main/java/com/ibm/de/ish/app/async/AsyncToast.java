/*
 * Runnable that shows its message as a long Toast on the given activity when run. Callers post it
 * to a Handler so the toast appears on that handler's thread.
 */
package com.ibm.de.ish.app.async;

import android.app.Activity;
import android.widget.Toast;

public class AsyncToast implements Runnable {

    private final String _message;
    private Activity _activity;

    public AsyncToast(Activity activity, String message) {
        this._activity = activity;
        this._message = message;
    }

    @Override
    public void run() {
        Toast.makeText(_activity, this.getMessage(), Toast.LENGTH_LONG).show();
    }

    public String getMessage() {
        return _message;
    }

}
