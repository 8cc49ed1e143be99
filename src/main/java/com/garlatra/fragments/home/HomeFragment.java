package com.garlatra.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlatra.R;
import com.garlatra.activities.home.TopicListActivity;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.Locale;

/**
 * View that displays the homepage to the user where they select what section to navigate too
 */
public class HomeFragment extends Fragment implements IFragment
{
	/**
	 * Evaluates to "HomeFragment".
	 */
	public static final String FRAG_NAME = HomeFragment.class.getSimpleName();
    LinearLayout mTileLayout;
    RelativeLayout mSquareOneLayout, mTellMeMoreLayout, mBibleAnswersLayout, mReadyToChangeLayout;
    FontTextSizeTitleTextView mSquareOneTextView, mTellMeMoreTextView,
            mBibleAnswersTextView, mReadyToChangeTextView;

    /**
     * Creates a new instance
     */
	public static HomeFragment newInstance()
	{
		return new HomeFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        //use custom menu for this fragment
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_home, container, false);

		//load view controls from layout
		loadPageViewControllsFrom(view);
		
		//set on click listeners
		setOnClickListeners();

        // Must come after loadPageViewControllsFrom, because updateToTheme sets backgrounds on the
        // tile layouts. onViewCreated applies the same theme again.
        refresh();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		//update to theme
		final Settings settings = Settings.getInstance();
        this.updateToTheme(settings.getThemeId(getActivity()));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		//Set retain instance for this fragment
		this.setRetainInstance(true);
	}

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.home_menu, menu);
    }
	
	/**
	 * Reapplies the current theme to the tiles and always returns false, unlike the other
	 * fragments' refresh.
	 */
	@Override
	public boolean refresh()
	{
        Log.i("HomeFragment.refresh()", "Refreshing home fragment!");
		final Settings settings = Settings.getInstance();
        this.updateToTheme(settings.getThemeId(this.getActivity()));
        return false;
	}

    /**
     * Gets the tile layouts and their text views
     * @param view the current view to load controls from
     */
    private void loadPageViewControllsFrom(View view)
    {
        mTileLayout = (LinearLayout)view.findViewById(R.id.home_linear_layout_tile_buttons);
        mSquareOneLayout = (RelativeLayout)view.findViewById(R.id.home_rel_layout_square_one);
        mTellMeMoreLayout = (RelativeLayout)view.findViewById(R.id.home_rel_layout_tell_me_more);
        mBibleAnswersLayout = (RelativeLayout)view.findViewById(R.id.home_rel_layout_bible_answers);
        mReadyToChangeLayout = (RelativeLayout)view.findViewById(R.id.home_rel_layout_ready_to_change);

        mSquareOneTextView = (FontTextSizeTitleTextView)view.findViewById(R.id.home_text_square_one);
        mTellMeMoreTextView = (FontTextSizeTitleTextView)view.findViewById(R.id.home_text_tell_me_more);
        mBibleAnswersTextView = (FontTextSizeTitleTextView)view.findViewById(R.id.home_text_bible_answers);
        mReadyToChangeTextView = (FontTextSizeTitleTextView)view.findViewById(R.id.home_text_ready_to_change);
    }
    
    /**
     * Sets the OnClick event for all buttons contained within the fragment view
     */
    private void setOnClickListeners()
    {
    	// One shared listener serves all four tiles and dispatches by view id.
    	final View.OnClickListener onClickListener = new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            final int id = v.getId();
	            categorySelected(id);
	        }
	    };

	    mSquareOneLayout.setOnClickListener(onClickListener);
	    mTellMeMoreLayout.setOnClickListener(onClickListener);
	    mBibleAnswersLayout.setOnClickListener(onClickListener);
	    mReadyToChangeLayout.setOnClickListener(onClickListener);
    }
    
    /**
     * Gets the category selected from the buttons on the page
     * @param viewClickedResId the button clicked
     */
    private void categorySelected(int viewClickedResId)
    {
    	//create the intent to load the topic list view
    	final Intent intent = new Intent(getActivity(), TopicListActivity.class);

    	//grab the button clicked from the home page and add that to the intent
        switch(viewClickedResId)
        {
	        case R.id.home_rel_layout_square_one:
	        	intent.putExtra("CATEGORY_KEY", "square_one");
	        	break;
	        case R.id.home_rel_layout_tell_me_more:
	        	intent.putExtra("CATEGORY_KEY", "tell_me_more");
	        	break;
	        case R.id.home_rel_layout_bible_answers:
	        	intent.putExtra("CATEGORY_KEY", "bible_answers");
	        	break;
	        case R.id.home_rel_layout_ready_to_change:
	        	intent.putExtra("CATEGORY_KEY", "ready_to_change");
	        	break;
        }

        //start the new activity
        startActivity(intent);
    }

    /**
     * Updates the tile backgrounds for the selected theme
     * @param themeId the id of the selected theme
     */
    private void updateToTheme(int themeId)
    {
        //apply background for specified theme
    	mSquareOneLayout.setBackgroundResource(AndroidUtil.getDrawableResId(String.format(Locale.ENGLISH, "theme_%d_square_one", themeId)));
    	mTellMeMoreLayout.setBackgroundResource(AndroidUtil.getDrawableResId(String.format(Locale.ENGLISH, "theme_%d_tell_me_more", themeId)));
    	mBibleAnswersLayout.setBackgroundResource(AndroidUtil.getDrawableResId(String.format(Locale.ENGLISH, "theme_%d_bible_answers", themeId)));
    	mReadyToChangeLayout.setBackgroundResource(AndroidUtil.getDrawableResId(String.format(Locale.ENGLISH, "theme_%d_ready_to_change", themeId)));
    }
}
