/*
 * Shows one topic's article in a web view fragment, with no previous or next stepping. getExtras
 * resolves the topic from the intent's category key and topic id. refresh resolves it again and
 * finishes with a toast when it is missing. getContent wraps the article in a body element, and
 * only definition and Bible passage links are handled.
 */
package com.garlatra.activities.home;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.Topic;
import com.garlatra.fragments.home.WebViewFragment;
import com.garlatra.handlers.LinkHandler;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.analytics.NewLifeGAI;

import java.util.Locale;

public class TopicWebActivity extends ViewPagerMasterActivity implements WebViewFragment.WebViewFragmentListener {

	public static final String EXTRA_CATEGORY_KEY = "CATEGORY_KEY";
	public static final String EXTRA_TOPIC_ID = "TOPIC_ID";

	/**
	 * When this extra is absent or empty, getMainTitle falls back to the topic's title.
	 */
	public static final String EXTRA_PAGE_TITLE = "PAGE_TITLE";

	WebViewFragment mFragment;
	SearchView mSearchView;

	private String mCategoryKey;
	private int mTopicId;

	private String mPageTitle;

	private Topic mTopic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getExtras();

		NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH, "Topic - %d", mTopicId));

		findOrCreateAndShowFragment(WebViewFragment.class);

		// Changing the back arrow
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}

	private void getExtras() {
		Bundle extras = getIntent().getExtras();

		// Set the member variables
		mCategoryKey = extras.getString(EXTRA_CATEGORY_KEY);
		mTopicId = extras.getInt(EXTRA_TOPIC_ID);

		Category category = DataModel.getInstance().getCategory(mCategoryKey);

		// A key that names no category (e.g. before the data is loaded again after a process
		// restore) leaves mTopic null, and refresh shows the not-found toast and finishes.
		mTopic = category != null ? category.getTopicById(mTopicId) : null;

		mPageTitle = extras.getString(EXTRA_PAGE_TITLE);
	}

	@Override
	public String getContent() {

		String topicHTML = "";

		topicHTML += "<body>";
		// A null or empty article gives an empty body; unlike the question screen, no content
		// wrapper div is added.
		topicHTML += Validation.isStringNullOrEmpty(mTopic.getArticle()) ? "" : mTopic.getArticle();
		topicHTML += "</body>";

		return topicHTML;
	}

	@Override
	public String getMainTitle() {
		if (mPageTitle != null && !mPageTitle.equals("")) {
			return mPageTitle;
		} else {
			return mTopic.getTitle();
		}
	}

	@Override
	public String getSubTitle() {
		return "";
	}

	@Override
	public WebViewFragment.Navigation navigationType() {
		return WebViewFragment.Navigation.NONE;
	}

	@Override
	public boolean nextAvailable() {
		return false;
	}

	@Override
	public boolean previousAvailable() {
		return false;
	}

	@Override
	public boolean isBibleAnswers() {
		return false;
	}

	@Override
	public boolean pageLinkSelected(String url) {
		boolean result = false;

		if (url != null) {
			// Definition links open in a popup
			if (url.contains("/def/")) {
				LinkHandler.definitionSelected(this, url).show();

				result = true;
			} else if (url.contains("/pass/")) {
				switchToBible(url);

				result = true;
			}
		}

		return result;
	}

	@Override
	public void nextPressed() {
		// Not used
	}

	@Override
	public void previousPressed() {
		// Not used
	}

	@Override
	protected boolean showsCurrentPageSearch() {
		return true;
	}

	@Override
	public void refresh() {
		Category category = DataModel.getInstance().getCategory(mCategoryKey);

		// Cleared first, so a missing category leaves mTopic null rather than keeping the earlier
		// topic.
		mTopic = null;

		if (category != null) {
			mTopic = category.getTopicById(mTopicId);
		}

		if (mTopic == null) {
			Toast.makeText(this, getResources().getString(R.string.webview_cannot_find_article), Toast.LENGTH_SHORT).show();
			// finish does not end this method, so the action bar line below still runs.
			finish();
		}

		// This refresh turns off the custom action bar view and does not call super.refresh.
		getSupportActionBar().setDisplayShowCustomEnabled(false);
	}
}
