/*
 * Turns a row position on the "more" screen into an activity launch. Positions 0, 1 and 3 to 6
 * open HilfeActivity with a heading string and a URL, built from the staticPages_base_url resource
 * plus a fixed page file name. Position 2 opens PasswordManagementActivity with no extras. The
 * positions follow the row order built by WeitersActivityModelAllianz.determineListData, so both
 * lists must change together. Any other position starts nothing.
 */
package com.ibm.de.ish.app.allianz.models;

import android.content.Context;
import android.content.Intent;

import com.ibm.de.ish.app.activity.HilfeActivity;
import com.ibm.de.ish.app.activity.PasswordManagementActivity;
import com.ibm.de.ish.app.allianz.R;

public class WeitersActivityIntents {

    /**
     * Used both to resolve string resources and to call startActivity, so it must be a context
     * that can start activities.
     */
    private Context context;
    private String base_url;
    /**
     * Page file names appended directly to the base URL; the number in each name is the row
     * position plus one, except for the password row.
     */
    private final String contact_uri = "mehr-seite-1.cml";
    private final String information = "mehr-seite-2.cml";
    private final String datasecurity_uri = "mehr-seite-3.cml";
    private final String tou_uri = "mehr-seite-4.cml";
    private final String impressum_uri = "mehr-seite-5.cml";
    private final String aboutUs_uri = "mehr-seite-6.cml";


    public WeitersActivityIntents (Context context) {
        this.context = context;
    }

    public void getWeitersIntents(int position) {

        // Re-read from resources on every call and joined by plain concatenation. For example,
        // case 3 yields base_url followed by "mehr-seite-3.cml", so the resource must already end
        // with its path separator.
        base_url = context.getString(R.string.staticPages_base_url);

        switch (position) {

            case 0:
                String weiteres_contact_url = base_url + contact_uri;
                final Intent i = new Intent(context,
                        HilfeActivity.class);
                // HilfeActivity receives the row's title under the "heading" key and the page
                // address under the "url" key; the other HilfeActivity cases use the same two
                // keys.
                i.putExtra("heading", context.getResources().getString(R.string.label_contactUS));
                i.putExtra("url", weiteres_contact_url);
                context.startActivity(i);
                break;


            case 1:
                String weiteres_gesundheitswelt_url = base_url + information;
                final Intent intent = new Intent(context, HilfeActivity.class);
                intent.putExtra("heading", context.getResources().getString(R.string.label_gesundheitswelt));
                intent.putExtra("url", weiteres_gesundheitswelt_url);
                context.startActivity(intent);
                break;

            case 2:
                // The password row opens a native screen, so no URL or heading is passed.
                final Intent intenti = new Intent(context, PasswordManagementActivity.class);
                context.startActivity(intenti);
                break;

            case 3:
                String weiteres_datasecurity_url = base_url + datasecurity_uri;
                final Intent intent_ds = new Intent(context,
                        HilfeActivity.class);
                intent_ds.putExtra("heading", context.getResources().getString(R.string.label_data_security));
                intent_ds.putExtra("url", weiteres_datasecurity_url);
                context.startActivity(intent_ds);
                break;

            case 4:

                String weiteres_tou_url = base_url + tou_uri;
                final Intent intent_tou = new Intent(context,
                        HilfeActivity.class);
                intent_tou.putExtra("heading", context.getResources().getString(R.string.label_terms_of_use));
                // Only the terms-of-use launch adds this extra, passing the value
                // "extra_heading_size_medium".
                intent_tou.putExtra("extra_heading_size", "extra_heading_size_medium");
                intent_tou.putExtra("url", weiteres_tou_url);
                context.startActivity(intent_tou);
                break;

            case 5:
                String weiteres_impressum_url = base_url + impressum_uri;
                final Intent intent_impressum = new Intent(context,
                        HilfeActivity.class);
                intent_impressum.putExtra("heading",context.getResources().getString(R.string.label_impressum));
                intent_impressum.putExtra("url", weiteres_impressum_url);
                context.startActivity(intent_impressum);
                break;

            case 6:
                String weiteres_aboutUs_url = base_url + aboutUs_uri;
                final Intent intent_Aboutus = new Intent(context,
                        HilfeActivity.class);
                intent_Aboutus.putExtra("heading",context.getResources().getString(R.string.label_about));
                intent_Aboutus.putExtra("url", weiteres_aboutUs_url);
                context.startActivity(intent_Aboutus);
                break;
        }
    }
}
