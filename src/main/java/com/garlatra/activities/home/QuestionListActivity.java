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
import com.garlatra.adapters.QuestionArrayAdapter;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.Question;
import com.garlatra.data.model.category.Topic;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.fragments.home.StretchyHeaderListFragment;
import com.garlatra.helpers.analytics.NewLifeGAI;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.GarlatraUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This activity is for viewing the list of Questions and their related Answers for a
 * selected topic within a category.
 * 
 */
public class QuestionListActivity extends ViewPagerMasterActivity implements
	StretchyHeaderListFragment.StretchyHeaderListFragmentListener<QuestionArrayAdapter> {
	
	public static final String EXTRA_CATEGORY_KEY = "CATEGORY_KEY";
	public static final String EXTRA_TOPIC_ID = "TOPIC_ID";
	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_HEADER_RES_ID_KEY = "EXTRA_HEADER_RES_ID_KEY";

	private QuestionArrayAdapter mAdapter;

	private String mCategoryKey;
	private int mTopicId;
	private String mTitle;
	private boolean mIsCommandments;
	private String mHeaderResName;
	private Topic mTopic;
	
	View.OnClickListener mListOnSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// We only make the background black if we're on the list view
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				ColorDrawable d = new ColorDrawable(getResources().getColor(R.color.black));
				getSupportActionBar().setBackgroundDrawable(d);
			}
			// Also call the super OnSearchCLickListener
			mOnSearchClickedListener.onClick(view);
		}
	};
	
	SearchView.OnCloseListener mListOnSearchCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			if (mViewPager.getCurrentItem() != BIBLE_PAGE_NUMBER) {
				getSupportActionBar().setBackgroundDrawable(null);
			}
			// The parent's result is returned, so the close handling stays unchanged.
			return mOnSearchCloseListener.onClose();
		}
	};
	
    ViewPager.OnPageChangeListener mListOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			// Page 0 installs the list-specific search listeners, and page 1 restores the
			// parent's. Both then pass the event to the parent's listener.
			if(page == MAIN_PAGE_NUMBER) {
				// Make this actionbar transparent and add list items to the stretchy header
				getSupportActionBar().setBackgroundDrawable(null);
				getSearchView().setOnSearchClickListener(mListOnSearchClickListener);
		    	getSearchView().setOnCloseListener(mListOnSearchCloseListener);
				
				StretchyHeaderListFragment f = 
						(StretchyHeaderListFragment) mViewPagerAdapter.getPrimaryFragment();
				f.addABHeaders();
		    }
		    else if (page == BIBLE_PAGE_NUMBER) {
		    	// Make the actionbar background black and remove list items from stretchy header
		    	ColorDrawable d = new ColorDrawable(getResources().getColor(R.color.black));
                getSupportActionBar().setBackgroundDrawable(d);
                getSearchView().setOnSearchClickListener(mOnSearchClickedListener);
		    	getSearchView().setOnCloseListener(mOnSearchCloseListener);
                
		    	StretchyHeaderListFragment f = 
		    			(StretchyHeaderListFragment) mViewPagerAdapter.getPrimaryFragment();
		    	f.removeABHeaders(); 
		    }
		    
			mOnPageChangeListener.onPageSelected(page);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupValues();

		NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH,"Topic - %d",mTopicId));
        
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

        // The listener is set before the fragment is shown, so page changes from the start are
        // routed through it.
        mViewPager.setOnPageChangeListener(mListOnPageChangeListener);
        findOrCreateAndShowFragment(StretchyHeaderListFragment.class);
		((BibleFragment) mViewPagerAdapter.getSecondaryFragment())
			.setIsHomeNavigation(true);
		
		// Adjust the typebar for the custom actionbar
		mViewPager.post(new Runnable() {
			
			@Override
			public void run() {
				adjustSearchTypeBarForActionBar();
			}
			
		});
		
        // Change back button to back arrow icon.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The search view is set up by super's menu creation, so the list listeners replace the
		// defaults here.
		getSearchView().setOnSearchClickListener(mListOnSearchClickListener);
		getSearchView().setOnCloseListener(mListOnSearchCloseListener);
		return true;
	}
	
	/**
	 * Parse the extras from the bundle to get future values for represent the current topic,
	 * category, etc.
	 */
	private void setupValues() {
		// Get the values given
		Bundle b = getIntent().getExtras();
		// Without extras, the category key stays null and the topic id stays 0.
		if (b != null) {
			mCategoryKey = b.getString(EXTRA_CATEGORY_KEY);
			mTopicId = b.getInt(EXTRA_TOPIC_ID);
			mTopic = DataModel.getInstance().getCategory(mCategoryKey).getTopicById(mTopicId);
			// Topic 24 of the "bible_answers" category is treated as the commandments. This needs
			// a non-null category key.
			mIsCommandments = mCategoryKey 
					.equals("bible_answers")
					&& mTopicId == 24;
			mTitle = b.getString(EXTRA_TITLE);
			
			mHeaderResName = b.getString(EXTRA_HEADER_RES_ID_KEY);
		}
	}
	
	@Override
	public int getHeaderImageResId() {
		return AndroidUtil.getDrawableResId(mHeaderResName);
	}

	@Override
	public final int getStretchyTitleColor() {
		return DataModel.getInstance().getCategory(mCategoryKey).getRGBColor();
	}

	@Override
    /**
     * If it is the commandments topic, clicking question 10 will navigate
     * to Exodus 20:3-17 in the bible. Otherwise, go to the question view for the given question.
     */
	public void itemSelected(int position, Object item) {
		// Verify if it is an Question
		if(item instanceof Question) {
			Question q = (Question) item;
			
			if(mIsCommandments) {
				// If this is The Ten Commandments
    			// Pressing 10 navigates to the bible to Exodus 20:3-17
    			if(position == 10) {
    				String passageLink = GarlatraUtil.makePassageLink("2 20:3-17"); 
    				switchToBible(passageLink);
    			}
    		} else {
    			// Otherwise open the question in a new activity
    			String title = mTopic.getListHeaderTitle();
    			Intent intent = new Intent(getApplicationContext(),QuestionWebActivity.class);
    			intent.putExtra(EXTRA_CATEGORY_KEY, mCategoryKey);
    			intent.putExtra(EXTRA_TOPIC_ID, mTopicId);
    			// This literal key must match the one QuestionWebActivity reads.
    			intent.putExtra("QUESTION_ID", q.getId());
    			intent.putExtra(EXTRA_TITLE, title);
    			startActivity(intent);
    		}
		}
	}

	@Override
	public QuestionArrayAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new QuestionArrayAdapter(this);
		}
		// The adapter is reused, so it is cleared first; otherwise each call would append the
		// questions again.
		mAdapter.clear();
		
		ArrayList<Question> questions = mTopic.getQuestions(); 
		for (Question q : questions) {
			mAdapter.add(q);
		}
		
		return mAdapter;
	}

	@Override
	public String getMainTitle() {
		return mTopic.getListHeaderTitle();
	}

	@Override
	public String getSubTitle() {
		return null;
	}

    @Override
    public void refresh() {
       
        Category c = DataModel.getInstance().getCategory(mCategoryKey);
        // The topic is cleared first so that a missing category or topic is detected. In that case
        // a toast is shown and the activity finishes, but super.refresh still runs.
        mTopic = null;
        if (c != null) {
            // The title is replaced by the category's title.
            mTitle = c.getTitle();
            mTopic = c.getTopicById(mTopicId);
        }
    
        if (mTopic == null) {
            Toast.makeText(this, getResources().getString(R.string.question_cannot_find_topic), Toast.LENGTH_SHORT).show();
            finish();
        }
        
        super.refresh();
    }
}
