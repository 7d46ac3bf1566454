/*
 * Holds one row of the upload history list: its batch id, its bills with their pages, barcode and
 * page counts, a formatted sent timestamp, and the upload progress state the list shows. The
 * counts are stored as given and are not computed from the bills. The interactor reads the bills
 * to decide which pages still need uploading.
 */
package com.ibm.de.ish.app.activity;

import android.content.Context;
import android.view.View;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryListObject {

    private String batchId;
    private String sentTs;
    /**
     * Stays null after the one-argument constructor until setBills is called.
     */
    private ArrayList<Bill> bills;
    private int barcodesCount = 0;
    private int pagesCount = 0 ;
    private boolean allRead = true;
    private String sendingText;

    /**
     * volatile, so a visibility written on one thread is seen by reads on another; both start as
     * View.GONE, so a new row shows no progress.
     */
    private volatile int progressBarVisibility = View.GONE;
    private volatile int textProgressIndicatorVisibility = View.GONE;

    private String textProgressIndicator;
    private int progress;


    Context ctx;
    public HistoryListObject(Context ctx){

        this.ctx = ctx;
    }
    public HistoryListObject(Context ctx, String batchId, int barcodeCount, int pageCount, ArrayList<Bill> bills) {
        this.batchId = batchId;
        this.pagesCount = pageCount;
        this.barcodesCount = barcodeCount;
        this.bills = bills;
        this.ctx = ctx;


    }
    public boolean isAllRead() {
        return allRead;
    }

    public void setAllRead(boolean allRead) {
        this.allRead = allRead;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getSentTs() {
        return sentTs;
    }

    public void setSentTs(String sentTs) {
        // A null or empty input leaves the previous value unchanged.
        if( sentTs != null && !sentTs.equals("")){
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
            try{
                // The string is read as epoch milliseconds and formatted as day.month.year
                // hour:minute; a non-numeric value such as abc throws NumberFormatException and is
                // stored unchanged.
                Date d = new Date(Long.valueOf(sentTs));
                this.sentTs = dateFormatter.format(d);
            }catch (NumberFormatException e){
                this.sentTs = sentTs;
            }
        }
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public ArrayList<Bill> getBills() {
        return bills;
    }

    public void setBills(ArrayList<Bill> bills) {
        this.bills = bills;
    }

    public int getProgressBarVisibility() {return progressBarVisibility;}

    public void setProgressBarVisibility(int progressBarVisibility) {this.progressBarVisibility = progressBarVisibility;}

    public int getBarcodesCount() {

        return barcodesCount;
    }

    public void setBarcodesCount(int barcodesCount) {
        this.barcodesCount = barcodesCount;
    }

    /**
     * The Integer is unboxed, so a null count throws NullPointerException.
     */
    public void setPagesCount(Integer count) {
        this.pagesCount=count;
    }

    public String getSendingText() {
        return sendingText;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getTextProgressIndicator() {
        return textProgressIndicator;
    }

    public void setTextProgressIndicator(String textProgressIndicator) {
        this.textProgressIndicator = textProgressIndicator;
    }

    public int getTextProgressIndicatorVisibility() {return textProgressIndicatorVisibility;
    }

    public void setTextProgressIndicatorVisibility(int textProgressIndicatorVisibility) {this.textProgressIndicatorVisibility = textProgressIndicatorVisibility;
    }
    public int getPagesCount() {

        return pagesCount;
    }
}
