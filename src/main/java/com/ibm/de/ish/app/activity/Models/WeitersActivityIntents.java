/*
 * Turns a tapped position into a HilfeActivity launch. Each case from 1 to 7 builds an explicit
 * intent with a localized heading from string resources and a page address under the "url" extra.
 * It then starts that intent from the Context given to the constructor. Positions outside 1 to 7
 * match no case and start nothing. The only state is that Context and the fixed page addresses, so
 * one instance can serve any number of calls.
 */
package com.ibm.de.ish.app.activity.Models;

import android.content.Context;
import android.content.Intent;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.HilfeActivity;

public class WeitersActivityIntents {
    /**
     * Positions 1 and 6 pass full android_asset URLs. The bare file names for positions 2 to 5 go
     * out with relativeURL set to true. The newsletter value goes out bare, with no such flag.
     */
    private final String weiteres_aboutUs_url = "file:///android_asset/ueber.html";
    private final String weiteres_impressum_url = "impressum.html";
    private final String weiteres_kontakt_url = "kontakt_support.html";
    private final String weiteres_eula_url = "nutzungsbedingungen.html";
    private final String weiteres_privacy_url = "datenschutz_haftung.html";
    private final String weiteres_appBewerten_url = "file:///android_asset/appBewerten.html";
    private final String weiteres_url_newsletter = "newsletter";

    /**
     * Kept from construction and used both for the heading lookups and for startActivity.
     */
    private Context context;
    public WeitersActivityIntents(Context context) {
        this.context = context;
    }

    /**
     * Despite the get prefix it returns nothing; its effect is the startActivity call. Example:
     * position 3 starts HilfeActivity with the contactUS heading, url "kontakt_support.html" and
     * relativeURL true.
     */
    public void getWeitersIntents(int position) {
        switch (position) {
            case 1:
                Intent about = new Intent(context, HilfeActivity.class);
                about.putExtra("heading", context.getResources().getString(R.string.label_about));
                about.putExtra("url", weiteres_aboutUs_url);
                context.startActivity(about);
                break;
            case 2:
                Intent impressum = new Intent(context, HilfeActivity.class);
                impressum.putExtra("heading", context.getResources().getString(R.string.label_impressum));
                impressum.putExtra("url", weiteres_impressum_url);
                impressum.putExtra("relativeURL", true);
                context.startActivity(impressum);
                break;
            case 3:
                Intent kontakt = new Intent(context, HilfeActivity.class);
                kontakt.putExtra("heading", context.getResources().getString(R.string.label_contactUS));
                kontakt.putExtra("url", weiteres_kontakt_url);
                kontakt.putExtra("relativeURL", true);
                context.startActivity(kontakt);
                break;


            case 4:
                Intent nutzungsbedingungen = new Intent(context, HilfeActivity.class);
                nutzungsbedingungen.putExtra("heading", context.getResources().getString(R.string.label_terms_of_use));
                nutzungsbedingungen.putExtra("url", weiteres_eula_url);
                nutzungsbedingungen.putExtra("relativeURL", true);
                context.startActivity(nutzungsbedingungen);
                break;
            case 5:
                Intent datenschutz = new Intent(context, HilfeActivity.class);
                datenschutz.putExtra("heading", context.getResources().getString(R.string.label_data_security));
                datenschutz.putExtra("url", weiteres_privacy_url);
                datenschutz.putExtra("relativeURL", true);
                context.startActivity(datenschutz);
                break;
            case 6:
                Intent appBewerten = new Intent(context, HilfeActivity.class);
                appBewerten.putExtra("heading", context.getResources().getString(R.string.label_vote4us));
                appBewerten.putExtra("url", weiteres_appBewerten_url);
                context.startActivity(appBewerten);
                break;


            case 7:
                Intent newsletter = new Intent(context, HilfeActivity.class);
                newsletter.putExtra("heading", context.getResources().getString(R.string.label_newsletter));
                newsletter.putExtra("url", weiteres_url_newsletter);
                context.startActivity(newsletter);
                break;
        }

    }

}
