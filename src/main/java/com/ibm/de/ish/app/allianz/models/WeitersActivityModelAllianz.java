package com.ibm.de.ish.app.allianz.models;

import android.content.Context;

import com.ibm.de.ish.app.allianz.R;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class to contain the list of different rows to be displayed on "WEITERE" screen .
 */

public class WeitersActivityModelAllianz {

    private Context context;

    public WeitersActivityModelAllianz(Context context) {
        this.context = context;
    }

    /**
     * initializes the RowDataVO object list for holding the info for Weiteres table activity rows.
     */
    public List<RowDataVO> determineListData () {
        // The capacity of 8 only presizes the list, and seven rows are added. Row order is the
        // position contract with WeitersActivityIntents.getWeitersIntents: index 0 is contact, 2
        // is password protection and 6 is about. Reordering rows here without changing that switch
        // opens the wrong screen.
        List<RowDataVO> data = new ArrayList<RowDataVO>(8);

        //Compose the List of RowsData with Rows on 'Weietere' screen
        data.add(new RowDataVO(R.drawable.icon_kontakt_support, context.getResources().getString(R.string.label_contactUS), 0, R.drawable.table_disclosure));
        data.add(new RowDataVO(R.drawable.icon_information, context.getString(R.string.label_gesundheitswelt), 0, R.drawable.table_disclosure));
        data.add(new RowDataVO(R.drawable.icon_passwortschutz, context.getString(R.string.label_Passwortschutz), 0, R.drawable.table_disclosure));
        data.add(new RowDataVO(R.drawable.icon_datenschutz, context.getString(R.string.label_data_security), 0, R.drawable.table_disclosure));
        data.add(new RowDataVO(R.drawable.icon_nutzungsbedingungen, context.getString(R.string.label_terms_of_use), 0, R.drawable.table_disclosure));
        data.add(new RowDataVO(R.drawable.icon_impressum, context.getString(R.string.label_impressum), 0, R.drawable.table_disclosure));
        data.add(new RowDataVO(R.drawable.icon_about, context.getString(R.string.label_about), 0, R.drawable.table_disclosure));
        return data;
    }

}
