/*
 * Detail screen for one message. onCreate reads the Message from the intent, fills the date,
 * subject and text views, and then records the message as read in the database, so list screens
 * drop its unread marker when they bind it again.
 */
package com.ibm.de.ish.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historydetails.MessagesTab;
import com.ibm.de.ish.app.messageobjects.Message;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one message, handed over as the extra MessagesTab.MESSAGE_OBJECT, and marks it read.
 */
public class NewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The caller must put the message under this key; there is no fallback when it is missing.
		Message message = (Message) getIntent().getSerializableExtra(MessagesTab.MESSAGE_OBJECT);

		// The sent timestamp is stored as epoch milliseconds, as in NewsAdapter.
		if (message.getSentTS() != null) {
			// The date is formatted in the device's default time zone with a 24-hour clock.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
			((TextView) findViewById(R.id.news_date)).setText(dateFormatter.format(new Date(Long.valueOf(message.getSentTS()))));
		}
		((TextView) findViewById(R.id.news_subject)).setText(message.getSubject());
		((TextView) findViewById(R.id.news_text)).setText(message.getDetailedMsg() != null ? message.getDetailedMsg() : message.getShortMsg());

		// The message is marked read on every open, also when it was read before.
		DbAdapter.getInstance(this).updateMessageRead(message.getID());
	}

	public void onClickHome(View view) {
		new OnClickHome(this).onClickHome();
	}
}
