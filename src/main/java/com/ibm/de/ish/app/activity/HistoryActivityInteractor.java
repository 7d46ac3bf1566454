/*
 * Uploads one history item at its list position, reporting through a callback.
 */
package com.ibm.de.ish.app.activity;

public interface HistoryActivityInteractor {

	void uploadDocuments(HistoryActivity historyActivity,
			HistoryListObject historyItem, int index,
			ICallBackUploadDocument iCallBackUploadDocument);

}
