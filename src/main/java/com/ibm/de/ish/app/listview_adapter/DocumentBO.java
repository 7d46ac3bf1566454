/*
 * Loads the MetaInfo records for either a bill or a restructured folder from DbAdapter within one
 * batch, once, during construction. The arguments choose the query: a folder takes precedence,
 * otherwise the bill's pages decide. The setters later change bill and folder but never reload
 * metaInfos. If bill and folder are both null, getMetaInfos returns null.
 */
package com.ibm.de.ish.app.listview_adapter;

import com.ibm.de.ish.app.activity.Bill;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.messageobjects.Folder;
import com.ibm.de.ish.app.messageobjects.MetaInfo;

import java.util.ArrayList;

public class DocumentBO {


    private ArrayList<MetaInfo> metaInfos;
    private DbAdapter dbAdapter;
    private String batchID;

private Bill bill;
    private Folder foldersRestructured;

    public DocumentBO(Bill bill, Folder foldersRestructed, DbAdapter dbAdapter, String batchID) {
        this.dbAdapter = dbAdapter;
        this.batchID = batchID;


        this.bill = bill;

        this.foldersRestructured = foldersRestructed;

        setMetaInfos();

    }

    private void setMetaInfos(){

        // Only with no folder: a bill with pages gets the records of kind 1, a bill without pages
        // gets kinds 1 and 8 joined in one list. getChildPaths must not return null here or this
        // throws a NullPointerException.
        if (bill != null && bill.getChildPaths().size() != 0 && foldersRestructured == null) {
            metaInfos = dbAdapter.fetchMetaInfoMessage(bill.getItemId(), batchID, 1, true);
        }

        if (bill != null && bill.getChildPaths().size() == 0 && foldersRestructured == null) {
            metaInfos = dbAdapter.fetchMetaInfoMessage(bill.getItemId(), batchID, 1, true);
            metaInfos.addAll(dbAdapter.fetchMetaInfoMessage(bill.getItemId(), batchID, 8, true));
        }

        // Both bill branches above require a null folder, so at most one of the three queries
        // runs.
        if (foldersRestructured != null) {
            metaInfos = dbAdapter.fetchMetaInfoMessage(foldersRestructured.getID(), batchID, 5, true);
        }

    }

    public ArrayList<MetaInfo> getMetaInfos() {
        return metaInfos;
    }

    public Bill getBill() {
        return bill;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }


    public Folder getFoldersRestructured() {
        return foldersRestructured;
    }

    public void setFoldersRestructured(Folder foldersRestructured) {
        this.foldersRestructured = foldersRestructured;
    }
}
