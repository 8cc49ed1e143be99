/*
 * Base activity for the app's screens. It wraps the context for Calligraphy fonts, starts and
 * stops Analytics tracking with onStart and onStop, and inflates the layout that a subclass names.
 * Subclasses supply getLayoutId and refresh; refresh runs on every onResume, and the home/up item
 * closes the activity.
 */
package com.garlatra.activities.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import com.garlatra.R;
import com.garlatra.helpers.analytics.Analytics;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class MasterActivity extends ActionBarActivity {

	// ///////////////////////////////////////
	// LIFE CYCLE METHODS
	// ///////////////////////////////////////

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any view is inflated, lets Calligraphy apply its fonts to the
        // views this activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startTracking(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopTracking(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, so this check sits ahead of
		// the layout inflation.
		if (requestFeatureIndeterminateProgress())
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(getLayoutId());

		if (getSupportActionBar() != null) {
			getSupportActionBar().setIcon(R.drawable.newlife);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here. Every other item returns false so that other
		// handlers can take it.
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, each subclass's refresh runs on first display and
		// again on each return to the screen.
		refresh();
	}
	

	
	// ///////////////////////////////////////
	// HELPER METHODS
	// ///////////////////////////////////////

	protected abstract int getLayoutId();

	/**
	 * Subclasses return true to get the indeterminate progress window feature in onCreate.
	 */
	protected boolean requestFeatureIndeterminateProgress() {
		return false;
	}
	
	public abstract void refresh();
}
