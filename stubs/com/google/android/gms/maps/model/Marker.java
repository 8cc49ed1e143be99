// Stand-in for Play services' Marker (not served here in a usable form): a marker the map stand-in keeps, with its id and info window state.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String mId;
    /**
     * Fixed here; the real marker also has setPosition and setTitle.
     */
    private final LatLng mPosition;
    private final String mTitle;
    // The map's markers, of which at most one shows its info window.
    private final List<Marker> mMapMarkers;
    private boolean mInfoWindowShown;

    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        mId = id;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mMapMarkers = mapMarkers;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
        for (Marker marker : mMapMarkers) {
            marker.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
