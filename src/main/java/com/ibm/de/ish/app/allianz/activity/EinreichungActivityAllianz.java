/*
 * Overrides the help click of EinreichungActivity to open HilfeActivity at the Allianz
 * staticPages_base_url string plus a fixed page name, passing no heading extra.
 */
package com.ibm.de.ish.app.allianz.activity;

import android.content.Intent;
import android.view.View;

import com.ibm.de.ish.app.activity.EinreichungActivity;
import com.ibm.de.ish.app.activity.HilfeActivity;
import com.ibm.de.ish.app.allianz.R;

/**
 * Class specifies the class EinreichungActivity to
 * include functionality for the Allianz app
 */
public class EinreichungActivityAllianz extends EinreichungActivity {

    @Override
    public void onClickHelp(View v) {
        Intent intent = new Intent(this, HilfeActivity.class);
        intent.putExtra("url", getString(R.string.staticPages_base_url) + "hilfe-seite-2.cml");
        startActivity(intent);
    }
}
