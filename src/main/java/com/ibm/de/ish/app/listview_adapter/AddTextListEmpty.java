package com.ibm.de.ish.app.listview_adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils.ConvertPixels;

/**
 * Builds a new list-row TextView that shows the given text bold, medium-sized and centred, with
 * the app's list background and customer text colour. There is no horizontal padding, 20 dp of top
 * padding and 3 dp of bottom padding. Each call returns a fresh view, so callers can add the
 * result to any list without sharing it.
 */
public class AddTextListEmpty {


    public TextView addText(Context context, String text) {

        TextView textLabel = new TextView(context);
        // ListView children need AbsListView.LayoutParams, which lets the label be used directly
        // as a list row or header; full width, height fits the text.
        AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        textLabel.setBackgroundColor(context.getResources().getColor(R.color.background_list));
        // The text appearance style sets its own text colour, so the explicit customer colour must
        // be set after it to take effect.
        textLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        textLabel.setText(text);
        textLabel.setTextColor(context.getResources().getColor(R.color.customer_color));
        textLabel.setLayoutParams(lparams);
        //alignment
        textLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        //setting the style
        textLabel.setTypeface(textLabel.getTypeface(), Typeface.BOLD);

        int dpValue = 20;
        int dpValuePadding = 3;

        int paddingLeft = 0;
        int paddingRight = 0;
        //converting dps to pixels
        dpValue = ConvertPixels.convertDpToPixel(dpValue, context);
        dpValuePadding = ConvertPixels.convertDpToPixel(dpValuePadding, context);
        //setting dp
        int paddingTop = dpValue;
        int paddingBottom = dpValuePadding;

        textLabel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return textLabel;
    }

}
