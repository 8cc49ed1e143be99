/*
 * Inflates only the layout that holds the map view; the fragment keeps no state and does no map
 * setup itself.
 */
package com.garlatra.fragments.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlatra.R;

/**
 * Holds the OpenStreetMap view (R.id.mapview). The hosting activity finds the map and sets it
 * up.
 */
public class OpenSteetMapsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_street_maps, container, false);
    }
}
