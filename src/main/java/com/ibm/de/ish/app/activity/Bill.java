/*
 * Bill is a serializable holder for one stored invoice: row id, title, barcode number and type,
 * eA/eP scan flags and values, item and batch ids, a key byte array and its list of Page objects.
 * billLoader builds these from a DbAdapter cursor over all bills. It decrypts the barcode fields
 * and key with Crypto and reads each bill's pages through fetchAllPages. For bills with no pages
 * it can also write an InvoiceVO into the shared list held by BarcodeEngineManager, before keeping
 * or dropping each bill by whether its batch id is TEMP.
 */
package com.ibm.de.ish.app.activity;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ibm.de.ish.app.barcode_scanning.BarcodeEngineManager;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.crypto.Crypto;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.value_object.InvoiceVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("javadoc")
public class Bill implements Serializable {

    /**
     * Fixed so that Bills serialized with this value still deserialize; changing it makes
     * previously serialized instances fail to load.
     */
    private static final long serialVersionUID = -9161425842836244383L;
    public final static String BILLS = "BILLS";
    /**
     * Starts as an empty string; billLoader replaces it with the billSentTs column, which can be
     * null.
     */
    private String sentTs = "";
    private int rowId;
    private String billTitle;
    private String billNumber;

    private String itemId;
    /**
     * Public as well as behind the getter and setter; billLoader leaves it null for a bill that
     * has no page rows, so callers must check for null rather than for an empty list.
     */
    public ArrayList<Page> childPaths;

    /**
     * Boxed and left null by the no-arg constructor, so setIsEaScanned must be called before
     * getIsEaScanned, which unboxes it and would otherwise throw NullPointerException; the same
     * holds for isEpScanned.
     */
    private Boolean isEaScanned;
    private String eAValue;

    private Boolean isEpScanned;
    private String ePValue;

    private int billNumberType;
    /**
     * billLoader stores here the result of Crypto.byteDecrypt applied to the row's encryptedKey
     * blob.
     */
    private byte[] encryptedKey;

    private String batchID;

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public void setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public String getSentTs() {
        return sentTs;
    }

    public void setSentTs(String sentTs) {
        this.sentTs = sentTs;
    }

    public String getBatchID() {
        return batchID;
    }

    public void setBatchID(String batchID) {
        this.batchID = batchID;
    }

    public ArrayList<Page> getChildPaths() {
        return childPaths;
    }

    public void setChildPaths(ArrayList<Page> childPaths) {
        this.childPaths = childPaths;
    }

    /**
     * Only sentTs gets a value (an empty string); every other field stays null or zero until a
     * setter runs.
     */
    public Bill(){

    }

    /**
     * Starts both scan flags as false and both barcode values as null; billLoader then overrides
     * the flags and, for page-less bills only, the values.
     */
    public Bill(int rowId, String billTitle, String billNumber,
            int billNumberType, ArrayList<Page> childPaths) {
        this.rowId = rowId;
        this.billTitle = billTitle;
        this.billNumber = billNumber;
        this.billNumberType = billNumberType;
        this.isEaScanned = false;
        this.isEpScanned = false;
        this.childPaths = childPaths;
        this.eAValue = null;
        this.ePValue = null;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getRowId() {
        return this.rowId;
    }

    public void setBillTitle(String billTitle) {
        this.billTitle = billTitle;
    }

    public String getBillTitle() {
        return this.billTitle;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getBillNumber() {
        return this.billNumber;
    }


    public void setBillNumberType(int billNumberType) {
        this.billNumberType = billNumberType;
    }

    public int getBillNumberType() {
        return this.billNumberType;
    }

    public void setIsEaScanned(boolean isEaScanned) {
        this.isEaScanned = isEaScanned;
    }

    public boolean getIsEaScanned() {
        return this.isEaScanned;
    }

    public void setIsEpScanned(boolean isEpScanned) {
        this.isEpScanned = isEpScanned;
    }

    public boolean getIsEpScanned() {
        return this.isEpScanned;
    }

    public void setEaValue(String eAValue) {
        this.eAValue = eAValue;
    }

    public String getEaValue() {
        return this.eAValue;
    }

    public void setEpValue(String ePValue) {
        this.ePValue = ePValue;
    }

    public String getEpValue() {
        return this.ePValue;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * These method loads all the bills from the database, one by one
     *
     * @param mDbHelper
     * @param onlyPhoto - If true, bills without pages are not registered as invoices
     * @param getCurrentBills - If true, only bills of the "TEMP" batch are returned, otherwise all others
     * @param context
     * @return - Returns the selected bills(loaded from db)
     */
    public static ArrayList<Bill> billLoader(DbAdapter mDbHelper,
                                             boolean onlyPhoto, boolean getCurrentBills,
                                             Context context) {
        // Collects only the bills that pass the batch filter at the end of the loop, in the
        // cursor's row order.
        ArrayList<Bill> tempArrayBill = new ArrayList<Bill>();
        // Get all of the Bills from the database
        Cursor cursor = mDbHelper.fetchAllBills();
        Bill result = null;
        String billTitle = null;
        String billNumber = null;
        // Per-row values are declared outside the loop but each is reassigned or reset to its
        // default in every iteration, so nothing carries over from the previous bill.
        String billid;
        String batchId;
        int billEaScanned;
        int billNumberType;
        int billEpScanned;
        String billEaValue;
        String billEpValue;
        int rowId = 0;
        byte[] encryptedKey;
        if (cursor != null) {
            // An empty result set skips the loop entirely, so the method returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    rowId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                    // Looked up with getColumnIndex rather than the throwing variant, and
                    // decrypted for every row whether or not the bill is kept.
                    encryptedKey = Crypto.getInstance(context).byteDecrypt(cursor.getBlob(cursor.getColumnIndex("encryptedKey")));
                    billTitle = cursor.getString(cursor
                            .getColumnIndexOrThrow("billTitle"));
                    billid = cursor.getString(cursor
                            .getColumnIndexOrThrow("billItemId"));
                    batchId = cursor.getString(cursor
                            .getColumnIndexOrThrow("billBatchId"));

                    // Defaults to an empty string, which is kept when the column is null or when
                    // decryption throws; the exception is only printed.
                    billNumber = "";
                    if (cursor.getString(cursor.getColumnIndexOrThrow("billBarcodeNumber")) != null) {
                        try {
                            billNumber = Crypto
                                    .getInstance(context)
                                    .stringDecrypt(
                                            cursor.getString(
                                                    cursor.getColumnIndexOrThrow(
                                                            "billBarcodeNumber")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A null column gives type 0; a non-numeric string makes parseInt throw
                    // NumberFormatException, which is not caught here and ends the whole load.
                    billNumberType = 0;
                    if (cursor.getString(cursor.getColumnIndexOrThrow("billBarcodeNumberType")) != null) {
                        billNumberType = Integer.parseInt(
                                cursor.getString(
                                        cursor.getColumnIndexOrThrow(
                                                "billBarcodeNumberType")));
                    }

                    // Scan flags are stored as text; a null column gives 0, and only the exact
                    // value 1 later counts as scanned, so for example "2" reads as not scanned.
                    billEaScanned = 0;
                    if (cursor.getString(cursor.getColumnIndexOrThrow("billEaBarcodeTaken")) != null) {
                        billEaScanned = Integer.parseInt(
                                cursor.getString(
                                        cursor.getColumnIndexOrThrow(
                                                "billEaBarcodeTaken")));
                    }

                    billEpScanned = 0;
                    if (cursor.getString(cursor.getColumnIndexOrThrow("billEpBarcodeTaken")) != null) {
                        billEpScanned = Integer.parseInt(
                                cursor.getString(
                                        cursor.getColumnIndexOrThrow(
                                                "billEpBarcodeTaken")));
                    }

                    // If stringDecrypt throws, the value stays an empty string; if it returns
                    // null, the null is kept and the null checks further down decide what is
                    // copied into the bill and the invoice.
                    billEaValue = "";
                    try {
                        billEaValue = Crypto
                                .getInstance(context).stringDecrypt(
                                        cursor.getString(cursor.getColumnIndexOrThrow("billBarcodeEaValue")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    billEpValue = "";
                    try {
                        billEpValue = Crypto
                                .getInstance(context).stringDecrypt(
                                        cursor.getString(cursor.getColumnIndexOrThrow("billBarcodeEpValue")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // pages belonging to this bill
                    Cursor pageCursor = mDbHelper.fetchAllPages(rowId);
                    // Stays null when the bill has no page rows; that null is what later makes the
                    // bill eligible for invoice registration.
                    ArrayList<Page> childPathsTemp = null;
                    // The inner moveToFirst repeats the check already made here and succeeds at
                    // that point, so the do-while starts on the first page row.
                    if (pageCursor.getCount() > 0 && pageCursor.moveToFirst()) {
                        childPathsTemp = new ArrayList<Page>();
                        if (pageCursor.moveToFirst()) {
                            do {
                                // Each page row is copied into a new Page; flags stored as
                                // integers read as true for any non-zero value.
                                Page pageResult = new Page();
                                pageResult.setPageId(pageCursor
                                        .getInt(pageCursor
                                                .getColumnIndex("_id")));
                                pageResult.setItemId(pageCursor
                                        .getString(pageCursor
                                                .getColumnIndex(
                                                        "itemID")));
                                pageResult
                                        .setCorrId(pageCursor
                                                .getString(pageCursor
                                                        .getColumnIndex(
                                                                "corrID")));
                                pageResult
                                        .setPhotoPath(pageCursor
                                                .getString(pageCursor
                                                        .getColumnIndex(
                                                                "photoPath")));
                                pageResult
                                        .setReceiveDate(pageCursor
                                                .getLong(pageCursor
                                                        .getColumnIndex(
                                                                "receiveDate")));
                                pageResult
                                        .setSendRequested(pageCursor
                                                .getInt(pageCursor
                                                        .getColumnIndex(
                                                                "sendRequested")) != 0);
                                // Any exception reading readyForUpload or pageSentToServer sets
                                // that flag to false instead of ending the load; the other page
                                // columns have no such guard.
                                try{
                                    pageResult
                                            .setReadyForUpload(pageCursor
                                                    .getInt(pageCursor
                                                            .getColumnIndex(
                                                                    "readyForUpload")) != 0);
                                }catch (Exception e){
                                    pageResult
                                            .setReadyForUpload(false);
                                }
                                try{
                                    pageResult
                                            .setPageSentToServer(pageCursor
                                                    .getInt(pageCursor
                                                            .getColumnIndex(
                                                                    "pageSentToServer")) != 0);
                                }catch (Exception e){
                                    pageResult
                                            .setPageSentToServer(false);
                                }
                                pageResult
                                        .setSentDate(pageCursor
                                                .getLong(pageCursor
                                                        .getColumnIndex(
                                                                "sentDate")));
                                pageResult
                                        .setParentBillId(pageCursor
                                                .getInt(pageCursor
                                                        .getColumnIndex(
                                                                "parentBillID")));
                                childPathsTemp.add(pageResult);
                            } while (pageCursor.moveToNext());
                        }
                    }
                    // Closed for every bill, including bills with no pages, before the next bill
                    // row is read.
                    pageCursor.close();
                    // Both branches pass childPathsTemp, which is null in the else branch, so
                    // page-less bills carry a null page list.
                    if (childPathsTemp != null) {
                        result = new Bill(rowId, billTitle, billNumber,
                                billNumberType, childPathsTemp);
                    } else {
                        result = new Bill(rowId, billTitle, billNumber,
                                billNumberType, null);
                    }
                    result.setEncryptedKey(encryptedKey);
                    // Read straight from the column, so a null billSentTs replaces the
                    // empty-string default.
                    result.setSentTs(cursor.getString(cursor.getColumnIndexOrThrow("billSentTs")));
                    if (billEaScanned == 1) {
                        result.setIsEaScanned(true);
                    } else {
                        result.setIsEaScanned(false);
                    }
                    if (billEpScanned == 1) {
                        result.setIsEpScanned(true);
                    } else {
                        result.setIsEpScanned(false);
                    }
                    // Repeats what the constructor already assigned; the Bill holds the same list
                    // reference, not a copy.
                    if (childPathsTemp != null) {
                        result.setChildPaths(childPathsTemp);
                    }

                    result.setBatchID(batchId);
                    result.setItemId(billid);

                    // An InvoiceVO is built only for bills without pages; for bills with pages the
                    // eA and eP values are never copied into the Bill and stay null.
                    InvoiceVO invoice = null;
                    if (childPathsTemp == null) {
                        invoice = new InvoiceVO();
                        invoice.setRowId(result.getRowId());
                        // Empty strings are skipped; when both values are non-empty, setBC is
                        // called with eA first and eP second.
                        if (billEaValue != null && !billEaValue.equals("")) {
                            invoice.setBC((billEaValue));
                        }
                        if (billEpValue != null && !billEpValue.equals("")) {
                            invoice.setBC((billEpValue));
                        }
                        // Unlike the setBC calls above, empty strings are copied into the Bill;
                        // only null is skipped.
                        if (billEaValue != null) {
                            result.setEaValue(billEaValue);
                        }
                        if (billEpValue != null) {
                            result.setEpValue(billEpValue);
                        }

                        // The shared invoice list is touched only when onlyPhoto is false and the
                        // item id read from billItemId is exactly TEMP; the batch id plays no part
                        // in this check.
                        if (!onlyPhoto
                                && billid.equals("TEMP")) {
                            boolean found = false;
                            List<InvoiceVO> invoices = BarcodeEngineManager
                                    .getInstance().getInvoices();
                            Log.e("InvoicesSzie, Only", invoices.size() + " ");
                            // An existing entry with the same row id whose eA matches but eP
                            // differs, or whose eP matches but eA differs, is replaced by the new
                            // invoice.
                            for (int i = 0; i < invoices.size(); i++) {

                                // Example: an existing entry for row 5 with eA "x" and eP "y" is
                                // replaced by a new row 5 invoice with eA "x" and eP "z", but left
                                // alone when both values match or both differ.
                                if (invoice.getRowId() == invoices.get(i)
                                        .getRowId() && invoice.geteA().equals(invoices.get(i).geteA()) && !invoice.geteP().equals(invoices.get(i).geteP())) {
                                    BarcodeEngineManager.getInstance()
                                            .getInvoices().set(i, invoice);
                                } else if (invoice.getRowId() == invoices.get(i)
                                        .getRowId() && !invoice.geteA().equals(invoices.get(i).geteA()) && invoice.geteP().equals(invoices.get(i).geteP())) {
                                    BarcodeEngineManager.getInstance()
                                            .getInvoices().set(i, invoice);
                                }
                            }
                            // The list is re-read from the manager, so an invoice replaced above
                            // counts as found and prevents the append.
                            for (int i = 0; i < BarcodeEngineManager
                                    .getInstance().getInvoices().size(); i++) {
                                // Only the row id is compared, so once any invoice for this row id
                                // is in the list, later loads never append a second one.
                                if (invoice.getRowId() == BarcodeEngineManager
                                        .getInstance().getInvoices().get(i)
                                        .getRowId()) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                Log.e("ADD Invoice In Bill", "Add Invoice in Bill " + result.rowId);
                                BarcodeEngineManager.getInstance().getInvoices()
                                        .add(invoice);
                            }

                        }

                    }
                    // Batch filtering runs after the invoice sync above, so a dropped bill may
                    // still have changed the shared list; with getCurrentBills true, a page-less
                    // bill in batch B1 with item id TEMP is synced but not returned.
                    if (getCurrentBills) {
                        if(result.getBatchID().contentEquals("TEMP"))
                           tempArrayBill.add(result);
                    } else {
                        if(!result.getBatchID().contentEquals("TEMP"))
                            tempArrayBill.add(result);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return tempArrayBill;
    }

}
