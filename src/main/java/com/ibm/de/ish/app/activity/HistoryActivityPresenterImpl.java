/*
 * Connects the history screen's view to the upload interactor and also acts as the upload
 * callback. Screen actions go straight to the view. Uploads go to a HistoryActivityInteractorImpl
 * created in the constructor, with this presenter passed as the callback. The callback methods
 * turn each upload stage into view calls that show, update or hide progress and then redraw the
 * list.
 */
package com.ibm.de.ish.app.activity;

import android.util.Log;

public class HistoryActivityPresenterImpl implements HistoryActivityPresenter, ICallBackUploadDocument {

    HistoryActivityView historyActivityView;
    HistoryActivityInteractor historyActivityInteractor;

    public HistoryActivityPresenterImpl(HistoryActivityView mainActivityView) {
        this.historyActivityView = mainActivityView;
        this.historyActivityInteractor = new HistoryActivityInteractorImpl();
    }


    @Override
    public void refreshListView() {
        historyActivityView.refreshListView();
    }

    @Override
    public void startHistoryActivityDetails(int i) {
        historyActivityView.startHistoryActivityDetails(i);
    }

    @Override
    public void uploadDocuments(HistoryActivity context,HistoryListObject listObject,int position){
        historyActivityInteractor.uploadDocuments(context, listObject, position, this);
    }

    @Override
    public void checkIfRetryToUploadIsNeeded() {
        historyActivityView.checkIfRetryToUploadIsNeeded();
    }

    @Override
    public void onUploadPreExecute(int currentHistoryListObjectPosition, final int progress) {
        // Before the first page is sent, this shows the global upload indicator, then the row's
        // progress set to the value passed (0 on start), and redraws the list.
        historyActivityView.showGreenUploadDocumentProgress();
        historyActivityView.showProgressForUpload(currentHistoryListObjectPosition);
        historyActivityView.setCurrentProgressForUpload(currentHistoryListObjectPosition, progress);
        historyActivityView.refreshAdapter();
    }

    @Override
    public void onUploadProgressUpdate(int currentHistoryListObjectPosition, int progress) {
        historyActivityView.showProgressForUpload(currentHistoryListObjectPosition);
        historyActivityView.setCurrentProgressForUpload(currentHistoryListObjectPosition,progress);
        historyActivityView.refreshAdapter();
    }

    @Override
    public void onUploadFinished(int currentHistoryListObjectPosition) {
        Log.d("UPLF", "");
        historyActivityView.hideGreenUploadDocumentProgress();
        historyActivityView.hideProgressForUpload(currentHistoryListObjectPosition);
        // A finished row has its progress hidden and is flagged as allowed to refresh before the
        // adapter redraws.
        historyActivityView.setAllowRefreshingFlag(currentHistoryListObjectPosition);
        historyActivityView.refreshAdapter();
    }
    @Override
    public void onUploadInterrupted() {
        // An offline start, a lost network during progress and a failed or aborted upload all land
        // here; the view decides whether a retry is needed.
        historyActivityView.checkIfRetryToUploadIsNeeded();
    }


}
