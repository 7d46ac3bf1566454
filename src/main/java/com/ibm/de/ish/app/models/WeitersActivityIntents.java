/*
 * Turns a numbered menu entry into a launch of HilfeActivity, passing a heading read from string
 * resources and a page location as intent extras. Positions 1 to 7 follow the same order of topics
 * as the seven rows built in WeitersActivityModel, from about to newsletter. The entries differ
 * only in heading, location and whether the relativeURL flag is sent.
 */
package com.ibm.de.ish.app.models;

import android.content.Context;
import android.content.Intent;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.HilfeActivity;

public class WeitersActivityIntents {
	
	private Context	 context;
	/**
	 * Only the about and rating entries carry a full asset URL; the other file names are sent
	 * together with relativeURL set to true.
	 */
	private final String weiteres_aboutUs_url="file:///android_asset/ueber.html";
	private final String weiteres_impressum_url="impressum.html";
	private final String weiteres_kontakt_url="kontakt_support.html";
	private final String weiteres_eula_url="nutzungsbedingungen.html";	
	private final String weiteres_privacy_url="datenschutz_haftung.html";
	private final String weiteres_appBewerten_url="file:///android_asset/appBewerten.html";
	/**
	 * Not a file name, and it is sent without the relativeURL flag.
	 */
	private final String weiteres_url_newsletter="newsletter";
	
	public WeitersActivityIntents(Context context) {
		this.context=context;
	}
	
	/**
	 * Each matched case starts the activity from the stored Context; any position other than 1 to
	 * 7, including 0, falls through the switch and starts nothing.
	 */
	public void getWeitersIntents(int position){
		switch (position) {
		
		case 1:
		{
			Intent intent = new Intent(context,HilfeActivity.class);
			intent.putExtra("heading", context.getResources().getString(
					R.string.label_about));
			intent.putExtra("url", weiteres_aboutUs_url);
			context.startActivity(intent);
		}
			break;
			
		case 2:
		{
			Intent i = new Intent(context,HilfeActivity.class);
			i.putExtra("heading", context.getResources().getString(
					R.string.label_impressum));
			i.putExtra("url", weiteres_impressum_url);
			// Marks the url extra as a bare file name rather than a full URL like the one in case
			// 1.
			i.putExtra("relativeURL", true);
			context.startActivity(i);
		}
			break;
			
		case 3:
		{
			Intent i = new Intent(context,HilfeActivity.class);
			i.putExtra("heading", context.getResources().getString(
					R.string.label_contactUS));
			i.putExtra("url", weiteres_kontakt_url);
			i.putExtra("relativeURL", true);
			context.startActivity(i);
		}
			break;
			
		case 4:
		{
			Intent i = new Intent(context,HilfeActivity.class);
			i.putExtra("heading", context.getResources().getString(
					R.string.label_terms_of_use));
			i.putExtra("url", weiteres_eula_url);
			i.putExtra("relativeURL", true);
			context.startActivity(i);
		}
			break;
			
		case 5:
		{
			Intent i = new Intent(context,HilfeActivity.class);
			i.putExtra("heading", context.getResources().getString(
					R.string.label_data_security));
			i.putExtra("url",weiteres_privacy_url);
			i.putExtra("relativeURL", true);
			context.startActivity(i);
		}
			break;
		case 6:
		{
			Intent i = new Intent(context,HilfeActivity.class);
			i.putExtra("heading", context.getResources().getString(
					R.string.label_vote4us));
			i.putExtra("url", weiteres_appBewerten_url);
			context.startActivity(i);
		}
			break;
		case 7:
		{
			Intent i = new Intent(context,HilfeActivity.class);
			i.putExtra("heading", context.getResources().getString(
					R.string.label_newsletter));
			i.putExtra("url", weiteres_url_newsletter);
			context.startActivity(i);
		}
			break;
			
		}

	}

}
