/*
 * Gets the device's last known position and turns coordinates into a single English-language
 * address. Both methods return null instead of throwing when nothing is available.
 */
package com.garlatra.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class LocationHelper {

    public static Location getMyLocation(Context context) {
        Location myLocation = null;

        //Get my current location
        LocationManager lm = (LocationManager) context.
                getSystemService(Context.LOCATION_SERVICE);
        // When GPS is disabled this returns null without trying any other provider.
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            //Note: sometimes the getLastKnownLocation() returns null.
            //Therefore, we will ask for the best provider for the location.
            if (myLocation == null) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                // Asks for the best enabled provider that meets coarse accuracy, and only after
                // GPS has no cached fix.
                String provider = lm.getBestProvider(criteria, true);
                if (provider != null) {
                    myLocation = lm.getLastKnownLocation(provider);
                }
            }
        }

        return myLocation;
    }

    /**
     * Returns the first geocoder result, or null when there are no results or the lookup throws,
     * for example an IOException when no geocoding service is reachable.
     */
    public static Address locationAddress(Context context, LatLng loc){
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        Address address = null;

        try {
            //Important! Locale specifies return address in English
            List<Address> addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
            if(addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }
}
