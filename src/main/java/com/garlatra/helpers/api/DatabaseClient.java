/*
 * Talks to the backend about content databases through blocking HTTP calls.
 * downloadOnlineDBVersions fetches the index of all languages and caches it in a shared map, which
 * getOnlineDBVersion and getLangFileSize then read; getLangFileSize fetches the index again on
 * every call. downloadDBFile fetches one language's zip into memory and hands it to FileManager.
 * Language codes are reduced to their lower-case language part before lookup, and the map is
 * guarded by its own lock so that reads and refreshes can run on different threads.
 */
package com.garlatra.helpers.api;

import android.content.Context;

import com.garlatra.helpers.FileManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The backend's content databases: the online version and size of each language's zip, and the
 * zip itself. The calls block, so they run from the async tasks' background threads.
 */
public class DatabaseClient {

    private static final String PATH_DATABASES = "databases";
    private static final String PATH_DATABASE_ZIP = "databases/%s.zip";

    /** Language code to {"version": ms, "size": bytes}, from the last successful fetch. */
    private static final Map<String, JsonObject> sOnlineDatabases = new HashMap<>();

    /**
     * Fetches the online versions of all languages.
     * @return true when the backend answered and holds a database for langCode
     */
    public static boolean downloadOnlineDBVersions(Context context, String langCode) {
        byte[] body = fetch(context, PATH_DATABASES);
        if (body == null)
            return false;
        JsonObject databases = new Gson().fromJson(new String(body, Charset.forName("UTF-8")), JsonObject.class);
        synchronized (sOnlineDatabases) {
            // The old index is cleared first, so a language the backend has dropped no longer
            // reports a version; the lock keeps readers from seeing a half-filled map.
            sOnlineDatabases.clear();
            for (Map.Entry<String, JsonElement> entry : databases.entrySet())
                sOnlineDatabases.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        // Example: for an index listing en and es, a request for "es_ES" finds es through
        // onlineDatabase's normalising and returns true when its version is above 0.
        return getOnlineDBVersion(langCode) > 0;
    }

    /** @return the online version (ms) fetched for the language, or 0 if none is known */
    public static long getOnlineDBVersion(String langCode) {
        JsonObject database = onlineDatabase(langCode);
        // Example: an entry {"version": 42, "size": 1310720} gives 42.
        return database == null ? 0 : database.get("version").getAsLong();
    }

    /**
     * @return the size of the language's online zip in megabytes, like "1.25", or "" when the
     * backend can't be reached or has no database for it
     */
    public static String getLangFileSize(Context context, Locale locale) {
        if (!downloadOnlineDBVersions(context, locale.getLanguage()))
            return "";
        // The fetch above returns true only when this entry exists, so the lookup here is not
        // null.
        long bytes = onlineDatabase(locale.getLanguage()).get("size").getAsLong();
        // Example: 1310720 bytes / 1048576 gives "1.25"; the English locale keeps the decimal
        // separator a dot.
        return String.format(Locale.ENGLISH, "%.2f", bytes / (1024f * 1024f));
    }

    /** Downloads the language's zip and stores it where FileManager keeps database zips. */
    public static void downloadDBFile(Context context, Locale locale) throws IOException {
        String langCode = locale.getLanguage();
        byte[] zip = fetch(context, String.format(Locale.ENGLISH, PATH_DATABASE_ZIP, langCode));
        // A failed download stores nothing and is reported to the caller as an IOException.
        if (zip == null)
            throw new IOException("Database download failed for " + langCode);
        FileManager.saveDBFromStream(context, new ByteArrayInputStream(zip), langCode);
    }

    private static JsonObject onlineDatabase(String langCode) {
        synchronized (sOnlineDatabases) {
            // Example: "pt_BR" or "pt-BR" becomes "pt", and "EN" becomes "en".
            return sOnlineDatabases.get(langCode.split("[_-]")[0].toLowerCase(Locale.ENGLISH));
        }
    }

    /** Blocking GET; the body on success, else null. */
    private static byte[] fetch(Context context, String path) {
        // A one-element array lets the anonymous handler, which can only use final locals, hand
        // the body back.
        final byte[][] result = new byte[1][];
        // SyncHttpClient runs the handler's callback on this thread before get returns, so result
        // is already set when it is read below.
        new SyncHttpClient().get(context, RestClient.getAbsoluteUrl(path), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                result[0] = responseBody;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                result[0] = null;
            }
        });
        return result[0];
    }
}
