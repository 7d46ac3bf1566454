/*
 * Passes data loading to a DocumentTabInteractorImpl it creates itself, and asks the view to show
 * an empty state when the adapter has no groups.
 */
package com.ibm.de.ish.app.historydetails.documenttab;

import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.DocumentBO;

import java.util.ArrayList;

public class DocumentTabPresenterImpl implements IDocumentTabPresenter {

    private IDocumentTabView iDocumentTabView;
    private IDocumentTabInteractor iDocumentTabInteractor;

    public DocumentTabPresenterImpl(IDocumentTabView iDocumentTabView) {
        this.iDocumentTabView = iDocumentTabView;
        this.iDocumentTabInteractor = new DocumentTabInteractorImpl();
    }

    @Override
    public void setEmptyViewIfListEmpty(BaseExpandableListAdapter adapter, ExpandableListView listView, ViewGroup rootView) {
        // Only zero groups triggers the view callback; a non-empty adapter leaves the view
        // unchanged.
        if (adapter.getGroupCount() == 0) {
            iDocumentTabView.setEmptyViewForList(listView, rootView);
        }
    }

    @Override
    public ArrayList<DocumentBO> loadDocumentData(DbAdapter mDbAdapter, String batchID) {
        return iDocumentTabInteractor.getDocuments(mDbAdapter, batchID);
    }
}
