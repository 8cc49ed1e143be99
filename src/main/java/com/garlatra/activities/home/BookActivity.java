package com.garlatra.activities.home;

import android.os.Bundle;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.fragments.home.BookFragment;

/**
 * This activity is for viewing the Book and its related passage links
 * 
 */
public class BookActivity extends ViewPagerMasterActivity {

	public static final String EXTRA_TITLE = "TITLE";
	/**
	 * The key text differs from the constant's name. Senders and readers must both use the
	 * constant.
	 */
	public static final String EXTRA_BOOK = "QUESTION";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The book fragment is created or reused through the parent's pager.
        findOrCreateAndShowFragment(BookFragment.class);
        
        // Change back button to back arrow icon.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}
}
