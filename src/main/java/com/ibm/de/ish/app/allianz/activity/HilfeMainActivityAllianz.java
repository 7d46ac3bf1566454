/*
 * Allianz help menu built on HilfeMainActivity: it supplies three help rows, opens HilfeActivity
 * for a tapped row, and serves as the completion callback of SentMessageRequest. A click at
 * position 0, 1 or 2 matches the row at that index in determineStaticListData. The page URL is the
 * staticPages_base_url string joined with one of the hilfe-seite page names.
 */
package com.ibm.de.ish.app.allianz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.ibm.de.ish.app.activity.HilfeActivity;
import com.ibm.de.ish.app.activity.HilfeMainActivity;
import com.ibm.de.ish.app.allianz.R;
import com.ibm.de.ish.app.broadcast_receiver.NotificationBroadcastReceiver;
import com.ibm.de.ish.app.value_object.RowDataVO;
import com.ibm.de.ish.app.webservice.SentMessageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class specifies the class HilfeMainActivity to
 * include functionality for the Allianz app
 * activity for help
 */
public class HilfeMainActivityAllianz extends HilfeMainActivity implements SentMessageRequest.SendMessageRequestOnPostExecute {

    private SharedPreferences sharedPreferences;
    /**
     * Filled from the string resource on every click before use, so it never carries a value over
     * between clicks.
     */
    private String base_url;
    /**
     * These page names are appended straight to base_url with no separator, so the base string
     * must supply its own trailing slash if one is needed.
     */
    private String hilfe_einreichung_uri = "hilfe-seite-2.cml";
    private String hilfe_uebersicht_uri = "hilfe-seite-3.cml";
    private String hilfe_faq_uri = "hilfe-seite-4.cml";

    /**
     * method for initial loading of static data for the listview
     */
    @Override
    protected List<RowDataVO> determineStaticListData() {
        // Capacity 4 only presizes the list. Three rows are added, and their order sets the
        // positions that clickOnItemList handles.
        List<RowDataVO> staticPages = new ArrayList<>(4);
        RowDataVO rechnungseinreichung = new RowDataVO(R.drawable.icon_scann, getResources().getString(R.string.label_Rechnungseinreichung), 0, R.drawable.table_disclosure);
        RowDataVO rechnungsuebersicht = new RowDataVO(R.drawable.icon_details, getResources().getString(R.string.label_Rechnungsuebersicht), 0, R.drawable.table_disclosure);
        RowDataVO FAQ = new RowDataVO(R.drawable.icon_faq, getResources().getString(R.string.label_FAQ), 0, R.drawable.table_disclosure);
        staticPages.add(rechnungseinreichung);
        staticPages.add(rechnungsuebersicht);
        staticPages.add(FAQ);
        return staticPages;
    }

    /**
     * handle click events on the different items of the listview
     * @param position clicked element
     */
    @Override
    public void clickOnItemList(int position) {
        base_url = getString(R.string.staticPages_base_url);
        // Any position other than 0, 1 or 2 falls through the switch and opens nothing.
        switch (position) {
            case 0:
                Intent rechnungseinreichung = new Intent(this, HilfeActivity.class);
                rechnungseinreichung.putExtra("heading", getString(R.string.label_Rechnungseinreichung));
                rechnungseinreichung.putExtra("url", base_url + hilfe_einreichung_uri);
                startActivity(rechnungseinreichung);
                break;
            case 1:
                Intent rechnungsuebersicht = new Intent(this, HilfeActivity.class);
                rechnungsuebersicht.putExtra("heading", getString(R.string.label_Rechnungsuebersicht));
                rechnungsuebersicht.putExtra("url", base_url + hilfe_uebersicht_uri);
                startActivity(rechnungsuebersicht);
                break;
            case 2:
                Intent FAQ = new Intent(this, HilfeActivity.class);
                FAQ.putExtra("heading", getString(R.string.label_FAQ));
                FAQ.putExtra("url", base_url + hilfe_faq_uri);
                startActivity(FAQ);
                break;
        }
    }

    /**
     * sends the notification broadcast once the request has finished
     */
    @Override
    public void onPostExecute() {
        // LocalBroadcastManager delivers the intent from NotificationBroadcastReceiver.buildIntent
        // only to receivers registered with it inside this app process, not system-wide.
        LocalBroadcastManager.getInstance(this).sendBroadcast(NotificationBroadcastReceiver.buildIntent());
    }
}
