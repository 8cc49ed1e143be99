package com.garlatra.helpers;

import android.content.Context;

import com.garlatra.adapters.LocationArrayAdapter;
import com.garlatra.data.model.mapping.GarlatraMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Hashtable;
import java.util.UUID;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Holds markers for the list adapter and both map kinds. Hashtable rejects null keys and values,
 * so each marker needs an id before it is stored.
 */
public class MapData {
    //Adapter to populate the list.
    LocationArrayAdapter mAdapter;
    //Table of Gideon markers identified by an id.
    Hashtable<String, Object> mGideonMarkerTable = new Hashtable<>();
    //Table to hold the markers identified by an id.
    Hashtable<String, Marker> mMarkerTable = new Hashtable<>();

    public MapData(Context context) {
        mAdapter = new LocationArrayAdapter(context);
    }

    public LocationArrayAdapter getAdapter() {
        return mAdapter;
    }

    public Object getGarlatraMarkerById(String id) {
        return mGideonMarkerTable.get(id);
    }

    public Marker getMapMarkerById(String id) {
        Marker marker = null;

        try {
            marker = mMarkerTable.get(id);
        } catch (ClassCastException e) {
            //No reason to report, it is what it is!
        }

        return marker;
    }

    /**
     * The Google Maps marker id becomes the key in both tables and the id of the GarlatraMarker.
     */
    public void addMarkerToMap(GoogleMap map, GarlatraMarker gMarker) {
        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.draggable(false);
        markerOpt.position(gMarker.getLatLng());
        markerOpt.title(gMarker.name);
        Marker marker = map.addMarker(markerOpt);
        gMarker.setId(marker.getId());
        mGideonMarkerTable.put(marker.getId(), gMarker);
        mMarkerTable.put(marker.getId(), marker);
        mAdapter.add(gMarker);
    }

    /**
     * osmdroid items get a random UUID as id and are stored only in the GarlatraMarker table, so
     * getMapMarkerById returns null for these ids.
     */
    public void addMarkerToMap(ItemizedIconOverlay<OverlayItem> iconOverlay, GarlatraMarker gMarker) {
        String itemId = UUID.randomUUID().toString();
        gMarker.setId(itemId);
        OverlayItem marker = new OverlayItem(itemId, gMarker.name, gMarker.getAddress(), gMarker.getGeoPoint());
        iconOverlay.addItem(marker);
        mGideonMarkerTable.put(itemId, gMarker);
        mAdapter.add(gMarker);
    }

    /**
     * Clears only this object's tables and adapter. Markers already drawn on a map stay there.
     */
    public void resetData() {
        mGideonMarkerTable.clear();
        mMarkerTable.clear();
        mAdapter.clear();
    }
}
