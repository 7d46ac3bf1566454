/*
 * Builds the row data of a menu screen: seven RowDataVO entries, each with an icon, a label read
 * from string resources through the stored Context, a 0 and the same disclosure drawable. The
 * order of the rows is the order of topics that WeitersActivityIntents handles as positions 1 to
 * 7.
 */
package com.ibm.de.ish.app.models;

import android.content.Context;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.ArrayList;
import java.util.List;

public class WeitersActivityModel {

	private Context context;

	public WeitersActivityModel(Context _context) {
		this.context = _context;
	}

	/**
	 * gives weiteres screen data
	 * 
	 * @return the rows of the weiteres screen
	 */
	public List<RowDataVO> determineListData() {
		// 8 is only the initial capacity; seven rows are added below.
		List<RowDataVO> rowDataSet = new ArrayList<>(8);

		rowDataSet.add(new RowDataVO(R.drawable.icon_about, context
				.getResources().getString(R.string.label_about), 0,
				R.drawable.table_disclosure));

		rowDataSet.add(new RowDataVO(R.drawable.icon_impressum, context
				.getResources().getString(R.string.label_impressum), 0,
				R.drawable.table_disclosure));

		rowDataSet.add(new RowDataVO(R.drawable.icon_kontakt_support, context
				.getResources().getString(R.string.label_contactUS), 0,
				R.drawable.table_disclosure));

		rowDataSet.add(new RowDataVO(R.drawable.icon_nutzungsbedingungen,

		context.getResources().getString(R.string.label_terms_of_use), 0,
				R.drawable.table_disclosure));

		rowDataSet.add(new RowDataVO(R.drawable.icon_datenschutz,

		context.getResources().getString(R.string.label_data_security), 0,
				R.drawable.table_disclosure));

		rowDataSet.add(new RowDataVO(R.drawable.icon_app_bewerten,

		context.getResources().getString(R.string.label_vote4us), 0,
				R.drawable.table_disclosure));

		// This row's label comes from label_subscibe_newsletter, while the screen opened for the
		// newsletter entry gets label_newsletter as its heading.
		rowDataSet.add(new RowDataVO(R.drawable.icon_newsletter,
		context.getResources().getString(R.string.label_subscibe_newsletter),
				0, R.drawable.table_disclosure));

		// A new list is built on every call, so callers may change it freely.
		return rowDataSet;
	}

}
