/*
 * Shows a swipeable set of pages in portrait, one ScreenSlidePageFragment per string in the
 * ARRAYBITMAPS intent extra, opening at the PICPOS index. onCreate reads both extras and stores
 * the list size as the page count before it attaches the adapter, whose getItem and getCount read
 * those same fields. The home button delegates to OnClickHome, while onClickHome(View) only
 * finishes this activity.
 */
package com.ibm.de.ish.app.PagerView;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.OnClickHome;

import java.util.List;

public class ShowImageActivity extends FragmentActivity {

	/**
	 * Key of the string ArrayList extra; each string is handed to ScreenSlidePageFragment.create
	 * to build one page.
	 */
	public static final String ARRAYBITMAPS = "arraybitmaps";
	/**
	 * Key of the starting page index; when the extra is absent the pager opens at page 0.
	 */
	public static final String PICPOS = "picPos";

	/**
	 * Per instance, so each screen keeps the count set in its own onCreate from the size of its
	 * own list.
	 */
	private int NUM_PAGES = 0;

	private Activity activity;

	private ViewPager mPager;

	private PagerAdapter mPagerAdapter;

	private int pos;

	private List<String> bitmaps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_rechnungs_details);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity = this;

		Button home = (Button) findViewById(R.id.button_home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickHome click_home = new OnClickHome(activity);
				click_home.onClickHome();
			}
		});

		pos = getIntent().getIntExtra(PICPOS, 0);
		// The list extra must be present, since size() is called on it right away; NUM_PAGES is
		// set before the adapter exists, so getCount is right from the first layout.
		bitmaps = getIntent().getStringArrayListExtra(ARRAYBITMAPS);
		NUM_PAGES = bitmaps.size();
		mPager = (ViewPager) findViewById(R.id.invoice_detail_pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(pos);
	}

	public void onClickHome(View view) {
		finish();
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ScreenSlidePageFragment.create(bitmaps.get(position));
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		/**
		 * FragmentStatePagerAdapter implements the ViewGroup overloads that ViewPager calls, so
		 * these empty View-based overrides are not on the paging path.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
