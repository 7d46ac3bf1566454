package com.ibm.de.ish.app.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.messageobjects.MessageResponse;
import com.ibm.de.ish.app.messageobjects.SubmissionInfo;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;

public class InsertMessageAndAcknowldge {
	/**
	 * Stores new messages and submission info, then acknowledges every received message ID,
	 * including ones already stored, except those whose insert failed. With a null response
	 * the database is only opened.
	 */
	public void insertAndAcknowldge(Context context,JSONObject response) {
		DbAdapter mDbHelper = DbAdapter.getInstance(context);
		mDbHelper.open();

		// Deserialize JSON Object string using GSON and store in Message object
		Gson gson = new Gson();
		if (response != null) {
			// deserialize string
			MessageResponse messageResponse = gson.fromJson(response.toString(),
					MessageResponse.class);
			ArrayList<Long> failedIds = new ArrayList<Long>();

			/*********** insert messages into database ***********/
			if (messageResponse != null&&messageResponse.getMessages()!=null)
				for (int i = 0; i < messageResponse.getMessages().size(); i++) {
					Message message = messageResponse.getMessages().get(i);
					// insert only messages not yet stored
					boolean isMessageInDatabase = mDbHelper
							.isMessageInDatabase(message.getID());
					// Insert failures are logged and skipped. The message is then left out of
					// the acknowledgement below.
					if (!isMessageInDatabase) {
						try {
							mDbHelper.createMessage2(message);
						} catch (Exception e) {
							failedIds.add(message.getID());
							Log.d("///",
									"Exception InsertMessagage Database");
							e.printStackTrace();
						}
					}

				}
			if (messageResponse != null&&messageResponse.getSubmissionInfo()!=null) {
				for (SubmissionInfo submissionInfo : messageResponse
						.getSubmissionInfo()) {
					// Entries with this correlation ID are removed only when one with the same
					// timestamp exists. The create below runs in either case.
					if ((mDbHelper.isSubmmissionInfoInDatabase(
							submissionInfo.getBatchCorrelationID(),
							submissionInfo.getBatchTS()))) {
						mDbHelper.deletesubmissionInfo(submissionInfo
								.getBatchCorrelationID());
					}
					mDbHelper.createMessageSubmissionInfo(submissionInfo);
				}
			}
			// Acknowledge messages after inserting them in the database
			ArrayList<Long> ids = new ArrayList<Long>();
			if (messageResponse != null&&messageResponse.getMessages()!=null)
				for (int i = 0; i < messageResponse.getMessages().size(); i++) {
					if (!failedIds.contains(messageResponse.getMessages().get(i).getID()))
						ids.add(messageResponse.getMessages().get(i).getID());
				}
			// No request is sent when the response held no messages.
			if (ids.size() != 0)
				new AcknowldgeMessages(context, ids);
		}
	}
}
