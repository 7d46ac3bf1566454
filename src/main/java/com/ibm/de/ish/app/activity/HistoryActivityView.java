/*
 * Screen operations the presenter calls to refresh the list, open details, and show, update or
 * hide per-row and global upload progress.
 */
package com.ibm.de.ish.app.activity;

public interface HistoryActivityView {
    void refreshListView();

    void startHistoryActivityDetails(int i);

    void refreshAdapter();

    void showProgressForUpload(int currentHistoryListObjectPosition);

    void setCurrentProgressForUpload(int currentHistoryListObjectPosition, int progress);

    void hideProgressForUpload(int currentHistoryListObjectPosition);

    void showGreenUploadDocumentProgress();

    void hideGreenUploadDocumentProgress();

    void checkIfRetryToUploadIsNeeded();

    void setAllowRefreshingFlag(int currentHistoryListObjectPosition);
}
