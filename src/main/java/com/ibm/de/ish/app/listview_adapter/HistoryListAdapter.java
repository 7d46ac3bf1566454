/*
 * Supplies a ListView with three kinds of rows: history entries, which are items with a batch ID;
 * Brief messages, which are items without one; and blank filler rows after the data. getCount adds
 * the filler count set by addEmptyViews, and getItemViewType maps every position beyond the list
 * to TYPE_EMPTY. getView inflates a layout and its view holder only when no recycled view is
 * given, keeps the holder in the view's tag, then binds the item's data on every call. The list
 * given to the constructor is also held by ArrayAdapter, but setValues replaces only this class's
 * reference.
 */
package com.ibm.de.ish.app.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.Bill;
import com.ibm.de.ish.app.activity.HistoryListObject;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.messageobjects.Brief;

import java.util.ArrayList;

public class HistoryListAdapter extends ArrayAdapter<HistoryListObject> {

    private final Context context;
    private ArrayList<HistoryListObject> values;
    /**
     * ListView requires view types from 0 to getViewTypeCount() - 1, so these three constants must
     * stay 0, 1 and 2.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_HISTORY_OBJECT = 1;
    public static final int TYPE_BRIEF = 2;
    /**
     * Filler rows appended after the data; 0 until addEmptyViews is called.
     */
    private int empty_number;

    public HistoryListAdapter(Context context, ArrayList<HistoryListObject> values) {

        super(context, R.layout.history_list_object, values);
        this.context = context;
        this.values = values;
    }


    public ArrayList<HistoryListObject> getValues() {
        return values;
    }

    public void setValues(ArrayList<HistoryListObject> values) {
        // getCount, getItemViewType and getView read this list, so the ListView shows the new list
        // only after it is notified of the change.
        this.values = values;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type, so a convertView passed to getView always
        // carries the layout and holder of the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Filler positions lie at or beyond values.size(): with 3 items and 2 fillers, positions 3
        // and 4 return TYPE_EMPTY.
        if (values.size() > position && values.get(position).getBatchId() != null)
            return TYPE_HISTORY_OBJECT;
        else if (values.size() > position && values.get(position).getBatchId() == null)
            return TYPE_BRIEF;
        return TYPE_EMPTY;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        int type = getItemViewType(position);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            if (type == TYPE_EMPTY) {

                ViewHolderEmpty holder = new ViewHolderEmpty();
                convertView = inflater.inflate(R.layout.empty_view, parent, false);

                holder.emptyView = convertView.findViewById(R.id.empty);

                holder.keine_einreichung = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(holder);

            }


            if (type == TYPE_HISTORY_OBJECT) {

                ViewHolderHistory holder = new ViewHolderHistory();
                // History and Brief rows inflate the same layout but tag different holder classes,
                // so they need separate view types to avoid a wrong cast on reuse.
                convertView = inflater.inflate(R.layout.history_list_object, parent, false);

                holder.pagesTextView = (TextView) convertView.findViewById(R.id.seiten);
                holder.barcodesTextView = (TextView) convertView.findViewById(R.id.barcodes);
                holder.iconRow = (ImageView) convertView.findViewById(R.id.image_disclosure);
                holder.iconHighImportance = (ImageView) convertView.findViewById(R.id.image_high_important);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                holder.textProgressIndicator = (TextView) convertView.findViewById(R.id.progress_bar_text);
                holder.docsSentAtTextView = (TextView) convertView.findViewById(R.id.leistungsauftrag_text);
                // This finds the same view as textProgressIndicator, since both use
                // progress_bar_text.
                holder.sendingTextView = (TextView) convertView.findViewById(R.id.progress_bar_text);
                convertView.setTag(holder);

            }

            if (type == TYPE_BRIEF) {
                ViewHolderBrief holder = new ViewHolderBrief();

                convertView = inflater.inflate(R.layout.history_list_object, parent, false);

                // A Brief reuses the history layout, with the message date in
                // leistungsauftrag_text and the news count in barcodes.
                holder.messageText = (TextView) convertView.findViewById(R.id.leistungsauftrag_text);
                holder.numberOfNews = (TextView) convertView.findViewById(R.id.barcodes);
                holder.iconHighImportanceMessage = (ImageView) convertView.findViewById(R.id.image_high_important);
                holder.iconMessage = (ImageView) convertView.findViewById(R.id.image_disclosure);

                convertView.setTag(holder);

            }


        } else {

            ViewHolderBrief holderBrief = null;
            ViewHolderHistory holderHistory = null;
            ViewHolderEmpty holderEmpty = null;

            if (type == TYPE_BRIEF) {
                holderBrief = (ViewHolderBrief) convertView.getTag();
            }

            if (type == TYPE_HISTORY_OBJECT) {
                holderHistory = (ViewHolderHistory) convertView.getTag();
            }

            if (type == TYPE_EMPTY) {
                holderEmpty = (ViewHolderEmpty) convertView.getTag();
            }


        }


        // Binding runs for both new and recycled views, reading the holder from the tag again.
        if (type == TYPE_EMPTY) {

            ViewHolderEmpty holderEmpty = (ViewHolderEmpty) convertView.getTag();

            // A filler row can be at position 0 only when values is empty, so that row shows the
            // keine_einreichung text and every other filler row shows the blank view.
            if (position == 0) {

                holderEmpty.keine_einreichung.setText(context.getResources().getString(R.string.keine_einreichung));
                holderEmpty.keine_einreichung.setVisibility(View.VISIBLE);
                holderEmpty.emptyView.setVisibility(View.GONE);


            } else {
                holderEmpty.keine_einreichung.setVisibility(View.GONE);
                holderEmpty.emptyView.setVisibility(View.VISIBLE);
            }
        }


        if (type == TYPE_HISTORY_OBJECT) {
            ViewHolderHistory holderHistory = (ViewHolderHistory) convertView.getTag();
            HistoryListObject listObject = values.get(position);


            if (listObject.isAllRead()) {
                holderHistory.iconRow.setImageResource(R.drawable.icon_batches);
            } else {
                holderHistory.iconRow.setImageResource(R.drawable.icon_batches_new);
            }


            // The progress text is formatted from the progress and the page count, for example 3
            // and 10.
            holderHistory.textProgressIndicator.setText(
                    String.format(context.getResources().getString(R.string.progress_indicator_text), listObject.getProgress(), listObject.getPagesCount())
            );

            holderHistory.progressBar.setVisibility(listObject.getProgressBarVisibility());
            holderHistory.textProgressIndicator.setVisibility(listObject.getTextProgressIndicatorVisibility());
            // The maximum is set before the progress so that the progress is not clipped against
            // an older, smaller maximum from a recycled row.
            holderHistory.progressBar.setMax(listObject.getPagesCount());
            holderHistory.progressBar.setProgress(listObject.getProgress());

            // Starts true and turns false on any unsent page. Bills with null child paths add
            // nothing, so an entry without pages counts as fully sent.
            boolean isAllSend = true;

            for (Bill bill : values.get(position).getBills()) {
                if (bill.getChildPaths() != null) {

                    for (Page page : bill.getChildPaths()) {

                        // Any page whose photo path is exactly "Recreated" hides both progress
                        // views, overriding the visibility taken from listObject.
                        if (page.getPhotoPath().contentEquals("Recreated")) {
                            holderHistory.progressBar.setVisibility(View.GONE);
                            holderHistory.textProgressIndicator.setVisibility(View.GONE);

                        }

                        if (!page.isPageSentToServer()) {
                            isAllSend = false;
                        }
                    }
                }
            }

            // Once every page is sent, both progress views are hidden regardless of the visibility
            // stored in listObject.
            if (isAllSend) {
                holderHistory.textProgressIndicator.setVisibility(View.GONE);
                holderHistory.progressBar.setVisibility(View.GONE);

            }

            // Each branch sets visibility explicitly because rows are recycled, and otherwise a
            // reused row could keep the state of its previous item.
            if (listObject.getPagesCount() == 0) {
                holderHistory.pagesTextView.setVisibility(View.GONE);
            } else {
                holderHistory.pagesTextView.setText(String.format(context.getResources().getString(R.string.history_page_nr), listObject.getPagesCount()));
                holderHistory.pagesTextView.setVisibility(View.VISIBLE);
            }

            if (listObject.getBarcodesCount() == 0) {
                holderHistory.barcodesTextView.setVisibility(View.GONE);
            } else {
                holderHistory.barcodesTextView.setText(String.format(context.getResources().getString(R.string.history_barcode_nr), listObject.getBarcodesCount()));
                holderHistory.barcodesTextView.setVisibility(View.VISIBLE);
            }

            if (listObject.getSentTs() != null) {
                holderHistory.docsSentAtTextView.setText(context.getResources().getString(R.string.documents_sent_on, listObject.getSentTs()));
            } else {
                // The date text is cleared so a recycled row does not show a previous entry's
                // date.
                holderHistory.docsSentAtTextView.setText("");
            }

        }


        if (type == TYPE_BRIEF) {
            ViewHolderBrief holderBrief = (ViewHolderBrief) convertView.getTag();

            // Every item without a batch ID is cast to Brief; any other item type here throws a
            // ClassCastException.
            Brief brief = (Brief) values.get(position);

            holderBrief.messageText.setText(context.getResources().getString(R.string.brief_nachricht_date) + " " + brief.getSentTs());
            holderBrief.numberOfNews.setText(context.getResources().getString(R.string.brief_nachrichten_number) + " " + brief.getNumberOfNews());

            GetImageType imageType = new GetImageType(context);
            imageType.putImageType(holderBrief.iconMessage, brief.getType(), brief.isRead());

            // The importance icon is set both ways for the same recycling reason as the history
            // counts.
            if (brief.isImportance()) {
                holderBrief.iconHighImportanceMessage.setVisibility(View.VISIBLE);
            } else {
                holderBrief.iconHighImportanceMessage.setVisibility(View.GONE);
            }


        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The data rows plus the filler rows: 3 items and 2 fillers give 5 rows.
        return values.size() + empty_number;
    }

    /**
     * Replaces the filler count rather than adding to it; the list changes only after the adapter
     * is notified.
     */
    public void addEmptyViews(int number) {

        empty_number = number;


    }


    /**
     * Holds the looked-up child views of a history row so that recycled rows skip findViewById.
     */
    static class ViewHolderHistory {
        TextView pagesTextView;
        TextView barcodesTextView;
        TextView sendingTextView;
        TextView textProgressIndicator;
        TextView docsSentAtTextView;

        ProgressBar progressBar;

        ImageView iconRow;
        ImageView iconHighImportance;
    }

    static class ViewHolderBrief {

        TextView messageText;
        TextView numberOfNews;

        ImageView iconMessage;
        ImageView iconHighImportanceMessage;
    }

    /**
     * Holds the two alternatives of a filler row, of which exactly one is made visible.
     */
    static class ViewHolderEmpty {

        TextView keine_einreichung;
        View emptyView;

    }


}
