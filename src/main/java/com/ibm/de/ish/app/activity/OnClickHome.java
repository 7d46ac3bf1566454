/*
 * Wraps the activity whose home button was pressed. onClickHome resolves the main screen's class
 * by reflection from a string resource and starts it.
 */
package com.ibm.de.ish.app.activity;

import android.app.Activity;
import android.content.Intent;

import com.ibm.de.ish.app.R;

/**
 * The home button of every screen: returns to the main screen named by R.string.Main_Activity.
 */
public class OnClickHome {

    private Activity activity;

    public OnClickHome(Activity activity) {
        this.activity = activity;
    }

    public void onClickHome() {
        try {
            // The resource must hold a fully qualified class name; otherwise the exception is only
            // printed and the button does nothing.
            Intent intent = new Intent(activity, Class.forName(activity.getString(R.string.Main_Activity)));
            // CLEAR_TOP finishes the screens above the main screen instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
