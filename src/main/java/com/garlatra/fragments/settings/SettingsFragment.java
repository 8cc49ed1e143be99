/*
 * Builds the settings screen. onCreateView inflates the layout, finds its views, wires the
 * night-mode checkbox and text-size spinner, paints colors from the shared Settings singleton and
 * fills in labels; refresh repeats the painting and labeling. Both listeners write a change back
 * to Settings first and then call updatePage, so the screen repaints from stored values rather
 * than from the widgets. A night-mode change is also reported to the host activity through
 * SettingsFragmentListener, which onAttach requires the host to implement. updatePageFields also
 * requires the host to be an ActionBarActivity.
 */
package com.garlatra.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.interfaces.Fragments.IFragment;

import java.text.NumberFormat;

public class SettingsFragment extends Fragment implements IFragment{



    // *****************************************************************************************
    // ************************************************************************** Constants ****
    public static final String FRAG_NAME = SettingsFragment.class.getSimpleName();


    // *****************************************************************************************
    // ************************************************************************** Interfaces ***

    public interface SettingsFragmentListener {
        void saveSettings();
        /**
         * Called after the new value has been stored in Settings and this page has been repainted.
         */
        void didUpdateNightMode();
    }


    /**
     * Set in onAttach from the host activity; the checkbox listener uses it to report night-mode
     * changes.
     */
    SettingsFragmentListener mCallBack;

    private LinearLayout mMainLayout, mTextLayout, mNightModeLayout;
    private CheckBox mNightMode;
    private FontTextSizeTextView mNightModeText, mNightModeChkText, mTextSizeText, mLanguageText, mSampleText;
    private Spinner mTextSize;
    FontTextSizeTextView mVersionText, mVersionNumText;


    // *****************************************************************************************
    // ********************************************************************** Static Methods ***

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }


    // *****************************************************************************************
    // ************************************************************************* Life Cycle ****

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host does not implement
            // SettingsFragmentListener, and the rethrown exception names the activity so the error
            // shows which host lacks it.
            mCallBack = (SettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                                 + " must implement SettingsFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Order matters: getPageControls must run first because every later step uses the fields
        // it fills, and setUpPage installs the spinner adapter that updatePage later notifies.
        this.getPageControls(view);
        this.setUpPage();
        this.updatePage();
        // Installs a fresh spinner adapter, reselects the stored size and sets the action bar
        // title.
        this.updatePageFields(Settings.getInstance());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With the instance retained, onCreateView still runs again after a configuration change
        // and rebuilds every view field from the new layout.
        super.onActivityCreated(savedInstanceState);

        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }


    // *****************************************************************************************
    // ************************************************************************** UI Methods ***

    private void getPageControls(View aView) {
        // Each field is looked up in the freshly inflated view; a cast throws if the layout uses a
        // different widget type for an id.
        this.mMainLayout = (LinearLayout) aView.findViewById(R.id.settings_main_layout);

        this.mTextLayout = (LinearLayout) aView.findViewById(R.id.settings_text_layout);

        this.mNightModeLayout = (LinearLayout) aView.findViewById(R.id.settings_night_mode_layout);
        this.mNightMode = (CheckBox) aView.findViewById(R.id.settings_night_mode_chk);
        this.mNightModeChkText = (FontTextSizeTextView) aView.findViewById(R.id.settings_night_mode_chk_text);

        this.mTextSize = (Spinner) aView.findViewById(R.id.settings_text_size_edit);

        this.mNightModeText = (FontTextSizeTextView) aView.findViewById(R.id.settings_night_mode_text);
        this.mTextSizeText = (FontTextSizeTextView) aView.findViewById(R.id.settings_text_size_text);
        this.mLanguageText = (FontTextSizeTextView) aView.findViewById(R.id.settings_text_language_text);
        this.mSampleText = (FontTextSizeTextView) aView.findViewById(R.id.settings_sample_text);
        this.mVersionText = (FontTextSizeTextView) aView.findViewById(R.id.settings_version_text);
        this.mVersionNumText = (FontTextSizeTextView) aView.findViewById(R.id.settings_version_number);
    }



    private void setUpPage() {
        // The listener is attached before setChecked, so if the stored value changes the box's
        // state, onCheckedChanged runs, stores the same value again, repaints and notifies the
        // host.
        this.mNightMode.setOnCheckedChangeListener(this.onCheckedChangedListener);
        this.mNightMode.setChecked(Settings.getInstance().isNightMode(getActivity()));

        // The string resource is parsed as HTML so its markup shows as formatting rather than as
        // raw tags.
        this.mSampleText.setText(Html.fromHtml(getString(R.string.settings_sample_text)));

        // setUpSpinner also attaches the item listener, which is why this runs only here and not
        // on refresh.
        this.setUpSpinner(this.mTextSize, Settings.getInstance().availableTextSizes());

        // get the app version
        String[] versionValues = AndroidUtil.getAppVersion(getActivity()).split("[.]");
        // The version name is split on literal dots (the brackets stop the dot from matching any
        // character) and rebuilt one part at a time.
        String appVersion = "";
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        for (int i=0; i<versionValues.length; i++) {
            // A dot is added only once something has been appended, so "1.2" gives "1.2" with no
            // leading dot; an empty first part, as in ".5", appends nothing and the result is "5".
            if (appVersion.length() > 0) {
                appVersion += ".";
            }
            // Each dot-separated number is formatted with the device's NumberFormat, without
            // grouping, so "1.2.1000" stays "1.2.1000". A part that is not a number, such as
            // "2-beta", is shown as it is.
            appVersion += versionValues[i].matches("\\d+") ? numberFormat.format(Integer.valueOf(versionValues[i])) : versionValues[i];
        }
        this.mVersionNumText.setText(appVersion);
    }

    private void updatePage() {
        // Colors follow the night-mode flag: black background and white text in night mode, the
        // reverse otherwise; the two panels get light gray in night mode and dark gray otherwise,
        // and the checkbox and highlighted texts use the current-mode text color from Settings.
        Settings settings = Settings.getInstance();
        int bgColor = getResources().getColor( settings.isNightMode(getActivity()) ? R.color.black : R.color.white );
        int textColor = getResources().getColor( !settings.isNightMode(getActivity()) ? R.color.black : R.color.white );
        int linkColor = settings.getCurrentModeTextColor(getActivity());
        int buttonColor = getResources().getColor(settings.isNightMode(getActivity()) ? R.color.light_gray : R.color.dark_gray);
        this.mMainLayout.setBackgroundColor(bgColor);

        this.mNightMode.setBackgroundColor(linkColor);
        this.mNightModeLayout.setBackgroundColor(buttonColor);
        this.mTextLayout.setBackgroundColor(buttonColor);

        this.mNightMode.setTextColor(textColor);
        this.mNightModeText.setTextColor(textColor);
        this.mNightModeChkText.setTextColor(textColor);
        this.mTextSizeText.setTextColor(textColor);
        this.mLanguageText.setTextColor(textColor);
        this.mVersionText.setTextColor(textColor);
        this.mVersionNumText.setTextColor(textColor);

        // This replaces the text color set on mNightModeText above, so that label ends up in the
        // link color.
        this.mNightModeText.setTextColor(linkColor);
        this.mSampleText.setTextColor(linkColor);

        // Syncs the checkbox to the stored value; setChecked fires the listener only when the
        // state actually changes.
        this.mNightMode.setChecked(settings.isNightMode(getActivity()));
        // Sizes map to positions in steps of two starting at 10: size 14 gives (14 - 10) / 2 = 2,
        // the third item. The right entry is picked only if availableTextSizes lists sizes in that
        // order and spacing.
        this.mTextSize.setSelection((settings.getTextSize(getActivity()) - 10) / 2);

        this.mSampleText.refresh();
        this.mVersionText.refresh();
        this.mVersionNumText.refresh();
        this.mNightModeChkText.refresh();
        this.mTextSizeText.refresh();

        // Redraw the spinner items
        if (this.mTextSize != null && this.mTextSize.getAdapter() != null)
            ((ArrayAdapter<String>)this.mTextSize.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Sets the label texts and the title; runs on creation and on every refresh.
     */
    private void updatePageFields(Settings aSettings) {
        this.mNightModeText.setText(R.string.settings_night_mode_text);
        this.mNightModeChkText.setText(R.string.settings_night_mode_chk);

        // Replacing the adapter is followed by setSelection so the new adapter shows the stored
        // size.
        this.updateSpinner(this.mTextSize, aSettings.availableTextSizes());
        this.mTextSize.setSelection((aSettings.getTextSize(getActivity()) - 10) / 2);

        this.mTextSizeText.setText(R.string.settings_text_size);
        this.mLanguageText.setText(R.string.settings_text_language);

        this.mSampleText.setText(Html.fromHtml(getString(R.string.settings_sample_text)));

        ((ActionBarActivity)this.getActivity()).getSupportActionBar().setTitle(R.string.tab_settings_title);
    }

    /**
     * Used only from setUpPage; later refreshes call updateSpinner alone, and the item listener
     * stays on the spinner when its adapter is replaced.
     */
    private void setUpSpinner(Spinner aSpinner, String[] aValues) {
        this.updateSpinner(aSpinner, aValues);
        aSpinner.setOnItemSelectedListener(this.onItemSelectedListener);
    }

    private void updateSpinner(Spinner aSpinner, String[] aValues) {
        // Each item is inflated from custom_spinner_item with its text placed in
        // spinner_item_text; the application context is used rather than the activity.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.custom_spinner_item, R.id.spinner_item_text, aValues);
        aSpinner.setAdapter(adapter);
    }


    // ****************************************************************************************
    // ************************************************************************ Root Methods ***

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean refresh() {
        // Repaints and relabels in the same order as onCreateView, then returns false.
        this.updatePage();
        this.updatePageFields(Settings.getInstance());
        return false;
    }


    // *****************************************************************************************
    // ******************************************************************** Button Listeners ***


    private CompoundButton.OnCheckedChangeListener onCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Switching on the view id lets one listener serve several buttons; only the
            // night-mode checkbox is handled and other ids do nothing.
            switch (buttonView.getId()) {

                case R.id.settings_night_mode_chk:
                    // The value is stored first so that updatePage, which reads Settings, paints
                    // the new mode, and the host is told only after this page is repainted.
                    Settings.getInstance().setNightMode(SettingsFragment.this.getActivity(), isChecked);

                    SettingsFragment.this.updatePage();

                    SettingsFragment.this.mCallBack.didUpdateNightMode();

                    break;
            }
        }
    };


    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {

                case R.id.settings_text_size_edit:
                    // The size comes from the item text: its first two characters are parsed, so
                    // an item "16 pt" stores 16. An item shorter than two characters, or not
                    // starting with two digits, throws here.
                    String itemValue = String.valueOf(parent.getItemAtPosition(position));
                    Settings.getInstance().setTextSize(SettingsFragment.this.getActivity(), Integer.parseInt(itemValue.substring(0, 2)));

                    // Repaints with the new size; updatePage's setSelection then computes the same
                    // position from the stored size.
                    SettingsFragment.this.updatePage();

                    break;
            }
        }

        // Nothing is stored when the selection is cleared.
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };


}
