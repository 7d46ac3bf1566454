/*
 * Shows a history list that mixes submissions, which are bills grouped by batch id, with Brief
 * items, sorted newest first by their sent timestamp. The list is first built in onGlobalLayout,
 * once layout heights are known, and is rebuilt the same way when a notification arrives or a
 * sent-message request finishes. Before briefs are added, createSubmmision writes bill and page
 * rows for batch ids known only to the list or only to the database, then reloads the list.
 * Uploads go through the presenter per list position, which reports progress back through the view
 * methods; allowRefreshing holds back pull-to-refresh uploads until setAllowRefreshingFlag sees
 * every item sent.
 */
package com.ibm.de.ish.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.broadcast_receiver.INotificationReceived;
import com.ibm.de.ish.app.broadcast_receiver.NotificationBroadcastReceiver;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historyactivitydetails.HistoryActivityDetails;
import com.ibm.de.ish.app.listview_adapter.AddEmptyViews;
import com.ibm.de.ish.app.listview_adapter.HistoryListAdapter;
import com.ibm.de.ish.app.messageobjects.Brief;
import com.ibm.de.ish.app.messageobjects.InitialItem;
import com.ibm.de.ish.app.messageobjects.InitialItemPage;
import com.ibm.de.ish.app.utils.Utils;
import com.ibm.de.ish.app.webservice.SentMessageRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HistoryActivity extends BaseActivity implements HistoryActivityView,SentMessageRequest.SendMessageRequestOnPostExecute,SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnGlobalLayoutListener,INotificationReceived {

	/**
	 * Last result of Bill.billLoader, set by getHistoryListObjects; uploadDocuments does nothing
	 * while this is still null.
	 */
	private ArrayList<Bill> bills;
	private HistoryListAdapter adapter;
	private LinearLayout layoutBig;
	private FrameLayout frame, layoutAnimation;
	private ImageView firstImage, circle;
	private TextView text;
	private Button buttonRetryUpload;
	private HistoryActivityPresenter presenter;
	private ListView mListView;
	/**
	 * Current list contents, replaced by a new list on every rebuild; positions in it match
	 * adapter positions used by clicks, the context menu and upload progress.
	 */
	private ArrayList<HistoryListObject> mListItems;
	private DbAdapter mDb;
	/**
	 * Submission picked in the last context menu, deleted by onContextItemSelected.
	 */
	private HistoryListObject historyListObject;

	private RelativeLayout relative;
	/** {@code emptyObject} prevent to add empty item twice */
	private boolean emptyObject = false;

	/**
	 * Set when any batch has fewer sent pages than pages; read by checkIfRetryToUploadIsNeeded to
	 * show the error banner.
	 */
	private boolean shouldShowUploadError = false;

	private AddEmptyViews emptyViews;
	private Activity activity;
	/**
	 * Page totals across all batches, reset and recounted on every getHistoryListObjects call.
	 */
	int globalTotalPages = 0;
	int globalPagesSentToServer = 0;
	/**
	 * Request whose completion calls onPostExecute, which rebuilds the list; started by onRefresh.
	 */
	private SentMessageRequest sendMessages;
	private SharedPreferences sharedPreferences;
	private NotificationBroadcastReceiver notificationBroadcastReceiver;
	public static final String RECREATED = "Recreated";
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/** flag to allow pulling to refresh */
	private boolean allowRefreshing = true;
	
	
	/**
	 * Brief and menu type remembered in onCreateContextMenu, because onContextItemSelected chooses
	 * its delete branch from these fields.
	 */
	private Brief brief;
	private String contextMenuType = "";
	public static final String CONTEXTIDENTIFIER = "contextIdentifier";
	public static final String BATCHID = "batchId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history_activity);

		// Portrait only.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Views must exist before the presenter and the setup below, which use them.
		initViews();
		presenter = new HistoryActivityPresenterImpl(this);

		initActivitySpecificObjects();

		buttonRetryUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets onRefresh start uploads again even if an earlier upload round left
				// refreshing blocked.
				allowRefreshing = true;
				presenter.refreshListView();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				presenter.startHistoryActivityDetails(position);

			}
		});

	}

	private void initViews() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.history_swipe_refresh_layout);
		layoutBig = (LinearLayout) findViewById(R.id.linear_big);
		frame = (FrameLayout) findViewById(R.id.FrameLayout1);
		layoutAnimation = (FrameLayout) findViewById(R.id.fragment_container);
		firstImage = (ImageView) layoutAnimation.findViewById(R.id.imageView);
		text = (TextView) layoutAnimation.findViewById(R.id.text);
		circle = (ImageView) layoutAnimation.findViewById(R.id.circle);
		buttonRetryUpload = (Button) layoutAnimation.findViewById(R.id.button);
		relative = (RelativeLayout) layoutAnimation
				.findViewById(R.id.animation_send);
		mListView = (ListView) findViewById(R.id.listViewHistory);
	}

	private void initActivitySpecificObjects() {
		this.sharedPreferences = getSharedPreferences("DataStore",
				Context.MODE_PRIVATE);

		// Gets the shared database adapter, then initializes it with this context.
		mDb = DbAdapter.getInstance(this);
		DbAdapter.initDBAdapter(this);
		activity = this;
		// Enables long-press menus on rows; onCreateContextMenu decides per row type whether a
		// menu appears.
		registerForContextMenu(mListView);

		// The first list build waits for onGlobalLayout, because it needs measured view heights.
		ViewTreeObserver tree = layoutBig.getViewTreeObserver();
		if (tree.isAlive()) {
			tree.addOnGlobalLayoutListener(this);
		}
		swipeRefreshLayoutCustom(mSwipeRefreshLayout);
		this.sendMessages = new SentMessageRequest(this);
		sendMessages.setOnPostExecute(this);
		
		notificationBroadcastReceiver = new NotificationBroadcastReceiver(this);
	}
	
	/**
	 * Styles the pull-to-refresh spinner and routes pulls to onRefresh.
	 */
	@SuppressLint("ResourceAsColor")
	private void swipeRefreshLayoutCustom(
			SwipeRefreshLayout mSwipeRefreshLayout) {
		mSwipeRefreshLayout.setProgressBackgroundColor(R.color.customer_color);

		// set color of rotating animation
		mSwipeRefreshLayout
				.setColorSchemeResources(R.color.text_color_white,
						R.color.text_color_white, R.color.text_color_white);
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}
	
	@Override
	public void onCreateContextMenu(
		      ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		    super.onCreateContextMenu(menu, v, menuInfo);

		    if (v.getId()==mListView.getId()) {
		    	// Rows of view type 0 get no menu; type 2 rows are Brief items and type 1 rows are
		    	// submissions.
		    	if(adapter.getItemViewType(((AdapterView.AdapterContextMenuInfo)menuInfo).position)!=0){
				      MenuInflater inflater = getMenuInflater();
				      
				      if(adapter.getItemViewType(((AdapterView.AdapterContextMenuInfo)menuInfo).position)==2){
				    	  contextMenuType = "brief";
				    	  brief = (Brief)mListItems.get(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
				      }
				      if(adapter.getItemViewType(((AdapterView.AdapterContextMenuInfo)menuInfo).position)==1){
				    	  contextMenuType = "history_object";
				    	  historyListObject = (HistoryListObject)mListItems.get(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
						}
				      inflater.inflate(R.menu.invoice_context_menu, menu);

		    	}

		    }

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Deletes the item remembered when the menu opened, then updates the list and its
		// empty-row padding.
		if(contextMenuType.contentEquals("brief")){
			mDb.deleteBrief(brief.getContextIdentifier());
			mListItems.remove(brief);
			adapter.notifyDataSetChanged();
			addEmptyViews();
		}
		else if(contextMenuType.contentEquals("history_object")){
			HistoryListObject objectHistory = historyListObject;
			// Removes the submission rows first, then each page photo and its thumbnail, whose
			// path swaps "_pic" for "_thumb", e.g. "a_pic.jpg" becomes "a_thumb.jpg".
			mDb.deleteSubmission(objectHistory.getBatchId());
				for(int j = 0;j<objectHistory.getBills().size();j++){
					if(objectHistory.getBills().get(j).getChildPaths()!=null){
						for(int i=0;i<objectHistory.getBills().get(j).getChildPaths().size();i++){
							new File(objectHistory.getBills().get(j).getChildPaths().get(i).getPhotoPath()).delete();
							new File(objectHistory.getBills().get(j).getChildPaths().get(i).getPhotoPath().replaceAll("_pic", "_thumb")).delete();
						}
					}
				}
			mListItems.remove(historyListObject);
			adapter.notifyDataSetChanged();
			addEmptyViews();
			// Goes through onRefresh, which may restart uploads and the sent-message request.
			refreshListView();
		}
	      
		return true;
	}

	public void onClickHome(View view) {
		new OnClickHome(this).onClickHome();
	}

	/**
	 * implementation of the {@code INotificationReceived} listener interface
	 * gives an update to gui when a new message has arrived
	 */
	public void onNotificationReceived() {
		// Before the first build in onGlobalLayout the adapter does not exist, so notifications
		// are ignored until then.
		if (adapter == null) {
			return;
		}

		// Rebuilds the list the same way as onGlobalLayout, once adapter and emptyViews
		// already exist.
		mListItems = new ArrayList<HistoryListObject>();
		mListItems.addAll(getHistoryListObjects());
		createSubmmision(mListItems);
		mListItems.addAll(mDb.fetchBriefs(this));
		// Sorts ascending by parsed sent time and reverses, so newest first; a timestamp that
		// fails to parse makes that pair compare as equal.
		Collections.sort(mListItems, Collections.reverseOrder(new Comparator<HistoryListObject>() {          
	        public int compare(HistoryListObject one, HistoryListObject other) {
				Date one_date = new Date();
				Date other_date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.GERMANY);
				try {
					one_date =  formatter.parse(one.getSentTs());
					other_date =  formatter.parse(other.getSentTs());
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}

				return Long.valueOf(one_date.getTime()).compareTo(other_date.getTime());
	          
	        }}));
		adapter.setValues(mListItems);
		
		addEmptyViews();

	}
	
	@Override
	public void refreshListView(){
		onRefresh();
	}

	@Override
	public void startHistoryActivityDetails(int positionInListView) {
		Intent newsIntent = new Intent(this, HistoryActivityDetails.class);
		// Submissions open details by batch id, briefs by context identifier; other row types open
		// nothing.
		if(adapter.getItemViewType(positionInListView)==1){
			newsIntent.putExtra(BATCHID,mListItems.get(positionInListView).getBatchId());
			newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(newsIntent);
		}
		
		if(adapter.getItemViewType(positionInListView)==2){
			newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newsIntent.putExtra(CONTEXTIDENTIFIER, ((Brief)mListItems.get(positionInListView)).getContextIdentifier());
			this.startActivity(newsIntent);
		}
	}

	@Override
	public void showGreenUploadDocumentProgress() {
		firstImage.setVisibility(View.VISIBLE);
		relative.setVisibility(View.VISIBLE);
		relative.bringToFront();
		circle.setVisibility(View.VISIBLE);
		text.setText(getResources().getString(R.string.message_progress_success));
		text.setBackgroundColor(getResources().getColor((R.color.animation_banner_success)));
		buttonRetryUpload.setVisibility(View.INVISIBLE);
		
		// Spins the circle image while the success banner is shown.
		Utils.rotateAnimOfView(circle);
		
	}

	@Override
	public void hideGreenUploadDocumentProgress() {
		relative.setVisibility(View.GONE);
		firstImage.bringToFront();
		circle.setVisibility(View.GONE);
		text.setText(getResources().getString(R.string.message_progress_success));
		text.setBackgroundColor(getResources().getColor((R.color.animation_banner_success)));
		buttonRetryUpload.setVisibility(View.INVISIBLE);
	}

	/**
	 * show progress bar with unknown progress as upload progress
	 */
	@Override
	public void showProgressForUpload(int index) {
		// Indexes come from uploadDocuments and may no longer fit the list after a rebuild, so an
		// out-of-range index is ignored.
		try {
			adapter.getValues().get(index).setProgressBarVisibility(ProgressBar.VISIBLE);
			adapter.getValues().get(index).setTextProgressIndicatorVisibility(TextView.VISIBLE);
		} catch (IndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * hide progress bar with unknown progress as upload progress
	 */
	@Override
	public void hideProgressForUpload(int index) {
		try {
			adapter.getValues().get(index).setProgressBarVisibility(ProgressBar.GONE);
			adapter.getValues().get(index).setTextProgressIndicatorVisibility(TextView.GONE);
		} catch (IndexOutOfBoundsException e) {
		}
	}

	/**
	 * show progress bar with known progress as upload progress
	 */
	@Override
	public void setCurrentProgressForUpload(int index, int progress) {
		// A missing list or an index outside the current list is ignored.
		if (adapter != null && adapter.getValues() != null
				&& adapter.getValues().size() > index) {
			adapter.getValues().get(index)
					.setProgressBarVisibility(ProgressBar.VISIBLE);
			adapter.getValues().get(index)
					.setTextProgressIndicatorVisibility(TextView.VISIBLE);
			adapter.getValues().get(index).setProgress(progress);
			// Both redraw the visible rows so the new progress appears at once.
			mListView.invalidateViews();
			adapter.notifyDataSetChanged();
		}
	}

	
	@Override
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setAllowRefreshingFlag(int sentToServerCount) {
		// Re-enables uploads on refresh only when the sent count equals the list size, e.g. 3
		// items and 3 sent.
		if(mListItems.size() == sentToServerCount){
			allowRefreshing = true;
		}
	}

	
	/**
	 * Checks if the upload error message must be shown.
	 * 
	 * This checks if not all the parts (bills, pages...) of one transmission were 
	 * sended to server.
	 * 
	 */
	@Override
	public void checkIfRetryToUploadIsNeeded() {
		if(shouldShowUploadError) {
			// Clears the success state first, then turns the banner into an error banner with the
			// retry button in front.
			hideGreenUploadDocumentProgress();
			firstImage.setVisibility(View.VISIBLE);
			relative.setVisibility(View.VISIBLE);
			relative.bringToFront();
			buttonRetryUpload.setVisibility(View.VISIBLE);
			buttonRetryUpload.bringToFront();
			text.setText(getResources().getString(R.string.message_progress_error));
			text.setBackgroundColor(getResources().getColor((R.color.animation_banner_error)));
			circle.setVisibility(View.GONE);
			
		}
	}
	
	
	/**
	 * Generates a list of the history objects (bills) grouped by their batch id.
	 * 
	 * @return List of historyObjects
	 */
	public ArrayList<HistoryListObject> getHistoryListObjects() {
		// Loads all bills fresh; the flags passed here are not explained by this code.
		bills = Bill.billLoader(mDb, false, false, this);

		// Create ArrayList of SeitenObjekte
		ArrayList<HistoryListObject> historyObject = new ArrayList<HistoryListObject>();

		// Temp INT for calculation of Barcodes and Seiten
		int countSeiten = 0, countBarcodes = 0;

		// Hashmap to save billObjekte with connected billIDs
		HashMap<String, ArrayList<Bill>> hashList = new HashMap<String, ArrayList<Bill>>();

		// For loop to generate hashtable with bills/ID
		globalTotalPages = 0;
		// Global totals restart each call so repeated rebuilds do not add up.
		globalPagesSentToServer = 0;
		for (Bill bill : bills) {
			// Bills in the "TEMP" batch are left out of the history.
			if (!bill.getBatchID().contentEquals("TEMP")) { // Excluding TemporaryBill EA/EP with should not
													// be shown
				if (hashList.containsKey(bill.getBatchID())) {
					hashList.get(bill.getBatchID()).add(bill);
				} else {
					ArrayList<Bill> liste = new ArrayList<Bill>();
					liste.add(bill);
					hashList.put(bill.getBatchID(), liste);
				}
			}

		}

		// HashMap order is unspecified; callers sort the result by sent time.
		for (Map.Entry<String, ArrayList<Bill>> entry : hashList.entrySet()) {
			String key = entry.getKey();
			ArrayList<Bill> bills = entry.getValue();
			String sentTs = "";
			int countSentToServer = 0;
			int totalPages = 0;
			for (Bill bill : bills) {
				// The group's timestamp is that of its last bill in iteration order.
				sentTs = bill.getSentTs();
				// Bills with pages add to the page count; a bill without pages counts as one
				// barcode only when both EA and EP values are non-empty. Example: bills with 2 and
				// 3 pages plus one barcode bill give 5 pages and 1 barcode.
				if (bill.getChildPaths() != null) {
					countSeiten = countSeiten + bill.getChildPaths().size();
					for(Page page : bill.getChildPaths()) {
						if(page.isPageSentToServer()) {
							countSentToServer++;
							globalPagesSentToServer++;
						}
						totalPages++;
						globalTotalPages++;
					}
				} else {
					if (!bill.getEaValue().equals("") && !bill.getEpValue().equals("")) {
						countBarcodes = countBarcodes + 1;
					}
				}
				
			}
			HistoryListObject historyListObject = new HistoryListObject(this,
					key, countBarcodes, countSeiten, entry.getValue());
			historyListObject.setSentTs(sentTs);
			// Example: 5 pages with 3 sent shows a progress bar at 3 and raises the upload-error
			// flag.
			if(totalPages > countSentToServer) {
				historyListObject.setProgressBarVisibility(ProgressBar.VISIBLE);
				historyListObject.setProgress(countSentToServer);
				historyListObject.setTextProgressIndicatorVisibility(TextView.VISIBLE);
				shouldShowUploadError = true;
			}
			// Marks whether all messages of this batch are read.
			historyListObject.setAllRead(mDb.fetchAllMessagesReadByBatchID(historyListObject.getBatchId()));
			historyObject.add(historyListObject);
			// Counters are reset so each group counts only its own bills.
			countBarcodes = 0;
			countSeiten = 0;
		}
		
		return historyObject;
	}

	/**
	 * Builds the list and its adapter once the layout has been measured,
	 * then starts the upload of pending documents.
	 */
	@Override
	public void onGlobalLayout() {
		// we have to make sure that this method is only called once
		if (!emptyObject) {
			// Empty-row padding is sized from the measured frame and animation heights, which are
			// zero before layout.
			emptyViews = new AddEmptyViews(activity, 50, frame.getHeight()
					+ layoutAnimation.getHeight());
			// Set at once, since this listener stays registered and fires on every layout pass.
			emptyObject = true;

			mListItems = new ArrayList<HistoryListObject>();
			mListItems.addAll(getHistoryListObjects());
			createSubmmision(mListItems);
			mListItems.addAll(mDb.fetchBriefs(this));
			Collections.sort(mListItems, Collections.reverseOrder(new Comparator<HistoryListObject>() {          
		        public int compare(HistoryListObject one, HistoryListObject other) {
					Date one_date = new Date();
					Date other_date = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.GERMANY);
					try {
						one_date =  formatter.parse(one.getSentTs());
						other_date =  formatter.parse(other.getSentTs());
					} catch (ParseException e) {
						e.printStackTrace();
						return 0;
					}

					return Long.valueOf(one_date.getTime()).compareTo(other_date.getTime());
		          
		        }}));
			// The adapter is created only here; other rebuilds hand it new values.
			adapter = new HistoryListAdapter(activity, mListItems);
			mListView.setAdapter(adapter);
			addEmptyViews();

			// Shows the error banner if unsent pages were found, then starts uploads.
			presenter.checkIfRetryToUploadIsNeeded();
			uploadDocuments();

		}
	}

	/**
	 * Uploads documents to server
	 */
	public void uploadDocuments() {
		// Nothing happens before the first list build has loaded bills.
		if (bills != null) {
			// Refresh-triggered uploads stay blocked until setAllowRefreshingFlag or the retry
			// button allows them again.
			allowRefreshing = false;
			if (Utils.isNetworkAvailable(this)) {
				for(HistoryListObject historyItem : mListItems) {
					// Only submissions carry a batch id; briefs are skipped.
					if (historyItem.getBatchId() != null) {
						// The list position is passed so progress callbacks can find this row.
						int index = mListItems.indexOf(historyItem);
						presenter.uploadDocuments(this, historyItem, index);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so notifications update the list only while
		// visible.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(notificationBroadcastReceiver,
						new IntentFilter(
								NotificationBroadcastReceiver.INTENT_NOTIFICATION_ACTION));

		// After returning from details, read state is refreshed; rows without a batch id are
		// treated as Brief and reloaded from the database.
		if (emptyObject && adapter != null) {
			for (HistoryListObject objects : adapter.getValues()) {
				if(objects.getBatchId() != null){
					objects.setAllRead(mDb.fetchAllMessagesReadByBatchID(objects
							.getBatchId()));
				}
				else{
					Brief brief = mDb.checkBriefRead(((Brief) objects).getContextIdentifier());
					((Brief) objects).setRead(brief.isRead());
					((Brief) objects).setType(brief.getType());
					objects.setSentTs(brief.getSentTs());
					((Brief) objects).setImportance(brief.isImportance());
					((Brief) objects).setNumberOfNews(brief.getNumberOfNews());
					}
				
			}
			adapter.notifyDataSetChanged();
		}
		// After the password check, a pending background flag triggers one sent-message request,
		// and the flag is cleared so it runs once.
		if (isPasswordCheckCompleted) {
			if (this.sharedPreferences.getBoolean("AppIsInBackground",
					false)) {
				SentMessageRequest sendMessages = new SentMessageRequest(this);
				sendMessages.setOnPostExecute(this);
				sendMessages.startRequest();
				this.sharedPreferences.edit().putBoolean(
						"AppIsInBackground", false).apply();
			}
		}
		// Runs only while the first list build has not happened yet.
		if (!emptyObject) {
			uploadDocuments();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				notificationBroadcastReceiver);
	}

	@Override
	public void onRefresh() {
		// Hides the spinner at once; progress is shown per row instead.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);

			// check against connection/wifi
			if (Utils.isNetworkAvailable(HistoryActivity.this)) {
				// Uploads only when allowed, but the sent-message request runs on every refresh
				// with network.
				if(allowRefreshing) {
					uploadDocuments();
				}
				sendMessages.startRequest();
			} else {
				// Without network only an alert is shown, closed by its OK button.
				Utils.getInstance()
						.showAlertDialog(
								HistoryActivity.this,
								getResources().getString(R.string.verbindung),
								getResources().getString(
										R.string.internet_verbindung),
								getString(R.string.okTxt),
								null,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.getInstance().getDialogInstance()
												.dismiss();
									}
								}, null, getLayoutInflater(), false, -1L,
								false);
			}
		}
	}

	private void addEmptyViews() {
		// Pads the list with empty rows based on how many items it holds, including the empty
		// case.
		if (mListItems.size() == 0) {
			adapter.addEmptyViews(emptyViews.firstListViewEmpty());
		} else {
			adapter.addEmptyViews(emptyViews
					.firstListViewWithElements(mListItems.size()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPostExecute() {
		// Called when the sent-message request completes; rebuilds and sorts the list like
		// onNotificationReceived.
		mListItems = new ArrayList<HistoryListObject>();
		mListItems.addAll(getHistoryListObjects());
		createSubmmision(mListItems);
		mListItems.addAll(mDb.fetchBriefs(this));
		Collections.sort(mListItems, Collections.reverseOrder(new Comparator<HistoryListObject>() {          
	        public int compare(HistoryListObject one, HistoryListObject other) {
				Date one_date = new Date();
				Date other_date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.GERMANY);
				try {
					one_date =  formatter.parse(one.getSentTs());
					other_date =  formatter.parse(other.getSentTs());
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}

				return Long.valueOf(one_date.getTime()).compareTo(other_date.getTime());
	          
	        }}));

		adapter.setValues(mListItems);
		
		addEmptyViews();

	}

	/**
	 * Create artificial submission objects - if an notification arrived, but an submission was not not updated on db.
	 * 
	 * @param mListItems
	 * @return always {@code null}
	 */
	private ArrayList<HistoryListObject> createSubmmision(ArrayList<HistoryListObject> mListItems) {
		// At this point the list holds only submissions, since briefs are added after this call.
		ArrayList<String> batchIDs = new ArrayList<String>();
		
		for(HistoryListObject obj : mListItems){
			batchIDs.add(obj.getBatchId());
		}
		
		ArrayList<String> allBatchIDs = new ArrayList<String>();
		
		// Collects batch ids from messages, meta info references and submission info.
		allBatchIDs.addAll(mDb.fetchAllMessages());
		allBatchIDs.addAll(mDb.fetchMetaInfoReferenceByBatchID(null));
		allBatchIDs.addAll(mDb.fetchSubmmissionInfoBatchID());
		
		// batch ids known on only one side (symmetric difference)
		@SuppressWarnings("unchecked")
		ArrayList<String> clone = (ArrayList<String>)batchIDs.clone();
		clone.addAll(allBatchIDs);
		ArrayList<String> intsec = (ArrayList<String>)batchIDs.clone();
		intsec.retainAll(allBatchIDs);
		clone.removeAll(intsec);		
		// Removes repeats in place; order is not kept.
		removeDuplicate(clone);
		for (String batchID : clone) {
			createBillsForHistoryObject(batchID);
		}

	
		// Callers ignore the return value; the work is done through the database and mListItems.
		return null;
	}

	/**
	 * Creates bills and pages for a submission from its initial items
	 * and reloads the history list.
	 * 
	 * @param batchID
	 */
	private void createBillsForHistoryObject(String batchID) {
		// Stays -1 when there are no initial items, the first has no send date, or it fails to
		// parse.
		long sendDate = -1;
		ArrayList<InitialItem> initialItems = mDb.fetchInitialItems(batchID);
		if(initialItems.size()>0){
			try {
			// Send dates are read as "yyyy-MM-dd HH:mm:ss" from the first initial item only.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(initialItems.get(0).getSendDate() != null){
					sendDate = sdf.parse(initialItems.get(0).getSendDate()).getTime();
				}
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}

		for(InitialItem initialItem : initialItems) {

			// Type 0 items become barcode bills with "EA" and "EP" values, so
			// getHistoryListObjects counts them as barcodes.
			if(initialItem.getType()==0) {
				mDb.createBillItem(initialItem.getItemID(), batchID, null, null, null, null, null, null,1L,1L, "EA", "EP", null, null, null,Long.toString(sendDate));
			}

			// Type 1 items become a bill plus one page per initial page, each marked with the
			// RECREATED photo path and linked to the new bill id.
			if(initialItem.getType()==1) {
				long billId = mDb.createBillItem(initialItem.getItemID(), batchID, null, null, null, null, null, null,null,null, null, null, null, null, null,Long.toString(sendDate));
				for(InitialItemPage page : initialItem.getInitialItemPages()) {
					Page pageToCreate = new Page();
					pageToCreate.setSentDate(sendDate);
					pageToCreate.setPhotoPath(RECREATED);
					pageToCreate.setCorrId(batchID);
					pageToCreate.setItemId(page.getPartID());
					pageToCreate.setParentBillId((int)billId);
					mDb.createPage(pageToCreate);
				}
			}

		}
		// Reloads the field list from the database; callers pass this same list, so their contents
		// now include the created rows.
		mListItems.clear();
		mListItems.addAll(getHistoryListObjects());
	}
	
	private ArrayList<String> removeDuplicate(ArrayList<String> allBatchIDs){
		// Goes through a HashSet, so duplicates vanish and order is not kept.
		Set<String> hs = new HashSet<String>();
		  hs.addAll(allBatchIDs);
		  allBatchIDs.clear();
		  allBatchIDs.addAll(hs);
		return allBatchIDs;
	}
}
