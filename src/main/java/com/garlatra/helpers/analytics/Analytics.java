/*
 * Wraps Flurry analytics behind static methods. startTracking picks a session key from the build
 * mode and the app variant. If the app is neither variant, it sets a flag that turns every later
 * call into a logged warning. Each log method checks its input, builds a string map of event
 * parameters and hands it to logFlurryEvent, which may append the current language code to the
 * event name. All state is static and shared by every caller, so startTracking should run before
 * the log methods and stopTracking.
 */
package com.garlatra.helpers.analytics;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.garlatra.data.model.mapping.ChurchListItem;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.LocationHelper;
import com.garlatra.helpers.Validation;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/***
 * The wrapper around the current analytics service being used.
 * This manages the start, stop, and logging events
 */
public class Analytics {
    /**
     * Chooses the Flurry branch in stopTracking and in every log method; when false, those methods
     * only log a warning.
     */
    private static boolean mIsUsingFlurry = true;

    // When set, no tracking is performed regardless of platform
    private static boolean mIsTrackingDisabled = false;
    private static boolean mHasStartedChineseTracking = false;

    /***
     * Start Tracking View, Call onStart
     */
    public static void startTracking(Context context) {
        // Debug and live builds each choose between a Canadian and an International key. The
        // Canadian check runs first, so it wins if both variant checks would be true.
        if (AppSettings.isDebugMode(context)) {
            if (AppSettings.isCanadianApp(context)) {
                Log.i("Analytics.startTracking", "FLURRY - Tracking DEBUG Started for Canadian App");
                FlurryAgent.onStartSession(context, "FLURRY_CANADIAN_DEBUG_KEY");
            } else if (AppSettings.isInternationalApp(context)) {
                Log.i("Analytics.startTracking", "FLURRY - Tracking DEBUG Started for International App");
                FlurryAgent.onStartSession(context, "FLURRY_INTERNATIONAL_DEBUG_KEY");
            } else {
                Log.w("Analytics.startTracking", "No Tracking will be performed");
                // The disabled flag is only ever set to true in this class, so once a session
                // start finds no known variant, tracking stays off for as long as the class is
                // loaded.
                mIsTrackingDisabled = true;
            }
        } else {
            if (AppSettings.isCanadianApp(context)) {
                Log.i("Analytics.startTracking", "FLURRY - Tracking LIVE Started for Canadian App");
                FlurryAgent.onStartSession(context, "FLURRY_CANADIAN_LIVE_KEY");
            } else if (AppSettings.isInternationalApp(context)) {
                Log.i("Analytics.startTracking", "FLURRY - Tracking LIVE Started for International App");
                FlurryAgent.onStartSession(context, "FLURRY_INTERNATIONAL_LIVE_KEY");
            } else {
                Log.w("Analytics.startTracking", "No Tracking will be performed");
                mIsTrackingDisabled = true;
            }
        }
    }

    /***
     * End Tracking When the View Stops, Call onStop
     */
    public static void stopTracking(Context context) {
        // Skips onEndSession when startTracking disabled tracking, since no session was started in
        // that case.
        if (mIsTrackingDisabled)
            Log.w("Analytics.stopTracking", "Tracking Disabled");
        else {
            if (mIsUsingFlurry) {
                Log.i("Analytics.stopTracking", "Tracking Stopped");
                FlurryAgent.onEndSession(context);
            } else {
                Log.w("Analytics.stopTracking", "Tracker doesn't perform stopTracking");
            }
        }
    }

    /***
     * Log App search by page ( from different fragments )
     *
     * @param searchPage The string that represents the page
     * @param query      Search string query
     */
    public static void logSearch(String searchPage, String query) {
        if (mIsTrackingDisabled)
            Log.w("Analytics.stopTracking", "Tracking Disabled");
        else {
            if (mIsUsingFlurry) {
                String page = searchPage.trim();
                // Only the page names Article, Bible and Map are accepted, compared after
                // trimming, so the page-specific event name is always one of three known values.
                if (!page.equals("Article") && !page.equals("Bible") && !page.equals("Map")) {
                    Log.e("Analytics.logSearch", "Invalid search page (" + page + ") attempting to be logged. Nothing will be logged.");
                } else {
                    Log.i("Analytics.logSearch", "Logging search from " + searchPage + ".");

                    Map<String, String> flurryMap = new HashMap<>();
                    flurryMap.put("Search_Term", query);

                    // Two events are sent with the same map: a page-specific one and a general
                    // Search one, each with the language appended. For page Bible and a language
                    // code fr, the names are Bible_Search_fr and Search_fr.
                    logFlurryEvent(page + "_Search", flurryMap, true);
                    logFlurryEvent("Search", flurryMap, true);
                }
            } else {
                Log.w("Analytics.logSearch", "Tracker doesn't perform logSearch");
            }
        }
    }

    /***
     * Logs a Bible View to Analytics. The Language is added to the tracking
     */
    public static void logBibleView(String writer, String chapter) {
        if (mIsTrackingDisabled)
            Log.w("Analytics.stopTracking", "Tracking Disabled");
        else {
            if (mIsUsingFlurry) {
                // Nothing is sent when Validation reports writer or chapter as null or empty.
                // Otherwise both feed the combined Writer_Chapter value, so John and 3 give John -
                // 3.
                if (Validation.isStringNullOrEmpty(writer, chapter))
                    Log.e("Analytics.logBibleView", "Writer or chapter is empty. Nothing will be logged.");
                else {
                    Log.i("Analytics.logBibleView", "Logging Bible View.");

                    Map<String, String> flurryMap = new HashMap<>();
                    flurryMap.put("Writer", writer);
                    flurryMap.put("Writer_Chapter", writer + " - " + chapter);

                    logFlurryEvent("Bible_View", flurryMap, true);
                }
            } else {
                Log.w("Analytics.logBibleView", "Tracker doesn't perform logBibleView");
            }
        }
    }

    /***
     * Logs an Article View to Analytics. The Language is added to the tracking
     */
    public static void logArticleView(String category, String topic, String question) {
        if (mIsTrackingDisabled)
            Log.w("Analytics.stopTracking", "Tracking Disabled");
        else {
            if (mIsUsingFlurry) {
                if (Validation.isStringNullOrEmpty(category, topic))
                    Log.e("Analytics.logArticleView", "Category or topic is empty. Nothing will be logged.");
                else {
                    // Category and topic are required but the question is optional. A missing
                    // question becomes an empty string, so the Question entry is never null.
                    if (Validation.isStringNullOrEmpty(question))
                        question = "";

                    Log.i("Analytics.logArticleView", "Logging Article View.");

                    Map<String, String> flurryMap = new HashMap<>();
                    flurryMap.put("Category", category);
                    flurryMap.put("Topic", topic);
                    flurryMap.put("Question", question);

                    logFlurryEvent("Article_View", flurryMap, true);
                }
            } else {
                Log.w("Analytics.logArticleView", "Tracker doesn't perform logArticleView");
            }
        }
    }

    /***
     * Logs an Church View to Analytics. The Language is added to the tracking
     */
    public static void logChurchView(ChurchListItem churchListItem) {
        if (mIsTrackingDisabled)
            Log.w("Analytics.stopTracking", "Tracking Disabled");
        else {
            if (mIsUsingFlurry) {
                // Only the item itself is null-checked. Its name, denomination and city go into
                // the map as they are, and City_Denomination joins city and denomination with a
                // dash.
                if (churchListItem == null)
                    Log.e("Analytics.logChurchView", "Church List Item is empty. Nothing will be logged.");
                else {
                    Log.i("Analytics.logChurchView", "Logging Church List Item View.");

                    Map<String, String> flurryMap = new HashMap<>();
                    flurryMap.put("Name", churchListItem.name);
                    flurryMap.put("Denomination", churchListItem.denomination);
                    flurryMap.put("City", churchListItem.city);
                    flurryMap.put("City_Denomination", churchListItem.city + " - " + churchListItem.denomination);

                    logFlurryEvent("Church_View", flurryMap, true);
                }
            } else {
                Log.w("Analytics.logChurchView", "Tracker doesn't perform logChurchView");
            }
        }
    }

    /***
     * Logs the downloading of languages together with the user's city, if it can be found.
     */
    public static void logDownloadLanguage(Context context, String langCode) {
        if (mIsTrackingDisabled)
            Log.w("Analytics.stopTracking", "Tracking Disabled");
        else {
            if (mIsUsingFlurry) {
                if (context == null || Validation.isStringNullOrEmpty(langCode))
                    Log.e("Analytics.logDownloadLanguage", "Context or language is empty. Nothing will be logged.");
                else {
                    // The city falls back to unknown when there is no location, no address or no
                    // usable locality, so the event is still logged without a real city.
                    String userCity = "unknown";
                    Location myLocation = LocationHelper.getMyLocation(context);
                    if (myLocation != null) {
                        // Turns the current coordinates into an Address through LocationHelper;
                        // that address's locality is used as the city.
                        Address myAddress = LocationHelper.locationAddress(context,
                                new LatLng(myLocation.getLatitude(),
                                        myLocation.getLongitude()));
                        if (myAddress == null)
                            Log.e("Analytics.logDownloadLanguage", "Unable to locate user. No City logged.");
                        else {
                            // A locality that is null, empty or the literal unknown is treated as
                            // having no city.
                            if (myAddress.getLocality() != null
                                    && !myAddress.getLocality().equals("")
                                    && !myAddress.getLocality().equals("unknown"))
                                userCity = myAddress.getLocality();
                            else
                                Log.e("Analytics.logDownloadLanguage", "Unable to locate user. No City Logged.");
                        }
                    }

                    Log.i("Analytics.logDownloadLanguage", "Logging Download location and language.");

                    Map<String, String> flurryMap = new HashMap<>();
                    flurryMap.put("City", userCity);
                    flurryMap.put("Language", langCode);
                    flurryMap.put("City_Language", userCity + " - " + langCode);

                    // Unlike the view events, this uses the two-argument overload, so
                    // Language_Download gets no language suffix. The language is already in the
                    // map, for example City_Language Toronto - fr.
                    logFlurryEvent("Language_Download", flurryMap);
                }
            } else {
                Log.w("Analytics.logDownloadLanguage", "Tracker doesn't perform logDownloadLanguage");
            }
        }
    }

    /**
     * Shorthand for logging an event without the language suffix.
     */
    private static void logFlurryEvent(String event, Map<String, String> data) {
        logFlurryEvent(event, data, false);
    }

    /**
     * When addLangToEvent is true, appends an underscore and the language code from Settings to
     * the event name, splitting one event type per language. For a code fr, Article_View becomes
     * Article_View_fr.
     */
    private static void logFlurryEvent(String event, Map<String, String> data, boolean addLangToEvent) {
        String currentLanguage = "";
        if (addLangToEvent)
            currentLanguage = "_" + Settings.getInstance().getCurrentLangCode();
        FlurryAgent.logEvent(event + currentLanguage, data);
    }
}
