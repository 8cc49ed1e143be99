/*
 * Reads a category key from saved state or the intent, then resolves the category and its
 * theme-dependent header image name. The list fragment pulls its adapter, titles, header image and
 * title color from the listener methods here. A page change listener keeps the action bar and
 * search view in step with the pager. On the list page the search listeners are wrappers that set
 * or clear a black action bar background; on the Bible page the parent's listeners are used
 * directly. Selecting a topic opens its question list, the commitment screen or the topic's
 * article.
 */
package com.garlatra.activities.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.adapters.TopicArrayAdapter;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.Topic;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.fragments.home.StretchyHeaderListFragment;
import com.garlatra.helpers.analytics.NewLifeGAI;
import com.garlatra.helpers.utility.AndroidUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the topics of one category under a stretchy header. Pager page 0 holds the topic list and
 * page 1 holds the Bible.
 */
public class TopicListActivity extends ViewPagerMasterActivity implements StretchyHeaderListFragment.StretchyHeaderListFragmentListener<TopicArrayAdapter> {
	/**
	 * Used both for the intent extra and for the saved instance state bundle.
	 */
	public static final String EXTRA_CATEGORY_KEY = "CATEGORY_KEY";

	private String mCategoryKey;

	private TopicArrayAdapter mAdapter;

	/**
	 * Drawable name picked for the current theme; it is turned into an id in getHeaderImageResId
	 * and passed on to QuestionListActivity.
	 */
	private String mHeaderResName;
	private Category mCategory;

	/**
	 * The value stored under this key is the drawable name string, not a resource id.
	 */
	public static final String EXTRA_HEADER_RES_ID_KEY = "EXTRA_HEADER_RES_ID_KEY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before loadCategoryInfo, which needs the intent; mCategory must be loaded
		// before the screen view and title below read it.
		super.onCreate(savedInstanceState);

		// Load information from extras and member variables
		loadCategoryInfo(savedInstanceState);

		NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH, "Category - %d", mCategory.getId()));

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setTitle(mCategory.getTitle());

		// Replaces the parent's listener, but every callback forwards to mOnPageChangeListener, so
		// the parent's page handling still runs.
		mViewPager.setOnPageChangeListener(mListOnPageChangeListener);

		// Create the fragment if it doesn't exist
		findOrCreateAndShowFragment(StretchyHeaderListFragment.class);

		((BibleFragment) mViewPagerAdapter.getSecondaryFragment()).setIsHomeNavigation(true);

		// Wait for ViewPager to be set:
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the pager's queue, so it runs after onCreate returns rather than
				// during it.
				adjustSearchTypeBarForActionBar();
			}
		});

		// Set the back arrow to be a custom image
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The parent's call comes first; the wrapper listeners then replace the search callbacks
		// it set, because the list page is shown first.
		super.onCreateOptionsMenu(menu);

		// Callback for when the search view is opened
		getSearchView().setOnSearchClickListener(mListOnSearchClickListener);

		// Callback for when the search view is closed
		getSearchView().setOnCloseListener(mListOnSearchCloseListener);

		return true;
	}

	// Listener for when the user opens the search view
	View.OnClickListener mListOnSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// On the Bible page the black background is already set by onPageSelected, so only the
			// list page needs it here.
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.black));
				getSupportActionBar().setBackgroundDrawable(cd);
			}

			mOnSearchClickedListener.onClick(view);

		}
	};

	// Search close listener
	SearchView.OnCloseListener mListOnSearchCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {

			// The Bible page keeps its border after the search closes.
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				// Removing ActionBar border
				getSupportActionBar().setBackgroundDrawable(null);
			}

			return mOnSearchCloseListener.onClose();
		}
	};

	ViewPager.OnPageChangeListener mListOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {

			/* IMPORTANT */
			/* Page 0 is the default data, page 1 is the Bible */

			if (page == MAIN_PAGE_NUMBER) {
				// Removing ActionBar border
				getSupportActionBar().setBackgroundDrawable(null);

				// Reinstalls the wrappers, since the Bible branch swapped in the parent's
				// listeners directly.
				getSearchView().setOnSearchClickListener(mListOnSearchClickListener);
				getSearchView().setOnCloseListener(mListOnSearchCloseListener);

				((StretchyHeaderListFragment) mViewPagerAdapter.getPrimaryFragment()).addABHeaders();

			} else if (page == BIBLE_PAGE_NUMBER) {
				// Adding ActionBar border
				ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.black));
				getSupportActionBar().setBackgroundDrawable(cd);

				// The wrappers would only repeat the border handling already done here, so the
				// parent's listeners are used as they are.
				getSearchView().setOnSearchClickListener(mOnSearchClickedListener);
				getSearchView().setOnCloseListener(mOnSearchCloseListener);

				((StretchyHeaderListFragment) mViewPagerAdapter.getPrimaryFragment()).removeABHeaders();
			}

			mOnPageChangeListener.onPageSelected(page);
		}

		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
			mOnPageChangeListener.onPageScrolled(page, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	};

	/**
	 * Load the information from the EXTRAS bundle and send call out to other methods for additional loading
	 */
	private void loadCategoryInfo(Bundle savedInstanceState) {
		Bundle extras = null;

		// Saved state wins over the intent. onSaveInstanceState stores only the category key, so
		// the header name is computed again from the current theme.
		if (savedInstanceState != null) {
			extras = savedInstanceState;
		} else {
			extras = getIntent().getExtras();
		}

		mCategoryKey = extras.getString(EXTRA_CATEGORY_KEY);
		mCategory = DataModel.getInstance().getCategory(mCategoryKey);

		mHeaderResName = mCategory.getHeaderImageName(Settings.getInstance().getThemeId(this));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_CATEGORY_KEY, mCategoryKey);

		super.onSaveInstanceState(outState);
	}

	@Override
	public int getHeaderImageResId() {
		// Resolved from the name on each call.
		return AndroidUtil.getDrawableResId(mHeaderResName);
	}

	@Override
	public final int getStretchyTitleColor() {
		return mCategory.getRGBColor();
	}

	@Override
	public void itemSelected(int position, Object object) {
		if (object instanceof Topic) {
			Topic topic = (Topic) object;

			// Topics with questions open the question list. The others open the commitment screen
			// only for "ready_to_change" at list position 1 (the second row, not topic id 1), and
			// the topic article otherwise.
			if (topic.hasQuestions()) {
				Intent questionIntent = new Intent(getApplicationContext(), QuestionListActivity.class);
				// Literal keys are used here rather than constants.
				questionIntent.putExtra("CATEGORY_KEY", mCategoryKey);
				questionIntent.putExtra("TOPIC_ID", topic.getId());
				questionIntent.putExtra("TITLE", mCategory.getTitle());
				questionIntent.putExtra(EXTRA_HEADER_RES_ID_KEY, mHeaderResName);
				startActivity(questionIntent);
			} else {
				// Launch commitment for follower
				if (mCategoryKey.equals("ready_to_change") && position == 1) {
					Intent intent = new Intent(getApplicationContext(), CommitmentActivity.class);
					startActivity(intent);
				} else {
					Intent topicIntent = new Intent(getApplicationContext(), TopicWebActivity.class);
					topicIntent.putExtra(TopicWebActivity.EXTRA_CATEGORY_KEY, mCategoryKey);
					topicIntent.putExtra(TopicWebActivity.EXTRA_TOPIC_ID, topic.getId());
					// An empty page title makes TopicWebActivity.getMainTitle fall back to the
					// topic's own title.
					topicIntent.putExtra(TopicWebActivity.EXTRA_PAGE_TITLE, "");
					startActivity(topicIntent);
				}
			}
		}
	}

	@Override
	public TopicArrayAdapter getAdapter() {
		// Created once and refilled on every call: clearing first keeps repeated calls from
		// duplicating topics, which are added in the category's order.
		if (mAdapter == null) {
			mAdapter = new TopicArrayAdapter(this);
		}

		mAdapter.clear();

		ArrayList<Topic> topics = mCategory.getTopics();
		for (Topic topic : topics) {
			mAdapter.add(topic);
		}

		return mAdapter;
	}

	@Override
	public String getMainTitle() {
		return mCategory.getTitle();
	}

	@Override
	public String getSubTitle() {
		return getResources().getString(R.string.topic_lets_talk);
	}

	@Override
	public void refresh() {
		// Resolves the category again. If it is missing, a toast is shown and the activity
		// finishes, though super.refresh is still called.
		mCategory = DataModel.getInstance().getCategory(mCategoryKey);

		if (mCategory == null) {
			Toast.makeText(this, getResources().getString(R.string.topic_cannot_find_category), Toast.LENGTH_SHORT).show();
			finish();
		}

		super.refresh();
	}
}
