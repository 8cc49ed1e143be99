/*
 * Shows the localized church tab and opens a map screen for finding a church. onCreateView binds
 * the two text views and the button, wires the button's click listener and refreshes the text
 * views. refresh() reloads the localized texts and title when the language changes. Clicking the
 * button calls findAChurch, which starts an OpenStreetMap screen on BlackBerry 10 devices and a
 * Google Maps screen on every other device.
 */
package com.garlatra.fragments.church;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlatra.R;
import com.garlatra.activities.findchurch.GoogleMapActivity;
import com.garlatra.activities.findchurch.OpenStreetMapActivity;
import com.garlatra.customViews.FontTextSizeButton;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.Locale;

public class ChurchFragment extends Fragment implements IFragment {
	public static final String FRAG_NAME = ChurchFragment.class.getSimpleName();

	// Page Controls
	FontTextSizeTextView mContentAboveButton;
	FontTextSizeButton mFindChurch;
	FontTextSizeTextView mContentBelowButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_church, container, false);

		// Controls must be bound first, because the listener setup and the refresh calls below
		// read these fields.
		getPageControls(view);
		setOnClickListeners();

		mContentAboveButton.refresh();
		mContentBelowButton.refresh();

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.tab_church_title);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps this fragment object and its fields when the activity is
		// recreated, for example on rotation.
		setRetainInstance(true);
	}

	// -------------------------
	// Helpers
	// -------------------------

	private void getPageControls(View view) {
		mContentAboveButton = (FontTextSizeTextView) view.findViewById(R.id.church_content_above_button);
		mFindChurch = (FontTextSizeButton) view.findViewById(R.id.church_find);
		mContentBelowButton = (FontTextSizeTextView) view.findViewById(R.id.church_content_below_button);
	}

	private void setOnClickListeners() {
		mFindChurch.setOnClickListener(onClickListener);
	}

	// -------------------------
	// IFragment Methods
	// -------------------------

	@Override
	public boolean refresh() {
		// Only valid after onCreateView has bound the controls; otherwise the fields are null. The
		// texts come from GarlatraUtil.buildStringForKey and the button label from the resource,
		// so the screen reflects the current locale.
		Log.i("ChurchFragment.refresh()", "Refreshing church fragment! Language: " + Locale.getDefault());
		mContentAboveButton.refresh();
		mContentAboveButton.setText(GarlatraUtil.buildStringForKey(getActivity(), "church_content_above_button", null));
		mContentBelowButton.refresh();
		mContentBelowButton.setText(GarlatraUtil.buildStringForKey(getActivity(), "church_content_below_button", null));
		mFindChurch.setText(R.string.church_find);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.tab_church_title);
		return true;
	}

	// -------------------------
	// Event Listeners
	// -------------------------

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the find button is registered, so every other id falls through to the default
			// branch.
			switch (view.getId()) {
			case R.id.church_find:
				findAChurch();
				break;
			default:
				break;
			}
		}
	};

	public void findAChurch() {
		// On a BlackBerry 10 device the OpenStreetMap activity is started and the method returns
		// early, so the Google Maps activity below is never launched.
		if (AndroidUtil.isBlackBerry10Device()) {
			Intent mapIntent = new Intent(getActivity(), OpenStreetMapActivity.class);
			startActivity(mapIntent);
			// Passing 0 for both animations starts the map screen with no transition animation.
			getActivity().overridePendingTransition(0, 0);
			return;
		}

		Intent mapIntent = new Intent(getActivity(), GoogleMapActivity.class);
		startActivity(mapIntent);
		getActivity().overridePendingTransition(0, 0);
	}
}
