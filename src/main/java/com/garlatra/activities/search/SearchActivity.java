/*
 * Shows search results for a query and search type taken from the launching intent, in a list that
 * is rebuilt whenever the query or type changes. Each rebuild cancels any running AsyncSearch and
 * hides the list while the new search runs. When results arrive, it fills the one shared adapter
 * and restores the empty view. Tapping a result opens a screen chosen by the result's model class;
 * Bible results pass their position through static BibleState fields rather than intent extras.
 */
package com.garlatra.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garlatra.R;
import com.garlatra.activities.bible.BibleActivity;
import com.garlatra.activities.home.QuestionListActivity;
import com.garlatra.activities.home.QuestionWebActivity;
import com.garlatra.activities.home.TopicWebActivity;
import com.garlatra.activities.parent.MasterActivity;
import com.garlatra.adapters.SearchArrayAdapter;
import com.garlatra.asyncTask.AsyncSearch;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.ActionBarHelper;
import com.garlatra.helpers.enums.SearchType;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends MasterActivity implements
	SearchView.OnQueryTextListener
{
	public static final String EXTRA_QUERY = "QUERY";
	public static final String EXTRA_SEARCH_TYPE = "SEARCH_TYPE";

	public final static int REQUEST_CODE_SEARCH = 1000;

	public final static String EXTRA_BIBLE_SEARCH = "BIBLE_SEARCH";
	/**
	 * Shares the value 1000 with REQUEST_CODE_SEARCH.
	 */
	public final static int RESULT_CODE_BIBLE_SEARCH = REQUEST_CODE_SEARCH;

	private SearchView mSearchView;
	private ListView mList;
	private SearchArrayAdapter mAdapter;
	private FontTextSizeTextView mEmptyText;
	/**
	 * Holds the current search; it is set back to null when that search delivers its result or is
	 * replaced, so non-null means a search is still pending.
	 */
	AsyncSearch mSearchTask;

	private String mCurrentFilter;
	private SearchType mSearchType;
	private RadioGroup mSearchRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mList = (ListView)findViewById(android.R.id.list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemSelected(mAdapter.getItem(position));
			}			
		});
		mEmptyText = (FontTextSizeTextView)findViewById(android.R.id.empty);

		// The launching intent must carry both extras, and the search type must be a SearchType,
		// because mSearchType is dereferenced just below.
		mCurrentFilter = getIntent().getExtras().getString(SearchActivity.EXTRA_QUERY);
		mSearchType = (SearchType)getIntent().getExtras().get(EXTRA_SEARCH_TYPE);

		mSearchRadioGroup = (RadioGroup)findViewById(R.id.search_radio_group_search_type);
		// The radio button is checked before the listener is attached, so this initial selection
		// starts no search; the call to updateAdapter further down starts the first one.
		mSearchRadioGroup.check(mSearchType.equals(SearchType.BIBLE) ? 
				R.id.search_radio_button_search_type_bible : R.id.search_radio_button_search_type_articles);

		mSearchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId)
				{					
					case R.id.search_radio_button_search_type_bible:
						mSearchType = SearchType.BIBLE;
						break;
					case R.id.search_radio_button_search_type_articles:
						mSearchType = SearchType.ARTICLES;
						break;
					// An unknown button id falls back to a Bible search.
					default:
						mSearchType = SearchType.BIBLE;
						break;
				}
				
				updateAdapter();
			}
		});
		
		updateAdapter();
		
		ActionBar ab = getSupportActionBar();
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setTitle(mCurrentFilter);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}

	@Override
	protected void onDestroy() {
		// A search still running would otherwise keep this screen and fill its list when it ends.
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar ab = getSupportActionBar();
		mSearchView = ActionBarHelper.addSearchToMenu(
			getResources().getString(R.string.web_bible_search_hint),
			getResources().getString(R.string.web_bible_search_title),
			R.drawable.ic_action_search,
			ab, 
			menu, 
			this);
		// Passing false shows the current query without submitting it, so opening the menu starts
		// no new search.
		mSearchView.setQuery(mCurrentFilter, false);
		return true;
    }
	
	public void clearAdapter() {
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}
	
	/**
	 * The adapter is created once and reused. Any earlier task is cancelled before a new one
	 * starts, so AsyncTask routes it to onCancelled instead of onPostExecute, and a stale result
	 * cannot overwrite the list.
	 */
	public void updateAdapter() {
		if (mAdapter == null) {
			mAdapter = new SearchArrayAdapter(this, new ArrayList<Object>());
			mList.setAdapter(mAdapter);
		}

		if (mSearchTask != null)
		{
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		
		mSearchTask = new AsyncSearch(this, mSearchType) {
			@Override
			protected void onPreExecute() {
				setSupportProgressBarIndeterminateVisibility(true);
				
				//Clear Empty Text to set as ProgressBar instead
		    	mList.setVisibility(View.INVISIBLE);
				mList.setEmptyView(null);
				
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				
	            super.onPreExecute();
			}
			@Override
			protected void onPostExecute(List<Object> result) {
				
				// The result list must be non-null, since its size is read here and it is added to
				// the adapter below.
				Log.i("SearchActivity", "On Result with count " + result.size());
				getSupportActionBar().setTitle(mCurrentFilter);

				mAdapter.clear();
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
				
            	mList.setVisibility(View.VISIBLE);
				// Clearing the reference tells onDestroy and the next updateAdapter that there is
				// nothing left to cancel.
				mSearchTask = null;

				mList.setEmptyView(mEmptyText);
				setSupportProgressBarIndeterminateVisibility(false);		
				
				super.onPostExecute(result);
			}
		};
		
		mSearchTask.execute(mCurrentFilter);
	}
	
	public SearchArrayAdapter getAdapter() {
		// Each call starts a new search, and results arrive asynchronously, so the returned
		// adapter may still be empty.
		updateAdapter();
		return mAdapter;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_search;
	}
	
	/**
	 * Topics with questions open the question list, and other topics open the topic page with an
	 * empty title. Questions open their own page, and Bible verses open the Bible screen. Objects
	 * of any other type are ignored.
	 */
	public void itemSelected(Object obj) {
		if (obj instanceof AsyncSearch.SearchTopicModel) {
			
			AsyncSearch.SearchTopicModel model = (AsyncSearch.SearchTopicModel)obj;
			if (model.hasQuestions) {
				Intent intent = new Intent(getApplicationContext(), QuestionListActivity.class);
				intent.putExtra("CATEGORY_KEY", model.categoryKey);
				intent.putExtra("TOPIC_ID", model.topicId);
				intent.putExtra("TITLE", model.title);
				intent.putExtra("EXTRA_HEADER_RES_ID_KEY", model.icon);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), TopicWebActivity.class);
	            intent.putExtra("CATEGORY_KEY", model.categoryKey);
	            intent.putExtra("TOPIC_ID", model.topicId);
	            intent.putExtra("PAGE_TITLE", "");
	            startActivity(intent);
			}
			
		} else if (obj instanceof AsyncSearch.SearchQuestionModel) {
			
			AsyncSearch.SearchQuestionModel model = (AsyncSearch.SearchQuestionModel)obj;
			Intent intent = new Intent(this, QuestionWebActivity.class);
		    intent.putExtra("CATEGORY_KEY", model.categoryKey);
		    intent.putExtra("TOPIC_ID", model.topicId);
		    intent.putExtra("QUESTION_ID", model.questionId);
		    intent.putExtra("TITLE", model.title);
		    startActivity(intent);
			
		} else if (obj instanceof AsyncSearch.SearchBibleModel) {
			
			AsyncSearch.SearchBibleModel model = (AsyncSearch.SearchBibleModel)obj;
			BibleState.bookId = model.bookId;
            BibleState.chapterId = model.chapterId;
            // The chapter count is read from the database for the chosen book, because the search
            // model carries only the book, chapter and verse.
            BibleState.chapterCount = DBHandler.getInstance().getChapterCount(this, model.bookId);
            BibleState.verseId = model.verseId;
            // The Bible intent has no extras, so the chosen position reaches the Bible screen only
            // through these static BibleState fields, all set before it starts.
            BibleState.setNeedsRefresh();
			Intent intent = new Intent(this, BibleActivity.class);
			
			startActivity(intent);
		}
	}

	@Override
	public void refresh()
	{
		updateAdapter();
		// Reruns the current search and reapplies the background colour for the current mode.
		if (mList != null) mList.setBackgroundColor(Settings.getInstance().getCurrentModeBackgroundColor(this));
	}

	@Override
	protected boolean requestFeatureIndeterminateProgress()
	{
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Typing starts no search; only a submitted query does.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {

		// On submit, the query replaces the filter and the list is emptied at once. The search
		// view is then collapsed and unfocused so the new results are visible. Returning false
		// leaves the default handling to SearchView.
		if (s != null)
		{
			mCurrentFilter = s;
			clearAdapter();
			updateAdapter();
			mSearchView.onActionViewCollapsed();
			mSearchView.clearFocus();
		}
		return false;
	}

}
