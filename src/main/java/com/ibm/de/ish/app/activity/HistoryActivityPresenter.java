/*
 * Actions the history screen triggers: list refresh, details, uploads and retry checks.
 */
package com.ibm.de.ish.app.activity;

public interface HistoryActivityPresenter {
    void refreshListView();

    void startHistoryActivityDetails(int i);

    void uploadDocuments(HistoryActivity context, HistoryListObject listObject,int position);

    void checkIfRetryToUploadIsNeeded();
}
