// Stand-in for Play services' OnMapReadyCallback (not served here in a usable form): told when the map stand-in is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
