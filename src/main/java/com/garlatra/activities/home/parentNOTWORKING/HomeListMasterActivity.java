/*
 * Specialises the two-page pager screen so that the main list page shows the action bar with no
 * background, while the Bible page and any open search use a solid black bar. A wrapping page
 * listener handles each page change. It swaps the search open and close listeners and the header
 * state of the primary StretchyHeaderListFragment, then passes the event to the inherited
 * listener. The list search listeners recolour the bar only off the Bible page, then delegate to
 * the inherited search listeners that show and hide the search type bar.
 */
package com.garlatra.activities.home.parentNOTWORKING;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.fragments.home.StretchyHeaderListFragment;

public class HomeListMasterActivity extends ViewPagerMasterActivity {

	/**
	 * Replaces the inherited pager listener, and each callback forwards to mOnPageChangeListener
	 * so the base page handling still runs.
	 */
	ViewPager.OnPageChangeListener mListOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// A null background lets the list's stretchy header show through the bar. The search
			// listeners are set again because the Bible branch installs the plain parent ones.
			if (position == MAIN_PAGE_NUMBER) {
				getSupportActionBar().setBackgroundDrawable(null);
				getSearchView().setOnSearchClickListener(mListOnSearchClickListener);
				getSearchView().setOnCloseListener(mListOnSearchCloseListener);
				((StretchyHeaderListFragment) mViewPagerAdapter.getPrimaryFragment()).addABHeaders();
			} else if (position == BIBLE_PAGE_NUMBER) {
				ColorDrawable solidColor = new ColorDrawable(getResources().getColor(R.color.black));
				getSupportActionBar().setBackgroundDrawable(solidColor);
				getSearchView().setOnSearchClickListener(mOnSearchClickedListener);
				getSearchView().setOnCloseListener(mOnSearchCloseListener);
				((StretchyHeaderListFragment) mViewPagerAdapter.getPrimaryFragment()).removeABHeaders();
			}
			// Forwarded last, after the bar and the header are already set for the new page.
			mOnPageChangeListener.onPageSelected(position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// Runs after super.onCreate registered the parent listener on the same pager, so this call
		// replaces it with the wrapping one.
		mViewPager.setOnPageChangeListener(mListOnPageChangeListener);
		((BibleFragment) mViewPagerAdapter.getSecondaryFragment()).setIsHomeNavigation(true);
		// Posted so that the margin adjustment runs after onCreate has returned rather than during
		// it.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				adjustSearchTypeBarForActionBar();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The parent has just installed its own listeners on the new search view, and these lines
		// overwrite them with the list versions that also recolour the bar.
		getSearchView().setOnSearchClickListener(mListOnSearchClickListener);
		getSearchView().setOnCloseListener(mListOnSearchCloseListener);
		return true;
	}

	View.OnClickListener mListOnSearchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// On the Bible page the bar is already black, so only the list page needs the solid
			// colour while search is open.
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				ColorDrawable solidColor = new ColorDrawable(getResources().getColor(R.color.black));
				getSupportActionBar().setBackgroundDrawable(solidColor);
			}
			mOnSearchClickedListener.onClick(v);
		}
	};

	SearchView.OnCloseListener mListOnSearchCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			// Restores the transparent bar only off the Bible page, mirroring the click listener.
			// The parent close listener's result is returned unchanged.
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				getSupportActionBar().setBackgroundDrawable(null);
			}
			return mOnSearchCloseListener.onClose();
		}
	};

}
