/*
 * Lets a user sign in with a username or email and a password, or leave through the skip and
 * register buttons in the bar inherited from UserActivity. onCreate maps the annotated view
 * fields, wires the bar buttons and keeps the login button's colour in step with whether both
 * fields hold text. onLoginClick checks the same condition, shows a progress HUD and passes the
 * credentials to loginUser. On success the response handler swaps the anonymous bookmark for the
 * account's state, stores the user and password, and closes the screen; on failure it shows one of
 * two error messages.
 */
package com.garlatra.activities.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.garlatra.R;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.TextWatcherAfterTextChangedOnly;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.api.JsonTextHttpResponseHandler;
import com.github.dmcapps.viewobjectmapper.core.ViewObjectMapper;
import com.github.dmcapps.viewobjectmapper.core.annotations.ViewResourceId;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;
import java.util.Map;

public class LoginActivity extends UserActivity {

    // Constants
    private static final String TAG = LoginActivity.class.getSimpleName();

    // Views
    @ViewResourceId(R.id.login_et_username_or_email)
    EditText mEtUsername;
    @ViewResourceId(R.id.login_et_password)
    EditText mEtPassword;
    @ViewResourceId(R.id.login_btn_login)
    Button mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewResourceId fields. It has to run before anything below touches
        // mEtUsername, mEtPassword or mBtnLogin, which stay null until then.
        ViewObjectMapper.mapObjectToView(this);

        // Set up button titles/actions
        getLeftButton().setText(R.string.user_login_button_title_skip);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getRightButton().setText(R.string.user_login_button_title_register);
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register replaces this screen instead of stacking on top of it. finish() drops
                // the login screen so that going back from registration does not return here, and
                // the flip animation is set once the switch has started.
                Intent intent = new Intent(LoginActivity.this, RegisterEditActivity.class);
                startActivity(intent);
                finish();
                LoginActivity.this.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
            }
        });

        // Setup login button as disabled or enabled, depending on if the required fields are complete
        TextWatcherAfterTextChangedOnly textWatcher = new TextWatcherAfterTextChangedOnly() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonStyling();
            }
        };
        mEtUsername.addTextChangedListener(textWatcher);
        mEtPassword.addTextChangedListener(textWatcher);
        // Runs once so the starting colour matches the fields, because the watcher only fires on
        // later edits.
        updateLoginButtonStyling();
    }

    // Overridden methods

    @Override
    int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    int titleResId() {
        return R.string.user_login_label_title_normal;
    }

    // Actions

    public void onLoginClick(View view) {

        // Show an alert if the required fields are incomplete
        if (!areRequiredFieldsComplete()) {
            // The button stays clickable while it is grey, so the same completeness check is
            // repeated here and no request is sent while a field is empty.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.user_login_alert_fields_incomplete_title)
                    .setMessage(R.string.user_login_alert_fields_incomplete_msg)
                    .setPositiveButton(R.string.dialog_ok, null);
            AlertDialog dialog = alert.create();
            dialog.show();
            return;
        }

        // Show progress hud
        final SVProgressHUD svProgressHUD = new SVProgressHUD(this);
        // The HUD is final so both callbacks can reach it. Each callback dismisses the spinner
        // before showing its own success or error status on the same HUD.
        svProgressHUD.showWithStatus(getString(R.string.user_login_progress_logging_in));

        loginUser(mEtUsername.getText().toString(), mEtPassword.getText().toString(), new JsonTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.d(TAG, String.format(Locale.ENGLISH, "createUser.onSuccess: Status Code: %s", statusCode));
                Log.d(TAG, String.format(Locale.ENGLISH, "createUser.onSuccess: Content: %s", responseString));

                svProgressHUD.dismissImmediately();

                // Logged in fine; the anonymous bookmark went up with the login, so it is removed
                // before the account's own is stored.
                Bookmark.removeBookmark(LoginActivity.this);
                // The stored user is replaced from the response before the password is saved,
                // because the save goes through User.currentUser(), which must already be the
                // account that just logged in. The password is read from the field again at this
                // point.
                User.updateCurrentUserForResponseString(responseString);
                User.currentUser().saveCurrentUserPasswordWithAccountManager(LoginActivity.this, mEtPassword.getText().toString());
                BibleUserFormatting.addSyncKey(LoginActivity.this);
                svProgressHUD.showSuccessWithStatus(getString(R.string.user_login_progress_successful_login));
                finishAfterDelay();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e(TAG, String.format(Locale.ENGLISH, "createUser.onFailure: Error: %s", throwable));
                Log.e(TAG, String.format(Locale.ENGLISH, "createUser.onFailure: Content: %s", responseString));
                svProgressHUD.dismissImmediately();

                // Some error occurred
                Map failResponse = failResponse(responseString);

                // The parsed error body is null-checked before use. Only the code
                // rest_not_logged_in is reported as invalid credentials; any other failure,
                // including a body that gives no map, gets the generic failed-login message.
                if (failResponse != null && failResponse.get("code") != null && failResponse.get("code").equals("rest_not_logged_in")) {
                    svProgressHUD.showErrorWithStatus(getString(R.string.user_login_progress_invalid_login));
                } else {
                    svProgressHUD.showErrorWithStatus(getString(R.string.user_login_progress_failed_login));
                }
            }
        });
    }

    // Required field verification

    public boolean areRequiredFieldsComplete() {
        // Both fields must pass Validation's empty check. The result drives both the button colour
        // and the guard in onLoginClick.
        return !Validation.isEditTextNullOrEmpty(mEtUsername, mEtPassword);
    }

    private void updateLoginButtonStyling() {
        // Grey marks incomplete input. The colour only changes how the button looks; the button is
        // never disabled.
        int backgroundColor = getResources().getColor(R.color.light_gray);
        if (areRequiredFieldsComplete()) {
            backgroundColor = getResources().getColor(R.color.tell_me_more);
        }
        mBtnLogin.setBackgroundColor(backgroundColor);
    }
}
