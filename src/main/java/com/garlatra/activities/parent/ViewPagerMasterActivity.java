/*
 * Base for screens that hold two pages in a ViewPager: a main page at index 0 and a Bible page at
 * index 1. It owns an action-bar SearchView with a radio group beneath it that picks the search
 * type. Opening search expands the group, closing collapses it, and submitting starts
 * SearchActivity unless the current-page type is chosen. The page listener swaps the action bar
 * title, subtitle and up icon between pages, saving the main page's title while the Bible page
 * shows. Subclasses call showFragment to install the main fragment, which creates the
 * BibleViewPagerAdapter on first use. A touch listener on the pager turns a leftward swipe on the
 * Bible page into showing the verse indexer.
 */
package com.garlatra.activities.parent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.garlatra.R;
import com.garlatra.activities.home.QuestionListActivity;
import com.garlatra.activities.home.TopicListActivity;
import com.garlatra.activities.search.SearchActivity;
import com.garlatra.adapters.BibleViewPagerAdapter;
import com.garlatra.customViews.FontTextSizeRadioButton;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.handlers.DBHandler;
import com.garlatra.handlers.LinkHandler;
import com.garlatra.helpers.ActionBarHelper;
import com.garlatra.helpers.FragmentHelper;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.helpers.enums.SearchType;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.interfaces.Fragments.IFragment;
import com.garlatra.interfaces.Fragments.IOnBackPressedFragment;

public abstract class ViewPagerMasterActivity extends MasterActivity implements BibleFragment.BibleFragmentListener {

	/**
	 * Page indices shared with subclasses. Every page check in this class compares
	 * mViewPager.getCurrentItem with one of these two values.
	 */
	protected static final int MAIN_PAGE_NUMBER = 0;
	protected static final int BIBLE_PAGE_NUMBER = 1;

	protected SearchView mABSearchView;
	protected RadioGroup mSearchRadioGroup;
	protected MenuItem mBibleMenuItem;

	protected FontTextSizeRadioButton mCurrentPageRadioButton;

	/**
	 * Set by the radio group listener and starts as BIBLE in onCreate. It decides whether
	 * submitting a query opens SearchActivity.
	 */
	protected SearchType mSearchType;

	/**
	 * Holds the live query text from onQueryTextChange; submitting clears it to an empty string.
	 */
	protected String mCurrentSearchTerm;
	/**
	 * The main fragment last passed to showFragment. refresh forwards to it when it implements
	 * IFragment.
	 */
	protected Fragment mVisibleFrag;
	protected ViewPager mViewPager;

	protected BibleViewPagerAdapter mViewPagerAdapter;

	/**
	 * The main page's title and subtitle, saved on moving to the Bible page and restored on
	 * leaving it. Either stays null when the bar had none.
	 */
	String mLastTitle;
	String mLastSubtitle;

	// ///////////////////////////////////////
	// PROTECTED LISTENERS
	// ///////////////////////////////////////

	protected SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// The type bar is collapsed first, so it ends up hidden whichever branch follows.
			AndroidUtil.collapse(mSearchRadioGroup);

			// With CURRENT_PAGE chosen, this listener starts no activity. The Bible and articles
			// types pass the query and the type to SearchActivity, whose result comes back through
			// onActivityResult.
			if (!mSearchType.equals(SearchType.CURRENT_PAGE)) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("QUERY", query);
				intent.putExtra("SEARCH_TYPE", mSearchType);
				startActivityForResult(intent, SearchActivity.REQUEST_CODE_SEARCH);
			}
			// The search view is collapsed and emptied after each submit, so the next search
			// starts blank. Returning false leaves the SearchView's default submit handling in
			// place.
			mCurrentSearchTerm = "";
			mABSearchView.onActionViewCollapsed();
			mABSearchView.setQuery("", false);
			mABSearchView.clearFocus();
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			mCurrentSearchTerm = newText;
			return false;
		}
	};

	protected ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The adapter's item for the new position. It is refreshed at the end if it is
			// attached and implements IFragment.
			Fragment visibleFrag = mViewPagerAdapter.getItem(position);

			// The current-page option always shows on the Bible page, and elsewhere only when a
			// subclass overrides showsCurrentPageSearch. Hiding it while it is chosen switches
			// the search back to the Bible.
			if (showsCurrentPageSearch() || position == BIBLE_PAGE_NUMBER) {
				mCurrentPageRadioButton.setVisibility(View.VISIBLE);
			} else {
				mCurrentPageRadioButton.setVisibility(View.GONE);
				if (mCurrentPageRadioButton.isChecked()) {
					mSearchRadioGroup.check(R.id.main_radio_button_search_type_bible);
				}
			}

			// Every page change closes the search and its type bar. mABSearchView is null until
			// onCreateOptionsMenu has run, hence the check.
			AndroidUtil.collapse(mSearchRadioGroup);
			if (mABSearchView != null) {
				mABSearchView.onActionViewCollapsed();
				mABSearchView.setQuery("", false);
				mABSearchView.clearFocus();
			}

			// Entering the Bible page saves the current title and subtitle, clears them and turns
			// on the custom view. Any other page turns the custom view off and puts the saved
			// values back.
			if (position == BIBLE_PAGE_NUMBER) {
				if (getSupportActionBar().getTitle() != null) {
					mLastTitle = getSupportActionBar().getTitle().toString();
				} else {
					mLastTitle = null;
				}
				if (getSupportActionBar().getSubtitle() != null) {
					mLastSubtitle = getSupportActionBar().getSubtitle().toString();
				} else {
					mLastSubtitle = null;
				}
				Log.i("PageChanged", "Title: " + mLastTitle + " Subtitle: " + mLastSubtitle);
				getSupportActionBar().setTitle(null);
				getSupportActionBar().setSubtitle(null);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_newlife);
			} else {
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(mLastTitle);
				getSupportActionBar().setSubtitle(mLastSubtitle);
				// The up icon depends on the selected main navigation item. On HOME, question and
				// topic lists show a back arrow and other screens show the home icon; on any other
				// item, null restores the default indicator.
				if (MainNavigationItem.getSelectedNavItem().equals(MainNavigationItem.HOME)) {
					if ((ViewPagerMasterActivity.this instanceof QuestionListActivity) || (ViewPagerMasterActivity.this instanceof TopicListActivity)) {
						getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
					} else {
						getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_newlife);
					}
				} else {
					getSupportActionBar().setHomeAsUpIndicator(null);
				}
			}

			// A non-null getActivity means the fragment is attached, so fragments not yet added
			// are not refreshed.
			if (visibleFrag.getActivity() != null && visibleFrag instanceof IFragment)
				((IFragment) visibleFrag).refresh();

			// Rebuilds the menu so that onCreateOptionsMenu adds or drops the Bible menu item for
			// the new page.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	// ///////////////////////////////////////
	// LIFE CYCLE METHODS
	// ///////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default search type, matching the radio group's fallback case.
		mSearchType = SearchType.BIBLE;

		mViewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
		// These listeners are set before any adapter exists; showFragment creates the adapter
		// later.
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setOnTouchListener(mOnTouchListener);
		mSearchRadioGroup = (RadioGroup) findViewById(R.id.main_radio_group_search_type);
		// Maps each radio button id to a SearchType, and any unknown id falls back to BIBLE.
		mSearchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
				switch (checkedRadioButtonId) {
				case R.id.main_radio_button_search_type_bible:
					mSearchType = SearchType.BIBLE;
					break;
				case R.id.main_radio_button_search_type_articles:
					mSearchType = SearchType.ARTICLES;
					break;
				case R.id.main_radio_button_search_type_current:
					mSearchType = SearchType.CURRENT_PAGE;
					break;
				default:
					mSearchType = SearchType.BIBLE;
					break;
				}
			}

		});
		mCurrentPageRadioButton = (FontTextSizeRadioButton) findViewById(R.id.main_radio_button_search_type_current);
		
		// Hidden from the start when the subclass offers no current-page search; the page listener
		// shows it again on the Bible page.
		if (!showsCurrentPageSearch()) {
			mCurrentPageRadioButton.setVisibility(View.GONE);
		}

		// The type bar starts hidden and collapsed. The search click listener makes it visible and
		// expands it.
		mSearchRadioGroup.setVisibility(View.GONE);
		AndroidUtil.collapse(mSearchRadioGroup);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Log.i("MasterActivity", "Adding search to AB");
		ActionBar ab = getSupportActionBar();
		// Each menu rebuild creates a new search view, so the click and close listeners are set on
		// it again. A subclass that replaces them must do so after calling this method.
		mABSearchView = ActionBarHelper.addSearchToMenu(getResources().getString(R.string.web_bible_search_hint), getResources().getString(R.string.web_bible_search_title),
				R.drawable.ic_action_search, ab, menu, mOnQueryTextListener);
		mABSearchView.setOnSearchClickListener(mOnSearchClickedListener);
		mABSearchView.setOnCloseListener(mOnSearchCloseListener);

		updateSearchIcon();
		// The Bible item is inflated only on the main page. mBibleMenuItem therefore keeps the
		// item from the last menu built on that page.
		if (mViewPager.getCurrentItem() == MAIN_PAGE_NUMBER) {
			getMenuInflater().inflate(R.menu.view_pager_menu, menu);
			mBibleMenuItem = menu.findItem(R.id.menu_bible);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up on the Bible page returns to the main page, and up on the main page closes the
		// activity. Unknown ids report false.
		boolean isHandled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (mViewPager.getCurrentItem() == BIBLE_PAGE_NUMBER) {
				mViewPager.setCurrentItem(MAIN_PAGE_NUMBER);
			} else if (mViewPager.getCurrentItem() == MAIN_PAGE_NUMBER) {
				finish();
			}
			break;
		case R.id.menu_bible:
			switchToBible();
			break;
		default:
			isHandled = false;
			break;
		}
		return isHandled;
	}

	@Override
	public void onBackPressed() {
		// On the Bible page, the Bible fragment gets the first chance to handle back; the pager
		// returns to the main page only when the fragment reports it did not. Off the Bible page,
		// the MasterActivity behaviour finishes the activity.
		if (mViewPager.getCurrentItem() == BIBLE_PAGE_NUMBER) {
			Fragment secondaryFrag = mViewPagerAdapter.getSecondaryFragment();
			boolean wasFragHandled = false;
			if (secondaryFrag instanceof IOnBackPressedFragment) {
				wasFragHandled = ((IOnBackPressedFragment) secondaryFrag).fragOnBackPressed();
			}
			if (!wasFragHandled) {
				mViewPager.setCurrentItem(MAIN_PAGE_NUMBER);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a Bible search result is handled. Off the Bible page it switches there; on it, the
		// Bible fragment refreshes.
		if (requestCode == SearchActivity.REQUEST_CODE_SEARCH && resultCode == SearchActivity.RESULT_CODE_BIBLE_SEARCH) {
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				switchToBible();
			} else {
				((BibleFragment) mViewPagerAdapter.getItem(BIBLE_PAGE_NUMBER)).refresh();
			}
		}
	}

	@Override
	public SearchView getSearchView() {
		return mABSearchView;
	}

	@Override
	public SearchView.OnQueryTextListener getOnQueryTextChangedListener() {
		return mOnQueryTextListener;
	}

	@Override
	public SearchType getCurrentSearchType() {
		return mSearchType;
	}

	@Override
	public void refresh() {
		// mVisibleFrag is null until showFragment runs, so a refresh from an early onResume does
		// nothing.
		if (mVisibleFrag != null && mVisibleFrag instanceof IFragment) {
			((IFragment) mVisibleFrag).refresh();
		}
	}

	// ///////////////////////////////////////
	// HELPER METHODS
	// ///////////////////////////////////////

	protected <T> Fragment findOrCreateAndShowFragment(Class<T> fragClass) {
		// Reuses a fragment of this class already held by the fragment manager, or makes a new
		// one, then installs it as the main page.
		Fragment fragment = FragmentHelper.findOrCreateFragment(getSupportFragmentManager(), fragClass);
		showFragment(fragment);
		return fragment;
	}

	protected void showFragment(Fragment fragIn) {
		// The adapter is created only on the first call, when mVisibleFrag is still null.
		// updateVisibleFrag then supplies the real fragment.
		if (mViewPagerAdapter == null) {
			mViewPagerAdapter = new BibleViewPagerAdapter(getSupportFragmentManager(), mVisibleFrag);
			mViewPager.setAdapter(mViewPagerAdapter);
		}

		mVisibleFrag = fragIn;
		mViewPagerAdapter.updateVisibleFrag(mVisibleFrag);
		// Refreshes the new fragment immediately through refresh.
		refresh();
	}

	@Override
	protected int getLayoutId() {
		return (R.layout.activity_view_pager);
	}

	protected void switchToBible(VerseNotification verseNotification) {
		switchToBible(verseNotification.getBookId(), verseNotification.getChapterId(), verseNotification.getFirstVerseId());
	}

	protected void switchToBible(String linkUrl) {
		// passageSelected returns the book, chapter and verse ids at indexes 0, 1 and 2.
		int[] bibleValues = LinkHandler.passageSelected(this, linkUrl);
		switchToBible(bibleValues[0], bibleValues[1], bibleValues[2]);
	}

	@Override
	public void switchToBible(int bookId, int chapterId, int verseId) {
		// A refresh is flagged only when the passage differs. For example, book 1 chapter 3 verse
		// 1 against a stored book 1 chapter 3 verse 5 sets the flag, while the same three values
		// leave it untouched.
		if (bookId != BibleState.bookId || chapterId != BibleState.chapterId || verseId != BibleState.verseId) {
			BibleState.setNeedsRefresh();
		}
		BibleState.bookId = bookId;
		BibleState.chapterId = chapterId;
		// The chapter count is reloaded from the database on every call, even when the book has
		// not changed.
		BibleState.chapterCount = DBHandler.getInstance().getChapterCount(this, bookId);
		BibleState.verseId = verseId;
		switchToBible();
	}

	public Fragment getVisibleFragment() {
		return mVisibleFrag;
	}

	/**
	 * Does nothing when already on the Bible page. Otherwise the smooth scroll triggers
	 * onPageSelected, which sets up the bar for the Bible.
	 */
	protected void switchToBible() {
		if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
			mViewPager.setCurrentItem(BIBLE_PAGE_NUMBER, true);
		}
	}

	/**
	 * Subclasses return true to offer the current-page search type on the main page as well.
	 */
	protected boolean showsCurrentPageSearch() {
		return false;
	}

	protected void adjustSearchTypeBarForActionBar() {
		if (mSearchRadioGroup != null) {
			// The action bar height is read now and applied in a post, so the type bar sits just
			// below the bar. The cast requires the group's parent to be a RelativeLayout, and the
			// params are reset only when the margin differs.
			final int marginTop = AndroidUtil.getActionBarHeight(this);
			mSearchRadioGroup.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchRadioGroup.getLayoutParams();
					if (params.topMargin != marginTop) {
						params.topMargin = marginTop;
						mSearchRadioGroup.setLayoutParams(params);
					}
				}
			});
		}
	}

	private void updateSearchIcon() {
		// search_button is looked up inside the search view; if it is absent, the icon is left
		// unchanged.
		final ImageView ivIcon = (ImageView) mABSearchView.findViewById(R.id.search_button);
		if (ivIcon != null) {
			ivIcon.setImageResource(R.drawable.ic_action_search);
		}
	}

	// ///////////////////////////////////////
	// GESTURES
	// ///////////////////////////////////////

	protected View.OnClickListener mOnSearchClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("MasterActivity", "Search Opened");
			mSearchRadioGroup.setVisibility(View.VISIBLE);
			// Expands the group to 60 dp, converted to pixels for the screen's density.
			AndroidUtil.expand(mSearchRadioGroup, AndroidUtil.convertDpToPx(ViewPagerMasterActivity.this, 60));
		}
	};

	protected SearchView.OnCloseListener mOnSearchCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			Log.i("MasterActivity", "Search Closed");
			// Made visible before collapsing, as the click listener does before expanding.
			// Returning false lets the SearchView carry out its default close.
			mSearchRadioGroup.setVisibility(View.VISIBLE);
			AndroidUtil.collapse(mSearchRadioGroup);
			return false;
		}
	};

	/**
	 * -1 means no swipe in progress. The first MOVE sets the start, and it is reset after a
	 * recognised swipe, on UP or on cancel.
	 */
	float startX = -1, startY = -1;
	/**
	 * Thresholds in raw touch pixels: a swipe needs more than 60 of horizontal movement and less
	 * than 40 of vertical movement.
	 */
	int MIN_SWIPE_DISTANCE = 60;
	int MAX_DY = 40;

	protected View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Off the Bible page, every event goes straight to the pager.
			if (mViewPager.getCurrentItem() == BIBLE_PAGE_NUMBER) {
				BibleFragment frag = (BibleFragment) mViewPagerAdapter.getSecondaryFragment();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Do nothing with the down event
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// DOWN is ignored, so the first MOVE records the start point.
					startX = startX < 0 ? event.getX() : startX;
					startY = startY < 0 ? event.getY() : startY;
					float endX = event.getX(), dx = endX - startX;
					float endY = event.getY(), dy = endY - startY;
					// Rightward movement while the indexer is open is passed to the pager.
					if (startX < endX && frag.isVerseIndexerShowing()) {
						v.onTouchEvent(event);
					} else if (startX >= endX) {
						// Example: a swipe starts at x 300, y 200 and a MOVE reaches x 230, y 220.
						// That gives dx -70 and dy 20, past 60 and under 40, so a hidden indexer
						// is shown and the start is reset for the next swipe.
						if (Math.abs(dx) > MIN_SWIPE_DISTANCE && Math.abs(dy) < MAX_DY) {
							if (startX > endX && !frag.isVerseIndexerShowing()) {
								frag.showVerseIndexer();
							} else {
								v.onTouchEvent(event);
							}
							startX = -1;
							startY = -1;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// UP repeats the rightward test against the stored start, then clears the
					// gesture state.
					float endX = event.getX();
					if (startX < endX && frag.isVerseIndexerShowing()) {
						v.onTouchEvent(event);
					}
					startX = -1;
					startY = -1;
				} else {
					// Other actions, such as cancel, are consumed and never reach the pager. A cancel
					// ends the gesture, so the next one measures from its own start.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						startX = -1;
						startY = -1;
					}
					return true;
				}
				// While the verse indexer is hidden, the pager receives the event here, and only
				// here.
				if (!frag.isVerseIndexerShowing()) {
					v.onTouchEvent(event);
				}
			} else {
				v.onTouchEvent(event);
			}
			// Every event is reported as consumed, so the pager sees only what this listener
			// forwards through v.onTouchEvent.
			return true;
		}
	};
}
