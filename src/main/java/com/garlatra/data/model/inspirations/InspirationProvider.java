/*
 * Supplies groups of daily inspiration texts from a JSON array whose elements carry a title, a
 * slug and an inspirations array. allInspirations takes the array from Settings. When Settings has
 * none, it reads a bundled default asset and stores it back through setInspirations, so later
 * calls are served from Settings. availableTitles lists each group's title.
 * inspirationsForSelectedSlug returns the strings of the group chosen by the logged-in user, or of
 * the default slug.
 */
package com.garlatra.data.model.inspirations;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InspirationProvider {

    public static List<String> availableTitles(Context context) {
        List<String> titles = new ArrayList<String>();
        JsonArray allInspirations = allInspirations(context);
        Iterator<JsonElement> iter = allInspirations.iterator();
        while(iter.hasNext()) {
            titles.add(iter.next().getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    public static String[] inspirationsForSelectedSlug(Context context) {
        try {
            // Default group used when nobody is logged in or the user's inspiration info lacks a
            // group key.
            String selectedSlug = "psalms-proverbs";
            if(User.isLoggedIn()) {
                JSONObject inspirationInfo = User.currentUser().getInspirationGroup();
                if(inspirationInfo != null && inspirationInfo.has("group"))
                    selectedSlug = inspirationInfo.getString("group");
            }

            JsonArray allInspirations = allInspirations(context);
            Iterator<JsonElement> iter = allInspirations.iterator();
            while(iter.hasNext()) {
                 JsonObject inspirationGroup = iter.next().getAsJsonObject();
                if(inspirationGroup.get("slug").getAsString().equals(selectedSlug)) {
                    JsonArray inspirationValues = inspirationGroup.getAsJsonArray("inspirations");
                    // Round-trips the JSON array through Gson text to turn it into a String array;
                    // when no group's slug matches, the loop ends and null is returned.
                    String json = new Gson().toJson(inspirationValues);
                    return new Gson().fromJson(json, String[].class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    public static JsonArray allInspirations(Context context) {
        Settings settings = Settings.getInstance();
        JsonArray inspirations = settings.getInspirations(context);
        if(inspirations == null) {
            String json = "";
            try {
                InputStream is = context.getAssets().open("DailyInspirations/inspirations_default.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                json = new String(buffer, "UTF-8");
                inspirations = new Gson().fromJson(json, JsonArray.class);
            } catch (IOException ex) {
                ex.printStackTrace();
                // On a read failure nothing is stored and callers receive null.
                return null;
            }

            // Storing the parsed default in Settings means the asset is read only while Settings
            // returns no inspirations.
            setInspirations(context, inspirations);
        }
        return inspirations;
    }

    public static void setInspirations(Context context, JsonArray inspirations) {
        Settings.getInstance().setInspirations(context, inspirations);

    }
}
