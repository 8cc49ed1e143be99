/*
 * Holds the map-independent half of the church finder, shared with subclasses that supply the map
 * through abstract hooks. Whenever a subclass has a current location, requestUpdatedData asks the
 * backend for nearby churches, clears the map and the list, adds a marker per church, adjusts the
 * camera and then reapplies the current search text. The search view and HomeSearchFragment call
 * back through the listener methods, which filter mChurches into the adapter owned by MapData. A
 * chosen church opens ChurchInfoActivity for a result, and a returned marker id makes the map move
 * to that marker.
 */
package com.garlatra.activities.findchurch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.adapters.LocationArrayAdapter;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.mapping.GarlatraMarker;
import com.garlatra.fragments.home.HomeSearchFragment;
import com.garlatra.helpers.ActionBarHelper;
import com.garlatra.helpers.FragmentHelper;
import com.garlatra.helpers.MapData;
import com.garlatra.helpers.api.RestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Church finder screen: a map fragment and the HomeSearchFragment list share one container. The
 * churches near the current location come from the backend, go on the map and in the list, and a
 * chosen church opens ChurchInfoActivity.
 */
public abstract class MapActivityBase extends ActionBarActivity implements HomeSearchFragment.HomeSearchFragmentListener<LocationArrayAdapter>
{
	/**
	 * One request code ties the startActivityForResult in itemSelected to the check in
	 * onActivityResult.
	 */
	protected static final int REQUEST_CHURCH_INFO = 1010;

	/**
	 * The fragment currently shown in the shared container; showFragment replaces it, and
	 * subclasses read its tag to decide Back and resume behaviour.
	 */
	protected Fragment mVisible;
	protected HomeSearchFragment mListFragment;
	protected MapData garlatraMapData;
	/**
	 * Set when a church screen returns a marker, and read and cleared by the subclass on resume.
	 */
	protected boolean isFromFindChurch = false;
	protected boolean didCameraAdjust = false;
	/**
	 * Becomes false after the first successful response.
	 */
	protected boolean isFirstLoad = true;
	protected float pastZoom;

	SearchView mSearchView;
	/**
	 * The query is kept so a new response and a restored search view both reuse it.
	 */
	String mCurrentQuery = "";
	// Every church of the last response, in server (distance) order; the adapter shows the filtered part.
	ArrayList<ChurchListItem> mChurches = new ArrayList<ChurchListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is set before subclasses add fragments to its container in their own
		// onCreate.
		setContentView(R.layout.activity_find_church);
		garlatraMapData = new MapData(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The map is set up on every resume and not in onCreate, so the subclass's null check
		// avoids a second build.
		setUpMapIfNeeded();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The search item is added only once a subclass has made the list fragment, because the
		// search view is bound to it.
		if (mListFragment != null)
		{
			mSearchView = ActionBarHelper.addSearchToMenu(getString(R.string.find_church_search_hint), getString(R.string.find_church_search_hint),
					R.drawable.ic_action_search, getSupportActionBar(), menu, mListFragment);
			// Opening the search shows the list of the churches found
			mSearchView.setOnSearchClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showFragment(mListFragment);
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// ChurchInfoFragment's "find church" returns the marker id to show on the map
		if (requestCode == REQUEST_CHURCH_INFO && resultCode == Activity.RESULT_OK && data != null)
		{
			String markerId = data.getStringExtra("RESULT_MARKER_ID");
			// The instanceof test also rejects a null marker, so a missing id or unknown marker
			// does nothing.
			Object marker = markerId == null ? null : garlatraMapData.getGarlatraMarkerById(markerId);
			if (marker instanceof GarlatraMarker && isMapSetup())
			{
				// onActivityResult runs before onResume, so the flag is already set when the
				// subclass's onResume checks it.
				isFromFindChurch = true;
				moveToMarker((GarlatraMarker) marker);
			}
		}
	}

	protected void showFragment(Fragment fragment)
	{
		// The helper returns the fragment now shown, and it becomes the new mVisible.
		mVisible = FragmentHelper.showHideFragment(this, getSupportFragmentManager(), mVisible, fragment);
	}

	/**
	 * Asks the backend for the churches near the current location and replaces the markers and
	 * the list with them.
	 */
	protected void requestUpdatedData()
	{
		// Without a map or a location there is nothing to centre the query on, so no request is
		// sent.
		if (!isMapSetup() || !isCurrentLocationSet())
			return;

		// Locale.ENGLISH keeps a dot as the decimal sign on any device, and %f writes six
		// decimals. For example, latitude 48.2 becomes "48.200000".
		String path = String.format(Locale.ENGLISH, "churches?lat=%f&lng=%f", getCurrentLocationLat(), getCurrentLocationLng());
		RestClient.get(path, null, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response)
			{
				// The response arrives later on the main thread, so a closing activity or a
				// missing map drops it.
				if (isFinishing() || !isMapSetup())
					return;

				// Both the markers and the church list are emptied first, so each response
				// replaces the previous one rather than adding to it.
				clearMap();
				clearAdapter();
				for (int i = 0; i < response.length(); i++)
				{
					try
					{
						// A church that fails to parse is skipped, and the other entries are still
						// added.
						ChurchListItem item = new ChurchListItem(response.getJSONObject(i));
						mChurches.add(item);
						addMarkerToMap(garlatraMapData, item);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				isFirstLoad = false;
				updateCameraToShowResults();
				// Rebuilding the list with the stored query means text typed before the response
				// still filters the new churches.
				updateFilter(mCurrentQuery);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				showLoadError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				showLoadError();
			}
		});
	}

	private void showLoadError()
	{
		// No toast is shown while the activity is finishing; the earlier markers and list stay as
		// they were.
		if (!isFinishing())
			Toast.makeText(this, R.string.find_church_load_failed, Toast.LENGTH_LONG).show();
	}

	// -------------------------
	// HomeSearchFragmentListener
	// -------------------------

	@Override
	public LocationArrayAdapter getAdapter()
	{
		return garlatraMapData.getAdapter();
	}

	@Override
	public void querySubmitted(String query)
	{
		updateFilter(query);
	}

	@Override
	public void queryChanged(String query)
	{
		updateFilter(query);
	}

	@Override
	public void itemSelected(Object obj)
	{
		// Only Parcelable items can travel in the intent, so any other object is ignored.
		if (obj instanceof Parcelable)
		{
			Intent intent = new Intent(this, ChurchInfoActivity.class);
			intent.putExtra(ChurchInfoActivity.EXTRA_PARCELABLE_OBJECT, (Parcelable) obj);
			startActivityForResult(intent, REQUEST_CHURCH_INFO);
		}
	}

	@Override
	public SearchView getSearchView()
	{
		return mSearchView;
	}

	@Override
	public void updateAdapter()
	{
		// The adapter comes from MapData, so the list and the markers use the same instance.
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void updateActionBarTitle(String query)
	{
		getSupportActionBar().setTitle(query);
	}

	/**
	 * Shows the churches whose name or address holds the query; an empty query shows them all.
	 */
	@Override
	public void updateFilter(String query)
	{
		// A null query is treated as empty, and an empty string matches every name, so all
		// churches show.
		mCurrentQuery = query == null ? "" : query;
		String lower = mCurrentQuery.toLowerCase(Locale.getDefault());
		LocationArrayAdapter adapter = getAdapter();
		// Notifications are turned off during clear and add, and updateAdapter then notifies once;
		// ArrayAdapter's notifyDataSetChanged turns them back on.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for (ChurchListItem item : mChurches)
		{
			// Name and address are matched case-insensitively as substrings. For example, "main"
			// matches the address "12 Main Street", and the list keeps the server order.
			if (item.toStringName().toLowerCase(Locale.getDefault()).contains(lower) || item.toListAddress().toLowerCase(Locale.getDefault()).contains(lower))
				adapter.add(item);
		}
		updateAdapter();
	}

	@Override
	public String initialText()
	{
		return mCurrentQuery;
	}

	@Override
	public void clearAdapter()
	{
		// The churches are cleared together with MapData's data, so the list and the marker lookup
		// do not keep stale entries.
		mChurches.clear();
		garlatraMapData.resetData();
	}

	// -------------------------
	// Map specific
	// -------------------------

	protected abstract void setUpMapIfNeeded();

	protected abstract void moveToMarker(GarlatraMarker gMarker);

	protected abstract boolean isMapSetup();

	protected abstract boolean isCurrentLocationSet();

	protected abstract void clearMap();

	protected abstract void updateCurrentLocation();

	public abstract void updateCameraToShowResults();

	protected abstract double getCurrentLocationLat();

	protected abstract double getCurrentLocationLng();

	protected abstract void addMarkerToMap(MapData mapData, GarlatraMarker gMarker);
}
