/*
 * Builds the seven rows of a static pages list in a fixed order: about, impressum, contact, terms
 * of use, data security, rating and newsletter. Each row gets its own icon, a label resolved
 * through the constructor's Context, the value 0 and the same table_disclosure drawable. A fresh
 * list is built on every call.
 */
package com.ibm.de.ish.app.activity.Models;

import android.content.Context;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.ArrayList;
import java.util.List;

public class WeitersActivityModel {
    private Context context;

    public WeitersActivityModel(Context context) {
        this.context = context;
    }

    public List<RowDataVO> determineListData() {
        // Capacity 8 only presizes the backing array; the returned list holds exactly seven rows.
        List<RowDataVO> staticPages = new ArrayList<>(8);
        RowDataVO about = new RowDataVO(R.drawable.icon_about, context.getResources().getString(R.string.label_about), 0, R.drawable.table_disclosure);
        RowDataVO impressum = new RowDataVO(R.drawable.icon_impressum, context.getResources().getString(R.string.label_impressum), 0, R.drawable.table_disclosure);
        RowDataVO contactUs = new RowDataVO(R.drawable.icon_kontakt_support, context.getResources().getString(R.string.label_contactUS), 0, R.drawable.table_disclosure);
        RowDataVO termsOfUse = new RowDataVO(R.drawable.icon_nutzungsbedingungen, context.getResources().getString(R.string.label_terms_of_use), 0, R.drawable.table_disclosure);
        RowDataVO dataSecurity = new RowDataVO(R.drawable.icon_datenschutz, context.getResources().getString(R.string.label_data_security), 0, R.drawable.table_disclosure);
        RowDataVO appBewerten = new RowDataVO(R.drawable.icon_app_bewerten, context.getResources().getString(R.string.label_vote4us), 0, R.drawable.table_disclosure);
        RowDataVO appNewsletter = new RowDataVO(R.drawable.icon_newsletter, context.getResources().getString(R.string.label_subscibe_newsletter), 0, R.drawable.table_disclosure);
        // The add order fixes each row's index in the returned list, from 0 for about through 6
        // for the newsletter row.
        staticPages.add(about);
        staticPages.add(impressum);
        staticPages.add(contactUs);
        staticPages.add(termsOfUse);
        staticPages.add(dataSecurity);
        staticPages.add(appBewerten);
        staticPages.add(appNewsletter);
        return staticPages;
    }

}
