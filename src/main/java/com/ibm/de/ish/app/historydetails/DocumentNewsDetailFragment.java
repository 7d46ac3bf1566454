package com.ibm.de.ish.app.historydetails;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.NewsPullToRefreshActivity;
import com.ibm.de.ish.app.activity.PagerViewBelegeActivity;
import com.ibm.de.ish.app.broadcast_receiver.INotificationReceived;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.ListExpandableAdapterDocuments;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.messageobjects.MetaInfo;
import com.ibm.de.ish.app.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows a document's metadata grouped into titled sections, plus a button that opens the messages
 * screen. All data is taken from the hosting activity in onCreate.
 */
public class DocumentNewsDetailFragment extends Fragment implements View.OnClickListener, INotificationReceived {

    private DbAdapter dbAdapter;

    private ArrayList<Message> messages;
    private ArrayList<MetaInfo> metaInfos;
    private ArrayList<String> bitmaps;

    private Button nachrichten;
    private ImageView circle;

    // textview title
    private TextView addTitle() {
        TextView title = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        title.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        title.setTextColor(getActivity().getResources().getColor(R.color.customer_color));
        title.setTypeface(null, Typeface.BOLD);
        return title;
    }

    // layout Metadata
    private LinearLayout layout_metadata_big() {

        LinearLayout layout_metadata_big = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout_metadata_big.setLayoutParams(params);
        layout_metadata_big.setPadding(
                Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                Utils.ConvertPixels.convertDpToPixel(10, getActivity()));
        layout_metadata_big.setOrientation(LinearLayout.VERTICAL);
        layout_metadata_big.setBaselineAligned(false);
        return layout_metadata_big;
    }

    /**
     * Adds a bold title and then one description/value row per MetaInfo. Type 2 is reformatted as
     * a date and type 3 as an amount. Any other type is shown unchanged.
     */
    public void addContent(ArrayList<MetaInfo> m, LinearLayout layout_all, String title) {

        TextView belegTitle = addTitle();
        belegTitle.setPadding(Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                0);
        belegTitle.setText(title);
        layout_all.addView(belegTitle);

        LinearLayout layout_metadata_big = layout_metadata_big();
        layout_all.addView(layout_metadata_big);

        for (MetaInfo metaInfo : m) {
            String result = "";
            if (metaInfo.getType() == 2) {
                try {
                    // If the date cannot be parsed, the raw string is shown instead.
                    Date date = ListExpandableAdapterDocuments.format.parse(metaInfo.getValue());
                    result = ListExpandableAdapterDocuments.dateFormater.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    result = metaInfo.getValue();
                }
            } else if (metaInfo.getType() == 3) {
                String valueString = null;
                try {
                    double value = Double.parseDouble(metaInfo.getValue());
                    // The pattern has two fixed decimals and no grouping. For example, "1234.5"
                    // becomes "1234.50" and then "1234,50 €".
                    DecimalFormat df = new DecimalFormat("0.00");
                    valueString = df.format(value);
                    // DecimalFormat uses the default locale's separator. The replace has an effect
                    // only where that separator is a dot.
                    valueString = valueString.replace('.', ',');
                } catch (Exception e) {
                    valueString = metaInfo.getValue();
                }
                // The euro sign is appended even when the unparsed raw value is used.
                result = valueString + " " + "\u20ac";
            } else {
                result = metaInfo.getValue();
            }
            addMetadata(layout_metadata_big, metaInfo.getDescription(), result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.belege_news_fragment, container, false);

        LinearLayout layout_all = (LinearLayout) rootView
                .findViewById(R.id.layout_all);
        nachrichten = (Button) rootView.findViewById(R.id.nachrichten);
        circle = (ImageView) rootView.findViewById(R.id.nachrichten_circle);

        // The messages button is hidden only when there are neither images nor messages.
        if (bitmaps.size() == 0 && messages.size() == 0) {
            nachrichten.setVisibility(View.GONE);

        }

        // Without metadata, a single centred "no data" title replaces all sections.
        if (metaInfos.size() == 0) {
            TextView title = addTitle();
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setPadding(
                    Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                    Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                    Utils.ConvertPixels.convertDpToPixel(10, getActivity()),
                    Utils.ConvertPixels.convertDpToPixel(10, getActivity()));
            title.setText(getActivity().getResources().getString(
                    R.string.keine_daten));
            layout_all.addView(title);
        } else {
            ArrayList<MetaInfo> beleg = new ArrayList<MetaInfo>();
            ArrayList<MetaInfo> barcode = new ArrayList<MetaInfo>();
            ArrayList<MetaInfo> anderung = new ArrayList<MetaInfo>();

            for (MetaInfo m : metaInfos) {
                // Reference types "6", "1" and "8" fill the belegdaten, barcodedaten and anderungs
                // sections, in that fixed order. Entries with other types are not shown, and empty
                // sections are skipped.
                if (m.getReferenceType().equals(Integer.toString(6))) {
                    beleg.add(m);
                }
                if (m.getReferenceType().equals(Integer.toString(1))) {
                    barcode.add(m);
                }
                if (m.getReferenceType().equals(Integer.toString(8))) {
                    anderung.add(m);
                }
            }

            if (beleg.size() > 0) {
                addContent(beleg, layout_all, getActivity().getString(R.string.belegdaten));
            }
            if (barcode.size() > 0) {
                addContent(barcode, layout_all, getActivity().getString(R.string.barcodedaten));
            }
            if (anderung.size() > 0) {
                addContent(anderung, layout_all, getActivity().getString(R.string.anderungs));
            }
        }


        nachrichten.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so the marker reflects read state that changed while the
        // fragment was hidden.
        showCircle();
    }

    /**
     * Adds a row with description and value, followed by a divider line.
     */
    private void addMetadata(LinearLayout layout_metadata_big, String description,
                             String value) {
        @SuppressWarnings("deprecation")
        LinearLayout linearMetadata = new LinearLayout(getActivity());
        linearMetadata.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A weight sum of 2 with weight 1 on each text view splits the row evenly between
        // description and value.
        linearMetadata.setWeightSum(2);
        linearMetadata.setOrientation(LinearLayout.HORIZONTAL);

        TextView description_textview = new TextView(getActivity());
        description_textview.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        description_textview.setText(description);
        description_textview
                .setTextColor(getActivity().getResources().getColor(R.color.customer_color));

        TextView value_textview = new TextView(getActivity());
        value_textview.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        value_textview.setText(value);
        value_textview.setTextColor(getActivity().getResources().getColor(R.color.customer_color));

        linearMetadata.addView(description_textview);
        linearMetadata.addView(value_textview);

        View v = new View(getActivity());
        // The divider is 1 dp high, converted to pixels for the current density.
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.ConvertPixels.convertDpToPixel(1, getActivity())));
        v.setBackgroundColor(getActivity().getResources().getColor(R.color.grey));

        layout_metadata_big.addView(linearMetadata);
        layout_metadata_big.addView(v);

    }

	/*
     * Util to show circle for unread messages
	 */

    private void showCircle() {
        // The circle shows if any message is not marked read. With no messages it stays hidden.
        // Every message is queried because the loop never exits early.
        boolean read = true;
        for (int i = 0; i < messages.size(); i++) {
            if (dbAdapter.fetchMessagesRead(messages.get(i).getID()) != true)
                read = false;
        }
        if (!read) {
            circle.setVisibility(View.VISIBLE);
        } else {
            circle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PagerViewBelegeActivity, or this cast throws ClassCastException. The
        // lists must be set here because onCreateView dereferences them.
        PagerViewBelegeActivity p = (PagerViewBelegeActivity) getActivity();
        dbAdapter = DbAdapter.getInstance(getActivity());
        messages = p.getMessages();
        metaInfos = p.getMetaInfos();
        bitmaps = p.getBitmaps();
    }

    @Override
    public void onClick(View v) {
        Intent newsIntent = new Intent(getActivity(),
                NewsPullToRefreshActivity.class);
        Bundle in = new Bundle();
        // The group type comes from the shared GetIntentRestructured instance and is passed on as
        // "group_type".
        GetIntentRestructured intentRestructured = GetIntentRestructured.getInstance(getActivity());
        in.putSerializable("group_type", intentRestructured.getGroup_type());
        newsIntent.putExtras(in);
        startActivity(newsIntent);
    }

    @Override
    public void onNotificationReceived() {

    }
}
