/*
 * Shows a batch's document images in a swipeable pager, optionally preceded by a
 * DocumentNewsDetailFragment page. onCreate lets GetIntentRestructured unpack the launching intent
 * into messages, meta infos, image paths and a batch id. From these and from stored database
 * entries it decides whether the detail page is needed, and sizes the adapter to match. It then
 * starts a SentMessageRequest whose completion callback sends a local broadcast built by
 * NotificationBroadcastReceiver. The getters hand out the activity's own lists rather than copies.
 */
package com.ibm.de.ish.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ibm.de.ish.app.PagerView.ScreenSlidePageFragment;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.broadcast_receiver.NotificationBroadcastReceiver;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.historydetails.DocumentNewsDetailFragment;
import com.ibm.de.ish.app.historydetails.GetIntentRestructured;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.messageobjects.MetaInfo;
import com.ibm.de.ish.app.webservice.SentMessageRequest;

import java.util.ArrayList;

public class PagerViewBelegeActivity extends BaseActivity implements
		SentMessageRequest.SendMessageRequestOnPostExecute {

	private ArrayList<String> bitmaps;

	private int NUM_PAGES = 0;
	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;

	private ArrayList<Message> messages;

	private ArrayList<MetaInfo> metaInfos;

	private String batchID;

	/**
	 * When true, pager position 0 holds the detail fragment and each image page sits one position
	 * after its list index.
	 */
	private boolean showDetailFragment = false;

	private DbAdapter dbAdapter;

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public ArrayList<MetaInfo> getMetaInfos() {
		return metaInfos;
	}

	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pager_belege);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mPager = (ViewPager) findViewById(R.id.invoice_detail_pager);
		dbAdapter = DbAdapter.getInstance(this);

		Intent intent = getIntent();
		GetIntentRestructured getIntentRestructured = GetIntentRestructured
				.getInstance(this);
		// The intent is set before makeSelect runs, and the lists and batch id are read only
		// afterwards.
		getIntentRestructured.setIntent(intent);
		getIntentRestructured.makeSelect();

		messages = getIntentRestructured.getMessages();
		metaInfos = getIntentRestructured.getMetaInfos();
		bitmaps = getIntentRestructured.getBitmaps();
		batchID = getIntentRestructured.getBatchID();

		// The detail page is left out only when there are no messages and no meta infos, and
		// either nothing is stored for the batch or images exist. With no messages or meta infos,
		// stored entries and 3 images give 3 pages, while stored entries and 0 images give 1
		// detail page. One message and 2 images give 3 pages, with the detail page first.
		// hasReceived is queried only when both lists are empty.
		if (messages.size() == 0 && metaInfos.size() == 0
				&& (!hasReceived(batchID) || bitmaps.size() != 0))
			NUM_PAGES = bitmaps.size();
		else {
			showDetailFragment = true;
			NUM_PAGES = bitmaps.size() + 1;
		}

		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		// Fetches the newest messages; onPostExecute then tells the open screens to reload.
		SentMessageRequest sendMessages = new SentMessageRequest(this);
		sendMessages.setOnPostExecute(this);
		sendMessages.startRequest();
	}

	/**
	 * Checks whether any message, meta info or submission info is stored for the batch.
	 *
	 * @param batchID
	 * @return
	 * 		true if at least one entry exists, false otherwise
	 */
	private boolean hasReceived(String batchID) {
		ArrayList<String> hasReceived = new ArrayList<String>();

		hasReceived.addAll(dbAdapter
				.fetchContextIdentifierForMessagesByBatchID(batchID));
		hasReceived.addAll(dbAdapter
				.fetchMetaInfoReferenceByBatchID(batchID));
		hasReceived.addAll(dbAdapter.getSubmissionInfoByBatchID(batchID));

		// True as soon as any of the three lookups returned at least one entry.
		return hasReceived.size() == 0 ? false : true;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.de.ish.app.webservice.SentMessageRequest.SendMessageRequestOnPostExecute#onPostExecute()
	 */
	@Override
	public void onPostExecute() {
		// LocalBroadcastManager delivers this only to receivers registered within this app's
		// process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				NotificationBroadcastReceiver.buildIntent());
	}

	public void onClickHome(View view) {
		OnClickHome clickHome = new OnClickHome(this);
		clickHome.onClickHome();
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// With the detail page and 2 images, position 0 is the detail fragment and positions 1
			// and 2 show images 0 and 1. Without the detail page, positions equal list indexes.
			if (position == 0 && showDetailFragment)
				return new DocumentNewsDetailFragment();
			else if (position == 0 && !showDetailFragment)
				return ScreenSlidePageFragment.create(bitmaps.get(position));
			else if (position != 0 && showDetailFragment)
				return ScreenSlidePageFragment.create(bitmaps.get(position - 1));
			else
				return ScreenSlidePageFragment.create(bitmaps.get(position));
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

}
