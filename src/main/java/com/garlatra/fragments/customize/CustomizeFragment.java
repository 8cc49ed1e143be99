/*
 * Shows the theme previews in a cover flow in reverse order, starting at the saved theme, and
 * saves the chosen one as the theme ID. onCreateView turns the stored theme ID into a cover-flow
 * position and binds the buttons. onViewCreated then fills the adapter and tracks selection
 * changes in mCurrentPosition. The save button stores mCurrentPosition plus one through Settings,
 * logs it and returns home, while cancel returns home without storing anything.
 */
package com.garlatra.fragments.customize;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.adapters.CoverFlowAdapter;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.analytics.NewLifeGAI;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.helpers.utility.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This fragment allows user to customize the app
 */
public class CustomizeFragment extends Fragment
{
    FancyCoverFlow mCoverFlow;
    /**
     * onCreateView sets this to the adapter position passed to setSelection, and onItemSelected
     * sets it to the zero-based theme index; the save button writes it plus one as the theme ID.
     */
    int mCurrentPosition = 0;

    /**
     * Must equal the number of "theme_N_preview" drawables. loadSampleThemes() and both position
     * conversions in this class depend on it.
     */
    private static final int MAX_THEME_COUNT = 13;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_customize, container, false);

        int currentThemeId = Settings.getInstance().getThemeId(getActivity());
        // Reverses the one-based ID into a position: theme 1 gives 12 - 0 = 12, the last slot, and
        // theme 13 gives 12 - 12 = 0, the first.
        mCurrentPosition = (MAX_THEME_COUNT - 1) - (currentThemeId - 1);

        loadPageControlsFrom(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Each preview's height is 80dp less than the screen height left after the status and
        // action bars.
        int screenHeight = AndroidUtil.getScreenSizeMinusStatusBarAndActionBar(getActivity()).y
                - AndroidUtil.convertDpToPx(getActivity(), 80);

        //fragment is done creating
        CoverFlowAdapter coverFlowAdapter = new CoverFlowAdapter(getActivity(), loadSampleThemes(), screenHeight);
        mCoverFlow.setAdapter(coverFlowAdapter);
        mCoverFlow.setSpacing(AndroidUtil.convertDpToPx(getActivity(), -80)); // Define visual spacing between items. Value can be positive or negative
        // Comes after setAdapter because the position indexes the adapter's items.
        mCoverFlow.setSelection(mCurrentPosition);
        mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Position 0 holds theme 13, so position 0 becomes index 12 and position 12 becomes
            // index 0.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Themes are shown in reverse order
                mCurrentPosition = (MAX_THEME_COUNT - 1) - position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void loadPageControlsFrom(View view)
    {
        mCoverFlow = (FancyCoverFlow) view.findViewById(R.id.customize_cover_flow);
        view.findViewById(R.id.customize_button_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Turns the zero-based index back into a one-based ID, so index 4 is saved and
                // logged as theme 5.
                Settings.getInstance().setThemeId(getActivity(), mCurrentPosition + 1);
                NewLifeGAI.sendThemeSaveEvent(mCurrentPosition + 1);
                ((MainActivity) getActivity()).showFragment(MainNavigationItem.HOME);
            }
        });
        view.findViewById(R.id.customize_button_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).showFragment(MainNavigationItem.HOME);
            }
        });
    }

    private List<Bitmap> loadSampleThemes()
    {
        // Samples are listed from the last theme to the first
        List<Bitmap> themeSamples = new ArrayList<>();

        // i = 12..0 adds themes 13..1, so position 0 holds the last theme.
        for (int i = MAX_THEME_COUNT - 1; i >= 0; i--)
        {
            themeSamples.add(getSampleTheme(i + 1));
        }

        return themeSamples;
    }

    private Bitmap getSampleTheme(int themeId)
    {
        // The bitmap is looked up by drawable resource name rather than by resource ID.
        Bitmap sample = AndroidUtil.drawableToBitmap(getActivity(), getPreviewThemeResName(themeId));

        return sample;
    }

    private String getPreviewThemeResName(int themeId)
    {
        // Locale.ENGLISH keeps %d in ASCII digits so the name matches the drawable, for example
        // theme_7_preview for ID 7.
        return String.format(Locale.ENGLISH, "theme_%d_preview", themeId);
    }
}
