/*
 * Displays church details by finding or creating a ChurchInfoFragment in the container and showing
 * it, with a back arrow in the action bar.
 */
package com.garlatra.activities.findchurch;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.garlatra.R;
import com.garlatra.fragments.church.ChurchInfoFragment;
import com.garlatra.helpers.FragmentHelper;

public class ChurchInfoActivity extends ActionBarActivity 
{
	public static final String EXTRA_PARCELABLE_OBJECT = "PARCELABLE_OBJECT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_church_info);

		//Show fragment
		ChurchInfoFragment fragment = (ChurchInfoFragment) FragmentHelper.findOrCreateFragment(R.id.fragment_container, getSupportFragmentManager(), ChurchInfoFragment.class);
		getSupportFragmentManager().beginTransaction().show(fragment).commit();
		
		//Set icon back arrow
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_backwards_arrow);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// Home runs the back action first. The value returned is then whatever the
				// superclass reports for the same item.
				super.onBackPressed();
				handled = super.onOptionsItemSelected(item);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

}
