/*
 * Shows a page of translation notes inside its host activity's support action bar. onCreateView
 * inflates the layout, turns on the action bar's up arrow, sets its title and fills the text view
 * from the "about_translation_text" key through GarlatraUtil.buildStringForKey. refresh()
 * reapplies the text view's own refresh and the action bar setup, but only while the fragment is
 * attached.
 */
package com.garlatra.fragments.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

public class AboutTranslationFragment extends Fragment implements IFragment  {
    FontTextSizeTextView mTranslationText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_about_translation, container, false);

        mTranslationText = (FontTextSizeTextView)view.findViewById(R.id.about_us_translation);

        // The cast requires the host to be an ActionBarActivity.
        ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setTitle(getResources().getString(R.string.about_translation_title));
        mTranslationText.setText(GarlatraUtil.buildStringForKey(getActivity(), "about_translation_text", null));

        return view;
    }

    @Override
    public boolean refresh() {
        // Skipped when detached, because getActivity() and getResources() need a host; it still
        // reports true.
        if (getActivity() != null) {
            mTranslationText.refresh();
            ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.about_translation_title));
        }
        return true;
    }
}
