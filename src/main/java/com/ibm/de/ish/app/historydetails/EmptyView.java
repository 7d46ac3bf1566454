package com.ibm.de.ish.app.historydetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

/**
 * Builds a plain spacer view whose height is given in dp and converted to pixels.
 */
public class EmptyView {
	private Context context;
	public EmptyView(Context context) {
		this.context = context;
	}
	public View getView(int dpHeight) {
		View v = new View(context);
		int height = Utils.ConvertPixels.convertDpToPixel(dpHeight, context);
		// AbsListView layout params are used so the spacer can sit directly inside a list view.
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,height );
		v.setLayoutParams(params);
		v.setBackgroundColor(context.getResources().getColor(R.color.background_list));
		return v;
	}
}
