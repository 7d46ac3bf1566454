/*
 * Shows the stored photos of one bill as swipeable full pages. onCreate reads the row id and the
 * starting page from the launching intent, loads that bill through the DbAdapter singleton and
 * keeps its child page list. The inner adapter turns each list entry's photo path into a
 * ScreenSlidePageFragment. The page count is taken from the list once, before the adapter is
 * attached.
 */
package com.ibm.de.ish.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.ibm.de.ish.app.PagerView.ScreenSlidePageFragment;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.db.DbAdapter;

import java.util.List;

public class PagerEinreichungActivity extends BaseActivity{
	public static final String POS = "pos";
	public static final String ROWID = "rowID";
	private int NUM_PAGES = 0;
	private int position;
	private int rowID;

	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	private Intent intent;
	private Bill bill;
	private List<Page> bitmaps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pager_belege);

		mPager = (ViewPager) findViewById(R.id.invoice_detail_pager);

		intent = getIntent();

		// Both extras fall back to 0 when absent, so a missing row id fetches row 0 and paging
		// starts at the first page.
		rowID = intent.getIntExtra(ROWID, 0);
		position = intent.getIntExtra(POS, 0);

		DbAdapter dbAdapter = DbAdapter.getInstance(this);

		bill = dbAdapter.fetchBill(rowID);

		bitmaps = bill.getChildPaths();
		
		// Set before the adapter is attached, since getCount returns this field.
		NUM_PAGES = bitmaps.size();

		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(position);
		
		sharedPreferences = getSharedPreferences("DataStore", Context.MODE_PRIVATE);
	}

	public void onClickHome(View view)
	{
		OnClickHome clickHome = new OnClickHome(this);
		clickHome.onClickHome();
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("PAth",bitmaps.get(position).getPhotoPath()+" d");
			// Positions map directly to list indexes: page 2 shows the third entry's photo path.
			return ScreenSlidePageFragment.create(bitmaps.get(position)
					.getPhotoPath());

		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
