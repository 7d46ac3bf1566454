/*
 * Uploads the not-yet-sent pages of one history row's bills in the background and reports progress
 * to a callback. uploadDocuments stores the activity and callback in fields, compares
 * getTotalPagesCount with getSentToServerCount, and starts SendInParallelDocumentsTask on the
 * thread pool only when some page is still unsent. The task walks bills and their pages in order,
 * sends each unsent page through sendDocuments and publishes progress. Its onPreExecute,
 * onProgressUpdate and onPostExecute run on the UI thread and call the callback. Every task step
 * reads the fields that uploadDocuments sets, so they must be assigned before the task is
 * executed.
 */
package com.ibm.de.ish.app.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.utils.Utils;
import com.ibm.de.ish.app.webservice.WebServiceHelper;
import com.ibm.json.java.JSONObject;

public class HistoryActivityInteractorImpl implements HistoryActivityInteractor {

    /**
     * Holds the most recently started task; a new upload call replaces the reference and does not
     * cancel an earlier task.
     */
    SendInParallelDocumentsTask parallelTask;
    HistoryActivity context;
    ICallBackUploadDocument callBackUploadDocument;

    @Override
    public void uploadDocuments(HistoryActivity context, HistoryListObject listObject,int position, ICallBackUploadDocument callBackUploadDocument) {
        this.callBackUploadDocument = callBackUploadDocument;
        this.context = context;
        int sentToServerCount = getSentToServerCount(listObject);
        // Example: two bills with 3 and 2 pages, 4 already sent, gives 5 > 4, so the task starts;
        // with all 5 sent no task starts and no callback fires.
        if(getTotalPagesCount(listObject)> sentToServerCount){
            // need to upload some documents, parallel task to upload them
            parallelTask = new SendInParallelDocumentsTask(position, sentToServerCount);
            parallelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,listObject);
        }
    }

    /**
     * Counts pages flagged as sent across all bills, and bills with a null page list add nothing;
     * the row's bill list itself must be non-null because the loop dereferences it.
     */
    public int getSentToServerCount(HistoryListObject listObject){
        int sentToServerCount = 0 ;
        for (Bill bill:listObject.getBills()){
            if(bill.getChildPaths() != null){
                for (Page page:bill.getChildPaths()) {
                    if(page.isPageSentToServer()) sentToServerCount++;
                }
            }
        }
        return sentToServerCount;
    }

    public int getTotalPagesCount(HistoryListObject listObject){
        int totalPagesCount = 0 ;
        for (Bill bill:listObject.getBills()){
            if(bill.getChildPaths() != null){
                totalPagesCount += bill.getChildPaths().size();
            }
        }
        return totalPagesCount;
    }



    /**
     * Returns true only when the web service gives a response containing a returnMessage key; a
     * null response or one without that key gives false, and exceptions from the call propagate to
     * doInBackground.
     */
    private boolean sendDocuments(Page page, String batchID, byte[] encryptedKey) throws Exception {
        boolean ret = false;
        JSONObject jsonResponse;
        jsonResponse = WebServiceHelper.sendInvoice2(context.getString(R.string._userAgent), context, page , batchID, encryptedKey);
        if(jsonResponse==null){
            ret = false;
        }else{
            if (jsonResponse.containsKey("returnMessage")) {
                ret = true;
            }
        }
        return ret;
    }



    private class SendInParallelDocumentsTask extends AsyncTask<HistoryListObject, Integer, Long> {

        Long rc = null;
        private int currentHistoryListObjectPosition;
        /**
         * Last progress value received; it is still 0 when onPreExecute passes it on, since only
         * onProgressUpdate assigns it.
         */
        int progress;
        /**
         * Written on the background thread and read in onPostExecute; it stays false if the
         * network check fails before any page is sent.
         */
        private boolean successfulSubmission = false ;

        public SendInParallelDocumentsTask(int currentHistoryListObjectPosition, int sentToServerCount){
            this.currentHistoryListObjectPosition = currentHistoryListObjectPosition;
        }

        @Override
        protected void onPreExecute() {

            // When offline, the interrupt callback fires here but the task still runs
            // doInBackground, which checks the network again.
            if (Utils.isNetworkAvailable(context)) {
                callBackUploadDocument.onUploadPreExecute(currentHistoryListObjectPosition,this.progress);
            } else {
                callBackUploadDocument.onUploadInterrupted();
            }
        }

        @Override
        protected Long doInBackground(HistoryListObject... params) {
            if (Utils.isNetworkAvailable(context)) {
                int counter = 0;
                if (params[0].getBills() != null) {
                    bills:
                    for (int i = 0; i < params[0].getBills().size(); i++) {

                        if (params[0].getBills().get(i).getChildPaths() != null && params[0].getBills().get(i).getChildPaths().size() > 0) {
                            for (int j = 0; j < params[0].getBills().get(i).getChildPaths().size(); j++) {
                                // counter grows for every page, skipped ones included, so it is a
                                // 1-based position across all of the row's pages: with bills of 2
                                // and 3 pages, the first page of the second bill gives 3.
                                counter++;
                                try {

                                    if(!params[0].getBills().get(i).getChildPaths().get(j).isPageSentToServer()){
                                        successfulSubmission = sendDocuments(params[0].getBills().get(i).getChildPaths().get(j),params[0].getBills().get(i).getBatchID(),params[0].getBills().get(i).getEncryptedKey());
                                    }else continue;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception ends the whole upload for this row.
                                    successfulSubmission = false;
                                    break bills;
                                }
                                Log.d("Transmission:","Page "+String.valueOf(j)+" submission was "+String.valueOf(successfulSubmission));
                                // A failed send likewise ends the whole upload for this row.
                                // successfulSubmission keeps the result of the last page actually
                                // sent.
                                if(!successfulSubmission) break bills;
                                // Values are row position, counter, bill row id and page id;
                                // onProgressUpdate reads only the second one.
                                publishProgress(new Integer[]{currentHistoryListObjectPosition, counter,params[0].getBills().get(i).getRowId(),params[0].getBills().get(i).getChildPaths().get(j).getPageId()});
                            }
                        }
                    }

                }
            } else {
                // onPostExecute reports the interruption on the UI thread.
            }

            return rc;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (Utils.isNetworkAvailable(context)) {
                callBackUploadDocument.onUploadProgressUpdate(currentHistoryListObjectPosition, values[1]);
                progress = values[1];
            } else {
                callBackUploadDocument.onUploadInterrupted();
            }

        }

        @Override
        protected void onPostExecute(Long rc) {
            // Success needs a network at the end and a successful last sent page; anything else is
            // reported as an interruption.
            if (Utils.isNetworkAvailable(context) && successfulSubmission) {
                callBackUploadDocument.onUploadFinished(currentHistoryListObjectPosition);
            }else{
                callBackUploadDocument.onUploadInterrupted();
            }
        }
    }
}
