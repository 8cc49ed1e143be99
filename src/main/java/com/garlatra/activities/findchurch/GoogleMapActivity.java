/*
 * Shows churches on a Google map that can be switched with a HomeSearchFragment list. onResume
 * checks Google Play services, and on success builds both fragments once. setUpMapIfNeeded then
 * fetches the map asynchronously and wires its listeners. Camera moves set mCurrentLatLng and ask
 * the base class for fresh data. updateCameraToShowResults then frames the results around that
 * point and flags the move so the camera listener does not refresh again. Most methods dereference
 * mMap or mCurrentLatLng, so they rely on the map being ready and a location being known.
 */
package com.garlatra.activities.findchurch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.mapping.GarlatraMarker;
import com.garlatra.fragments.home.HomeSearchFragment;
import com.garlatra.helpers.LocationHelper;
import com.garlatra.helpers.MapData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.lang.ref.WeakReference;

public class GoogleMapActivity extends MapActivityBase
{
	protected static final String MAP_FRAG_NAME = "MAP";
	/**
	 * Null until onMapReady delivers the map. isMapSetup reports this state.
	 */
	GoogleMap mMap;
	/**
	 * Null until setupFragments runs. onResume uses that null to build the fragments only once.
	 */
	SupportMapFragment mMapFragment;
    /**
     * Map centre used for data requests and result framing. It stays null until a device location
     * or the first camera change supplies one.
     */
    LatLng mCurrentLatLng;
    /**
     * Last tapped or programmatically opened marker. While its info window is open, camera changes
     * do not trigger a data refresh.
     */
    Marker mClickedMarker = null;
	boolean isPlayAvailable = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		//Return to the map from the List fragment, otherwise exit
		if(mVisible != null && mVisible.getTag().equals(HomeSearchFragment.FRAG_NAME))
			showFragment(mMapFragment);
		else
			finish();
	}
	
	@Override
	protected void onResume()
	{
		getSupportActionBar().setTitle(R.string.tab_church_title);
		
		//Check Google Play is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    	switch(resultCode)
    	{
	    	// Fragments are built only on the first successful check; later resumes reuse them.
	    	case ConnectionResult.SUCCESS: // SUCCESS
	    		isPlayAvailable = true;
	    		if(mMapFragment == null)
	    			setupFragments();
	    		break;
	    	case ConnectionResult.SERVICE_MISSING: // SERVICE_MISSING
	    	case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
	    	case ConnectionResult.SERVICE_DISABLED:
		    	isPlayAvailable = false;
		    	
		    	//Show dialog
		    	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1);
		    	dialog.show();
	    		break;
	    	default:
	    		break;
    	}
    	
    	//Decide which fragment to show
    	if(isFromFindChurch && mVisible.getTag().equals(HomeSearchFragment.FRAG_NAME))
    	{
    		showFragment(mMapFragment); //Default first view, which is the map
    		isFromFindChurch = false;
    	}
		
		// The availability flag and fragments are set before the superclass resume logic runs.
		super.onResume();
	}
	
	private void setupFragments()
	{
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

		//Add Map Fragment
		mMapFragment = (SupportMapFragment)this.getSupportFragmentManager().findFragmentByTag(MAP_FRAG_NAME);
        if(mMapFragment == null)
        {
        	mMapFragment = SupportMapFragment.newInstance();
        	ft.add(R.id.fragment_container, mMapFragment, MAP_FRAG_NAME);
        }
        // Both fragments are added hidden in one transaction; the map is then made visible through
        // showFragment after the commit.
        ft.hide(mMapFragment);
        
        //Add List Fragment
        mListFragment = (HomeSearchFragment) this.getSupportFragmentManager().findFragmentByTag(HomeSearchFragment.FRAG_NAME);
		if (mListFragment == null) 
		{
			mListFragment = HomeSearchFragment.newInstance();
			ft.add(R.id.fragment_container, mListFragment, HomeSearchFragment.FRAG_NAME);
		}
		ft.hide(mListFragment);
		
		//Update UI
		ft.commit();
		
        showFragment(mMapFragment);
	}
	
	@Override
	protected void setUpMapIfNeeded() 
    {
    	// Nothing happens without Play services, or once mMap is set. Repeated calls therefore
    	// request the map at most until it arrives.
    	if(isPlayAvailable)
    	{
    	    //Do a null check to confirm that we have not already instantiated the map.
        	if (mMap == null) 
        	{
        		// The dialog below is built only if the weakly held activity is still reachable
        		// when the callback fires.
        		final WeakReference<Context> weakContext = new WeakReference<Context>(this);
            	mMapFragment.getMapAsync(new OnMapReadyCallback() 
        		{
    	        	@Override
        			public void onMapReady(GoogleMap googleMap) 
        	        {
    		        	mMap = googleMap;
    		        	
    		        	// Check if we were successful in obtaining the map.
    			        if (mMap != null) 
    			        {
    			        	//Setup listeners
    		        		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() 
    		        		{
    		        			@Override
    		        			public void onInfoWindowClick(Marker marker) 
    		        			{
    		        				// The tapped window's marker id is mapped back to the app's
    		        				// marker and handled as a selected item.
    		        				itemSelected(garlatraMapData.getGarlatraMarkerById(marker.getId()));
    		        			}
    		        		});
    		        		
    		        		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
    		    			{
    		    				@Override
    		    				public void onCameraChange(CameraPosition camPos) 
    		    				{
    		    					// Skips refreshes for camera moves made by
    		    					// updateCameraToShowResults (didCameraAdjust) and while a
    		    					// clicked marker's info window is open, such as after
    		    					// moveToMarker.
    		    					if(didCameraAdjust == false && (mClickedMarker == null || (mClickedMarker != null && mClickedMarker.isInfoWindowShown() == false)) && camPos != null)
    		    					{
    		    						//Check zoom level before seeing if the lat lng changed
    		    						if(mCurrentLatLng == null) //First time, return a list
    		    						{
    		    							mCurrentLatLng = camPos.target;
    		        						requestUpdatedData();
    		    						}
    		    						else
    		    						{
    		    							boolean didZoom = (camPos.zoom != pastZoom) ? true : false;
    		    								
    		    							// After the first load, a pure zoom change only
    		    							// records the new zoom and requests nothing. Any other
    		    							// change moves the centre and refreshes the data.
    		    							if(isFirstLoad == false && didZoom) //Only the zoom changed
    		    							{
    		    								pastZoom = camPos.zoom;
    		    							}
    		    							else //From moving lat/lng
    		    							{
    		    								//Any movement of the camera position
    		        							mCurrentLatLng = camPos.target;
    		        							
    		        							requestUpdatedData();
    		    							}
    		    						}
    		    					}
    		    					
    		    					// The adjust flag lasts for a single camera change, then is
    		    					// cleared.
    		    					didCameraAdjust = false;
    		    				}
    		    			});
    		    			
    		    			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
    		    			{
    		    				@Override
    		    				public boolean onMarkerClick(Marker marker)
    		    				{
    		    					mClickedMarker = marker;
    		    					// Returning false keeps the map's default marker tap behaviour
    		    					// of centring and opening the info window.
    		    					return false;
    		    				}
    		    			});
    			        	
    			            // Centres on the device location once the listeners are in place.
    			            updateCurrentLocation();
    			        }
    			        else if((mMap == null) && weakContext.get() != null)
    			        {
    			        	// Show confirmation dialog and ask user to download Google Maps
    	    	    		AlertDialog.Builder builder = new AlertDialog.Builder(weakContext.get());
    	    	        	builder.setMessage(getString(R.string.dialog_download_google_maps));
    	    	        	
    	    	        	builder.setPositiveButton(getString(R.string.dialog_install), new DialogInterface.OnClickListener() 
    	    	        	{
    	    	        	    @Override
    	    	        	    public void onClick(DialogInterface dialog, int which) 
    	    	        	    {
    	    	        	        // Send to Google Play to download Google Maps
    	    	        	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
    	    	        	    	startActivity(intent);
    	    	        	    	GoogleMapActivity.this.finish();
    	    	        	    }
    	    	        	});
    	    	        	
    	    	        	builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() 
    	    	        	{
    	    	        	    @Override
    	    	        	    public void onClick(DialogInterface dialog, int which) 
    	    	        	    {
    	    	        	    	//Close app
    	    	        	    	GoogleMapActivity.this.finish();
    	    	        	    }
    	    	        	});
    	    	        	
    	    	        	AlertDialog dialog = builder.create();
    						dialog.show();
    			        }
        	        }
            	});
        	}
    	}
    }
	
	@Override
	protected void moveToMarker(GarlatraMarker gMarker)
	{
		//Show the marker info window
		try
		{
			// A failed lookup or a null marker is logged. The camera still animates to the marker
			// position.
			mClickedMarker = garlatraMapData.getMapMarkerById(gMarker.getId());
			mClickedMarker.showInfoWindow();
		}
		catch(Exception ex) 
		{
			System.err.println("Marker info not shown:" + ex.toString());
		}
		
		//Animate to marker
		CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(gMarker.getLatLng());
		// Needs mMap to be set.
		mMap.animateCamera(cameraPosition);
	}

	@Override
	protected boolean isMapSetup() 
	{
		return mMap != null;
	}

	@Override
	protected boolean isCurrentLocationSet() 
	{
		return mCurrentLatLng != null;
	}

	@Override
	protected void clearMap() 
	{
		mMap.clear();
	}

	@Override
	protected void updateCurrentLocation() 
	{
        // Enable MyLocation Layer of Google Map
		mMap.setMyLocationEnabled(true);
		
        //Update camera with current location
        Location myLocation = LocationHelper.getMyLocation(this);
        // With no known location the centre is left as it was. On first load the next camera
        // change then sets it.
        if(myLocation != null)
        {
            //Get the current latitude and longitude of the displayed map
        	mCurrentLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        	mMap.moveCamera(CameraUpdateFactory.newLatLng(mCurrentLatLng));
        
        	//Zoom in on location
            mMap.moveCamera(CameraUpdateFactory.zoomTo(11));
        }
        else
        {
        	Toast.makeText(this, getString(R.string.auto_gen_key_31), Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public void updateCameraToShowResults()
	{
		// Does nothing when there are no results.
		if(garlatraMapData.getAdapter() != null && garlatraMapData.getAdapter().getCount() != 0)
		{
			// Marks the coming camera move as automatic so the camera listener skips its refresh.
			didCameraAdjust = true;
			
			//Get the farthest church by index (at most the fifth item in the adapter)
			int farthestIndex = Math.max(0, Math.min(4, garlatraMapData.getAdapter().getCount() - 1));
			LatLng farthestPoint = ((ChurchListItem)garlatraMapData.getAdapter().getItem(farthestIndex)).getLatLng();
			
			//Compare both points against each other to build quad
			double highestLat = Math.max(farthestPoint.latitude, mCurrentLatLng.latitude);
			double highestLng = Math.max(farthestPoint.longitude, mCurrentLatLng.longitude);
			
			LatLng sw;
			if(mCurrentLatLng.latitude == highestLat && mCurrentLatLng.longitude == highestLng)
				sw = farthestPoint;
			else if(mCurrentLatLng.latitude == highestLat && mCurrentLatLng.longitude != highestLng)
				sw = new LatLng(farthestPoint.latitude, (2 * mCurrentLatLng.longitude) - farthestPoint.longitude);
			else if(mCurrentLatLng.latitude != highestLat && mCurrentLatLng.longitude == highestLng)
				sw = new LatLng((2 * mCurrentLatLng.latitude) - farthestPoint.latitude, farthestPoint.longitude);
			else
				sw = new LatLng((2 * mCurrentLatLng.latitude) - farthestPoint.latitude, (2 * mCurrentLatLng.longitude) - farthestPoint.longitude);
			
			// ne mirrors sw through the current location, so the result lands on a corner of the
			// box.
			LatLng ne = new LatLng((2 * mCurrentLatLng.latitude) - sw.latitude, (2 * mCurrentLatLng.longitude) - sw.longitude);
			
		    CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw, ne), 10); //10 is padding
			mMap.animateCamera(cameraPosition);
		}
	}

	@Override
	protected double getCurrentLocationLat() 
	{
		// Requires mCurrentLatLng to be set; callers can check isCurrentLocationSet first.
		return mCurrentLatLng.latitude;
	}

	@Override
	protected double getCurrentLocationLng() 
	{
		return mCurrentLatLng.longitude;
	}

	@Override
	protected void addMarkerToMap(MapData mapData, GarlatraMarker gMarker) 
	{
		// Adds the marker through the given map data onto mMap, which must already be ready.
		mapData.addMarkerToMap(mMap, gMarker);
	}
}
