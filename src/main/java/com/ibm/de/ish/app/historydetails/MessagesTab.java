/*
 * Fragment that lists a batch's messages newest first. The list is built after the first global
 * layout of the activity's big layout. A header is shown while unread messages remain, and filler
 * views are added through AddEmptyViews. While the fragment is resumed, local notification
 * broadcasts reload the list, and tapping an item opens NewsActivity with that message.
 */
package com.ibm.de.ish.app.historydetails;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.NewsActivity;
import com.ibm.de.ish.app.broadcast_receiver.INotificationReceived;
import com.ibm.de.ish.app.broadcast_receiver.NotificationBroadcastReceiver;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historyactivitydetails.HistoryActivityDetails;
import com.ibm.de.ish.app.listview_adapter.AddEmptyViews;
import com.ibm.de.ish.app.listview_adapter.NewsAdapter;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.utils.Utils.ConvertPixels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessagesTab extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,INotificationReceived{
	
/**
 * Extra key under which onItemClick passes the selected Message to NewsActivity.
 */
public static final String MESSAGE_OBJECT = "message";
	
	private ViewGroup rootView;	
	private TextView header;
	private ListView list;
	private ArrayList<Message> messages;
	private String contextIdentifier;
	private DbAdapter dbAdapter;
	private NewsAdapter adapter;
	private LinearLayout linear;
	private AddEmptyViews emptyViews;
	/**
	 * False until addAdapter runs. The layout listener is never removed and fires on every layout
	 * pass, so this flag limits building the adapter to once.
	 */
	private boolean emptyObject = false;
	private FrameLayout frame;
	private LinearLayout layoutBig;
	private String batchId;
	private NotificationBroadcastReceiver notificationBroadcastReceiver;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// create receiver for notifications
    	this.notificationBroadcastReceiver = new NotificationBroadcastReceiver(this);
	}
	
	
	private void initViews(LayoutInflater inflater, ViewGroup container){
		this.rootView = (ViewGroup) inflater.inflate(R.layout.einreichungsdetails_nachrichten, container, false);		
		this.list = (ListView) rootView.findViewById(R.id.nachrichten_list);		
		// These views come from the host activity, so the activity's content must already be set
		// when onCreateView runs.
		this.layoutBig = (LinearLayout) getActivity().findViewById(R.id.linear_big);
		this.frame = (FrameLayout) getActivity().findViewById(R.id.FrameLayout1);	
		this.linear = (LinearLayout) getActivity().findViewById(R.id.linear);		
		this.header = new TextView(getActivity());		
	}
	
	/**
	 * The listener is attached to layoutBig so that addAdapter runs after a layout pass.
	 */
	private void initVars(){
		ViewTreeObserver tree = layoutBig.getViewTreeObserver();
		this.emptyObject = false;
		if (tree.isAlive()) {
			tree.addOnGlobalLayoutListener(this);
		}
		// The host activity must be a HistoryActivityDetails.
		HistoryActivityDetails activity = ((HistoryActivityDetails) this.getActivity());
		this.batchId = activity.getBatchID();
		this.contextIdentifier = activity.getContextIdentifier();
		
		this.dbAdapter = DbAdapter.getInstance(getActivity());
		// Measuring with 0 (UNSPECIFIED) gives the header's natural height, which is then added to
		// the current heights of linear and frame.
		this.header.measure(0, 0);
		this.emptyViews = new AddEmptyViews(this.getActivity(), 90, this.linear.getHeight() + this.frame.getHeight() + this.header.getMeasuredHeight());
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and returned again if the fragment view is recreated, so
		// initialisation runs only the first time.
		if (rootView == null) {
			initViews(inflater, container);
			initVars();
			list.setOnItemClickListener(this);
			list.setCacheColorHint(0);
		}
		return rootView;
	}
	
	
	
	
	private void addHeaderList(TextView header, ListView list) {
		header.setBackgroundColor(getActivity().getResources().getColor(R.color.nachrichten_header));
		header.setClickable(false);
		header.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);
		int padding = ConvertPixels.convertDpToPixel(5, getActivity());
		header.setPadding(padding, padding, padding, padding);
		header.setText(getActivity().getResources().getString(R.string.ungelesene_nachrichten_message_tab));
		header.setTextColor(Color.WHITE);
		list.addHeaderView(header);
	}
	
	private void addEmptyViews(ListView list, NewsAdapter adapter) {		
		// getCount includes header views, so firstListViewEmpty is chosen only when there is
		// neither a header nor a message.
		if(list.getCount()==0){
			adapter.addEmptyViews(emptyViews.firstListViewEmpty());
		}else{
			adapter.addEmptyViews(emptyViews.firstListViewWithElements(messages.size()));
		}		
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void onGlobalLayout() {
		if (!this.emptyObject) {
			addAdapter();
		}
	}
	
	/**
	 * With no batch ID, messages are loaded by the activity's context identifier. Otherwise three
	 * fetches are merged: type 0 and type 8 with no context, and folder 5. These are not
	 * de-duplicated, only sorted newest first.
	 */
	private ArrayList<Message> getMessages(DbAdapter dbAdapter, String batchId){
		ArrayList<Message> messages = new ArrayList<Message>();		
		if (batchId == null) {
			messages.addAll(dbAdapter.fetchBriefMessages(this.contextIdentifier));
		} else {
			messages.addAll(dbAdapter.fetchMessages(null, 0, batchId));
			messages.addAll(dbAdapter.fetchMessagesFolder(5, batchId));
			messages.addAll(dbAdapter.fetchMessages(null, 8, batchId));
		}
		Collections.sort(messages, Collections.reverseOrder(new Comparator<Message>() {
			@Override
			public int compare(Message one, Message other) {
				return Long.valueOf(one.getSentTS()).compareTo(Long.valueOf(other.getSentTS()));
			}
		}));
		return messages;
	}
	
	public void addAdapter(){
		// Set first so that later layout passes skip rebuilding the adapter.
		this.emptyObject = true;
		this.messages = this.getMessages(this.dbAdapter, this.batchId);
		this.adapter = new NewsAdapter(getActivity(), this.messages, this.dbAdapter);
		// The unread header is added only while some message of the batch is unread, and only if
		// it is not already attached.
		if (!this.dbAdapter.fetchAllMessagesReadByBatchID(this.batchId)) {
			if (this.list.getHeaderViewsCount() == 0) {
				addHeaderList(this.header, this.list);
			}
		}
		this.list.setAdapter(this.adapter);
		addEmptyViews(list, adapter);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Removes the header once every message is read, for example after returning from
		// NewsActivity.
		if (dbAdapter.fetchAllMessagesReadByBatchID(batchId)) {
			if (list.getHeaderViewsCount() == 1) {
				list.removeHeaderView(header);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(
        		this.notificationBroadcastReceiver, new IntentFilter(NotificationBroadcastReceiver.INTENT_NOTIFICATION_ACTION));
	}



	@Override
	public void onPause() {
		super.onPause();
		// unregister the BroadcastReceiver
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(notificationBroadcastReceiver);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
		// List positions count the header, so one header shifts position 2 to messages index 1. A
		// tap on the header gives -1 and is ignored.
		if (list.getHeaderViewsCount() > 0)
			index = index - list.getHeaderViewsCount();
		if (index >= 0) {
			if (messages.size() > index) {
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				intent.putExtra(MessagesTab.MESSAGE_OBJECT, messages.get(index));				
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onNotificationReceived()
	{
		// Does nothing until addAdapter has built the adapter. The header may be added here but is
		// only removed in onResume.
		if (adapter != null) {
			this.messages = this.getMessages(this.dbAdapter, this.batchId);			
			if (!this.dbAdapter.fetchAllMessagesReadByBatchID(this.batchId)) {
				if (this.list.getHeaderViewsCount() == 0) {
					addHeaderList(this.header, this.list);
				}
			}
			this.adapter.setValues(this.messages);
			addEmptyViews(this.list, this.adapter);
		}
	}



}
