// Stand-in for Play services' CameraUpdate (not served here in a usable form): a change that the map stand-in applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /** The camera after this update, on a map view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
