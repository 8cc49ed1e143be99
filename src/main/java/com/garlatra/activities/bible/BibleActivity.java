/*
 * Hosts a BibleFragment and acts as its listener, handing the fragment the action bar search view
 * and query listener it asks for. The search view exists only after onCreateOptionsMenu has run,
 * so getSearchView returns null before then. Typed text is kept as the current search term, and
 * submitting clears it and collapses the search view.
 */
package com.garlatra.activities.bible;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.garlatra.R;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.helpers.ActionBarHelper;
import com.garlatra.helpers.FragmentHelper;
import com.garlatra.helpers.enums.SearchType;

public class BibleActivity extends ActionBarActivity implements BibleFragment.BibleFragmentListener
{
	private SearchView mABSearchView;
	/**
	 * Starts empty, follows every text change, and is reset to empty on submit.
	 */
	private String mCurrentSearchTerm = "";
	private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() 
	{		
		@Override
		public boolean onQueryTextSubmit(String query) 
		{
			// On submit the term is dropped, and the view is collapsed and emptied. Returning
			// false leaves the SearchView's own submit handling in place.
			mCurrentSearchTerm = "";
			mABSearchView.onActionViewCollapsed();
			mABSearchView.setQuery("", false);
			mABSearchView.clearFocus();
			
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) 
		{
			// Returning false lets the SearchView apply its default handling of the change.
			mCurrentSearchTerm = newText;
			
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bible);
		
		// Title and subtitle are cleared so the action bar shows only the custom view and the back
		// arrow.
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setSubtitle(null);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
		
		//Setup fragments
		BibleFragment fragment = (BibleFragment) FragmentHelper.findOrCreateFragment(R.id.fragment_container, getSupportFragmentManager(), BibleFragment.class);
		getSupportFragmentManager().beginTransaction().show(fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		ActionBar ab = getSupportActionBar();
		// The search view is created here rather than in onCreate, so updateSearchIcon and
		// getSearchView both depend on the menu having been built.
		mABSearchView = ActionBarHelper.addSearchToMenu(getResources().getString(R.string.web_bible_search_hint), getResources().getString(R.string.web_bible_search_title), R.drawable.ic_action_search, ab, menu, mOnQueryTextListener);
		updateSearchIcon();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// The up button acts like the device back button.
				onBackPressed();
				handled = true;
				
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				
				break;
		}
		
		return handled;
	}

	/*** SearchListener ***/
	
	@Override
	public SearchView getSearchView() 
	{
		return mABSearchView;
	}

	@Override
	public SearchView.OnQueryTextListener getOnQueryTextChangedListener() 
	{
		return mOnQueryTextListener;
	}

	@Override
	public void switchToBible(int bookId, int chapterId, int verseId) 
	{
	}

	@Override
	public SearchType getCurrentSearchType() 
	{
		// Always reports CURRENT_PAGE, whatever term has been typed.
		return SearchType.CURRENT_PAGE;
	}

	/*** UTILS ***/
	
	private void updateSearchIcon() 
	{
		ImageView ivIcon = (ImageView) mABSearchView.findViewById(R.id.search_button);
		// The lookup can return null, and then the default icon is left as it is.
		if (ivIcon != null) 
		{
			ivIcon.setImageResource(R.drawable.ic_action_search);
		}
	}
}
