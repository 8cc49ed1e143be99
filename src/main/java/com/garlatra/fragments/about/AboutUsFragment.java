/*
 * Builds the About Us page from a layout of titled texts, a title image and five buttons.
 * onCreateView finds the controls, sets button texts, attaches one shared click listener and
 * applies text sizing, in that order, because each later step uses the fields that getPageControls
 * fills. The click listener dispatches on view id to helpers that open a browser, a phone dialog,
 * an email chooser or the translation activity. AppSettings.isCanadianApp decides which texts,
 * addresses and buttons appear. refresh() re-runs the text and visibility setup when the language
 * or text size changes.
 */
package com.garlatra.fragments.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlatra.R;
import com.garlatra.activities.about.AboutTranslationActivity;
import com.garlatra.customViews.FontTextSizeButton;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.Locale;

public class AboutUsFragment extends Fragment implements IFragment {

	/**
	 * Fields
	 */
	FontTextSizeButton mVisitWebsiteApp;
	FontTextSizeButton mEmail;
    FontTextSizeButton mVisitWebsiteGarlatra;
	FontTextSizeButton mPhone;
    FontTextSizeButton mAboutTranslation;

    FontTextSizeTitleTextView mContentTitle;
    FontTextSizeTextView mContentText;

    FontTextSizeTextView mContactTitle;
    FontTextSizeTextView mContactText;

    ImageView mAboutTitle;

    /**
     * Simple class name, presumably used as a tag by whatever hosts this fragment.
     */
    public static final String FRAG_NAME = AboutUsFragment.class.getSimpleName();


	/**
	 * Constructors
	 */
	public static AboutUsFragment newInstance() {
		// Takes no arguments, so there is no Bundle to restore from.
		AboutUsFragment frag = new AboutUsFragment();
		return frag;
	}
	
	/**
	 * Activity Lifecycle Methods
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching, because the FragmentManager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_about_us, container, false);
		this.getPageControls(view);
		this.setUpButtons();
        this.setOnClickListeners();
		this.setTextSizing();

        // setUpButtons() hides only the phone button, so the Canadian-only texts and the title bar
        // image are hidden here for other builds, as refresh() does.
        if (!AppSettings.isCanadianApp(getActivity())) {        // if not the Canadian app, hide the Canadian-only items
            mContentTitle.setVisibility(View.GONE);
            mContentText.setVisibility(View.GONE);
            mContactTitle.setVisibility(View.GONE);
            mContactText.setVisibility(View.GONE);
            mAboutTitle.setVisibility(View.GONE);
        }

        return view;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes, although the view is still
		// rebuilt through onCreateView.
		setRetainInstance(true);
	}

	/**
	 * Button Setup
	 */

	// Input: View V: The view of the page
	// Finds the page controls and sets them in the corresponding
	// instance variables.
	private void getPageControls(View view) {
		this.mContentTitle = (FontTextSizeTitleTextView)view.findViewById(R.id.about_us_title);
		this.mContentText = (FontTextSizeTextView)view.findViewById(R.id.about_us_text);
        this.mContactTitle = (FontTextSizeTextView)view.findViewById(R.id.about_us_contact_title);
        this.mContactText = (FontTextSizeTextView)view.findViewById(R.id.about_us_contact_text);

        this.mAboutTitle = (ImageView)view.findViewById(R.id.about_us_title_bar);

		this.mVisitWebsiteApp = (FontTextSizeButton)view.findViewById(R.id.about_us_website_app);
		this.mPhone = (FontTextSizeButton)view.findViewById(R.id.about_us_phone);
		this.mEmail = (FontTextSizeButton)view.findViewById(R.id.about_us_email);
        this.mVisitWebsiteGarlatra = (FontTextSizeButton)view.findViewById(R.id.about_us_visit);
        this.mAboutTranslation = (FontTextSizeButton)view.findViewById(R.id.about_us_about_translation);
	}
	
	/**
	 * All five buttons share one listener, which tells them apart by view id.
	 */
	private void setOnClickListeners() {
		this.mVisitWebsiteApp.setOnClickListener(onClickListener);
		this.mPhone.setOnClickListener(onClickListener);
		this.mEmail.setOnClickListener(onClickListener);
        this.mVisitWebsiteGarlatra.setOnClickListener(onClickListener);
        this.mAboutTranslation.setOnClickListener(onClickListener);
	}

    // Action for when any button is clicked
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only ids registered in setOnClickListeners reach this switch, so the default branch
            // does nothing.
            int id = v.getId();
            switch (id) {
                case R.id.about_us_website_app:
                    visitClicked("www.app-site.example");
                    break;
                case R.id.about_us_phone:
                    // This literal, not the phone resource string shown on the button, is the
                    // number that gets dialled.
                    phoneClicked("1-555-555-0100");
                    break;
                case R.id.about_us_email:
                    if (AppSettings.isCanadianApp(getActivity())) {
                        emailClicked("contact@org-site.example");
                    } else {
                        emailClicked("contact@global-site.example");
                    }
                    break;
                case R.id.about_us_visit:
                    String url;
                    if (AppSettings.isCanadianApp(getActivity())) {
                        url = "www.org-site.example";
                        if (Settings.getInstance().getCurrentLangCode().equals("fr")) {
                            url += "/francais/";
                        }
                    } else {
                        url = "www.global-site.example";
                    }
                    visitClicked(url);
                    break;
                case R.id.about_us_about_translation:
                    aboutTranslationClicked();
                default: break;
            }
        }
    };
	
	/**
	 * Called from onCreateView and again from refresh(), so every text is re-read from resources
	 * in the current language.
	 */
	private void setUpButtons() {		

		Resources res = getActivity().getResources();
        if (AppSettings.isCanadianApp(getActivity())) {
            // The label is the phone text resource, then " 1-", then the phone number resource.
            mPhone.setText(res.getString(R.string.about_us_phone_text) + " 1-" + res.getString(R.string.about_us_phone_number));
        } else {
            mPhone.setVisibility(View.GONE);
        }
		mVisitWebsiteApp.setText(res.getString(R.string.about_us_visit_text));

		String emailString = res.getString(R.string.about_us_email_text);
		// Drops a trailing colon from the label, for example "Email:" becomes "Email". The check
		// runs on the trimmed string, so "Email: " also becomes "Email", because lastIndexOf finds
		// the colon before the trailing space.
		if (!Validation.isStringNullOrEmpty(emailString) && emailString.trim().endsWith(":")) {
			emailString = emailString.substring(0, emailString.lastIndexOf(':'));
		}

		mEmail.setText(emailString);
        mVisitWebsiteGarlatra.setText(res.getString(R.string.tab_about_us));

        // Sets visibility both ways, so a later refresh can show the button again after a language
        // change.
        if (!Settings.getInstance().currentLangShowsAboutTranslation()) {
            mAboutTranslation.setVisibility(View.GONE);
        }
        else {
            mAboutTranslation.setVisibility(View.VISIBLE);
            mAboutTranslation.setText(res.getString(R.string.about_translation_title));
        }
	}
	
	/**
	 * Button Subactions
	 * 
	 */

    private void phoneClicked(final String number) {
		// Asks for confirmation before dialling, since ACTION_CALL starts the call directly
		// without opening the dialler first.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.dialog_call) + " " + number);
		builder.setPositiveButton(getResources().getString(R.string.dialog_call), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // Example: "1-555-555-0100" becomes "15555550100", which gives the URI
                // "tel:15555550100".
                String numToCall = number.replace("-", "");
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + numToCall));
				startActivity(callIntent);
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// Input: The email to email to
	private void emailClicked(String email) {
		// If the address fails validation, nothing is launched and the click has no visible
		// effect.
		if (Validation.validateEmail(email)) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email messages.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_intent_title)));

            // Zero animation resources turn off the activity transition animation.
            getActivity().overridePendingTransition(0, 0);
		}
	}
	
	private void visitClicked(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(webIntent);
        getActivity().overridePendingTransition(0, 0);
	}

    private void aboutTranslationClicked() {
        Intent intent = new Intent(getActivity(), AboutTranslationActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }
	


	/**
	 * Applies the current text size to the four content text views only; the buttons get no
	 * refresh call here.
	 */
	private void setTextSizing() {
        this.mContentTitle.refresh();
        this.mContentText.refresh();
        this.mContactTitle.refresh();
        this.mContactText.refresh();
	}


    /**
     *  Refresh
     */
    @Override
    public boolean refresh() {
        Log.i("AboutFragment.refresh()", "Refreshing about fragment! Language: " + Locale.getDefault());
        // Detached, there is nothing to refresh; onCreateView sets the page up again on return.
        if (getActivity() == null) {
            return false;
        }
        // Refresh button text and values
        this.setUpButtons();
        this.setTextSizing();

        // Refresh about us text etc. based on region
        if (AppSettings.isCanadianApp(getActivity())) {
            // Reloads the body text through the key lookup, so it follows the current language.
            mContentText.setText(GarlatraUtil.buildStringForKey(getActivity(), "about_us_text", null));
            // The image is cleared and then set again from the current resources.
            mAboutTitle.setImageDrawable(null);
            mAboutTitle.setImageDrawable(getResources().getDrawable(R.drawable.about_us_title));
        } else {    // not the Canadian version; hide all Canadian-only items
            // Hidden views are never made visible again in this branch, matching what onCreateView
            // does.
            mContentTitle.setVisibility(View.GONE);
            mContentText.setVisibility(View.GONE);
            mContactTitle.setVisibility(View.GONE);
            mContactText.setVisibility(View.GONE);
            mAboutTitle.setVisibility(View.GONE);
        }

        return true;
    }
}
