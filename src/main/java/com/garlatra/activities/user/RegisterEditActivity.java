/*
 * Works in two modes chosen by isCreate. With no User stored in the default Realm it registers a
 * new account; otherwise it edits the stored user's profile and offers logout. onCreate builds the
 * two option lists, maps the views, then either presets the create-mode defaults or fills the form
 * from User.currentUser() and hides the sign-up parts. The faith fields are filled through
 * single-choice dialogs, and onJoinSaveClick validates the form before calling createUser or
 * updateUser with a handler that drives a progress HUD. Success refreshes the stored user and sync
 * key and closes the screen; failure maps the server's error code to a message.
 */
package com.garlatra.activities.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.facebook.login.LoginManager;
import com.garlatra.R;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.TextWatcherAfterTextChangedOnly;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.api.JsonTextHttpResponseHandler;
import com.garlatra.helpers.utility.MathUtils;
import com.github.dmcapps.viewobjectmapper.core.ViewObjectMapper;
import com.github.dmcapps.viewobjectmapper.core.annotations.ViewResourceId;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;

import java.util.Locale;
import java.util.Map;

public class RegisterEditActivity extends UserActivity {

    // Constants
    private static final String TAG = RegisterEditActivity.class.getSimpleName();

    // Views
    @ViewResourceId(R.id.register_edit_et_first_name)
    EditText mEtFirstName;
    @ViewResourceId(R.id.register_edit_et_last_name)
    EditText mEtLastName;
    @ViewResourceId(R.id.register_edit_et_username)
    EditText mEtUsername;
    @ViewResourceId(R.id.register_edit_et_email)
    EditText mEtEmail;
    @ViewResourceId(R.id.register_edit_rb_person_of_faith_yes)
    RadioButton mRbPersonOfFaithYes;
    @ViewResourceId(R.id.register_edit_rb_person_of_faith_no)
    RadioButton mRbPersonOfFaithNo;
    @ViewResourceId(R.id.register_edit_et_consider_self)
    EditText mEtConsiderSelf;
    @ViewResourceId(R.id.register_edit_et_how_engaged)
    EditText mEtHowEngaged;
    @ViewResourceId(R.id.register_edit_et_password)
    EditText mEtPassword;
    @ViewResourceId(R.id.register_edit_et_confirm_password)
    EditText mEtConfirmPassword;
    @ViewResourceId(R.id.register_edit_btn_join_newlife)
    Button mBtnJoinNewlife;

    // Custom
    String[] mConsiderSelfOptions;
    /**
     * An option's position in this array is the engagement level minus one. The edit path indexes
     * the array with the stored level, while the save path reads the level back from the field
     * text.
     */
    String[] mHowEngagedOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the options for consideringSelf & howEngaged
        mConsiderSelfOptions = new String[] {
                getString(R.string.user_register_alert_option_consider_self_buddhist),
                getString(R.string.user_register_alert_option_consider_self_catholic),
                getString(R.string.user_register_alert_option_consider_self_christian),
                getString(R.string.user_register_alert_option_consider_self_hindu),
                getString(R.string.user_register_alert_option_consider_self_jew),
                getString(R.string.user_register_alert_option_consider_self_muslim),
                getString(R.string.user_register_alert_option_consider_self_other)
        };
        // Both arrays are built before the views are mapped and before any dialog can open,
        // because showAlertWithSelection and the edit-mode prefill read from them.
        mHowEngagedOptions = new String[] {
                getString(R.string.user_register_alert_option_how_engaged_1),
                getString(R.string.user_register_alert_option_how_engaged_2),
                getString(R.string.user_register_alert_option_how_engaged_3),
                getString(R.string.user_register_alert_option_how_engaged_4),
                getString(R.string.user_register_alert_option_how_engaged_5),
        };

        ViewObjectMapper.mapObjectToView(this);

        // Set up button titles/actions & autofill
        if (isCreate()) {
            autofillForDebug();
            // A new form starts with "yes" checked and both picker fields filled. Because the
            // fields are not empty, the consider-self dialog opens with its second entry selected
            // and the engagement dialog opens with its first.
            mRbPersonOfFaithYes.setChecked(true);
            mEtConsiderSelf.setText(R.string.user_register_alert_option_consider_self_catholic);
            mEtHowEngaged.setText(R.string.user_register_alert_option_how_engaged_1);

            getLeftButton().setText(R.string.user_register_button_title_skip);
            getRightButton().setText(R.string.user_register_button_title_login);
            // Mirrors the register button on the login screen. The current screen is finished so
            // that only one of the two is on the back stack.
            getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterEditActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    RegisterEditActivity.this.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
                }
            });

            mBtnJoinNewlife.setText(R.string.user_register_button_title_join_newlife);
        } else {
            // Edit mode hides the Facebook button, the sign-up texts and the password section. The
            // password fields stay in the form, but every password check is gated on isCreate, so
            // they are ignored here.
            getFacebookButton().setVisibility(View.GONE);
            findViewById(R.id.register_edit_tv_why_register).setVisibility(View.GONE);
            findViewById(R.id.register_edit_tv_or).setVisibility(View.GONE);
            findViewById(R.id.register_edit_tv_register_with_newlife).setVisibility(View.GONE);
            findViewById(R.id.register_edit_ll_password).setVisibility(View.GONE);

            User currentUser = User.currentUser();

            mEtFirstName.setText(currentUser.getFirstName());
            mEtLastName.setText(currentUser.getLastName());
            mEtUsername.setText(currentUser.getUsername());
            // The username is not passed to updateUser, so the field is disabled and dimmed to
            // show that it cannot be changed.
            mEtUsername.setEnabled(false);
            mEtUsername.setBackgroundColor(getResources().getColor(R.color.light_gray));
            mEtUsername.setAlpha(0.7f);
            mEtEmail.setText(currentUser.getEmail());
            // Is-of-faith is stored as the string "true" or "false"; a stored value other than
            // these two checks neither radio button here.
            mRbPersonOfFaithYes.setChecked(currentUser.getIsOfFaith().equals("true"));
            mRbPersonOfFaithNo.setChecked(currentUser.getIsOfFaith().equals("false"));
            mEtConsiderSelf.setText(currentUser.getWhichFaith());
            // A stored level from 1 to 5 becomes an index from 0 to 4. MathUtils.clamp is given
            // the bounds 0 and 4, the index range of the five options. For example, a stored 3
            // shows mHowEngagedOptions[2].
            mEtHowEngaged.setText(mHowEngagedOptions[MathUtils.clamp(currentUser.getFaithEngagement() - 1, 0, 4)]);

            getLeftButton().setText(getString(R.string.user_register_button_title_cancel));
            getRightButton().setText(getString(R.string.user_register_button_title_logout));
            getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout removes the saved password, signs out of Facebook only for Facebook
                    // users, then deletes every User row. With no rows left, isCreate returns true
                    // on the next visit.
                    User currentUser = User.currentUser();
                    currentUser.deletePasswordFromAccountManager(RegisterEditActivity.this);
                    if (currentUser.isFacebookUser()) {
                        LoginManager.getInstance().logOut();
                    }

                    // Remove the existing user and show a success message. Then finish with delay
                    Realm realmInstance = Realm.getDefaultInstance();
                    // The delete runs inside a Realm transaction, and the instance from
                    // getDefaultInstance is closed afterwards to release its reference.
                    realmInstance.beginTransaction();
                    realmInstance.delete(User.class);
                    realmInstance.commitTransaction();
                    realmInstance.close();
                    // No request is in flight here, so a fresh HUD shows the logout status before
                    // the delayed finish.
                    new SVProgressHUD(RegisterEditActivity.this).showSuccessWithStatus(getString(R.string.user_register_alert_title_success_logout));
                    finishAfterDelay();
                }
            });

            mBtnJoinNewlife.setText(R.string.user_register_button_title_save);
        }
        // Set after the mode branch so it applies in both modes. The button reads skip when
        // creating and cancel when editing, and either way it only closes the screen.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setup join button as disabled or enabled, depending on if the required fields are complete
        TextWatcherAfterTextChangedOnly textWatcher = new TextWatcherAfterTextChangedOnly() {
            @Override
            public void afterTextChanged(Editable s) {
                updateJoinButtonStyling();
            }
        };
        // Only the four fields that areRequiredFieldsComplete reads are watched. The name and
        // faith fields do not affect the button colour.
        mEtUsername.addTextChangedListener(textWatcher);
        mEtEmail.addTextChangedListener(textWatcher);
        mEtPassword.addTextChangedListener(textWatcher);
        mEtConfirmPassword.addTextChangedListener(textWatcher);
        updateJoinButtonStyling();
    }

    // Overridden methods

    @Override
    int layoutId() {
        return R.layout.activity_register_edit;
    }

    @Override
    int titleResId() {
        // Evaluated on each call, so the title follows whether a User exists in Realm.
        return isCreate() ? R.string.user_register_label_title_normal : R.string.user_register_label_title_update_normal;
    }

    // Actions

    public void onConsiderSelfClick(View view) {
        // The cast relies on the clicked view being the EditText that receives the choice.
        EditText considerSelfEditText = (EditText) view;
        showAlertWithSelection(R.string.user_register_alert_title_consider_self, mConsiderSelfOptions, considerSelfEditText);
    }

    public void onHowEngagedClick(View view) {
        EditText howEngagedEditText = (EditText) view;
        showAlertWithSelection(R.string.user_register_alert_title_how_engaged, mHowEngagedOptions, howEngagedEditText);
    }

    public void showAlertWithSelection(int titleResId, final String[] options, final EditText editText) {

        // Determine which is selected by default
        int selectedOption = 0;
        // Preselects the option whose text equals the field's current text. If none matches, for
        // example a stored faith that is not in the list, the first option is preselected.
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(editText.getText().toString())) {
                selectedOption = i;
                break;
            }
        }

        // Create the alert and show it
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(titleResId)
                .setSingleChoiceItems(options, selectedOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap writes the choice straight into the field. OK only closes the
                        // dialog, and there is no step that restores the previous text.
                        editText.setText(options[which]);
                    }
                })
                .setPositiveButton(R.string.dialog_ok, null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void onJoinSaveClick(View button) {

        // Show an alert if the passwords do not match
        if (isCreate() && !mEtPassword.getText().toString().equals(mEtConfirmPassword.getText().toString())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.user_register_alert_error_passwords_match_title)
                    .setMessage(R.string.user_register_alert_error_passwords_match_msg)
                    .setPositiveButton(R.string.dialog_ok, null);
            AlertDialog dialog = alert.create();
            dialog.show();
            return;
        }

        // Show an alert if the email entered is invalid
        else if (!Validation.validateEmail(mEtEmail.getText().toString())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.user_register_alert_error_email_invalid_title)
                    .setMessage(R.string.user_register_alert_error_email_invalid_msg)
                    .setPositiveButton(R.string.dialog_ok, null);
            AlertDialog dialog = alert.create();
            dialog.show();
            return;
        }

        // Show an alert if the required fields are incomplete
        else if (!areRequiredFieldsComplete()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.user_register_alert_error_incomplete_form_title)
                    .setMessage(R.string.user_register_alert_error_incomplete_form_msg)
                    .setPositiveButton(R.string.dialog_ok, null);
            AlertDialog dialog = alert.create();
            dialog.show();
            return;
        }

        // The engagement level is the leading number of the selected option
        int howEngagedInt = Integer.parseInt(textFromEditText(mEtHowEngaged).split(" ")[0]);

        if (isCreate()) {
            final SVProgressHUD svProgressHUD = new SVProgressHUD(this);
            svProgressHUD.showWithStatus(getString(R.string.user_register_progress_registering_title));

            // Create sends the password exactly as typed and the other fields through
            // textFromEditText. The third argument is null, and the faith flag is sent as the
            // string "true" or "false".
            createUser(textFromEditText(mEtUsername), mEtPassword.getText().toString(), null, textFromEditText(mEtFirstName), textFromEditText(mEtLastName), textFromEditText(mEtEmail), textFromEditText(mEtConsiderSelf), (mRbPersonOfFaithYes.isChecked() ? "true" : "false"), howEngagedInt, new JsonTextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Log.d(TAG, String.format(Locale.ENGLISH, "createUser.onSuccess: Status Code: %s", statusCode));
                    Log.d(TAG, String.format(Locale.ENGLISH, "createUser.onSuccess: Content: %s", responseString));

                    svProgressHUD.dismissImmediately();

                    // Registered fine, remove Anonymous Bookmarks/Notes, add user as sync key
                    if (!BibleUserFormatting.didSync(RegisterEditActivity.this)) {
                        Bookmark.removeBookmark(RegisterEditActivity.this);
                    }

                    BibleUserFormatting.addSyncKey(RegisterEditActivity.this);
                    // The user is stored from the response before the password is saved, because
                    // the save goes through User.currentUser().
                    User.updateCurrentUserForResponseString(responseString);
                    User.currentUser().saveCurrentUserPasswordWithAccountManager(RegisterEditActivity.this, mEtPassword.getText().toString());

                    svProgressHUD.showSuccessWithStatus(getString(R.string.user_register_progress_registration_success_title));
                    finishAfterDelay();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.e(TAG, String.format(Locale.ENGLISH, "createUser.onFailure: Error: %s", throwable));
                    Log.e(TAG, String.format(Locale.ENGLISH, "createUser.onFailure: Content: %s", responseString));
                    // The error code in the parsed body selects one of three specific messages. A
                    // null map or an unknown code shows the generic registration message.
                    svProgressHUD.dismissImmediately();

                    autofillForDebug();

                    // Check what issue actually occurred
                    Map failResponse = failResponse(responseString);

                    // REST access not validated
                    if (failResponse != null && "rest_cannot_create_user".equals(failResponse.get("code"))) {
                        svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_registration_failed_unauthorized_access_title));
                    }

                    // User name already exists
                    else if (failResponse != null && "existing_user_login".equals(failResponse.get("code"))) {
                        svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_registration_failed_user_name_exists_title));
                    }

                    // User email already exists
                    else if (failResponse != null && "existing_user_email".equals(failResponse.get("code"))) {
                        svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_registration_failed_email_exists_title));
                    }

                    // Some undetected error
                    else {
                        svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_registration_title));
                    }
                }
            });

        } else {
            final SVProgressHUD svProgressHUD = new SVProgressHUD(this);
            svProgressHUD.showWithStatus(getString(R.string.user_register_progress_updating_title));

            // Update sends neither username nor password. The remaining fields are converted the
            // same way as for create.
            updateUser(textFromEditText(mEtFirstName), textFromEditText(mEtLastName), textFromEditText(mEtEmail), textFromEditText(mEtConsiderSelf), (mRbPersonOfFaithYes.isChecked() ? "true" : "false"), howEngagedInt, new JsonTextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Log.d(TAG, String.format(Locale.ENGLISH, "updateUser.onSuccess: Status Code: %s", statusCode));
                    Log.d(TAG, String.format(Locale.ENGLISH, "updateUser.onSuccess: Content: %s", responseString));

                    // Updated fine, add person as sync key
                    if (!BibleUserFormatting.didSync(RegisterEditActivity.this)) {
                        Bookmark.removeBookmark(RegisterEditActivity.this);
                    }
                    // Unlike the create path, the spinner is dismissed only after the bookmark and
                    // sync-key steps. No password is saved, because none is edited in this mode.
                    BibleUserFormatting.addSyncKey(RegisterEditActivity.this);
                    svProgressHUD.dismissImmediately();

                    User.updateCurrentUserForResponseString(responseString);
                    svProgressHUD.showSuccessWithStatus(getString(R.string.user_register_progress_update_success_title));
                    finishAfterDelay();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.e(TAG, String.format(Locale.ENGLISH, "updateUser.onFailure: Error: %s", throwable));
                    Log.e(TAG, String.format(Locale.ENGLISH, "updateUser.onFailure: Content: %s", responseString));
                    // An unauthorized failure is recognised from the throwable's text before the
                    // body is parsed. Only when that text does not match is the error code
                    // checked, with rest_user_invalid_email as the one specific case.
                    svProgressHUD.dismissImmediately();

                    // Unauthorized access
                    if (throwable.toString().contains("unauthorized")) {
                        svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_update_failed_unauthorized_access_title));
                    } else {
                        final Map failResponse = failResponse(responseString);
                        // Invalid email address
                        if (failResponse != null && "rest_user_invalid_email".equals(failResponse.get("code"))) {
                            svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_update_failed_email_exists_title));
                        }
                        // Unknown error
                        else {
                            svProgressHUD.showErrorWithStatus(getString(R.string.user_register_progress_update_title));
                        }
                    }
                }
            });
        }
    }

    // Helpers

    /** @return Either the text or an empty string if nil */
    private String textFromEditText(EditText editText) {
        Editable text = editText.getText();
        // A null Editable yields "", so the request arguments built with this helper are never
        // null.
        return text == null ? "" : text.toString();
    }

    // Required field verification

    private boolean areRequiredFieldsComplete() {
        // Both modes need a username and an email that is non-empty and passes
        // Validation.validateEmail. Create mode also needs both passwords non-empty and equal, so
        // matching passwords with an empty username still count as incomplete.
        boolean areRequiredFieldsComplete = !Validation.isStringNullOrEmpty(mEtUsername.getText().toString(), mEtEmail.getText().toString()) && Validation.validateEmail(mEtEmail.getText().toString());
        if (areRequiredFieldsComplete && isCreate()) {
            areRequiredFieldsComplete = (!Validation.isStringNullOrEmpty(mEtPassword.getText().toString(), mEtConfirmPassword.getText().toString())) && mEtPassword.getText().toString().equals(mEtConfirmPassword.getText().toString());
        }
        return areRequiredFieldsComplete;
    }

    private void updateJoinButtonStyling() {
        // Grey means incomplete and only changes the look. onJoinSaveClick repeats the checks, so
        // taps are still validated.
        int backgroundColor = getResources().getColor(R.color.light_gray);
        if (areRequiredFieldsComplete()) {
            backgroundColor = getResources().getColor(R.color.tell_me_more);
        }
        mBtnJoinNewlife.setBackgroundColor(backgroundColor);
    }

    // Helpers that check user existence
    private boolean isCreate() {
        Realm realmInstance = Realm.getDefaultInstance();
        // Any stored User means edit mode, and zero rows means create mode. Each call opens and
        // closes its own Realm instance, so onCreate, titleResId and the click handlers can all
        // call it.
        boolean isCreate = realmInstance.where(User.class).findAll().size() == 0;
        realmInstance.close();
        return isCreate;
    }

    // Debug: Autofill info
    private void autofillForDebug() {
    }
}
