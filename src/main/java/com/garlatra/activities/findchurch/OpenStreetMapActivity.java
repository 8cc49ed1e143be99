/*
 * Shows the church finder on an osmdroid MapView and implements the map hooks of MapActivityBase.
 * onCreate adds the map fragment and the search list to one container and shows the map. The first
 * resume builds the map with a location overlay, a scale bar and a marker overlay. Every location
 * fix recentres the map and calls requestUpdatedData, which fills the marker overlay through
 * addMarkerToMap and frames the results with updateCameraToShowResults. Tapping a marker opens a
 * dialog whose "more info" button passes the church to itemSelected.
 */
package com.garlatra.activities.findchurch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.garlatra.R;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.mapping.GarlatraMarker;
import com.garlatra.fragments.home.HomeSearchFragment;
import com.garlatra.fragments.shared.OpenSteetMapsFragment;
import com.garlatra.helpers.LocationHelper;
import com.garlatra.helpers.MapData;

import java.util.LinkedList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.ResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Activity showing nearby churches on an OpenStreetMap view
 * 
 */
public class OpenStreetMapActivity extends MapActivityBase {

	private MapView						mMap;
	private MyLocationNewOverlay 		mMyLocationOverlay;
	private IMapController				mapController;
	/**
	 * Null until a last known location or the first fix is available, and isCurrentLocationSet
	 * reports exactly that.
	 */
	private IGeoPoint 					mCurrentLatLng;
	private ItemizedIconOverlay<OverlayItem> markersOverlay;

    private Fragment mMapFragment;
    protected static final String MAP_FRAG_NAME = "MAP_OSM";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent sets the content view, so the fragment container exists before setupFragments
        // adds to it.
        super.onCreate(savedInstanceState);
        
        setupFragments();
    }
	
    @Override
    protected void onResume() {
		// The title is reset each time because searching changes it through updateActionBarTitle.
		getSupportActionBar().setTitle(R.string.tab_church_title);
		
		// This switches back to the map only when returning from the find-church flow while the
		// list is visible. The flag is cleared so it happens once per return.
		if(isFromFindChurch &&
        		mVisible.getTag().equals(HomeSearchFragment.FRAG_NAME)) {
			showFragment(mMapFragment);
        	isFromFindChurch = false;
		}
		
    	// super.onResume builds the map and its location overlay, so it has to run before the
    	// overlay is enabled.
    	super.onResume();
    	// Location updates stop while the screen is paused and start again here.
    	mMyLocationOverlay.enableMyLocation();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Updates stop only after the parent's pause handling has run.
    	mMyLocationOverlay.disableMyLocation();
    }
    
	@Override
	public void onBackPressed() {
		// Back from the list returns to the map. Back from the map closes the activity.
		if(mVisible.getTag().equals(HomeSearchFragment.FRAG_NAME)) {
			showFragment(mMapFragment);
		} else {
			// Back from the map finishes directly and does not call the parent's onBackPressed.
			finish();
		}
	}
    
    /**
     * Sets up the fragments needed for the activity. The fragments are added and set as visible/hidden
     */
    private void setupFragments() {
        // Both fragments are added and hidden in one transaction, and only then is the map shown.
        // So exactly one fragment is visible after setup.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        // Looking up by tag first reuses the fragment the manager restored after recreation, so a
        // second copy is not added to the container.
        mMapFragment = getSupportFragmentManager().findFragmentByTag(MAP_FRAG_NAME);
        if (mMapFragment == null) {
        	mMapFragment = new OpenSteetMapsFragment();
            ft.add(R.id.fragment_container, mMapFragment, MAP_FRAG_NAME);
        }
        ft.hide(mMapFragment);
        
        mListFragment = (HomeSearchFragment) getSupportFragmentManager().findFragmentByTag(HomeSearchFragment.FRAG_NAME);
        if (mListFragment == null) {
        	mListFragment = HomeSearchFragment.newInstance();
            ft.add(R.id.fragment_container, mListFragment, HomeSearchFragment.FRAG_NAME);
        }
        ft.hide(mListFragment);
        
        ft.commit();
        // showFragment hides the current fragment and shows the map, which also sets mVisible
        // before any Back or resume check reads its tag.
        showFragment(mMapFragment);
    }
	
	@Override
	protected void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {
	        // Obtain the map view from the layout.
	        mMap = (MapView) findViewById(R.id.mapview);
	        // The map view is part of the activity layout and not a field of the map fragment, so
	        // it is found here by id.
	        mMap.setUseSafeCanvas(false);
	        mMap.setTileSource(TileSourceFactory.MAPQUESTOSM);
	        mMap.setMultiTouchControls(true);
	        
	        mapController = mMap.getController();
	        // Zoom 15 is the starting level, and updateCurrentLocation below changes it to 11 when
	        // a last location exists.
	        mapController.setZoom(15);
	        
	        ResourceProxyImpl resProxyImp = new ResourceProxyImpl(this);
	        
	        GpsMyLocationProvider locationProvider = new GpsMyLocationProvider(getBaseContext());
	        // A fix is delivered at most every 1000 m and 60000 ms. Each fix recenters the map and
	        // requests new data, so these limits also cap how often data is fetched.
	        locationProvider.setLocationUpdateMinDistance(1000);// 1KM
	        locationProvider.setLocationUpdateMinTime(60000);// 1 minute
	        mMyLocationOverlay = new MyLocationNewOverlay(locationProvider, this.mMap, resProxyImp) {

				@Override
				public void onLocationChanged(Location location, IMyLocationProvider source) {
					super.onLocationChanged(location, source);
					// This must be set before requestUpdatedData, since getCurrentLocationLat/Lng
					// and isCurrentLocationSet read it.
					mCurrentLatLng = new GeoPoint(location);
					mapController.setCenter(mCurrentLatLng);
					requestUpdatedData();
				}};
			mMyLocationOverlay.setUseSafeCanvas(false);
			mMyLocationOverlay.setDrawAccuracyEnabled(true);
			// The overlay is enabled here for the first resume; later resumes enable it again in
			// onResume.
			mMyLocationOverlay.enableMyLocation();
	        this.mMap.getOverlays().add(this.mMyLocationOverlay);
	        
	        ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(this);
	        this.mMap.getOverlays().add(myScaleBarOverlay);
	        
	        // Overlay holding the church markers; tapping one shows a details dialog
			markersOverlay = new ItemizedIconOverlay<OverlayItem>(new LinkedList<OverlayItem>(), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
				@Override
				public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			        AlertDialog.Builder dialog = new AlertDialog.Builder(OpenStreetMapActivity.this );
			        dialog.setTitle(item.getTitle());
			        dialog.setMessage(item.getSnippet());
			        dialog.setPositiveButton(getResources().getString( R.string.dialog_more_info), new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	// The overlay item's uid is used as the marker id for the lookup, so items
			        	// must be created with the marker's id as uid.
			        	itemSelected(garlatraMapData.getGarlatraMarkerById(item.getUid()));
			          }
			        });
			        dialog.setNegativeButton(getResources().getString( R.string.dialog_cancel),
			          new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			              dialog.cancel();
			            }
			          });
			        dialog.show();
					
					// Returning true consumes the tap. Long presses are not consumed.
					return true;
				}

				@Override
				public boolean onItemLongPress(int index, OverlayItem item) {
					// Returning false lets long presses go on to the other overlays and the map.
					return false;
				}
			}, resProxyImp);
			this.mMap.getOverlays().add(this.markersOverlay);

	        // This starts from the last known location. If there is none, the map stays at zoom 15
	        // with no current location until the first fix arrives.
	        updateCurrentLocation();
	    }
	}
	
	@Override
	protected void moveToMarker(GarlatraMarker gMarker) {
		// The map centres on the church and zooms in as far as this map view allows.
		mapController.setCenter(gMarker.getGeoPoint());
		mapController.setZoom(mMap.getMaxZoomLevel());
	}
	
	@Override
	protected boolean isMapSetup() {
		// The map view is assigned only in setUpMapIfNeeded, so a non-null view also means the
		// overlays exist.
		return mMap != null;
	}

	@Override
	protected boolean isCurrentLocationSet() {
		return mCurrentLatLng != null;
	}

	@Override
	protected void clearMap() {
		// This requires setUpMapIfNeeded to have run, because markersOverlay is created there.
		markersOverlay.removeAllItems();
	}

	@Override
	protected void updateCurrentLocation() {
		// Only the location overlay's fixes trigger data requests in this class, so this call
		// positions the map but fetches nothing.
		Location myLocation = LocationHelper.getMyLocation(this);
		if(myLocation != null) {
			mCurrentLatLng = new GeoPoint(myLocation);
			mapController.animateTo(mCurrentLatLng);
			mapController.setZoom(11);
		}
	}

	@Override
	public void updateCameraToShowResults() {
		// Get the farthest church from the current location
		// If there aren't any churches, don't do anything
		if(garlatraMapData.getAdapter() != null && 
				garlatraMapData.getAdapter().getCount() != 0) {
			// The flag is set whenever at least one result exists, before the camera is changed.
			didCameraAdjust = true;
			// Get farthest church, looking at no more than the first five results
			int clampedIndex = Math.max(0, Math.min(4, garlatraMapData.getAdapter().getCount() - 1));
			// This requires mCurrentLatLng to be set, since it is read just below.
			IGeoPoint farthestPoint = ((ChurchListItem)garlatraMapData.getAdapter().getItem(clampedIndex)).getGeoPoint();
			
			// Build an imaginary region centered at current location and contains the
			// farthest church
			double highestLat = Math.max(farthestPoint.getLatitude(),mCurrentLatLng.getLatitude());
			double highestLng = Math.max(farthestPoint.getLongitude(), mCurrentLatLng.getLongitude());
			IGeoPoint sw;
			// The box is made symmetric about the current location: sw is picked, then ne is sw
			// mirrored through it. For example, current (10, 20) and farthest (12, 23) give sw (8,
			// 17) and ne (12, 23), a span of 4 by 6 degrees. Farthest (8, 17) gives the same box.
			// Equal latitudes make the latitude span zero.
			if(mCurrentLatLng.getLatitude() == highestLat && mCurrentLatLng.getLongitude() == highestLng) {
				// Current Location is farthest north and east point, use southwest of farthest point
				sw = farthestPoint;
			}else if(mCurrentLatLng.getLatitude() == highestLat && mCurrentLatLng.getLongitude() != highestLng) {
				// Current Location is farthest north point, use imaginary southwest and northeast point
				sw = new GeoPoint(farthestPoint.getLatitude(),
						2 * mCurrentLatLng.getLongitude() - farthestPoint.getLongitude());
			}else if(mCurrentLatLng.getLatitude() != highestLat && mCurrentLatLng.getLongitude() == highestLng) {
				// Current Location is farthest east point, use imaginary southwest and northeast point
				sw =new GeoPoint(2*mCurrentLatLng.getLatitude()-farthestPoint.getLatitude(),
						farthestPoint.getLongitude());
			}else {
				// Current Location does not overlap with farthest and use farthest point to mirror
				sw = new GeoPoint(2*mCurrentLatLng.getLatitude()-farthestPoint.getLatitude(),
						2 * mCurrentLatLng.getLongitude() - farthestPoint.getLongitude());
			}
			IGeoPoint ne =new GeoPoint(2*mCurrentLatLng.getLatitude()-sw.getLatitude(),
						2 * mCurrentLatLng.getLongitude() - sw.getLongitude());
			
			// The constructor takes north, east, south and west, so ne gives the north-east corner
			// and sw the south-west.
			BoundingBoxE6 bb = new org.osmdroid.util.BoundingBoxE6(ne.getLatitude(), ne.getLongitude(),
					sw.getLatitude(), sw.getLongitude());
			// Only the spans are passed. They cover the farthest church when the map is centered
			// on the current location.
			mapController.zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
		}
	}

	@Override
	protected double getCurrentLocationLat() {
		// These getters require a current location; check isCurrentLocationSet first.
		return mCurrentLatLng.getLatitude();
	}

	@Override
	protected double getCurrentLocationLng() {
		// Same precondition as the latitude getter.
		return mCurrentLatLng.getLongitude();
	}

	@Override
	protected void addMarkerToMap(MapData mapData, GarlatraMarker gMarker) {
		// MapData adds the church to the marker overlay and the id lookup, so a tap can later find
		// it by id.
		mapData.addMarkerToMap(markersOverlay, gMarker);
		// The map is redrawn so the new marker appears at once.
		mMap.invalidate();
	}
}
