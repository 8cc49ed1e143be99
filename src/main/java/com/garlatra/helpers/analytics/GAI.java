package com.garlatra.helpers.analytics;

import android.content.Context;
import android.util.Log;

import com.garlatra.helpers.utility.DMCUtility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/***
 * This class is a generic implementation of the Google Analytics
 * Your code should extend this class, and provide the appropriate keys for the events being sent
 */
public class GAI {

    /**
     * Null until setUpDefaultTracker runs. Every send checks for null and logs instead of
     * throwing.
     */
    static Tracker defaultTracker = null;

    /***
     * Sets up GAI, initializing the Tracker for the default key being used
     */
    public static void setUpDefaultTracker(Context context, String trackerId) {
        // Calling this again replaces the default tracker for all later sends.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        defaultTracker = ga.newTracker(trackerId);
    }


    /***
     * Sends a screen name using the default tracker
     */
    public static void sendScreenView(String screenName) {
        if (defaultTracker == null)
            Log.e("GAI.sendEvent", "You must set up the default tracker. Please call setUpDefaultTracker with your appropriate id!");
        else {
            Log.i("GAI.sendScreenView", "Screen View: " + screenName);

            // The screen name is stored on the tracker, so later hits from this tracker also carry
            // it.
            defaultTracker.setScreenName(screenName);
            defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /***
     * Sends an event using the default tracker, simply passes null into the other send
     */
    protected static void sendEvent(String category) {
        sendEvent(category, null, null, null);
    }

    /***
     * Sends an event using the default tracker, simply passes null into the other send
     */
    protected static void sendEvent(String category, String action) {
        sendEvent(category, action, null, null);
    }

    /***
     * Sends an event using the default tracker, simply passes null into the other send
     */
    protected static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, null);
    }

    /***
     * Sends an event using the default tracker
     */
    protected static void sendEvent(String category, String action, String label, String value) {
        // Without a tracker the event is dropped and only logged locally.
        if (defaultTracker == null)
            Log.e("GAI.sendEvent", "You must set up the default tracker. Please call setUpDefaultTracker with your appropriate id!");
        else {
            Log.i("GAI.sendEvent", String.format(Locale.ENGLISH,
                    "Category: %s Action: %s Label: %s Value: %s",
                    category, action, label, value));

            HitBuilders.EventBuilder builder = buildBaseEvent(category, action, label);

            // A null or empty value sends the event with no value. A string such as "42" is sent
            // as 42. A string that DMCUtility.isLong rejects is skipped, but the event is still
            // sent.
            if (value != null && !value.equals("")) {
                if (DMCUtility.isLong(value))
                    builder.setValue(Long.parseLong(value));
                else {
                    Log.e("GAI.sendEvent", "Cannot add value, it must be a valid long!");
                }
            }

            defaultTracker.send(builder.build());
        }
    }

    /***
     * Sends an event using the default tracker
     */
    protected static void sendEvent(String category, String action, String label, long value) {
        if (defaultTracker == null)
            Log.e("GAI.sendEvent", "You must set up the default tracker. Please call setUpDefaultTracker with your appropriate id!");
        else {
            Log.i("GAI.sendEvent", String.format(Locale.ENGLISH,
                    "Category: %s Action: %s Label: %s Value: %s",
                    category, action, label, value));

            // This overload always sets the value, including 0.
            HitBuilders.EventBuilder builder = buildBaseEvent(category, action, label).setValue(value);

            defaultTracker.send(builder.build());
        }
    }

    private static HitBuilders.EventBuilder buildBaseEvent(String category, String action, String label) {
        // Null action or label are passed to the builder as they are.
        return new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
    }
}
