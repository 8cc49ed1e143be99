/*
 * Shows the commitment screen by running the parent activity's setup and then finding or creating
 * the commitment fragment for display.
 */
package com.garlatra.activities.home;

import android.os.Bundle;
import android.util.Log;

import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.fragments.home.CommitmentFragment;

/**
 * This activity is for viewing the Commitment to God prayer
 * 
 */
public class CommitmentActivity extends ViewPagerMasterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires this super call, and it runs before the fragment is shown.
		super.onCreate(savedInstanceState);
		
		Log.i("CommitmentActivity", "on Create");
        findOrCreateAndShowFragment(CommitmentFragment.class);
	}
}
