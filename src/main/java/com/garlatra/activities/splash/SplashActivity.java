package com.garlatra.activities.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.asyncTask.AsyncSplashDatabaseLoading;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.inspirations.InspirationProvider;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.analytics.Analytics;
import com.garlatra.helpers.analytics.NewLifeGAI;
import com.garlatra.helpers.api.JsonTextHttpResponseHandler;
import com.garlatra.helpers.api.RestClient;
import com.garlatra.helpers.api.WPClient;
import com.garlatra.helpers.notifications.NotificationHelper;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.NetworkMonitorUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Entry screen. It sets up libraries and the database and plays the logo animation, then forwards
 * to MainActivity or to a deep-link or notification target. It finishes as soon as that screen
 * returns.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		
        // Set up Crashlytics
	    Crashlytics crashlyticsKit = new Crashlytics.Builder()
	    	.core(new CrashlyticsCore.Builder().disabled(false).build())
	        .build();
        // Initialize Fabric with Crashlytics.
        Fabric.with(this, crashlyticsKit);

		// Configure Realm for the application
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).build());

        // Load user bible format from account settings
        BibleUserFormatting.matchBibleFormatToWeb(this);

        FacebookSdk.sdkInitialize(getApplicationContext()); // Initialize Facebook.

		RestClient.setUpClient();

        // Reschedule notifications
        NotificationHelper.rescheduleNotifications(this);
						
		//Log out invalid user
		if (User.isLoggedIn()) {
			// A logged-in user is synced only where the current language has accounts. Otherwise
			// the stored password is deleted and the user is removed.
			if (Settings.getInstance().currentLangHasAccounts()) {
				WPClient.syncCurrentUser(new WeakReference<>(this), null);
			} else {
				Realm realm = Realm.getDefaultInstance();
				User user = User.currentUser();
				user.deletePasswordFromAccountManager(this);
				//Remove User from Realm
				realm.beginTransaction();
				// delete(User.class) removes every stored User object, not only the current one,
				// inside a single transaction.
				realm.delete(User.class);
				realm.commitTransaction();
				realm.close();
			}
		}

		//Fetch inspirations when not connected to wifi
		if (!NetworkMonitorUtils.isConnectedWifi(this)) {
			WPClient.getInspirations(new JsonTextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					InspirationProvider.setInspirations(SplashActivity.this, (new Gson()).fromJson(responseString, JsonArray.class));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					throwable.printStackTrace();
					Crashlytics.logException(throwable);
				}

			});
		}

    	// The connection stays open while the next screen runs and is closed in onActivityResult.
    	DBHandler.getInstance().openDBConnection(this);

		// The top margin is one eighth of the screen height; a 1920-pixel-tall screen gives 240
		// pixels.
		final int marginTop = AndroidUtil.getScreenSize(this).y / 8;

		final FontTextSizeTitleTextView txtExplore = (FontTextSizeTitleTextView)findViewById(R.id.splash_text_explore_questions);
		final RelativeLayout.LayoutParams txtExploreParams =  (RelativeLayout.LayoutParams)txtExplore.getLayoutParams();
		txtExploreParams.setMargins(0, marginTop, 0, 0);
		txtExplore.setLayoutParams(txtExploreParams);
		// Stays hidden until its fade-in animation starts.
		txtExplore.setVisibility(View.INVISIBLE);

		final ImageView imgNewLifeLogo = (ImageView)findViewById(R.id.splash_img_newlife_logo);

		final ImageView imgGarlatraLogo = (ImageView)findViewById(R.id.splash_img_garlatra_logo);
		imgGarlatraLogo.setImageResource(AppSettings.isCanadianApp(this) ? R.drawable.splash_garlatra_logo : R.drawable.splash_shareword_logo);

		Settings.getInstance().reset();

		final Settings settings = Settings.getInstance();
		//Allow for Chinese App to not need languages
		if (!AppSettings.isChineseApp(this) && !settings.isCurrentLangSupported()) {
			// The dialog only informs. Its button has no listener, and startup carries on either
			// way.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashActivity.this);
			alertBuilder.setMessage(String.format(getString(R.string.language_not_supported), settings.getCurrentLangAsEnglish(), settings.getCurrentLangCode()))
					.setPositiveButton(R.string.continue_english, null);

			AlertDialog dialog = alertBuilder.create();
			dialog.show();
		}

		settings.fixCurrentLocale(getApplicationContext());
		settings.load(getApplicationContext());

    	// Navigation starts only after database loading succeeds. On failure the exception message
    	// is shown, and Exit finishes the activity.
    	AsyncSplashDatabaseLoading asyncDBLoading = new AsyncSplashDatabaseLoading(SplashActivity.this, new AsyncSplashDatabaseLoading.AsyncSplashDatabaseLoadingHandler() {
			@Override
			public void onPostExecute(int result, Exception e) {
				if (e != null) {
					e.printStackTrace();
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashActivity.this);
					alertBuilder.setMessage(e.getMessage())
							.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					AlertDialog dialog = alertBuilder.create();
					dialog.show();
				} else {
					Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_out);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							imgNewLifeLogo.setImageResource(R.drawable.splash_newlife_logo_no_text);						

							// A deep link or notification in the launch intent takes precedence
							// over the plain home screen.
							Intent intent = buildActionIntentFromCurrentIntent(getIntent());
							if (intent == null)
							{
								intent = new Intent(SplashActivity.this, MainActivity.class);
							}
							// Started for a result so that, when the next screen returns, this
							// activity closes the database and finishes.
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_scale_up);
						}
					});
					imgNewLifeLogo.startAnimation(anim);

					anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							txtExplore.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					txtExplore.startAnimation(anim);
				}
			}
		});
		// The loading task takes no parameters.
		Void[] params = {};
		asyncDBLoading.execute(params);

		String trackerId = "UA-XXXXXXXX-X";
		NewLifeGAI.setUpDefaultTracker(getApplicationContext(), trackerId);
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// The connection is opened again for each new intent, to match the close in
		// onActivityResult.
		DBHandler.getInstance().openDBConnection(this);

		//Handle deep links and notifications
		intent = buildActionIntentFromCurrentIntent(intent);
		if (intent != null)
		{
			startActivityForResult(intent, 0);
			// No transition animation, so a link or notification opened on a running instance
			// switches screens directly.
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		super.onActivityResult(requestCode, requestCode, data);
				
		DBHandler.getInstance().closeDBConnection();
		Analytics.stopTracking(this);
		// Any returned result ends the splash screen, so it never stays behind the next screen.
		finish();
	}

	//Create the Next Intent to go to depending on if we are coming from a notification or from a deep link
	private Intent buildActionIntentFromCurrentIntent(Intent intent)
	{		
		// A deep link is recognised by one of two host markers in the URI text. Its first path
		// segment chooses Bible or article navigation, and any other segment returns null, so the
		// home screen opens; so does a link with no segment, or with too few or non-numeric
		// numbers. The notification extra is checked only when the URI does not match.
		Uri launchData = intent.getData();
		if (launchData != null &&
			(launchData.toString().contains("deeplinks.example") || launchData.toString().contains("scripture-app.example")))
		{
			List<String> pathData = launchData.getPathSegments();
			try
			{
				if (pathData.get(0).equals("bible"))
				{
					//eg. <URL>/bible/<book>/<chapter>/<verse>
					return createBibleNavigationIntent(intent, true);
				}
				else if (pathData.get(0).equals("article"))
				{
					//eg. <URL>/article/<category>/<topic>/<question>
					return createArticleNavigationIntent(intent, true);
				}
			}
			catch (IndexOutOfBoundsException | NumberFormatException e)
			{
				// A link that can't be read opens the home screen.
			}
		}
		//Check to see if we got a notification
		else if (intent.getExtras() != null && intent.getExtras().containsKey("SPK_EXTRA_NOTIFICATION"))
		{
			return createNotificationNavigationIntent(intent);
		}

		return null;
	}

	private Intent createBaseNavigationIntent()
	{
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		
		//Set flags to clear top and single top
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	private Intent createNotificationNavigationIntent(Intent intent)
	{
		Intent outputIntent = createBaseNavigationIntent();
        return addNotificationToIntent(intent, outputIntent);
	}

	private Intent createBibleNavigationIntent(Intent intent, boolean scanned)
	{
		Uri launchData = intent.getData();
		List<String> pathData = launchData.getPathSegments();

		// Segments after the first must be numbers, or parseInt throws NumberFormatException, which
		// the caller takes for a link it can't read. For example, /bible/3/12/5 gives 3, 12 and 5,
		// and a missing verse defaults to 1.
		int bookId = Integer.parseInt(pathData.get(1));
		int chapterId = Integer.parseInt(pathData.get(2));
		//Set to first verse if no verse is provided
		int verseId = 1; 
		if (pathData.size() > 3)
		{
			verseId = Integer.parseInt(pathData.get(3));
		}
		
		//Send QR Code scanned event
		if (scanned)
		{
			NewLifeGAI.sendQRCodeScannedEvent("Bible", bookId, chapterId, verseId);
		}

		Intent outputIntent = createBaseNavigationIntent();
		outputIntent.putExtra("EXTRA_BIBLE_NAV_WRITER_ID", bookId);
		// The second number is sent under the chapter key, unchanged and without conversion.
		outputIntent.putExtra("EXTRA_BIBLE_NAV_CHAPTER_ID", chapterId);
		outputIntent.putExtra("EXTRA_BIBLE_NAV_VERSE_ID", verseId);
		
		return outputIntent;
	}
	
	private Intent createArticleNavigationIntent(Intent intent, boolean scanned)
	{
		Uri launchData = intent.getData();
		List<String> pathData = launchData.getPathSegments();

		int categoryIndex = Integer.parseInt(pathData.get(1));
		int topicIndex = Integer.parseInt(pathData.get(2));
		int questionIndex = 1;
		
		//Set to 1st question if none is provided
		if (pathData.size() > 3) 
		{
			questionIndex = Integer.parseInt(pathData.get(3));
		}

		//Send QR Code scanned event
		if (scanned)
		{
			NewLifeGAI.sendQRCodeScannedEvent("Article", categoryIndex, topicIndex, questionIndex);
		}
		
		Intent outputIntent = createBaseNavigationIntent();
		// Link numbers are 1-based and the extras 0-based, so /article/2/4/1 sends 1, 3 and 0. The
		// default question 1 becomes 0.
		outputIntent.putExtra("EXTRA_ARTICLE_NAV_CATEGORY_INDEX", categoryIndex - 1);
		outputIntent.putExtra("EXTRA_ARTICLE_NAV_TOPIC_INDEX", topicIndex - 1);
		outputIntent.putExtra("EXTRA_ARTICLE_NAV_QUESTION_INDEX", questionIndex - 1);
		
		return outputIntent;
	}
	
    private Intent addNotificationToIntent(Intent inputIntent, Intent outputIntent)
    {
    	if (inputIntent.getExtras() != null && inputIntent.getExtras().containsKey("SPK_EXTRA_NOTIFICATION"))
		{
			// The extra must be a VerseNotification or the cast throws. It is forwarded to the
			// home screen and reported as a click-through.
			VerseNotification notification = (VerseNotification)inputIntent.getExtras().get("SPK_EXTRA_NOTIFICATION");
			outputIntent.putExtra("SPK_EXTRA_NOTIFICATION", notification);

			//Send Daily Inspiration Click Through Event
			NewLifeGAI.sendDailyInspirationClickThroughEvent(notification);
		}
    	return outputIntent;
    }

}
