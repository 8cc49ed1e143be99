/*
 * Bundles app helpers that each build one value or launch one intent: passage links into the
 * bundled asset pages, strings fetched by resource name in a chosen language, haversine distances,
 * and dial, mail and browser intents. Resource lookups go through AndroidUtil.getResId. The
 * inspiration list and the keyboard call simply delegate.
 */
package com.garlatra.helpers.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.garlatra.R;
import com.garlatra.data.model.inspirations.InspirationProvider;
import com.garlatra.data.model.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * App-specific helpers: passage links, localized strings, distances and the contact intents.
 */
public class GarlatraUtil {

    /**
     * The two %s slots take the encoded book first and then the chapter[/verse] path.
     */
    public static final String PASSAGE_LINK_FORMAT = "file:///android_asset/pass/%s/%s";

    /**
     * Turns a reference "book chapter[:verse[-...]]" into a link whose path is
     * pass/book/chapter[/verse], for example "2 20:3-17" gives ".../pass/2/20/3" and "19 23" gives
     * ".../pass/19/23". The book is everything before the last space, so "1 John 3:16" names the
     * book "1 John". Throws IllegalArgumentException when the reference has no book or chapter.
     */
    public static String makePassageLink(String reference) {
        String ref = reference.trim();
        // lastIndexOf gives -1 when there is no space, and 0 cannot occur after trimming, so the
        // check catches a one-word reference such as "John".
        int space = ref.lastIndexOf(' ');
        if (space <= 0) {
            throw new IllegalArgumentException("Not a passage reference: " + reference);
        }
        String book = ref.substring(0, space).trim();
        String[] chapterVerse = ref.substring(space + 1).split(":");
        // firstNumber throws NumberFormatException, itself an IllegalArgumentException, when the
        // chapter or verse is not a number, for example in "2 x:3".
        String chapter = firstNumber(chapterVerse[0]);
        String path = chapter;
        if (chapterVerse.length > 1) {
            path += "/" + firstNumber(chapterVerse[1]);
        }
        try {
            // URLEncoder writes spaces as '+', which a file URL path does not read as a space, so
            // they become %20: "1 John" gives "1%20John".
            book = URLEncoder.encode(book, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return String.format(Locale.ENGLISH, PASSAGE_LINK_FORMAT, book, path);
    }

    /**
     * The number a range or list starts with: "3-17" gives "3", "1,4" gives "1".
     */
    private static String firstNumber(String value) {
        String number = value.split("[-,]")[0].trim();
        // The text is parsed only to reject anything that is not an integer; the trimmed text
        // itself is returned.
        Integer.parseInt(number);
        return number;
    }

    /**
     * The string resource named key in the language langCode (null for the app's current
     * language), or "" when there is no such string.
     */
    public static String buildStringForKey(Context context, String key, String langCode) {
        int id = AndroidUtil.getResId(R.string.class, key);
        if (id == 0) {
            return "";
        }
        if (langCode == null) {
            // A null langCode falls back to the app's current language setting; if that is null or
            // empty too, the context's own resources are used.
            langCode = Settings.getInstance().getCurrentLangCode();
        }
        Resources resources = context.getResources();
        if (langCode != null && !langCode.equals("")) {
            // A copy is changed, so the context's own configuration and locale stay as they were.
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(new Locale(langCode));
            resources = context.createConfigurationContext(config).getResources();
        }
        return resources.getString(id);
    }

    /**
     * The passage references of the selected inspiration group, read from the bundled assets
     * unless newer ones were saved.
     */
    public static String[] inspirationsFromAssets(Context context) {
        return InspirationProvider.inspirationsForSelectedSlug(context);
    }

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
        // Mean Earth radius in metres.
        final double earthRadius = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // For example, two points one degree of latitude apart on the same meridian give about
        // 111195 m.
        return 2 * earthRadius * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void launchPhoneCall(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the number; the user still has to place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim())));
    }

    public static void launchEmail(Context context, String email) {
        // A mailto address opens an email app with the recipient filled in.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim())));
    }

    /**
     * Opens the address in the browser, adding "http://" when it has no scheme.
     */
    public static void launchWebsite(Context context, String url) {
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void hideKeyBoard(Context context, View view) {
        AndroidUtil.hideKeyBoard(context, view);
    }
}
