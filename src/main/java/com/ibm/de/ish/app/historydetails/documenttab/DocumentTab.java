/*
 * Shows the documents of one batch in a fragment as an expandable list with every group expanded
 * on load, and reloads it when a local notification broadcast arrives. onCreate takes the batch ID
 * from the hosting HistoryActivityDetails and builds the database helper, receiver and presenter.
 * onCreateView inflates the layout once and fills the list through the presenter, which gets its
 * entries from the interactor. Each reload replaces the adapter, the backing list and the
 * PutIntentRestructured helper together, so click positions index the current list. Group and
 * child clicks open PagerViewBelegeActivity with extras chosen by the row's view type.
 */
package com.ibm.de.ish.app.historydetails.documenttab;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.PagerViewBelegeActivity;
import com.ibm.de.ish.app.broadcast_receiver.INotificationReceived;
import com.ibm.de.ish.app.broadcast_receiver.NotificationBroadcastReceiver;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historyactivitydetails.HistoryActivityDetails;
import com.ibm.de.ish.app.historydetails.PutIntentRestructured;
import com.ibm.de.ish.app.listview_adapter.DocumentBO;
import com.ibm.de.ish.app.listview_adapter.ListExpandableAdapterDocuments;

import java.util.ArrayList;

public class DocumentTab extends Fragment
        implements INotificationReceived, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, IDocumentTabView {

    private DbAdapter mDbHelper;

    /**
     * Batch whose documents are shown; read once from the host activity in onCreate and passed to
     * every database, adapter and intent-helper call.
     */
    private String batchID;

    private NotificationBroadcastReceiver notificationBroadcastReceiver;

    private ViewGroup rootView;
    private View emptyView;
    private ExpandableListView listView;
    private ListExpandableAdapterDocuments adapter;
    private PutIntentRestructured putIntentRestructured;

    private DocumentTabPresenterImpl documentTabPresenter;
    /**
     * The same list is handed to the adapter and to putIntentRestructured, so a group position
     * from a click indexes it directly.
     */
    private ArrayList<DocumentBO> documentBOs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
    }

    private void initVars() {
        // The cast requires the host to be HistoryActivityDetails; any other activity makes
        // onCreate throw a ClassCastException.
        HistoryActivityDetails activity = (HistoryActivityDetails) getActivity();
        batchID = activity.getBatchID();
        notificationBroadcastReceiver = new NotificationBroadcastReceiver(this);
        mDbHelper = DbAdapter.initDBAdapter(getActivity());
        documentTabPresenter = new DocumentTabPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // tree, adapter and listeners are returned without reloading.
        if (rootView == null) {
            initViews(inflater, container);

            listView.setOnChildClickListener(this);
            listView.setOnGroupClickListener(this);

            addAdapter();
            // The empty check runs only on this first creation. A reload triggered by a
            // notification only takes the empty view away once documents have arrived.
            documentTabPresenter.setEmptyViewIfListEmpty(adapter, listView, rootView);
        }
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.einreichungsdetails_belege, container, false);

        listView = (ExpandableListView)rootView.findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so notifications trigger a reload only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(
                        notificationBroadcastReceiver,
                        new IntentFilter(NotificationBroadcastReceiver.INTENT_NOTIFICATION_ACTION)
                );
    }

    /**
     * Does nothing before the first adapter is built in onCreateView.
     */
    public void notifyAdapter() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationBroadcastReceiver);
    }

    @Override
    public void onNotificationReceived() {
        addAdapter();
        // Only undoes an empty view placed by setEmptyViewForList; if the reload still has zero
        // groups, the empty view stays in place.
        if (emptyView != null && adapter.getGroupCount() > 0) {
            rootView.removeView(emptyView);
            emptyView = null;
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds everything from the database instead of updating the old adapter, then expands each
     * group and scrolls to the top; PutIntentRestructured is rebuilt last so it wraps the same new
     * list.
     */
    private void addAdapter() {

        documentBOs = documentTabPresenter.loadDocumentData(mDbHelper, batchID);
        adapter = new ListExpandableAdapterDocuments(getActivity(), documentBOs, batchID, mDbHelper);
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i, true);
        }
        listView.smoothScrollToPosition(0);
        putIntentRestructured = new PutIntentRestructured(documentBOs, batchID, getActivity());

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Intent intent = new Intent( getActivity(), PagerViewBelegeActivity.class);

        if (adapter.getGroupType(groupPosition) == 0) {

            putIntentRestructured.putExtraTypePicture(intent, groupPosition);

            getActivity().startActivity(intent);
        }
        // Type 1 groups are read through getBill, so they must be bill entries; the pager opens
        // only when fetchMessagesCircle returns false for the bill or metadata of kind 1 or 8
        // exists for it.
        if (adapter.getGroupType(groupPosition) == 1) {
            boolean hasMetaInfo = mDbHelper.hasMetaInfo(
                    documentBOs.get(groupPosition).getBill().getItemId(),
                    batchID,
                    1);

            boolean hasMetaInfoAddress = mDbHelper.hasMetaInfo(
                    documentBOs.get(groupPosition).getBill().getItemId(),
                    batchID,
                    8);

            if (   mDbHelper.fetchMessagesCircle(documentBOs.get(groupPosition).getBill().getItemId(),1, batchID)==false
                    || (hasMetaInfo || hasMetaInfoAddress)) {

                putIntentRestructured.putExtraTypeBarcode(intent, groupPosition);

                getActivity().startActivity(intent);
            }

        }
        // Returning false leaves the click to the list's default handling, so the group still
        // expands or collapses.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(getActivity(), PagerViewBelegeActivity.class);

        // Child view types 2, 1 and 0 choose supporting-document, picture or barcode extras; any
        // other type starts nothing.
        if (adapter.getChildType(groupPosition, childPosition) == 2) {

            putIntentRestructured.putExtraChildSupportingDocument(intent, groupPosition, childPosition);

            getActivity().startActivity(intent);
        }

        if (adapter.getChildType(groupPosition, childPosition) == 1) {

            putIntentRestructured.putChildPicture(intent, groupPosition, childPosition);
            getActivity().startActivity(intent);
        }

        if (adapter.getChildType(groupPosition, childPosition) == 0) {

            putIntentRestructured.putChildBarcode(intent, groupPosition, childPosition);
            getActivity().startActivity(intent);
        }
        return false;
    }

    @Override
    public void setEmptyViewForList(ExpandableListView listView, ViewGroup rootView) {
        listView.setVisibility(View.GONE);
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.document_tab_empty_view, null);
        rootView.addView(emptyView);
    }
}
