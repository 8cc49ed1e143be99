/*
 * Shows details for the church parcel passed in the host activity's intent and handles the actions
 * on that screen. onCreateView binds the controls, registers this fragment as their click
 * listener, reads the parcel and then calls refresh(), which fills the views according to the
 * parcel's type. onClick turns button taps into a result for the calling activity, a favorite
 * toggle saved through Realm and synced to the server, a directions link, or a phone, email or
 * website launch. Both refresh() and onClick depend on receivedObj, so it has to be set before
 * either one runs.
 */
package com.garlatra.fragments.church;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.customViews.FontTextSizeButton;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.mapping.GarlatraMarker;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.Church;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.analytics.Analytics;
import com.garlatra.helpers.api.WPClient;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.helpers.utility.RealmTransactionUtils;
import com.garlatra.helpers.utility.TimeUtils;
import com.garlatra.interfaces.Fragments.IFragment;

import io.realm.Realm;
import io.realm.RealmList;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Church detail screen for the object in the host activity's "PARCELABLE_OBJECT" extra. A
 * ChurchListItem shows full details and actions; a GarlatraMarker shows only name and address.
 */
public class ChurchInfoFragment extends Fragment implements IFragment, View.OnClickListener {
	private static final String TAG = ChurchInfoFragment.class.getSimpleName();

	// Page Controls
	FontTextSizeTitleTextView mTitle;
	FontTextSizeTextView mAddress;
	FontTextSizeTextView mAdditional;
	ImageView mFind;
	FontTextSizeButton mMap;
	FontTextSizeButton mPhone;
	FontTextSizeButton mEmail;
	FontTextSizeButton mWebsite;
	Button mBtnFavorite;

	/**
	 * The parcel read from the intent. Its runtime type decides which views refresh() shows and
	 * which actions onClick can take.
	 */
	Parcelable receivedObj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_church_info, container, false);

		getPageControls(view);
		setUpPageControls();

		// Fragment & Activity settings
		Intent intent = getActivity().getIntent();
		// Requires the intent to carry extras. A missing "PARCELABLE_OBJECT" entry leaves
		// receivedObj null, and refresh() then matches neither type branch.
		receivedObj = intent.getExtras().getParcelable("PARCELABLE_OBJECT");

		// Called only after receivedObj is assigned, because refresh() branches on its type.
		refresh();

		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.tab_church_title);

		return view;
	}

	// -------------------------
	// Helpers
	// -------------------------

	private void getPageControls(View view) {
		mTitle = (FontTextSizeTitleTextView) view.findViewById(R.id.church_info_title);
		mAddress = (FontTextSizeTextView) view.findViewById(R.id.church_info_address);
		mAdditional = (FontTextSizeTextView) view.findViewById(R.id.church_info_additional);
		mFind = (ImageView) view.findViewById(R.id.church_info_find_church);
		mMap = (FontTextSizeButton) view.findViewById(R.id.church_info_map_to_church);
		mPhone = (FontTextSizeButton) view.findViewById(R.id.church_info_phone);
		mEmail = (FontTextSizeButton) view.findViewById(R.id.church_info_email);
		mWebsite = (FontTextSizeButton) view.findViewById(R.id.church_info_website);
		mBtnFavorite = (Button) view.findViewById(R.id.church_info_btn_favorite);
	}

	private void setUpPageControls() {
		mMap.setOnClickListener(this);
		mFind.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mEmail.setOnClickListener(this);
		mWebsite.setOnClickListener(this);
		mBtnFavorite.setOnClickListener(this);
	}

	// -------------------------
	// IFragment Methods
	// -------------------------
	
	@Override
	public boolean refresh() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.church_info_title);
		mTitle.refresh();
		mAddress.refresh();

		if (receivedObj instanceof ChurchListItem) {
			ChurchListItem item = (ChurchListItem) receivedObj;

			Analytics.logChurchView(item);

			// With the Lato regular font, plain strings and HTML are used. Any other font gets the
			// spannable versions, which are built with the activity as context.
			if (Settings.getInstance().currentLangRegularFont().equals("Lato-Regular.ttf")) {
				mTitle.setText(item.toStringName());
				mAddress.setText(item.toStringAddress());
				mAdditional.setText(Html.fromHtml(item.toHtmlAdditionalInfo(getActivity())));
			} else {
				mTitle.setText(item.toSpannableName(getActivity()));
				mAddress.setText(item.toSpannableAddress(getActivity()));
				mAdditional.setText(item.toSpannableAdditionalInfo(getActivity()), TextView.BufferType.SPANNABLE);
			}

			mAdditional.refresh();
			mMap.setText(R.string.church_info_map_to_church);
			mMap.refresh();

			// Empty contact fields hide their buttons. Non-empty ones become button labels, and
			// onClick later reads those labels as the phone number, address or URL.
			if (Validation.isStringNullOrEmpty(item.phone)) {
				mPhone.setVisibility(View.GONE);
			} else {
				// Only the first comma-separated number is shown and dialed; for example
				// "555-1000,555-2000" displays "555-1000".
				mPhone.setText(item.phone.split(",")[0]);
				mPhone.refresh();
			}

			if (Validation.isStringNullOrEmpty(item.email)) {
				mEmail.setVisibility(View.GONE);
			} else {
				mEmail.setText(item.email);
				mEmail.refresh();
			}

			if (Validation.isStringNullOrEmpty(item.website)) {
				mWebsite.setVisibility(View.GONE);
			} else {
				mWebsite.setText(item.website);
				mWebsite.refresh();
			}

			// The star is selected only when a user is logged in and already has a Church with
			// this post id. The label shows the item's stored favorite count.
			if (Settings.getInstance().currentLangHasAccounts()) {
				Drawable leftDrawable = getResources().getDrawable(R.drawable.star_deselected);
				if (User.isLoggedIn()) {
					if (User.currentUser().churchById(item.getPostId()) != null) {
						leftDrawable = getResources().getDrawable(R.drawable.star_selected);
					}
				}
				mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
				mBtnFavorite.setText(String.format("%d", item.getFavoriteCount()));
			} else {
				mBtnFavorite.setVisibility(View.GONE);
			}
		} else if (receivedObj instanceof GarlatraMarker) {
			GarlatraMarker gMarker = (GarlatraMarker) receivedObj;

			mTitle.setText(gMarker.name);
			mAddress.setText(gMarker.address);
			// A bare marker has only a name and an address, so every action view is hidden.
			mAdditional.setVisibility(View.GONE);
			mFind.setVisibility(View.GONE);
			mMap.setVisibility(View.GONE);
			mPhone.setVisibility(View.GONE);
			mEmail.setVisibility(View.GONE);
			mWebsite.setVisibility(View.GONE);
			mBtnFavorite.setVisibility(View.GONE);
		}

		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.tab_church_title);
		return true;
	}

	// -------------------------
	// View.OnClickListener
	// -------------------------

	@Override
	public void onClick(View view) {
		// Button labels carry the contact values that launchPhoneCall, launchEmail and
		// launchWebsite receive. Taps on the ImageView leave the text empty.
		String text = "";
		if (view instanceof FontTextSizeButton) {
			FontTextSizeButton btn = (FontTextSizeButton) view;
			text = btn.getText().toString();
		}

		// This cast runs on every click, so receivedObj must be a GarlatraMarker or a subtype of
		// it.
		final GarlatraMarker gMarker = (GarlatraMarker) receivedObj;

		switch (view.getId()) {
		case R.id.church_info_find_church:
			Intent output = new Intent();
			try {
				// On success the caller gets RESULT_OK with the marker id. If reading the id
				// throws, the caller gets result code 1010 with an empty id.
				output.putExtra("RESULT_MARKER_ID", gMarker.getId());
			} catch (Exception ex) {
				ex.printStackTrace();
				output.putExtra("RESULT_MARKER_ID", "");
				getActivity().setResult(1010, output);
				getActivity().finish();
				break;
			}

			getActivity().setResult(Activity.RESULT_OK, output);
			getActivity().finish();
			break;

		case R.id.church_info_btn_favorite:
			// ChurchListItem
			if (Settings.getInstance().currentLangHasAccounts()) {
				// When the language supports accounts, a logged-out user sees an alert and nothing
				// is changed.
				if (!User.isLoggedIn()) {
					// show not logged in dialog
					MainActivity.showNotLoggedInAlert(getActivity(), "churches");
					break;
				}
			}

			final Button button = (Button) view;
			// The work runs inside a Realm transaction through RealmTransactionUtils, so the Realm
			// object creation and deletion below happen within it. The button is captured as final
			// so the handler can update it.
			RealmTransactionUtils.transactionWithHandler(new RealmTransactionUtils.RealmTransactionHandler() {
				@Override
				public boolean perform(Realm realm) {
					ChurchListItem item = (ChurchListItem) receivedObj;
					User user = User.currentUser();

					int postId = item.getPostId();
					Church church = user.churchById(postId);
					String postStatus;
					int newFavCount = item.getFavoriteCount();
					// Toggle logic. With no stored Church, the post is added and the count goes up
					// by one (12 becomes 13). Otherwise it is removed and the count goes down by
					// one.
					if (church == null) {
						postStatus = "[ADDED]";
						church = realm.createObject(Church.class);
						church.setId(postId);
						RealmList<Church> currentFavChurches = user.getFavoriteChurches();
						currentFavChurches.add(church);
						user.setFavoriteChurches(currentFavChurches);

						button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star_selected), null, null, null);
						newFavCount += 1;
					} else {
						postStatus = "[DELETED]";
						RealmList<Church> currentFavChurches = user.getFavoriteChurches();
						// The church is taken out of the user's list before deleteFromRealm,
						// because a deleted Realm object can no longer be used.
						currentFavChurches.remove(church);
						user.setFavoriteChurches(currentFavChurches);
						church.deleteFromRealm();

						button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star_deselected), null, null, null);
						newFavCount -= 1;
					}
					// The new count is written back to the parcel item, so a later refresh() shows
					// the same number as the button.
					item.favoriteCount = newFavCount;
					button.setText(String.format("%d", newFavCount));

					// Per-post status entries are kept in a JSON object keyed by the post id as a
					// string, for example "42". Each entry holds the action tag and UTC seconds
					// since the epoch, and a later toggle of the same post replaces its entry.
					JSONObject favoriteJSON = user.getFavoriteChurchesStatus();
					if (favoriteJSON == null) {
						favoriteJSON = new JSONObject();
					}
					try {
						JSONObject churchStatus = new JSONObject();
						churchStatus.put("status", postStatus);
						churchStatus.put("status_last_update", TimeUtils.utcSecondsSinceEpoch());
						favoriteJSON.put(String.format("%d", postId), churchStatus);
						user.setFavoriteChurchesStatus(favoriteJSON);
					} catch (JSONException e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}

					// synchronize local favorite churches to remote
					WPClient.syncCurrentUserFavoriteChurches(new WeakReference<Activity>(getActivity()), null);
					return true;
				}
			});
			break;

		case R.id.church_info_map_to_church:
			// The user must confirm before the app is left. Choosing "stay" uses a null listener,
			// which just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.dialog_leave_app_directions_content)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The destination is passed as "latitude,longitude" in the daddr
							// parameter of a Google Maps URL, which any app that can view the URI
							// may open.
							Uri maps = Uri.parse("http://maps.google.com/maps?daddr=" + gMarker.getLatLng().latitude
									+ "," + gMarker.getLatLng().longitude);
							Log.d(TAG, "Open map: " + maps.toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, maps);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// If no app can handle the URI, the failure is only logged and the
								// user stays on this screen.
								Log.e(TAG, "Directions failed", e);
							}
						}
					}).setNegativeButton(R.string.dialog_stay, null).show();
			break;

		case R.id.church_info_phone:
			GarlatraUtil.launchPhoneCall(getActivity(), text);
			break;

		case R.id.church_info_email:
			GarlatraUtil.launchEmail(getActivity(), text);
			break;

		case R.id.church_info_website:
			GarlatraUtil.launchWebsite(getActivity(), text);
			break;

		default:
			break;
		}
	}

}
