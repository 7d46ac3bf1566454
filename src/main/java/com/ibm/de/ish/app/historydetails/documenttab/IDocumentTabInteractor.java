/*
 * Steps that turn a batch's database records into document entries; the shown implementation needs
 * getDocuments to run first, since the other two read the bills it loads.
 */
package com.ibm.de.ish.app.historydetails.documenttab;

import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.DocumentBO;
import com.ibm.de.ish.app.messageobjects.Folder;

import java.util.ArrayList;

public interface IDocumentTabInteractor {
    ArrayList<DocumentBO> getDocuments(DbAdapter mDbHelper, String batchID);
    ArrayList<Folder> createFolders(String batchID, DbAdapter mDbHelper);
    void removeBillsWithFolders(String batchID, DbAdapter mDbHelper);
}
