/*
 * Upload stages the interactor reports for a row: start, progress, finish and interruption.
 */
package com.ibm.de.ish.app.activity;

public interface ICallBackUploadDocument {
    void onUploadPreExecute(int currentHistoryListObjectPosition, int progress);
    void onUploadProgressUpdate(int currentHistoryListObjectPosition, int progress);
    void onUploadFinished(int currentHistoryListObjectPosition);

    void onUploadInterrupted();
}
