/*
 * Keeps a single reading bookmark (book, chapter and verse) in one of two places. For a logged-in
 * user it is a JSON object with last_update and deleted fields in the user's record; otherwise it
 * is three integers in local SharedPreferences. getBookmark returns the same JSON shape from
 * either source, and isDeleted reads it to decide whether a usable bookmark exists. Unlike the
 * highlight storage, the source depends only on whether someone is logged in, not on the language.
 */
package com.garlatra.data.model.bible;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.utility.TimeUtils;

import io.realm.Realm;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark {
    public static final String BOOK_KEY = "bookId";
    public static final String CHAPTER_KEY = "chapterId";
    public static final String VERSE_KEY = "verseId";

    private static final String PREFERENCES_KEY = "Garlatra-NewLife";
    private static final String BOOKMARK_BOOK_KEY = "bookmark-book";
    private static final String BOOKMARK_CHAPTER_KEY = "bookmark-chapter";
    private static final String BOOKMARK_VERSE_KEY = "bookmark-verse";

    /**
     * Local data is turned into JSON with last_update 0 and no deleted field; presence is judged
     * by the book key alone, and a missing chapter or verse reads as 0. For book 1, chapter 2,
     * verse 3 the result has bookId 1, chapterId 2, verseId 3 and last_update 0. Returns null when
     * nothing is stored or the string fails to parse.
     */
    public static JSONObject getBookmark(Context context) {
        JSONObject jsonObj = null;
        if (User.isLoggedIn()) {
            User user = User.currentUser();
            jsonObj = user.getBibleBookmark();
        } else {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            if (settings.contains(BOOKMARK_BOOK_KEY)) {
                String jsonString = String.format(Locale.ENGLISH,
                        "{ \"%s\":%d, \"%s\":%d, \"%s\":%d, \"%s\": %d }",

                        BOOK_KEY, settings.getInt(BOOKMARK_BOOK_KEY, 0),
                        CHAPTER_KEY, settings.getInt(BOOKMARK_CHAPTER_KEY, 0),
                        VERSE_KEY, settings.getInt(BOOKMARK_VERSE_KEY, 0),
                        "last_update", 0);
                try {
                    jsonObj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
        return jsonObj;
    }

    /**
     * The logged-in record gets a fresh timestamp and an empty deleted field, which isDeleted
     * reads as not deleted, and it is replaced inside a Realm transaction. The local path stores
     * only the three ids.
     */
    public static void setBookmark(Context context, int bookId, int chapterId, int verseId) {
        if (User.isLoggedIn()) {
            String jsonString = String.format(Locale.ENGLISH,
                    "{ \"%s\":%d, \"%s\":%d, \"%s\":%d, \"%s\": %d, \"%s\":\"%s\" }",
                    BOOK_KEY, bookId,
                    CHAPTER_KEY, chapterId,
                    VERSE_KEY, verseId,
                    "last_update", TimeUtils.utcSecondsSinceEpoch(),
                    "deleted", "");

            try {
                Realm.getDefaultInstance().beginTransaction();
                User.currentUser().setBibleBookmark(new JSONObject(jsonString));
                Realm.getDefaultInstance().commitTransaction();
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(BOOKMARK_BOOK_KEY, bookId);
            editor.putInt(BOOKMARK_CHAPTER_KEY, chapterId);
            editor.putInt(BOOKMARK_VERSE_KEY, verseId);
            editor.commit();
        }
    }

    /**
     * When logged in, the record is kept and marked with User.DELETED_VALUE plus a new timestamp
     * instead of being removed, and nothing happens if there is no record. Locally the three keys
     * are removed, after which getBookmark returns null.
     */
    public static void removeBookmark(Context context) {

        if (User.isLoggedIn()) {
            try {
                JSONObject jsonObj = User.currentUser().getBibleBookmark();
                if (jsonObj != null) {
                    jsonObj.put("last_update", TimeUtils.utcSecondsSinceEpoch());
                    jsonObj.put("deleted", User.DELETED_VALUE);
                    Realm.getDefaultInstance().beginTransaction();
                    User.currentUser().setBibleBookmark(jsonObj);
                    Realm.getDefaultInstance().commitTransaction();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(BOOKMARK_BOOK_KEY);
            editor.remove(BOOKMARK_CHAPTER_KEY);
            editor.remove(BOOKMARK_VERSE_KEY);
            editor.commit();
        }
    }

    // if there is a bookmark, lets find out if it's marked as deleted or not
    public static boolean isDeleted(Context context) {
        // Starts as true, so a missing bookmark or a JSON error reports deleted. Only a bookmark
        // whose deleted field is absent or differs from User.DELETED_VALUE gives false, which
        // includes every local bookmark.
        boolean deleted = true;
        JSONObject bookmarkJSON = Bookmark.getBookmark(context);
        if (bookmarkJSON != null) {
            try {
                if (bookmarkJSON.has("deleted")) {
                    if (bookmarkJSON.getString("deleted").equals(User.DELETED_VALUE)) {
                        return deleted;
                    }
                }
                deleted = false;
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
        return deleted;
    }
}
