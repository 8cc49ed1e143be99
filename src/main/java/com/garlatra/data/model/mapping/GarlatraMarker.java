/*
 * Base map marker holding a name, an address and a position, kept both as a Google LatLng and as
 * an osmdroid GeoPoint. It is built from explicit values, from a JSON place result with a nested
 * geometry.location, or from a Parcel. The id starts empty and is set once through setId, and
 * getId throws until then. distanceTo passes this marker's coordinates and the target's to
 * GarlatraUtil.gps2m.
 */
package com.garlatra.data.model.mapping;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garlatra.helpers.Validation;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class GarlatraMarker implements Parcelable {

    /**
     * Keys of a place result: name and vicinity at the top level, with lat and lng nested under
     * geometry, then location.
     */
    private static final String JSON_GEOMETRY = "geometry";
    private static final String JSON_LOCATION = "location";
    private static final String JSON_LOCATION_LAT = "lat";
    private static final String JSON_LOCATION_LNG = "lng";
    private static final String JSON_NAME = "name";
    private static final String JSON_VICINITY = "vicinity";


    public static final Parcelable.Creator<GarlatraMarker> CREATOR = new Parcelable.Creator<GarlatraMarker>() {

        public GarlatraMarker createFromParcel(Parcel in) {
            return new GarlatraMarker(in);
        }

        public GarlatraMarker[] newArray(int size) {
            return new GarlatraMarker[size];
        }
    };

    /**
     * Set-once id: setId writes only while it is null or empty, so later calls keep the first
     * value.
     */
    protected String _id;
    public String name;
    public String address;
    /**
     * Package-private so ChurchListItem can set both position fields directly; the constructors
     * that take a position set the two together, while the no-argument one leaves both null.
     */
    LatLng latLng;
    GeoPoint geoPoint;

    public GarlatraMarker() {
    }

    public GarlatraMarker(Parcel in) {
        readFromParcel(in);
    }

    public GarlatraMarker(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;

        // Derived from the LatLng, so the two position fields agree.
        this.geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
    }

    public GarlatraMarker(JSONObject jsonObj) throws JSONException {
        name = jsonObj.getString(JSON_NAME);
        address = jsonObj.getString(JSON_VICINITY);

        // getJSONObject throws JSONException when geometry or location is missing, and then no
        // marker is built.
        JSONObject location = jsonObj.getJSONObject(JSON_GEOMETRY).getJSONObject(JSON_LOCATION);
        double lat = location.getDouble(JSON_LOCATION_LAT);
        double lng = location.getDouble(JSON_LOCATION_LNG);
        latLng = new LatLng(lat, lng);
        geoPoint = new GeoPoint(lat, lng);
    }

    public void setId(String id) {
        if (Validation.isStringNullOrEmpty(_id))
            _id = id;
    }

    /**
     * Declared to throw a checked Exception, so callers must handle the unplaced case; an empty id
     * counts as unplaced.
     */
    public String getId() throws Exception {
        if (Validation.isStringNullOrEmpty(_id)) {
            Log.e("GarlatraMarker.getId()", "Marker must be placed to get an id.");
            throw new Exception("Marker Not Placed, marker must be placed to get an id");
        }
        return _id;
    }

    public String getAddress() {
        return Validation.isStringNullOrEmpty(address) ? "" : address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public double distanceTo(LatLng toLatLng) {
        // Argument order is this latitude, this longitude, then the target's latitude and
        // longitude.
        return GarlatraUtil.gps2m(this.latLng.latitude, this.latLng.longitude, toLatLng.latitude, toLatLng.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Layout is _id, name, address, latitude, longitude; readFromParcel reads in the same
        // order.
        out.writeString(_id);
        out.writeString(name);
        out.writeString(address);
        out.writeDouble(latLng.latitude);
        out.writeDouble(latLng.longitude);
    }

    public void readFromParcel(Parcel in) {
        _id = in.readString();
        name = in.readString();
        address = in.readString();
        // Arguments evaluate left to right, so the first double read is the latitude; the GeoPoint
        // is rebuilt because it is not written.
        latLng = new LatLng(in.readDouble(), in.readDouble());
        geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
    }
}
