/*
 * Builds the document list for one batch from the database: folders of supporting documents first,
 * then the bills that no folder claims. getDocuments stores the batch's bills in a field that
 * createFolders and removeBillsWithFolders both read, so it must be filled before either runs.
 * createFolders must also run first, because removeBillsWithFolders deletes matched bills and
 * child paths from those same objects. createFolders copies each folder into new objects holding
 * only the items and pages that match a bill; removeBillsWithFolders then drops those bills so
 * they are not listed twice.
 */
package com.ibm.de.ish.app.historydetails.documenttab;

import com.ibm.de.ish.app.activity.Bill;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.listview_adapter.DocumentBO;
import com.ibm.de.ish.app.messageobjects.Folder;
import com.ibm.de.ish.app.messageobjects.Item;
import com.ibm.de.ish.app.messageobjects.PageResponse;
import com.ibm.de.ish.app.messageobjects.SupportingDocument;

import java.util.ArrayList;
import java.util.Iterator;

public class DocumentTabInteractorImpl implements IDocumentTabInteractor {

    /**
     * Bills of the batch being processed; set by getDocuments and shrunk in place by
     * removeBillsWithFolders.
     */
    private ArrayList<Bill> bills;

    @Override
    public ArrayList<DocumentBO> getDocuments(DbAdapter mDbHelper, String batchID) {
        bills = mDbHelper.fetchDocumentHistoryBill(batchID);
        ArrayList<Folder> folders = createFolders(batchID, mDbHelper);
        removeBillsWithFolders(batchID, mDbHelper);

        ArrayList<DocumentBO> documentBOs = new ArrayList<DocumentBO>();

        // Folder entries are added before bill entries, so the first folders.size() groups are
        // folders.
        for (Folder folder : folders) {
            documentBOs.add(new DocumentBO(null, folder, mDbHelper, batchID));

            for (SupportingDocument supportingDocument : folder.getSupportingDocument()) {
                // Meta infos are loaded for each supporting document of the restructured folder
                // after its entry is created.
                supportingDocument.setMetaInfos(mDbHelper, batchID);
            }
        }

        // Only bills left after removeBillsWithFolders become entries of their own.
        for (Bill bill : bills) {
            documentBOs.add(new DocumentBO(bill, null, mDbHelper, batchID));
        }

        return documentBOs;
    }

    @Override
    public ArrayList<Folder> createFolders(String batchID, DbAdapter mDbHelper) {
        ArrayList<Folder> folders = mDbHelper.fetchFolders(batchID);

        ArrayList<Folder> foldersRestructed = new ArrayList<>();

        for (Folder folder : folders) {

            Folder folderRestructed = new Folder();
            folderRestructed.setName(folder.getName());
            folderRestructed.setID(folder.getID());

            ArrayList<SupportingDocument> supportingDocumentsRestructured = new ArrayList<>();

            if (folder.getSupportingDocument() != null) {
                for (SupportingDocument supportingDocument : folder.getSupportingDocument()) {

                    SupportingDocument supportingDocumentRestructured = new SupportingDocument();
                    supportingDocumentRestructured.setName(supportingDocument.getName());
                    supportingDocumentRestructured.setID(supportingDocument.getID());

                    if (supportingDocument.getItem() != null) {
                        ArrayList<Item> itemsRestructured = new ArrayList<>();
                        for (Item item : supportingDocument.getItem()) {
                            // Each item is matched against every bill by item ID; a match is kept
                            // only when both EA and EP values are non-empty, and two bills sharing
                            // an ID would yield two items.
                            for (Iterator<Bill> it = bills.iterator(); it.hasNext(); ) {
                                Bill bill = it.next();
                                if (item.getItemID().equals(bill.getItemId())) {
                                    if(!bill.getEaValue().isEmpty() && !bill.getEpValue().isEmpty()) {
                                        Item itemRestructured = new Item();
                                        itemRestructured.setItemID(item.getItemID());
                                        itemRestructured.setSequenceNo(item.getSequenceNo());
                                        // Empty bill numbers are not copied, leaving the new
                                        // item's default.
                                        if (bill.getBillNumber().length() != 0) {
                                            itemRestructured.setBillNumber(bill.getBillNumber());
                                        }
                                        itemsRestructured.add(itemRestructured);
                                    }
                                }
                            }
                        }
                        supportingDocumentRestructured.setItem(itemsRestructured);
                    }
                    if (supportingDocument.getPage() != null) {
                        ArrayList<PageResponse> pagesRestructured = new ArrayList<>();

                        for (PageResponse page : supportingDocument.getPage()) {
                            // A page matches when its part ID equals the item ID of a bill's child
                            // path; the copy takes that path's photo path and the bill's item ID,
                            // so the page can be shown and traced back to its bill.
                            for (Iterator<Bill> it = bills.iterator(); it.hasNext(); ) {
                                Bill bill = it.next();
                                if (bill.getChildPaths() != null) {
                                    for (Iterator<Page> it_page = bill.getChildPaths().iterator(); it_page.hasNext(); ) {
                                        Page page_bill = it_page.next();

                                        if (page.getPartID().equals(page_bill.getItemId())) {
                                            PageResponse pageResponse = new PageResponse();
                                            pageResponse.setPartID(page.getPartID());
                                            pageResponse.setSequenceNo(page.getSequenceNo());
                                            pageResponse.setID(page.getID());
                                            pageResponse.setPath(page_bill.getPhotoPath());
                                            pageResponse.setItemIdBill(bill.getItemId());
                                            pagesRestructured.add(pageResponse);
                                        }
                                    }
                                }
                            }
                        }
                        supportingDocumentRestructured.setPage(pagesRestructured);
                    }
                    supportingDocumentsRestructured.add(supportingDocumentRestructured);
                }
                // Supporting documents with neither matching items nor pages are dropped, but the
                // folder is still added even if none remain.
                ArrayList<SupportingDocument> supportingDocuments2 = new ArrayList<>();
                for (SupportingDocument supportingDocument : supportingDocumentsRestructured) {
                    if (supportingDocument.getItem().size() == 0 && supportingDocument.getPage().size() == 0) {
                    } else {
                        supportingDocuments2.add(supportingDocument);
                    }
                }
                folderRestructed.setSupportingDocument(supportingDocuments2);
            }
            foldersRestructed.add(folderRestructed);
        }
        return foldersRestructed;
    }

    @Override
    public void removeBillsWithFolders(String batchID, DbAdapter mDbHelper) {
        // Folders are read from the database again, so bills are removed by the unfiltered folder
        // contents, including items that createFolders skipped for empty EA or EP values.
        ArrayList<Folder> folders = mDbHelper.fetchFolders(batchID);

        ArrayList<Folder> foldersRestructed = new ArrayList<>();

        for (Folder folder : folders) {

            Folder folderRestructed = new Folder();

            if (folder.getSupportingDocument() != null) {
                for (SupportingDocument supportingDocument : folder.getSupportingDocument()) {

                    if (supportingDocument.getItem() != null) {
                        for (Item item : supportingDocument.getItem()) {
                            for (Iterator<Bill> it = bills.iterator(); it.hasNext(); ) {
                                Bill bill = it.next();
                                if (item.getItemID().equals(bill.getItemId())) {
                                    it.remove();
                                }
                            }
                        }
                    }

                    if (supportingDocument.getPage() != null) {
                        for (PageResponse page : supportingDocument.getPage()) {
                            for (Iterator<Bill> it = bills.iterator(); it.hasNext(); ) {
                                Bill bill = it.next();
                                if (bill.getChildPaths() != null) {
                                    // Matched child paths are removed from the bill itself, and
                                    // the bill is dropped only when its last path goes; for
                                    // example, paths A and B with only A in a folder leave the
                                    // bill listed with B.
                                    for (Iterator<Page> it_page = bill.getChildPaths().iterator(); it_page.hasNext(); ) {
                                        Page page_bill = it_page.next();

                                        if (page.getPartID().equals(page_bill.getItemId())) {
                                            it_page.remove();
                                            if (bill.getChildPaths().size() == 0) {
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            foldersRestructed.add(folderRestructed);
        }
    }
}
