/*
 * Stores per-verse highlight colors and notes as one JSON document per language. The document is
 * read from and written to the logged-in user's record when the current language has accounts, and
 * otherwise to local SharedPreferences. It maps "book.chapter" keys to objects keyed by verse
 * number; each verse object holds a highlight and/or note value plus a matching "_last_update"
 * timestamp, and the root may carry a "didSync" marker. Reads go through
 * getBibleFormattingJSONObject, which picks the source, and writes go through add, which edits the
 * same document and saves it back to the same place. Per-book verse lists and book id lists are
 * cached in static fields, which addHighlight and addNote clear before each write so later reads
 * rebuild them.
 */
package com.garlatra.data.model.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.HashMapComparator;
import com.garlatra.helpers.utility.TimeUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleUserFormatting {

    private static final String BIBLE_FORMATTING_PREF_KEY = "garlatra_bible_formatting";
    /**
     * add builds the last-update key as the value key plus "_last_update", so these names must
     * keep matching "highlight" and "note" for getAllFormatting to reset the same fields that add
     * sets.
     */
    private static final String HIGHLIGHT_LAST_UPDATE_KEY = "highlight_last_update";
    public static final String HIGHLIGHT_KEY = "highlight";
    private static final String NOTE_LAST_UPDATE_KEY = "note_last_update";
    public static final String NOTE_KEY = "note";
    /**
     * Root-level marker set by addSyncKey; once present, local preferences are no longer read when
     * no account is in use, and the loops over chapter keys skip it.
     */
    private static final String DID_SYNC_KEY = "didSync";

    /**
     * Lazy caches shared by all callers in the process; null means not yet built. They are filled
     * on first request and emptied only by the clear methods, so a change made outside
     * addHighlight or addNote leaves them stale until clearCache is called.
     */
    static List<Integer> mCacheAllBookIdsWithHighlights;
    static List<Integer> mCacheAllBookIdsWithNotes;
    /**
     * Keyed by book id; each entry is the sorted verse list that getAllVersesWithKey built for
     * that book.
     */
    static SparseArray<List<Map<String, String>>> mCacheAllFormattingWithNotes;
    static SparseArray<List<Map<String, String>>> mCacheAllFormattingWithHighlights;

    /**
     * Color names offered for picking, with "none" first. All but "none" are direct keys of
     * highlightColors, and getColor maps "none" to a day or night entry.
     */
    public static String[] availableHighlightColors(Context context) {
        return new String[]{
            "none",
            "blue",
            "orange",
            "green",
            "pink",
            "yellow",
        };
    }

    /**
     * Maps each color name to an "R,G,B,A" string with components from 0 to 255. "none" has two
     * entries, chosen by getColor from the night-mode setting, and a fresh map is built on each
     * call.
     */
    public static Map<String, String> highlightColors(Context context) {

        Map<String, String> highlights = new HashMap<>();

        String noneDay = String.format(Locale.ENGLISH, "%s_%s", "none", "day");
        String noneNight = String.format(Locale.ENGLISH, "%s_%s", "none", "night");
        highlights.put(noneDay, "255,255,255,0");
        highlights.put(noneNight, "68,68,68,255");
        highlights.put("blue", "0,185,255,255");
        highlights.put("orange", "246,140,30,255");
        highlights.put("green", "0,201,60,255");
        highlights.put("pink", "255,116,185,255");
        highlights.put("yellow", "236,249,0,255");

        return highlights;

    }

    /**
     * Accepts either a color name or a raw "R,G,B,A" string, such as the ones
     * matchBibleFormatToWeb stores. For "blue" the map gives "0,185,255,255", which splits into
     * four parts and returns Color.rgb(0, 185, 255); alpha is dropped, so the result is opaque. A
     * string that is neither a known name nor four comma-separated parts returns 0.
     */
    public static int getColor(Context context, String highlightKey) {

        if (highlightKey.equals("none")) {
            highlightKey = String.format("%s_%s", highlightKey, Settings.getInstance().isNightMode(context) ? "night" : "day");
        }

        Map<String, String> colorMap = highlightColors(context);

        // A key not found in the map falls through unchanged, so a stored RGBA string is parsed
        // directly.
        String highlightRGBA = highlightKey;
        if (colorMap.containsKey(highlightKey)) {
            highlightRGBA = colorMap.get(highlightKey);
        }

        String[] RGBA = highlightRGBA.split(",");
        if (RGBA.length == 4) {
            int colorR = Integer.valueOf(RGBA[0]);
            int colorG = Integer.valueOf(RGBA[1]);
            int colorB = Integer.valueOf(RGBA[2]);
            return Color.rgb(colorR, colorG, colorB);
        }

        return 0;
    }

    /**
     * Storage is per language. For code "en" the key is "garlatra_bible_formatting_en".
     */
    private static String bibleFormattingKey() {
        String langCode = Settings.getInstance().getCurrentLangCode();
        return String.format(Locale.ENGLISH, "%s_%s", BIBLE_FORMATTING_PREF_KEY, langCode);
    }


    /**
     * Replaces stored highlight color names with their RGBA values.
     */
    public static void matchBibleFormatToWeb(Context context) {

        // Works only on the local preferences copy for the current language, never on the user
        // record.
        SharedPreferences settings = context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String jsonString = settings.getString(bibleFormattingKey(), "{}");

        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> bookChapterKeysItr = json.keys();
            while (bookChapterKeysItr.hasNext()) {
                String bookChapterKey = bookChapterKeysItr.next();

                if (bookChapterKey.equals(DID_SYNC_KEY)) {
                    continue;
                }

                JSONObject chapter = getJSONObjectSafe(json, bookChapterKey);
                Iterator<String> verseItr = chapter.keys();

                while (verseItr.hasNext()) {
                    String verseKey = verseItr.next();
                    JSONObject info = getJSONObjectSafe(chapter, verseKey);
                    if (info.has(HIGHLIGHT_KEY)) {
                        if (info.getString(HIGHLIGHT_KEY).length() > 0) {
                            // Only names that are keys of highlightColors are replaced, so "none"
                            // and values already in RGBA form stay as they are; for example,
                            // "green" becomes "0,201,60,255".
                            if (highlightColors(context).containsKey(info.getString(HIGHLIGHT_KEY))) {
                                info.put(HIGHLIGHT_KEY, highlightColors(context).get(info.getString(HIGHLIGHT_KEY)));
                            }
                        }
                    }
                }
            }

            // The whole document is written back on every call, even when nothing changed, and
            // commit writes synchronously.
            settings.edit().putString(bibleFormattingKey(), json.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * True once the local document for the current language holds the didSync marker; a missing or
     * unparsable document counts as not synced.
     */
    public static boolean didSync(Context context) {

        boolean synced = false;
        SharedPreferences settings = context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String jsonString = settings.getString(bibleFormattingKey(), "{}");

        try {
            synced = new JSONObject(jsonString).has(DID_SYNC_KEY);
        } catch (JSONException e) {
        }

        return synced;
    }

    /**
     * Adds didSync with the value 1 to the local document and keeps its other content. After this,
     * getBibleFormattingJSONObject returns null for non-account use instead of reading local
     * preferences.
     */
    public static void addSyncKey(Context context) {

        SharedPreferences settings = context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String jsonString = settings.getString(bibleFormattingKey(), "{}");

        try {
            JSONObject json = new JSONObject(jsonString);
            json.put(DID_SYNC_KEY, 1);
            settings.edit().putString(bibleFormattingKey(), json.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same source rules as getBibleFormattingJSONObject: no account after a sync gives null. Each
     * verse that has a note or highlight gets the matching last-update time set to 0. The values
     * stay untouched and the result is not saved here.
     */
    public static JSONObject getAllFormatting(Context context) {

        JSONObject json = null;

        if (User.isLoggedIn() && Settings.getInstance().currentLangHasAccounts()) {
            User user = User.currentUser();
            json = user.getBibleFormat();
        } else if (!didSync(context)) {
            SharedPreferences settings = context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
            String jsonString = settings.getString(bibleFormattingKey(), "{}");

            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return null;
            }
        }

        if (json != null) {
            try {

                // Reset the last update time of every note and highlight
                Iterator<String> bookChapterKeysIter = json.keys();
                while (bookChapterKeysIter.hasNext()) {
                    String bookChapterKey = bookChapterKeysIter.next();
                    // The sync marker holds a number, not a chapter object.
                    if (bookChapterKey.equals(DID_SYNC_KEY))
                        continue;

                    JSONObject jsonVerses = getJSONObjectSafe(json, bookChapterKey);
                    Iterator<String> verseKeysIter = jsonVerses.keys();
                    while (verseKeysIter.hasNext()) {
                        String verseKey = verseKeysIter.next();
                        JSONObject verseFormatting = getJSONObjectSafe(jsonVerses, verseKey);
                        // A timestamp is reset only beside a value that exists; a verse holding
                        // just a deleted marker still counts as having the key.
                        if (verseFormatting.has(NOTE_KEY)) {
                            verseFormatting.put(NOTE_LAST_UPDATE_KEY, 0);
                        }
                        if (verseFormatting.has(HIGHLIGHT_KEY)) {
                            verseFormatting.put(HIGHLIGHT_LAST_UPDATE_KEY, 0);
                        }
                    }
                }

            } catch (JSONException jsonEx) {
                Crashlytics.logException(jsonEx);
                jsonEx.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Drops both highlight and note caches so the next list requests rebuild from the current
     * document.
     */
    public static void clearCache() {
        clearHighlightCache();
        clearNoteCache();
    }

    public static void clearNoteCache() {
        mCacheAllBookIdsWithNotes = null;
        mCacheAllFormattingWithNotes = null;
    }

    public static void clearHighlightCache() {
        mCacheAllBookIdsWithHighlights = null;
        mCacheAllFormattingWithHighlights = null;
    }

    /**
     * Returns the chapter object stored under "bookId.chapterId", for example "43.3" for book 43,
     * chapter 3. It returns null when there is no context, no readable source, no such key, a
     * non-object value, or a JSON error.
     */
    public static JSONObject getFormatting(Context context, int bookId, int chapterId) {

        JSONObject formatting = null;
        if (context == null) {
            return null;
        }

        try {
            JSONObject json = getBibleFormattingJSONObject(context);
            if (json == null) {
                return null;
            }

            String chapterKey = String.format(Locale.ENGLISH, "%d.%d", bookId, chapterId);

            if (!json.has(chapterKey)) {
                return null;
            }

            if (json.get(chapterKey) instanceof JSONObject) {
                formatting = json.getJSONObject(chapterKey);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return formatting;
    }

    public static List<Map<String, String>> getAllHighlightedVerses(Context context, int bookID) {

        if (mCacheAllFormattingWithHighlights == null) {
            mCacheAllFormattingWithHighlights = new SparseArray<>(BibleState.MAX_BOOK_ID);
        }

        // Built once per book and reused until clearHighlightCache; an empty list is cached too,
        // since only a null entry triggers a rebuild. MAX_BOOK_ID only sets the SparseArray's
        // initial capacity.
        if (mCacheAllFormattingWithHighlights.get(bookID) == null) {
            mCacheAllFormattingWithHighlights.put(bookID, getAllVersesWithKey(context, bookID, HIGHLIGHT_KEY));
        }

        return mCacheAllFormattingWithHighlights.get(bookID);
    }

    /**
     * Same caching as getAllHighlightedVerses, keyed by book id and cleared by clearNoteCache.
     */
    public static List<Map<String, String>> getAllNotesVerses(Context context, int bookID) {
        if (mCacheAllFormattingWithNotes == null) {
            mCacheAllFormattingWithNotes = new SparseArray<>(BibleState.MAX_BOOK_ID);
        }

        if (mCacheAllFormattingWithNotes.get(bookID) == null) {
            mCacheAllFormattingWithNotes.put(bookID, getAllVersesWithKey(context, bookID, NOTE_KEY));
        }

        return mCacheAllFormattingWithNotes.get(bookID);
    }

    /**
     * Scans every chapter key and keeps those whose part before the dot equals bookID. It emits
     * one map per verse holding key with any value other than User.DELETED_VALUE, an empty string
     * included; each map carries bookID, chapterID, verseID and the value under key itself.
     */
    private static List<Map<String, String>> getAllVersesWithKey(Context context, int bookID, String key) {
        ArrayList<Map<String, String>> verses = new ArrayList<>();

        try {
            JSONObject json = getBibleFormattingJSONObject(context);
            if (json == null) {
                // With no source the result is an empty list rather than null, so callers and the
                // caches always receive a list.
                return new ArrayList<>();
            }

            Iterator<String> bookChapterKeyItr = json.keys();
            while (bookChapterKeyItr.hasNext()) {
                String bookChapterKey = bookChapterKeyItr.next();
                String[] parts = bookChapterKey.split("\\.");

                int currentBookID = Integer.parseInt(parts[0]);

                if (currentBookID != bookID) {
                    continue;
                }

                JSONObject chapter = getJSONObjectSafe(json, bookChapterKey);
                Iterator<String> verseItr = chapter.keys();
                while (verseItr.hasNext()) {
                    String verseKey = verseItr.next();
                    JSONObject info = getJSONObjectSafe(chapter, verseKey);
                    if (info.has(key) && !info.getString(key).equals(User.DELETED_VALUE)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("bookID", String.valueOf(bookID));
                        map.put("chapterID", parts[1]);
                        map.put("verseID", verseKey);
                        map.put(key, info.getString(key));
                        verses.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Two stable sorts, by verse first and then by chapter, so verses within one chapter keep
        // their verse order. Example: chapter.verse pairs 2.5, 1.9, 1.3 become 1.3, 2.5, 1.9 after
        // the first sort and 1.3, 1.9, 2.5 after the second.
        Collections.sort(verses, new HashMapComparator("verseID", HashMapComparator.CompareAs.INTEGER));
        Collections.sort(verses, new HashMapComparator("chapterID", HashMapComparator.CompareAs.INTEGER));

        return verses;
    }

    /**
     * Cached until clearHighlightCache; every caller receives the same list instance.
     */
    public static List<Integer> getAllHighlightedBookIDs(Context context) {
        if (mCacheAllBookIdsWithHighlights == null) {
            mCacheAllBookIdsWithHighlights = getAllBookIDs(context, HIGHLIGHT_KEY);
        }
        return mCacheAllBookIdsWithHighlights;
    }

    public static List<Integer> getAllNotesBookIDs(Context context) {
        if (mCacheAllBookIdsWithNotes == null) {
            mCacheAllBookIdsWithNotes = getAllBookIDs(context, NOTE_KEY);
        }
        return mCacheAllBookIdsWithNotes;
    }

    /**
     * Unlike getAllVersesWithKey, this also skips empty values. A book is added once, at the first
     * chapter with a qualifying verse, and its later chapters are skipped; the ids are then sorted
     * in ascending order.
     */
    private static ArrayList<Integer> getAllBookIDs(Context context, String key) {

        ArrayList<Integer> bookIds = new ArrayList<>();
        try {
            JSONObject json = getBibleFormattingJSONObject(context);
            if (json == null) {
                return new ArrayList<>();
            }

            Iterator<String> bookChapterKeysItr = json.keys();
            while (bookChapterKeysItr.hasNext()) {
                String bookChapterKey = bookChapterKeysItr.next();
                String[] parts = bookChapterKey.split("\\.");

                int bookID = Integer.parseInt(parts[0]);
                if (bookIds.contains(bookID)) {
                    continue;
                }

                JSONObject chapter = getJSONObjectSafe(json, bookChapterKey);
                Iterator<String> verseItr = chapter.keys();
                while (verseItr.hasNext()) {
                    String verseKey = verseItr.next();
                    JSONObject info = getJSONObjectSafe(chapter, verseKey);
                    if (info.has(key) && info.getString(key).length() > 0 && !info.getString(key).equals(User.DELETED_VALUE)) {
                        bookIds.add(bookID);
                        break;
                    }
                }
            }

            Collections.sort(bookIds, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return bookIds;
    }

    public static String getHighlight(Context context, int bookId, int chapterId, int verseId) {
        return get(context, HIGHLIGHT_KEY, bookId, chapterId, verseId);
    }

    public static String getNote(Context context, int bookId, int chapterId, int verseId) {
        return get(context, NOTE_KEY, bookId, chapterId, verseId);
    }

    /**
     * Walks chapter, verse and key in turn, and returns "" at the first missing level or on a JSON
     * error. A value marked User.DELETED_VALUE is returned as stored, not as "".
     */
    private static String get(Context context, String key, int bookId, int chapterId, int verseId) {

        String result;

        try {
            JSONObject json = getBibleFormattingJSONObject(context);
            if (json == null) {
                return "";
            }

            String chapterKey = String.format(Locale.ENGLISH, "%d.%d", bookId, chapterId);
            if (!json.has(chapterKey)) {
                return "";
            }

            JSONObject jsonChapter = getJSONObjectSafe(json, chapterKey);

            String verseKey = String.valueOf(verseId);
            if (!jsonChapter.has(verseKey)) {
                return "";
            }

            JSONObject jsonVerse = getJSONObjectSafe(jsonChapter, verseKey);

            if (!jsonVerse.has(key)) {
                return "";
            }

            result = jsonVerse.getString(key);

        } catch (JSONException e) {
            result = "";
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return result;
    }

    public static void addHighlight(Context context, String highlight, int bookId, int chapterId, int verseId) {
        // Clears the highlight caches before the write so the next list request rebuilds them; a
        // null or empty highlight clears the existing one instead of setting it.
        clearHighlightCache();
        add(context, HIGHLIGHT_KEY, highlight, bookId, chapterId, verseId);
    }

    public static void addNote(Context context, String note, int bookId, int chapterId, int verseId) {
        clearNoteCache();
        add(context, NOTE_KEY, note, bookId, chapterId, verseId);
    }

    /**
     * Sets or clears the value stored under the given key for a verse and saves the formatting.
     */
    private static void add(Context context, String key, String value, int bookId, int chapterId, int verseId) {

        JSONObject json;
        try {
            json = getBibleFormattingJSONObject(context);

            if (json == null) {
                json = new JSONObject();
            }

            String chapterKey = String.format(Locale.ENGLISH, "%d.%d", bookId, chapterId);
            if (!json.has(chapterKey) || (json.get(chapterKey) instanceof JSONArray)) {
                // if value is not set or is an empty string then don't add it
                if (value == null || value.equals("")) {
                    return;
                }
                // replace a missing or array entry with an object
                json.put(chapterKey, new JSONObject());
            }

            // The chapter entry is an object by now, so getJSONObjectSafe returns the stored
            // object and the edits below reach json.
            JSONObject jsonChapter = getJSONObjectSafe(json, chapterKey);

            String verseKey = String.valueOf(verseId);
            if (!jsonChapter.has(verseKey) || (jsonChapter.get(verseKey) instanceof JSONArray)) {
                // if value is not set or is an empty string then don't add it
                if (value == null || value.equals("")) {
                    return;
                }
                // replace a missing or array entry with an object
                jsonChapter.put(verseKey, new JSONObject());
            }

            JSONObject jsonVerse = getJSONObjectSafe(jsonChapter, verseKey);

            // without a valid value set the key is cleared
            if (value == null || value.equals("")) {
                // Clearing a key that is absent changes nothing, but the document is still saved
                // below.
                if (jsonVerse.has(key)) {
                    // With accounts the value is marked "[DELETED]" and its last update time is set
                    // Without accounts the key is actually removed
                    if (Settings.getInstance().currentLangHasAccounts()) {
                        jsonVerse.put(key, User.DELETED_VALUE);
                        jsonVerse.put(String.format("%s_last_update", key), TimeUtils.utcSecondsSinceEpoch());
                    } else {
                        jsonVerse.remove(key);
                    }
                }
            } else {
                // Example: addHighlight with "blue" for book 1, chapter 2, verse 3 sets, under
                // "1.2" and then "3", highlight to "blue" and highlight_last_update to the value
                // of TimeUtils.utcSecondsSinceEpoch().
                jsonVerse.put(key, value);
                jsonVerse.put(String.format("%s_last_update", key), TimeUtils.utcSecondsSinceEpoch());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return;
        }


        // Written where it was read: the user record when someone is logged in and the language
        // has accounts, else local preferences. When the read gave null, the fresh object written
        // below replaces the whole stored string for this language.
        if (User.isLoggedIn() && Settings.getInstance().currentLangHasAccounts()) {

            User user = User.currentUser();
            // The record changes inside a Realm transaction. If setBibleFormat throws, finally
            // cancels the open transaction, and the instance is closed in both cases.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            try {
                user.setBibleFormat(json);
                realm.commitTransaction();
            } finally {
                if (realm.isInTransaction())
                    realm.cancelTransaction();
                realm.close();
            }
        } else {
            // Stored under the per-language key, replacing the previous string; commit writes
            // synchronously.
            SharedPreferences settings = context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
            settings.edit().putString(bibleFormattingKey(), json.toString()).commit();
        }
    }

    /**
     * Logged in where the language has accounts: the user's record. Otherwise, not yet synced:
     * local preferences; after a sync: null. A null context also gives null.
     */
    private static JSONObject getBibleFormattingJSONObject(Context context) throws JSONException {

        if (context == null) {
            return null;
        }
        JSONObject json = null;

        if (User.isLoggedIn() && Settings.getInstance().currentLangHasAccounts()) {
            User user = User.currentUser();
            json = user.getBibleFormat();
        } else if (!didSync(context)) {
            SharedPreferences settings = context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
            String jsonString = settings.getString(bibleFormattingKey(), "{}");
            // A stored string that is not valid JSON throws JSONException to the caller, and each
            // caller in this class catches it.
            json = new JSONObject(jsonString);
        }

        return json;
    }

    /**
     * Returns the nested object when the value is a JSONObject, and otherwise a new empty object,
     * so a chapter or verse of another type reads as empty and writes into that fresh object are
     * not stored in json. A missing key makes json.get throw JSONException, so callers pass keys
     * taken from json itself or checked with has.
     */
    private static JSONObject getJSONObjectSafe(JSONObject json, String key) throws JSONException {
        if (json.get(key) instanceof JSONObject) {
            return json.getJSONObject(key);
        }

        return new JSONObject();
    }
}
