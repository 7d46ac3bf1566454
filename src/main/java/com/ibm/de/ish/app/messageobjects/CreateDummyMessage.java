/*
 * Builds one fixed placeholder message from string resources and stores it in the local database
 * under a given address. The constructor gets the database adapter once from the context. Each
 * call to putDummyMessageInDatabase stamps the current time and writes a new message.
 */
package com.ibm.de.ish.app.messageobjects;

import android.content.Context;
import android.content.res.Resources;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.db.DbAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CreateDummyMessage {
	private DbAdapter mDbHelper;
	private Context context;

	public CreateDummyMessage(Context context) {
		this.context = context;
		mDbHelper = DbAdapter.initDBAdapter(context);

	}

	public void putDummyMessageInDatabase(String address) throws Exception {

		/*
		 * create a date timestamp for the sent date
		 */
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		// The pattern uses a 24-hour clock with seconds, so a message sent at half past two in the
		// afternoon gets hour 14, minute 30.
		String currentDateandTime = dateFormatter.format(Calendar.getInstance().getTime());

		Resources res = context.getResources();
		Message message1 = new Message();
		message1.setContextIdentifierType(0);
		message1.setSubject(res.getString(R.string.subject_leistungsauftrag_dummy_message));
		message1.setShortMsg(res.getString(R.string.short_message_leistungsauftrag_dummy_message));
		message1.setDetailedMsg(res.getString(R.string.detail_message_leistungsauftrag_dummy_message));

		message1.setType(10);

		// The message is stored as already read and with normal importance.
		message1.setRead(true);
		message1.setHighImportance(false);
		message1.setAddress(address);
		message1.setSentTS(currentDateandTime);
		// Any exception from the database write reaches the caller through the throws clause.
		mDbHelper.createMessage2(message1);

	}
}
