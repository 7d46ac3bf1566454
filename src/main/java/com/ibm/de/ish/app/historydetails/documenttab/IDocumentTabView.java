/*
 * Callback the presenter uses to make the tab show its empty view.
 */
package com.ibm.de.ish.app.historydetails.documenttab;

import android.view.ViewGroup;
import android.widget.ExpandableListView;

public interface IDocumentTabView {
    void setEmptyViewForList(ExpandableListView listView, ViewGroup rootView);
}
