/*
 * Shows one question's article in a web view fragment. For topic 14 of the "ready_to_change"
 * category (follower mode), it also lets the reader step to the previous or next question.
 * onCreate reads the intent extras, resolves the question and decides follower mode. refresh
 * resolves category, topic and question again from the DataModel and finishes if the question is
 * gone. getContent builds HTML from the article and books, and pageLinkSelected sends tapped links
 * to books, Bible passages, definitions or the stepping methods, which change mQuestionId and
 * refresh the fragment.
 */
package com.garlatra.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.category.Article;
import com.garlatra.data.model.category.Book;
import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.Question;
import com.garlatra.data.model.category.Topic;
import com.garlatra.fragments.home.WebViewFragment;
import com.garlatra.handlers.LinkHandler;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.analytics.Analytics;
import com.garlatra.helpers.analytics.NewLifeGAI;

import java.util.ArrayList;
import java.util.Locale;

public class QuestionWebActivity extends ViewPagerMasterActivity implements WebViewFragment.WebViewFragmentListener {

	/**
	 * Keys read by getExtras; together they must name an existing question, because getExtras
	 * dereferences the looked-up category, topic and question without null checks.
	 */
	public static final String EXTRA_CATEGORY_KEY = "CATEGORY_KEY";
	public static final String EXTRA_TOPIC_ID = "TOPIC_ID";
	public static final String EXTRA_QUESTION_ID = "QUESTION_ID";

	public static final String EXTRA_TITLE = "TITLE";

	/**
	 * Kept from onCreate so nextPressed and previousPressed can ask the fragment to refresh.
	 */
	WebViewFragment mFragment;

	private String mCategoryKey;
	private int mTopicId;
	private int mQuestionId;
	/**
	 * Ids of the first and last question in the follower topic's list. They are set only in
	 * follower mode and otherwise stay 0, but nextAvailable and previousAvailable test isFollower
	 * first, so the 0 is never compared.
	 */
	private int mMinQuestionId;
	private int mMaxQuestionId;

	private String mTitle;

	private Category mCategory;
	private Topic mTopic;
	private Question mQuestion;

	private boolean isFollower;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getExtras();

		NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH, "Question - %d", mQuestionId));

		isFollower = (mCategoryKey.equals("ready_to_change") && mTopicId == 14) ? true : false;

		if (isFollower) {
			Category category = DataModel.getInstance().getCategory("ready_to_change");
			Topic topic = category.getTopicById(mTopicId);

			ArrayList<Question> questions = topic.getQuestions();
			// The first and last list entries are used, not the smallest and largest ids; for
			// example, questions listed with ids 40 through 45 give min 40 and max 45.
			mMaxQuestionId = questions.get(questions.size() - 1).getId();
			mMinQuestionId = questions.get(0).getId();
		}

		mFragment = (WebViewFragment) findOrCreateAndShowFragment(WebViewFragment.class);

		// Changing back arrow
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}

	@Override
	public void refresh() {
		mCategory = DataModel.getInstance().getCategory(mCategoryKey);

		mTopic = null;
		mQuestion = null;

		if (mCategory != null) {
			mTopic = mCategory.getTopicById(mTopicId);
			if (mTopic != null) {
				// Overwrites the title taken from EXTRA_TITLE with the topic's list header title
				// whenever the topic is found.
				mTitle = mTopic.getListHeaderTitle();
			}
		}

		if (mTopic != null) {
			mQuestion = mTopic.getQuestionById(mQuestionId);
		}

		// finish does not end this method, so super.refresh still runs after the toast.
		if (mQuestion == null) {
			Toast.makeText(this, getResources().getString(R.string.webview_cannot_find_article), Toast.LENGTH_SHORT).show();
			finish();
		}

		super.refresh();
	}

	@Override
	public String getContent() {
		StringBuilder supportHTML = new StringBuilder();

		// Runs before the question's article and books are read below.
		Article.buildArticleAndBooks(this, mQuestion, mCategory.getTitle(), mTopic.getTitle(), mCategory.getId(), mTopic.getId(), mQuestion.getId());

		String topicHTML = "";

		topicHTML += "<body>";
		topicHTML += Validation.isStringNullOrEmpty(mQuestion.getArticle()) ? "" : mQuestion.getArticle();

		/*
		 * Build dig deeper list:
		 */

		StringBuilder digDeeperHTML = new StringBuilder();

		ArrayList<Book> books = mQuestion.getBooks();

		// With no books the list stays empty, and the placeholder replacement below inserts
		// nothing.
		if (books != null && books.size() > 0) {
			String digDeeperTitle = getResources().getString(R.string.web_home_dig_deeper);
			digDeeperHTML.append("<h2>" + digDeeperTitle + "</h2>");
			digDeeperHTML.append("<ul>");

			for (Book book : books) {
				// The book title goes into the href unchanged; pageLinkSelected recognises the
				// /book/ segment and hands the whole URL to LinkHandler.bookSelected.
				digDeeperHTML.append("<li><a href=\"/book/" + book.getTitle() + "\">" + book.getTitle() + "</a></li>");
			}
			digDeeperHTML.append("</ul>");
		}

		// The links go after the article inside the body, and their nav/ hrefs come back through
		// pageLinkSelected. With min 40, max 45 and current 40, only the next link is shown.
		if (isFollower) {
			if (previousAvailable())
				topicHTML += "<a id=\"newlife_follower_previous\" href=\"nav/previous\" class=\"previous\">" + getResources().getString(R.string.webview_previous_button) + "</a>";
			if (nextAvailable())
				topicHTML += "<a id=\"newlife_follower_next\" href=\"nav/next\" class=\"next\">" + getResources().getString(R.string.webview_next_button) + "</a>";
		}

		topicHTML += "</body>";

		supportHTML.append(topicHTML);

		String html = supportHTML.toString();
		// The dig deeper list appears only where the article carries this comment marker; without
		// the marker the list is dropped. The next two replacements wrap the body contents in the
		// content div.
		html = html.replace("<!-- DIG DEEPER -->", digDeeperHTML.toString());
		html = html.replace("<body>", "<body><div id=\"content\" class=\"wrap\">");
		html = html.replace("</body>", "</div></body>");

		return html;
	}

	@Override
	public String getMainTitle() {
		return mTitle;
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
		// True only in follower mode when the current id is below the last question's id.
		return isFollower && mMaxQuestionId > mQuestion.getId() ? true : false;
	}

	@Override
	public boolean previousAvailable() {
		return isFollower && mMinQuestionId < mQuestion.getId() ? true : false;
	}

	@Override
	public boolean isBibleAnswers() {
		return false;
	}

	@Override
	public boolean pageLinkSelected(String url) {
		boolean result = false;

		if (url != null) {

			Log.i("QuestionWebActivity", "Link Clicked: " + url);
			// Checks run in this order and the first match wins. True means one of the four link
			// kinds was handled; false covers null and any other URL.
			if (url.contains("/book/")) {

				Intent intent = LinkHandler.bookSelected(this, mQuestion, url, mTitle);
				if (intent != null) {
					startActivity(intent);
				}

				result = true;

			} else if (url.contains("/pass/")) {

				switchToBible(url);

				result = true;

			} else if (url.contains("/def/")) {

				LinkHandler.definitionSelected(this, url).show();

				result = true;

			} else if (url.contains("nav/")) {

				// Any nav/ URL without "next" in it counts as previous.
				if (url.contains("next")) {
					nextPressed();
				} else {
					previousPressed();
				}

				result = true;
			}
		}

		return result;
	}

	@Override
	public void nextPressed() {
		// Steps the id by exactly one and looks it up in the same topic, so stepping expects
		// consecutive ids between the first and last question. The category key is fixed because
		// nav links are rendered only in follower mode.
		mQuestionId += 1;

		NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH, "Question - %d", mQuestionId));

		Category category = DataModel.getInstance().getCategory("ready_to_change");
		Topic topic = category.getTopicById(mTopicId);

		mQuestion = topic.getQuestionById(mQuestionId);

		mFragment.refresh();
	}

	@Override
	public void previousPressed() {
		// Same as nextPressed, stepping down by one.
		mQuestionId -= 1;
		NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH, "Question - %d", mQuestionId));

		Category category = DataModel.getInstance().getCategory("ready_to_change");
		Topic topic = category.getTopicById(mTopicId);

		mQuestion = topic.getQuestionById(mQuestionId);

		mFragment.refresh();
	}

	@Override
	protected boolean showsCurrentPageSearch() {
		return true;
	}

	private void getExtras() {
		Bundle extras = getIntent().getExtras();

		// Set the member variables
		mCategoryKey = extras.getString(EXTRA_CATEGORY_KEY);
		mTopicId = extras.getInt(EXTRA_TOPIC_ID);
		mQuestionId = extras.getInt(EXTRA_QUESTION_ID);

		// Logs the view with the intent's title, before refresh may replace mTitle.
		Category category = DataModel.getInstance().getCategory(mCategoryKey);
		Topic topic = category.getTopicById(mTopicId);
		mQuestion = topic.getQuestionById(mQuestionId);

		mTitle = extras.getString(EXTRA_TITLE);

		Analytics.logArticleView(category.getTitle(), mTitle, mQuestion.getTitle());
	}
}
