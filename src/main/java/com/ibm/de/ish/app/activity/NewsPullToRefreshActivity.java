/*
 * Pull-to-refresh list of messages. onCreate takes the message list from the shared
 * GetIntentRestructured and hands that same list object to NewsAdapter. messages is never
 * reassigned, so a refresh relies on selectIntent refilling that list in place. A swipe starts
 * SentMessageRequest. Its callback stops the spinner, selects the messages again for groupType,
 * recounts the empty row, and notifies both the adapter and, through a local broadcast, any
 * receiver listening for it.
 */
package com.ibm.de.ish.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.broadcast_receiver.NotificationBroadcastReceiver;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historydetails.GetIntentRestructured;
import com.ibm.de.ish.app.historydetails.MessagesTab;
import com.ibm.de.ish.app.listview_adapter.NewsAdapter;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.webservice.SentMessageRequest;

import java.util.ArrayList;

/**
 * Lists the messages of the document opened in PagerViewBelegeActivity, as selected by the shared
 * GetIntentRestructured. Pulling fetches new messages and selects the document's messages again
 * for the extra "group_type"; a row opens NewsActivity.
 */
public class NewsPullToRefreshActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SentMessageRequest.SendMessageRequestOnPostExecute, AdapterView.OnItemClickListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private NewsAdapter adapter;
	private ArrayList<Message> messages;
	private GetIntentRestructured getIntentRestructured;
	/**
	 * The group_type extra, kept for the new selection after each refresh; -2 when the extra is
	 * missing.
	 */
	private int groupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pull_to_refresh);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		groupType = getIntent().getIntExtra("group_type", -2);
		getIntentRestructured = GetIntentRestructured.getInstance(this);
		messages = getIntentRestructured.getMessages();

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		ListView list = (ListView) findViewById(R.id.news_list);
		// The adapter holds the same list as the shared object, so no new adapter is needed after
		// a refresh.
		adapter = new NewsAdapter(this, messages, DbAdapter.getInstance(this));
		// One empty row carries the "no messages" text.
		adapter.addEmptyViews(messages.size() == 0 ? 1 : 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// NewsAdapter reads the read state on every bind, so a message read meanwhile loses its marker.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		SentMessageRequest sendMessages = new SentMessageRequest(this);
		// The callback is set before the request starts, so it is in place when the task finishes.
		sendMessages.setOnPostExecute(this);
		sendMessages.startRequest();
	}

	@Override
	public void onPostExecute() {
		// The spinner is stopped first in every case, because SentMessageRequest calls back after
		// a failed request as well.
		mSwipeRefreshLayout.setRefreshing(false);
		// Refills the shared lists from the intent PagerViewBelegeActivity handed over.
		getIntentRestructured.selectIntent(groupType);
		// Example: a refresh that leaves no messages adds one empty row; with 3 messages, none is
		// added.
		adapter.addEmptyViews(messages.size() == 0 ? 1 : 0);
		adapter.notifyDataSetChanged();
		// The broadcast is sent after every refresh, including a failed one.
		LocalBroadcastManager.getInstance(this).sendBroadcast(NotificationBroadcastReceiver.buildIntent());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the message count belong to the empty row and open nothing.
		if (position < messages.size()) {
			Intent intent = new Intent(this, NewsActivity.class);
			intent.putExtra(MessagesTab.MESSAGE_OBJECT, messages.get(position));
			startActivity(intent);
		}
	}

	public void onClickHome(View view) {
		new OnClickHome(this).onClickHome();
	}
}
