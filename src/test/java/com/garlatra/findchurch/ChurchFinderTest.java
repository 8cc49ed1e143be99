/*
 * Each test exercises finding a church against a stub backend whose base URL is read from the
 * backend_url system property. http() talks to that backend directly to create users and read
 * church data, while the app's screens are driven through Robolectric shadows. The location is set
 * on the shadow LocationManager, the map screen's list lives in a HomeSearchFragment found by tag,
 * and the info screen's result is handed back to the map by receiveResult. Because the server is
 * shared, checks compare against values read before acting rather than fixed counts.
 */
package com.garlatra.findchurch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.findchurch.ChurchInfoActivity;
import com.garlatra.activities.findchurch.GoogleMapActivity;
import com.garlatra.activities.findchurch.OpenStreetMapActivity;
import com.garlatra.activities.user.LoginActivity;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.user.User;
import com.garlatra.fragments.home.HomeSearchFragment;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;


import static org.junit.Assert.*;

/** Find a church from the church tab, on the map screen and its list. */
public class ChurchFinderTest extends AppTestBase {
    // Downtown Toronto: five of the server's churches lie within its 100 km radius.
    static final double LAT = 43.65, LNG = -79.38;

    /** A request to the stub server; returns the body. */
    static String http(String method, String path, String json) throws Exception {
        // The base URL is read on every call, so the failure test can swap the property to point
        // the app's requests at a closed port.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("backend_url") + path).openConnection();
        connection.setRequestMethod(method);
        // A body is written only when JSON is given; GET requests send none.
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For status 400 and above the error stream is read, so an error body is returned as text
        // instead of getInputStream throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            // Copies the response in 4096-byte chunks until no more bytes are read.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** The first church the server finds near the location, as the map's request gets it. */
    static JSONObject nearestChurch() throws Exception {
        // Asks with the same coordinates as LAT and LNG and takes element 0 of the returned array.
        return new JSONArray(http("GET", "churches?lat=" + LAT + "&lng=" + LNG, null)).getJSONObject(0);
    }

    static Activity openInfo(JSONObject church) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChurchInfoActivity.class);
        // Wraps the server's JSON in a ChurchListItem extra, so the details screen opens without
        // going through the map.
        intent.putExtra(ChurchInfoActivity.EXTRA_PARCELABLE_OBJECT, new ChurchListItem(church));
        return startNext(intent);
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(50) lets work posted by the button's handler run before the caller checks for a
        // started intent.
        idle(50);
    }

    /** Robolectric's zoom buttons have no controls; osmdroid's MapView sets their state. */
    @Implements(ZoomButtonsController.class)
    public static class ShadowZoomButtons extends ShadowZoomButtonsController {
        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }
    }

    static int closedPort() throws Exception {
        // Binding to port 0 lets the system choose a free port; it is closed when the try block
        // ends, so nothing listens there and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static int starResId(Button star) {
        // Index 0 of getCompoundDrawables is the left drawable, where the star sits.
        return Shadows.shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    static void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well, because a map with GPS disabled reports no location, as
        // the last test shows.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens the church screen from the drawer and presses its button; returns the intent it starts. */
    static Intent pressFindChurch() throws Exception {
        // Opens the church screen from the drawer and presses its button; the activity that button
        // starts is returned, not launched.
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.CHURCH);
        main.findViewById(R.id.church_find).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    static HomeSearchFragment list(FragmentActivity activity) {
        // The list is looked up by FRAG_NAME, so this works on both map activities.
        return (HomeSearchFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeSearchFragment.FRAG_NAME);
    }

    static String[] names(ListView view) {
        String[] names = new String[view.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((ChurchListItem) view.getAdapter().getItem(i)).name;
        return names;
    }

    static GoogleMap map(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MAP")).getMapAsync(googleMap -> map[0] = googleMap);
        idle(50);
        return map[0];
    }

    @Test
    public void mapListsNearestChurchesSearchOpensDetailsAndFindsMarker() throws Exception {
        // The location must be set before the press, so the map can find it once built.
        setLocation(LAT, LNG);
        Intent mapIntent = pressFindChurch();
        // Without the QNX os.name, the button opens the Google map activity.
        assertEquals(GoogleMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        // The controller is kept so the test can pause and resume the activity around the result
        // it hands back.
        ActivityController<GoogleMapActivity> controller = Robolectric.buildActivity(GoogleMapActivity.class, mapIntent).setup().visible();
        final GoogleMapActivity mapActivity = controller.get();
        final ListView listView = list(mapActivity).getListView();
        // The churches load asynchronously, so the count is polled rather than read once.
        waitUntil("the churches near the location", () -> listView.getAdapter().getCount() > 0);
        assertArrayEquals(new String[]{"Grace Community Church", "Riverside Chapel", "Hillcrest Fellowship",
                "Lakeshore Gospel Hall", "Harbour Light Church"}, names(listView));

        // Opening the search shows the list; a query filters it.
        SearchView searchView = mapActivity.getSearchView();
        searchView.setIconified(false);
        // Submitting "church" keeps only the names containing it, ignoring case: Grace Community
        // Church and Harbour Light Church stay, while Chapel, Fellowship and Gospel Hall go.
        searchView.setQuery("church", true);
        idle(100);
        assertFalse(list(mapActivity).isHidden());
        assertArrayEquals(new String[]{"Grace Community Church", "Harbour Light Church"}, names(listView));

        // Position 1 is counted in the filtered list, so it picks Harbour Light Church, not the
        // original second row.
        listView.performItemClick(null, 1, 1);
        Intent infoIntent = Shadows.shadowOf(mapActivity).getNextStartedActivity();
        Activity info = startNext(infoIntent);
        assertEquals("Harbour Light Church", ((TextView) info.findViewById(R.id.church_info_title)).getText().toString());
        assertEquals("555-0114", ((TextView) info.findViewById(R.id.church_info_phone)).getText().toString());

        // "Find church" returns the marker, and the map shows it.
        info.findViewById(R.id.church_info_find_church).performClick();
        assertTrue(info.isFinishing());
        // The result is delivered between pause and resume, the order in which a returning
        // activity receives it.
        controller.pause();
        Shadows.shadowOf(mapActivity).receiveResult(infoIntent, Shadows.shadowOf(info).getResultCode(), Shadows.shadowOf(info).getResultIntent());
        controller.resume();
        idle(100);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());
        // The camera centres on the returned church, checked to within 1e-6 degrees.
        assertEquals(43.262, map(mapActivity).getCameraPosition().target.latitude, 1e-6);
        assertEquals(-79.873, map(mapActivity).getCameraPosition().target.longitude, 1e-6);
        // Finding a marker hides the list again.
        assertTrue(list(mapActivity).isHidden());
    }

    @Test
    public void detailsCallEmailOpenWebsiteAndDirections() throws Exception {
        Activity info = openInfo(nearestChurch());
        Intent call = click(info, R.id.church_info_phone);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:555-0110", call.getDataString());
        Intent email = click(info, R.id.church_info_email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:office@church101.example.org", email.getDataString());
        Intent website = click(info, R.id.church_info_website);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://church101.example.org", website.getDataString());
        // Directions ask before leaving the app.
        assertNull(click(info, R.id.church_info_map_to_church));
        pressOk();
        Intent directions = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is the church's own coordinates.
        assertEquals("http://maps.google.com/maps?daddr=43.6487,-79.3817", directions.getDataString());
    }

    @Test
    public void favouriteNeedsLoginIsSyncedAndSurvivesRestart() throws Exception {
        // A second run gets an error body for an existing user, which http returns without
        // throwing, so the test goes on to log in.
        http("POST", "users", "{\"username\":\"churchgoer\",\"email\":\"churchgoer@example.org\",\"password\":\"secret1\"}");
        Activity info = openInfo(nearestChurch());
        Button star = (Button) info.findViewById(R.id.church_info_btn_favorite);
        // Other tests' accounts may already have made it a favourite on the shared server.
        final int before = Integer.parseInt(star.getText().toString());

        // Logged out, the star asks for a login and changes nothing.
        assertNull(click(info, R.id.church_info_btn_favorite));
        // The displayed count is unchanged before the dialog is even answered.
        assertEquals(String.valueOf(before), star.getText().toString());
        pressOk();
        // Confirming the dialog starts the login activity.
        Activity loginActivity = startNext(Shadows.shadowOf(info).getNextStartedActivity());
        assertTrue(loginActivity instanceof LoginActivity);
        ((EditText) loginActivity.findViewById(R.id.login_et_username_or_email)).setText("churchgoer");
        ((EditText) loginActivity.findViewById(R.id.login_et_password)).setText("secret1");
        loginActivity.findViewById(R.id.login_btn_login).performClick();
        // Login finishes asynchronously, so the test waits on User.isLoggedIn before touching the
        // star.
        waitUntil("the login", User::isLoggedIn);

        star.performClick();
        // The count and the star change at once on screen, while the server catches up later, so
        // its count is polled.
        assertEquals(String.valueOf(before + 1), star.getText().toString());
        assertEquals(R.drawable.star_selected, starResId(star));
        waitUntil("the favourite on the server", () -> nearestChurch().getInt("favorite_count") == before + 1);

        // A new details screen, with the server's data, still shows the favourite.
        info = openInfo(nearestChurch());
        star = (Button) info.findViewById(R.id.church_info_btn_favorite);
        assertEquals(String.valueOf(before + 1), star.getText().toString());
        assertEquals(R.drawable.star_selected, starResId(star));
        star.performClick();
        assertEquals(String.valueOf(before), star.getText().toString());
        assertEquals(R.drawable.star_deselected, starResId(star));
        waitUntil("the removal on the server", () -> nearestChurch().getInt("favorite_count") == before);
    }

    @Test
    @Config(shadows = ShadowZoomButtons.class)
    public void blackBerryOpensOpenStreetMapWithNearestChurches() throws Exception {
        String os = System.getProperty("os.name");
        Intent mapIntent;
        // A QNX os.name makes the button choose the OpenStreetMap activity. The finally restores
        // the old value even if the press fails, so later tests see the real system.
        System.setProperty("os.name", "QNX");
        try {
            mapIntent = pressFindChurch();
        } finally {
            System.setProperty("os.name", os);
        }
        assertEquals(OpenStreetMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // The location is set after the press but before the activity is built.
        setLocation(LAT, LNG);
        ActivityController<OpenStreetMapActivity> map = Robolectric.buildActivity(OpenStreetMapActivity.class, mapIntent).setup().visible();
        OpenStreetMapActivity mapActivity = map.get();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        // simulateLocation delivers the fix to registered listeners, so the map receives an update
        // beyond the last known location.
        Shadows.shadowOf(lm).simulateLocation(location);
        final ListView listView = list(mapActivity).getListView();
        waitUntil("the churches near the location", () -> listView.getAdapter().getCount() > 0);
        assertEquals("Grace Community Church", names(listView)[0]);
        assertEquals(5, listView.getAdapter().getCount());

        // In the background the map asks for no location; back in front it asks again.
        map.pause();
        // While paused, no GPS requests remain; resuming registers them again.
        assertTrue(Shadows.shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        map.resume();
        assertFalse(Shadows.shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void noLocationFailedRequestAndUnplacedChurch() throws Exception {
        // No location: the map says so and asks for nothing.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled, the map shows a toast and loads nothing.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent mapIntent = pressFindChurch();
        GoogleMapActivity mapActivity = (GoogleMapActivity) startNext(mapIntent);
        // idle(500) gives the map time to try and fail before the toast is read.
        idle(500);
        assertEquals("Your current location could not be found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(mapActivity).getListView().getAdapter().getCount());

        // The server can't be reached: the map says so.
        setLocation(LAT, LNG);
        String backend = System.getProperty("backend_url");
        System.setProperty("backend_url", "http://127.0.0.1:" + closedPort() + "/");
        try {
            // The same map intent is reused, now with a location but an unreachable server.
            startNext(mapIntent);
            waitUntil("the failure toast", () -> "The churches near you could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The real URL is restored in finally, so the rest of this test and later tests reach
            // the server again.
            System.setProperty("backend_url", backend);
        }

        // A church never placed on a map has no marker to find: the result is not OK.
        Activity info = openInfo(nearestChurch());
        // This church, taken straight from the server, has no marker to find. The activity still
        // finishes, with a non-OK result and an empty marker id extra rather than a missing one.
        info.findViewById(R.id.church_info_find_church).performClick();
        assertTrue(info.isFinishing());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());
        assertEquals("", Shadows.shadowOf(info).getResultIntent().getStringExtra("RESULT_MARKER_ID"));
    }
}
