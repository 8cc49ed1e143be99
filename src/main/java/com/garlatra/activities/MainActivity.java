/*
 * Hosts the app's home screen: a drawer of navigation items chooses which fragment fills the main
 * page of a pager, and the other page shows the Bible. onCreate builds the drawer, shows the last
 * selected item and, on a fresh start only, opens any deep link in the launch extras and may offer
 * the device language. The drawer listener either starts a separate activity or calls
 * showFragment, which records the selection, sets the action bar and asks the parent to find or
 * create the fragment class that fragmentClassFor maps to. refresh, didUpdateNightMode and
 * updateDrawer rebuild the drawer so its items and colour follow the current language and mode.
 */
package com.garlatra.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlatra.R;
import com.garlatra.activities.home.QuestionWebActivity;
import com.garlatra.activities.home.TopicWebActivity;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.activities.user.LoginActivity;
import com.garlatra.activities.user.RegisterEditActivity;
import com.garlatra.activities.whatsnew.WhatsNewActivity;
import com.garlatra.adapters.DrawerListAdapter;
import com.garlatra.asyncTask.AsyncLanguageChange;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.category.Category;
import com.garlatra.data.model.category.CategoryRoot;
import com.garlatra.data.model.category.Question;
import com.garlatra.data.model.category.Topic;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.fragments.about.AboutUsFragment;
import com.garlatra.fragments.aboutApp.AboutAppFragment;
import com.garlatra.fragments.addChurch.AddChurchFragment;
import com.garlatra.fragments.church.ChurchFragment;
import com.garlatra.fragments.customize.CustomizeFragment;
import com.garlatra.fragments.donate.DonateFragment;
import com.garlatra.fragments.highlights.HighlightsFragment;
import com.garlatra.fragments.home.HomeFragment;
import com.garlatra.fragments.languages.LanguagesDemoListFragment;
import com.garlatra.fragments.notes.NotesFragment;
import com.garlatra.fragments.notifications.NotificationsFragment;
import com.garlatra.fragments.settings.SettingsFragment;
import com.garlatra.fragments.tools.ToolsFragment;
import com.garlatra.helpers.ActionBarHelper;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.helpers.notifications.NotificationHelper;

import java.util.List;

/**
 * Home screen. Page 0 of the pager shows the fragment of the selected drawer item and page 1 the
 * Bible. It also opens the deep links and notifications that SplashActivity forwards as extras.
 */
public class MainActivity extends ViewPagerMasterActivity implements SettingsFragment.SettingsFragmentListener {

	/**
	 * Extra keys read by handleNavigationExtras; the writer key alone decides a Bible jump, and
	 * the chapter and verse keys are optional.
	 */
	public static final String EXTRA_BIBLE_NAV_WRITER_ID = "EXTRA_BIBLE_NAV_WRITER_ID";
	public static final String EXTRA_BIBLE_NAV_CHAPTER_ID = "EXTRA_BIBLE_NAV_CHAPTER_ID";
	public static final String EXTRA_BIBLE_NAV_VERSE_ID = "EXTRA_BIBLE_NAV_VERSE_ID";
	/**
	 * The category key decides an article jump; the topic and question keys default to 0 when
	 * absent.
	 */
	public static final String EXTRA_ARTICLE_NAV_CATEGORY_INDEX = "EXTRA_ARTICLE_NAV_CATEGORY_INDEX";
	public static final String EXTRA_ARTICLE_NAV_TOPIC_INDEX = "EXTRA_ARTICLE_NAV_TOPIC_INDEX";
	public static final String EXTRA_ARTICLE_NAV_QUESTION_INDEX = "EXTRA_ARTICLE_NAV_QUESTION_INDEX";

	/**
	 * The drawer views and adapter are set in onCreate and replaced by updateDrawer, so all later
	 * handlers assume they are non-null.
	 */
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	DrawerListAdapter mDrawerAdapter;

	// ///////////////////////////////////////
	// LIFE CYCLE METHODS
	// ///////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The drawer list must be found before updateDrawer, which sets its adapter and
		// background.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.main_drawer_list);
		mDrawerList.setOnItemClickListener(mOnDrawerItemClickListener);
		updateDrawer();

		// The daily verse is the first entry of the notifications list, on until the user turns it off.
		NotificationHelper.addDailyNotificationToList(this);

		// Showing the stored selection here restores the same page after the activity is
		// recreated.
		showFragment(MainNavigationItem.getSelectedNavItem());

		// A saved state means a recreation such as a rotation, so the launch link is not opened a
		// second time and the language offer is not repeated.
		if (savedInstanceState == null) {
			handleNavigationExtras(getIntent());
			offerDeviceLanguage();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls return the new extras rather than the
		// launch ones.
		setIntent(intent);
		handleNavigationExtras(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On the main page the home button toggles the drawer instead of finishing.
		if (item.getItemId() == android.R.id.home && mViewPager.getCurrentItem() == MAIN_PAGE_NUMBER) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, and only a second press reaches the parent's handling.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void refresh() {
		// The drawer is rebuilt on every refresh, so language or mode changes reach its items and
		// background colour.
		updateDrawer();
		// A fragment the pager has not attached yet refreshes itself when its view is made.
		if (mVisibleFrag != null && mVisibleFrag.getView() != null) {
			super.refresh();
		}
	}

	// ///////////////////////////////////////
	// NAVIGATION
	// ///////////////////////////////////////

	protected AdapterView.OnItemClickListener mOnDrawerItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter holds the filtered list, so its item is used rather than atIndex.
			MainNavigationItem navItem = mDrawerAdapter.getItem(position);
			// The drawer closes before any branch runs, so it is shut whether a fragment or
			// another activity is shown.
			mDrawerLayout.closeDrawer(mDrawerList);

			switch (navItem) {
			// These three items start other screens and never change the selected item, so
			// returning still shows the previous fragment.
			case WHATS_NEW:
				startActivity(new Intent(MainActivity.this, WhatsNewActivity.class));
				break;
			case ACCOUNT:
				startActivity(new Intent(MainActivity.this, User.isLoggedIn() ? RegisterEditActivity.class : LoginActivity.class));
				break;
			case SHARE_APP:
				Intent shareIntent = ActionBarHelper.getShareAppIntent(MainActivity.this);
				// A null share intent ends the click without opening anything.
				if (shareIntent != null) {
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
				}
				break;
			default:
				showFragment(navItem);
				break;
			}
		}
	};

	/**
	 * Selects the item and shows its fragment on the main page.
	 */
	public void showFragment(MainNavigationItem navItem) {
		// The selection is stored first, so it is already current when fragmentClassFor and later
		// code such as offerDeviceLanguage read it.
		MainNavigationItem.setSelectedNavItem(navItem);
		mViewPager.setCurrentItem(MAIN_PAGE_NUMBER);

		getSupportActionBar().setTitle(navItem.title(this));
		// Only HOME gets the custom indicator; passing null gives every other item the default up
		// indicator.
		getSupportActionBar().setHomeAsUpIndicator(navItem.equals(MainNavigationItem.HOME) ? getResources().getDrawable(R.drawable.ic_home_newlife) : null);

		// The parent looks up or creates a fragment of this class, so each item has exactly one
		// class and repeated selections reuse its instance.
		findOrCreateAndShowFragment(fragmentClassFor(navItem));
	}

	/**
	 * Any item without a case, HOME included, maps to HomeFragment, so an unexpected stored item
	 * still shows a page.
	 */
	private Class<?> fragmentClassFor(MainNavigationItem navItem) {
		switch (navItem) {
		case HIGHLIGHTS:
			return HighlightsFragment.class;
		case NOTES:
			return NotesFragment.class;
		case NOTIFICATIONS:
			return NotificationsFragment.class;
		case CUSTOMIZE:
			return CustomizeFragment.class;
		case TOOLS:
			return ToolsFragment.class;
		case ABOUT_US:
			return AboutUsFragment.class;
		case ABOUT_APP:
			return AboutAppFragment.class;
		case ADD_CHURCH:
			return AddChurchFragment.class;
		case DONATE:
			return DonateFragment.class;
		case SETTINGS:
			return SettingsFragment.class;
		case LANGUAGES_DEMO:
			return LanguagesDemoListFragment.class;
		case CHURCH:
			return ChurchFragment.class;
		default:
			return HomeFragment.class;
		}
	}

	/**
	 * Opens the Bible passage, article or notification that SplashActivity put in the extras.
	 */
	private void handleNavigationExtras(Intent intent) {
		// An intent with no extras, such as a normal launch, returns without doing anything.
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		// Only one link is acted on per intent, checked in this order. For example, extras with
		// the writer key only open chapter 1, verse 1 of that writer.
		if (extras.containsKey(EXTRA_BIBLE_NAV_WRITER_ID)) {
			switchToBible(extras.getInt(EXTRA_BIBLE_NAV_WRITER_ID), extras.getInt(EXTRA_BIBLE_NAV_CHAPTER_ID, 1), extras.getInt(EXTRA_BIBLE_NAV_VERSE_ID, 1));
		} else if (extras.containsKey(EXTRA_ARTICLE_NAV_CATEGORY_INDEX)) {
			openArticle(extras.getInt(EXTRA_ARTICLE_NAV_CATEGORY_INDEX), extras.getInt(EXTRA_ARTICLE_NAV_TOPIC_INDEX), extras.getInt(EXTRA_ARTICLE_NAV_QUESTION_INDEX));
		} else if (extras.containsKey(NotificationHelper.EXTRA_NOTIFICATION)) {
			// The notification's serialized verse object goes to the overload of switchToBible
			// that takes it.
			switchToBible((VerseNotification) extras.getSerializable(NotificationHelper.EXTRA_NOTIFICATION));
		}
	}

	/**
	 * The indexes are 0-based positions in the category's topics and the topic's questions. A
	 * topic without that question opens as a topic article; an unknown topic opens nothing.
	 */
	private void openArticle(int categoryIndex, int topicIndex, int questionIndex) {
		// The index becomes a category key, and an unknown key or an empty topic list ends here
		// without opening anything.
		String categoryKey = CategoryRoot.categoryKeyForIndex(categoryIndex);
		Category category = DataModel.getInstance().getCategory(categoryKey);
		if (category == null || category.getTopics() == null || topicIndex < 0 || topicIndex >= category.getTopics().size()) {
			return;
		}

		// With the key defaults of 0, a link that holds only a category opens its first topic, and
		// that topic's first question if it has questions.
		Topic topic = category.getTopics().get(topicIndex);
		List<Question> questions = topic.getQuestions();
		Intent intent;
		// The hasQuestions test runs first, so questions.size() is read only when it passes. For
		// example, questionIndex 5 on a topic with 2 questions falls through to the topic page.
		if (topic.hasQuestions() && questionIndex >= 0 && questionIndex < questions.size()) {
			intent = new Intent(this, QuestionWebActivity.class);
			intent.putExtra(QuestionWebActivity.EXTRA_CATEGORY_KEY, categoryKey);
			intent.putExtra(QuestionWebActivity.EXTRA_TOPIC_ID, topic.getId());
			intent.putExtra(QuestionWebActivity.EXTRA_QUESTION_ID, questions.get(questionIndex).getId());
			intent.putExtra(QuestionWebActivity.EXTRA_TITLE, topic.getListHeaderTitle());
		} else {
			intent = new Intent(this, TopicWebActivity.class);
			intent.putExtra(TopicWebActivity.EXTRA_CATEGORY_KEY, categoryKey);
			intent.putExtra(TopicWebActivity.EXTRA_TOPIC_ID, topic.getId());
			intent.putExtra(TopicWebActivity.EXTRA_PAGE_TITLE, "");
		}
		startActivity(intent);
	}

	/**
	 * On the home screen, offers the device language's database when it differs from the current
	 * language, unless the user declined before (AsyncLanguageChange stores that).
	 */
	private void offerDeviceLanguage() {
		// The comparison uses only the language part of the device locale, so a region change
		// alone never triggers an offer.
		String deviceLang = getResources().getConfiguration().locale.getLanguage();
		// A missing flag reads as false, so the offer is shown until AsyncLanguageChange stores a
		// decline.
		boolean declined = getSharedPreferences("com.garlatra.preferences", Context.MODE_PRIVATE).getBoolean("UserLangAvailable", false);
		// The startsWith test treats a current code that begins with the device language as a
		// match. For example, device "pt" with a current code beginning "pt" makes no offer, while
		// device "es" with a current "en" code does.
		if (MainNavigationItem.getSelectedNavItem().equals(MainNavigationItem.HOME) && !declined
				&& !Settings.getInstance().getCurrentLangCode().startsWith(deviceLang)) {
			new AsyncLanguageChange(this, getVisibleFragment()).execute();
		}
	}

	private void updateDrawer() {
		// A fresh adapter is built from the items for the current language, which replaces any
		// click positions the old list had.
		mDrawerAdapter = new DrawerListAdapter(this, MainNavigationItem.getNavItemsForCurrentLanguage());
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setBackgroundColor(Settings.getInstance().getCurrentModeBackgroundColor(this));
	}

	// ///////////////////////////////////////
	// LISTENERS
	// ///////////////////////////////////////

	@Override
	public void saveSettings() {
		// Settings is a shared instance, so this writes whatever any settings fragment changed in
		// it.
		Settings.getInstance().save(this);
	}

	@Override
	public void didUpdateNightMode() {
		updateDrawer();
	}

	/**
	 * Tells the user that the feature (e.g. "bookmark", "note") needs an account, and offers to log
	 * in or register.
	 */
	public static void showNotLoggedInAlert(final Context context, String feature) {
		// The context must be able to show a dialog, and the buttons start activities from it
		// directly.
		new AlertDialog.Builder(context)
				.setTitle(R.string.main_not_logged_in_title)
				.setMessage(String.format(context.getString(R.string.main_not_logged_in_message), feature))
				.setPositiveButton(R.string.user_register_button_title_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				})
				.setNeutralButton(R.string.user_login_button_title_register, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, RegisterEditActivity.class));
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}
}
