/*
 * Main screen with four buttons. Each public click method starts one screen without finishing this
 * one, so Back returns here: submission, history, help or more.
 */
package com.ibm.de.ish.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.allianz.activity.EinreichungActivityAllianz;
import com.ibm.de.ish.app.allianz.activity.HilfeMainActivityAllianz;
import com.ibm.de.ish.app.allianz.activity.MoreActivityAllianz;

/**
 * The main screen (R.string.Main_Activity): leads to submission, history, help and more. Being a
 * BaseActivity, it asks for the app password first when one is set.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so BaseActivity's setup happens before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
    }

    public void onClickEinreichung(View view) {
        startActivity(new Intent(this, EinreichungActivityAllianz.class));
    }

    public void onClickHistory(View view) {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    public void onClickHilfe(View view) {
        startActivity(new Intent(this, HilfeMainActivityAllianz.class));
    }

    public void onClickMore(View view) {
        startActivity(new Intent(this, MoreActivityAllianz.class));
    }
}
