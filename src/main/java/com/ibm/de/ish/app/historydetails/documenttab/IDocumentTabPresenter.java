/*
 * Presenter contract the document tab calls: load the document entries for a batch ID, and switch
 * to an empty view when the given adapter has no groups.
 */
package com.ibm.de.ish.app.historydetails.documenttab;

import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.DocumentBO;

import java.util.ArrayList;

public interface IDocumentTabPresenter {
    void setEmptyViewIfListEmpty(BaseExpandableListAdapter adapter, ExpandableListView listView, ViewGroup rootView);
    ArrayList<DocumentBO> loadDocumentData(DbAdapter mDbAdapter, String BatchId);
}
