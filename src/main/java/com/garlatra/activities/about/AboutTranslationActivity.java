/*
 * Shows the translation information screen: after the parent setup, it finds or creates an
 * AboutTranslationFragment, shows it, and replaces the action bar's up indicator with a back
 * arrow.
 */
package com.garlatra.activities.about;

import android.os.Bundle;

import com.garlatra.R;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.fragments.about.AboutTranslationFragment;

public class AboutTranslationActivity extends ViewPagerMasterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findOrCreateAndShowFragment(AboutTranslationFragment.class);
		
		//Set icon back arrow
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}

}
