/*
 * Renders RowDataVO rows into the list_item_further layout. getView inflates a row only when none
 * is recycled and caches its four child views in a ViewHolder stored as the view's tag. On every
 * call it rebinds the icon, text, disclosure arrow and an optional counter badge.
 */
package com.ibm.de.ish.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.List;

public class ImageTextAdapter extends ArrayAdapter {

    /**
     * getView reads rows from this reference; at first it is the same list passed to the
     * superclass.
     */
    private List<RowDataVO> rowDataVOs;

    public ImageTextAdapter(Context context, List<RowDataVO> staticPages) {

        super(context, R.layout.list_item_further, staticPages);
        this.rowDataVOs = staticPages;
    }
    /**
     * Replaces only the list getView reads. ArrayAdapter still counts the list given to the
     * constructor, so the new list needs at least that many entries, or get() at a high position
     * throws IndexOutOfBoundsException.
     */
    public void setRowDataVOs(List<RowDataVO> rowDataVOs) {
        this.rowDataVOs = rowDataVOs;
    }

    static class ViewHolder {
        ImageView data;
        TextView text_data;
        TextView counter;
        ImageView disclosure;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_further, parent, false);
            viewHolder.data = (ImageView) convertView.findViewById(R.id.icon_data_template);
            viewHolder.text_data = (TextView) convertView.findViewById(R.id.text_data_template);
            viewHolder.counter = (TextView) convertView.findViewById(R.id.counter_nachrichten);
            viewHolder.disclosure = (ImageView) convertView.findViewById(R.id.icon_disclosure_template);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder, so the findViewById lookups are skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RowDataVO data = rowDataVOs.get(position);
        viewHolder.data.setImageResource(data.get_imgId());
        viewHolder.disclosure.setImageResource(data.get_imgIdDisclosure());
        viewHolder.text_data.setText(data.get_content());
        // Each field is reset on every call because a recycled row keeps the previous row's state.
        // A counter of 3 shows "3"; 0 or a negative value hides the badge with INVISIBLE, which
        // keeps its space.
        if (data.get_counter() > 0) {
            viewHolder.counter.setVisibility(View.VISIBLE);
            viewHolder.counter.setText(Integer.toString(data.get_counter()));
        } else {
            viewHolder.counter.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
