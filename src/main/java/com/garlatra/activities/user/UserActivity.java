/*
 * Runs the shared account screens, which have a header with a title, two buttons and a background,
 * plus a Facebook login button. Subclasses supply the layout and the title, and onPostCreate fills
 * the header and registers the activity as the Facebook callback. Login results come back through
 * onActivityResult, which hands them to the CallbackManager, and that calls onSuccess, onError or
 * onCancel. On success the profile is fetched with a Graph request and then sent to createUser.
 * When the server accepts it, the current user and a derived password are stored and the screen
 * closes; a failure logs out of Facebook and shows a message chosen by the server's error code.
 */
package com.garlatra.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garlatra.R;
import com.garlatra.activities.parent.MasterActivity;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.api.JsonTextHttpResponseHandler;
import com.garlatra.helpers.api.WPClient;
import com.garlatra.helpers.utility.StringUtils;
import com.garlatra.helpers.utility.TimeUtils;
import com.github.dmcapps.viewobjectmapper.core.annotations.ViewResourceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserActivity extends MasterActivity implements FacebookCallback<LoginResult>
{
    /**
     * Bound to layout ids by the ViewResourceId annotation; onPostCreate reads them at once, so
     * the layout from layoutId must contain every one of these ids.
     */
    @ViewResourceId(R.id.user_header_tv_title)
    TextView mTvTitle;

    @ViewResourceId(R.id.user_header_btn_left)
    Button mBtnLeft;
    @ViewResourceId(R.id.user_header_btn_right)
    Button mBtnRight;
    @ViewResourceId(R.id.user_header_iv_background)
    ImageView mHeaderImage;

    @ViewResourceId(R.id.user_fb_login_button)
    LoginButton mBtnFacebookLogin;

    /**
     * Used by finishAfterDelay, so a success HUD stays visible for half a second before the
     * activity closes.
     */
    protected static final int ON_SUCCESS_FINISH_DELAY_MS = 500;
    private static final String TAG = UserActivity.class.getSimpleName();

    /**
     * Set in onPostCreate and read by onActivityResult, so a Facebook login can only be started
     * after onPostCreate has run.
     */
    CallbackManager mCallbackManager;

    @Override
    protected int getLayoutId()
    {
        // Hands the choice to the subclass's layoutId, so each screen has its own layout while the
        // header logic is shared.
        return layoutId();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // Runs the parent first, because the header fields below are read right after it.
        super.onPostCreate(savedInstanceState);

        // Set title
        mTvTitle.setText(getString(titleResId()));

        // Set background image
        mHeaderImage.setImageResource(R.drawable.theme_1_bible_answers);

        // Facebook login
        mBtnFacebookLogin.setReadPermissions("email");
        // The manager must exist before registerCallback and before any login result arrives.
        mCallbackManager = CallbackManager.Factory.create();

        // Callback registration
        mBtnFacebookLogin.registerCallback(mCallbackManager, this);
    }

    // Facebook login
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what fires onSuccess, onError or onCancel below; without it the
        // Facebook login result is dropped.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Subclass can toggle as needed
    public Button getLeftButton()
    {
        return mBtnLeft;
    }

    // Subclass can toggle as needed
    public Button getRightButton()
    {
        return mBtnRight;
    }

    public LoginButton getFacebookButton()
    {
        return mBtnFacebookLogin;
    }

    // Common empty refresh (counts) method, ensuring it does nothing
    @Override
    public void refresh() {}

    /**
     * Package-private abstract methods, so subclasses must be in this package; this one returns
     * the layout resource, and titleResId returns the string resource for the header title.
     */
    abstract int layoutId();

    abstract int titleResId();

    /**
     * Builds a detached User with the profile fields, timezone and Bible payloads, and passes the
     * password and facebookId to WPClient separately. The Facebook path passes null for both
     * username and password.
     */
    protected void createUser(final String username,
                              final String password,
                              final String facebookId,
                              final String firstName,
                              final String lastName,
                              final String email,
                              final String whichFaith,
                              final String isOfFaith,
                              final int faithEngagement,
                              final AsyncHttpResponseHandler responseHandler)
    {
        // Send timezone
        final User transportUser = new User();
        transportUser.setUsername(username);
        transportUser.setFirstName(firstName);
        transportUser.setLastName(lastName);
        transportUser.setEmail(email);
        transportUser.setWhichFaith(whichFaith);
        transportUser.setIsOfFaith(isOfFaith);
        transportUser.setFaithEngagement(faithEngagement);

        // Set the user's timezone preference
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is in milliseconds, and an hour is taken off while daylight time is in
        // effect. It is then cut down to whole hours toward zero. Examples: 7,200,000 during
        // daylight time gives 3,600,000 and then "1"; -18,000,000 outside it gives "-5";
        // 19,800,000 outside it gives "5".
        int offset = TimeUtils.currentTimezoneOffset();

        if (timeZone.inDaylightTime(new Date()))
        {
            offset = offset - 3600000;
        }

        String timezone = String.format(Locale.ENGLISH, "%d", TimeUnit.HOURS.convert(offset,TimeUnit.MILLISECONDS));
        transportUser.setUserTimezone(timezone);

        // Create a payloads to send up with user creation
        JSONObject bookmarkPayload = null;
        // The stored bookmark is sent only if one exists; otherwise the field is set to null.
        if (Bookmark.getBookmark(this) != null)
            bookmarkPayload = Bookmark.getBookmark(this);
        transportUser.setBibleBookmark(bookmarkPayload);

        JSONObject bibleFormattingPayload = null;
        // Formatting is sent only until the sync key is set, so once a sign-up has been accepted,
        // later create and login calls no longer include it.
        if (BibleUserFormatting.getAllFormatting(this) != null && !BibleUserFormatting.didSync(this))
            bibleFormattingPayload = BibleUserFormatting.getAllFormatting(this);
        transportUser.setBibleFormat(bibleFormattingPayload);

        // The request runs asynchronously and the caller's handler gets the result.
        WPClient.createUser(this, transportUser, password, facebookId, responseHandler);
    }

    /**
     * Starts from the stored current user, so fields not edited here, such as username and
     * timezone, are sent unchanged. Callers must have a current user. The detached copy can be
     * changed without a Realm transaction and leaves the stored record as it is.
     */
    protected void updateUser(final String firstName, final String lastName, final String email, final String whichFaith,
                              final String isOfFaith, final int faithEngagement, final AsyncHttpResponseHandler responseHandler)
    {
        // Update the user, copy so not observable.
        User user = Realm.getDefaultInstance().copyFromRealm(User.currentUser());
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
        user.setWhichFaith(whichFaith);
        user.setIsOfFaith(isOfFaith);
        user.setFaithEngagement(faithEngagement);

        // On completion of the request, the response will be passed to the response handler provided by the caller.
        WPClient.syncUser(this, user, responseHandler);
    }

    /**
     * Uses the same payload rules as createUser: the bookmark if one exists, and formatting only
     * while it has not been synced.
     */
    protected void loginUser(final String username, final String password, final AsyncHttpResponseHandler responseHandler)
    {
        // Create our payloads to send up with the login.
        JSONObject bookmarkPayload = null;
        if (Bookmark.getBookmark(this) != null)
            bookmarkPayload = Bookmark.getBookmark(this);

        JSONObject bibleFormattingPayload = null;
        if (BibleUserFormatting.getAllFormatting(this) != null && !BibleUserFormatting.didSync(this))
            bibleFormattingPayload = BibleUserFormatting.getAllFormatting(this);

        WPClient.login(this, username, password, bookmarkPayload, bibleFormattingPayload, responseHandler);
    }

    /**
     * The Handler is tied to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    protected void finishAfterDelay()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exit
                finish();
            }
        }, ON_SUCCESS_FINISH_DELAY_MS);
    }

    /** The fields of a failure's JSON body, or null where the body is no JSON, such as a proxy's HTML error page. */
    static Map failResponse(String responseString)
    {
        try
        {
            // Gson parses into plain Java types, so a JSON string "code" comes back as a String
            // and can be compared directly.
            return new Gson().fromJson(responseString, HashMap.class);
        }
        catch (JsonSyntaxException notJson)
        {
            return null;
        }
    }

    /**
     * Returns null when the key is absent or getString throws, and logs the throw to Crashlytics;
     * callers treat null as a missing field.
     */
    private String valueFromJSONObject(JSONObject object, String key)
    {
        if (object.has(key))
            try
            {
                return object.getString(key);
            }
            catch (JSONException jsonException)
            {
                // Log the exception
                Crashlytics.logException(jsonException);
            }

        return null;
    }


    // Facebook Login Callback methods
    @Override
    public void onError(FacebookException e)
    {
        // Logged only at info level, with an error HUD; the user has to tap the login button again
        // to retry.
        Log.i(TAG, String.format("FbLoginError: %s", e.toString()));
        new SVProgressHUD(this).showErrorWithStatus(getString(R.string.user_login_facebook_progress_failed_login));
    }

    @Override
    public void onCancel()
    {
        Log.i(TAG, "FBLogin Cancelled");
        new SVProgressHUD(this).showErrorWithStatus(getString(R.string.user_login_facebook_progress_cancelled_login));
    }

    /**
     * Handles a login result in three steps: the Graph "me" request, then createUser, then storing
     * the account or showing an error. The progress HUD is created here and shared by both
     * response handlers.
     */
    @Override
    public void onSuccess(final LoginResult loginResult) {
        // If the login result is null show error
        if (loginResult == null)
            new SVProgressHUD(this).showErrorWithStatus(getString(R.string.user_login_facebook_progress_failed_login));
        else {
            // Update progress
            final SVProgressHUD svProgress = new SVProgressHUD(this);
            svProgress.showWithStatus(getString(R.string.user_register_progress_registering_title));

            // Get the fb data
            final String facebookId = loginResult.getAccessToken().getUserId();
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject json,
                                GraphResponse response) {

                            String email = valueFromJSONObject(json, "email");
                            if (email == null)
                                email = String.format(Locale.ENGLISH, "%s@facebook.com", facebookId);

                            // Facebook sign-ups send no username or password and fixed faith
                            // answers: the Christian option string, "true" and engagement 1.
                            createUser(null,
                                    null,
                                    facebookId,
                                    valueFromJSONObject(json, "first_name"),
                                    valueFromJSONObject(json, "last_name"),
                                    email,
                                    getString(R.string.user_register_alert_option_consider_self_christian),
                                    "true",
                                    1,
                                    new JsonTextHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            super.onSuccess(statusCode, headers, responseString);
                                            Log.d(TAG, String.format(Locale.ENGLISH, "createUser.onSuccess: Status Code: %s", statusCode));
                                            Log.d(TAG, String.format(Locale.ENGLISH, "createUser.onSuccess: Content: %s", responseString));

                                            // didSync is checked before addSyncKey below, so the
                                            // local bookmark is removed only on the first sign-up
                                            // that syncs.
                                            if (!BibleUserFormatting.didSync(UserActivity.this))
                                                Bookmark.removeBookmark(UserActivity.this);

                                            // Mark the sync key.
                                            BibleUserFormatting.addSyncKey(UserActivity.this);

                                            svProgress.dismissImmediately();
                                            // The current user must be updated from the response
                                            // before currentUser() is called below.
                                            User.updateCurrentUserForResponseString(responseString);

                                            // Save the current users password
                                            String password = String.format(Locale.ENGLISH, "%s%s%s", "SALT_PREFIX_PLACEHOLDER", facebookId, "SALT_SUFFIX_PLACEHOLDER");
                                            try
                                            {
                                                password = StringUtils.md5(password);
                                            } catch (NoSuchAlgorithmException nsex)
                                            {
                                                // Do nothing
                                            }
                                            User.currentUser().saveCurrentUserPasswordWithAccountManager(UserActivity.this, password);

                                            svProgress.showSuccessWithStatus(getString(R.string.user_login_facebook_progress_successful_login));
                                            // The activity closes after the delay, so the success
                                            // status is seen first.
                                            finishAfterDelay();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            Log.e(TAG, String.format(Locale.ENGLISH, "createUser.onFailure: Error: %s", throwable));
                                            Log.e(TAG, String.format(Locale.ENGLISH, "createUser.onFailure: Content: %s", responseString));

                                            // Ensure login is cancelled
                                            LoginManager.getInstance().logOut();

                                            // Show an error matching the failure code
                                            svProgress.dismissImmediately();
                                            // A body that is not JSON gives null here, so code
                                            // stays null and the generic message is shown. Putting
                                            // the literals on the left keeps the equals calls
                                            // null-safe.
                                            Map failResponse = failResponse(responseString);
                                            Object code = failResponse != null ? failResponse.get("code") : null;
                                            if ("rest_cannot_create_user".equals(code))
                                                svProgress.showErrorWithStatus(getString(R.string.user_register_progress_registration_failed_unauthorized_access_title));
                                            else if ("existing_user_login".equals(code))
                                                svProgress.showErrorWithStatus(getString(R.string.user_register_progress_registration_failed_user_name_exists_title));
                                            else if ("existing_user_email".equals(code))
                                                svProgress.showErrorWithStatus(getString(R.string.user_register_progress_registration_failed_email_exists_title));
                                            else
                                                svProgress.showErrorWithStatus(getString(R.string.user_register_progress_registration_title));
                                        }
                                    }
                            );
                        }
                    });
            // Limits the Graph response to these fields; the callback above runs when the
            // asynchronous response arrives.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,email,first_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }
}
