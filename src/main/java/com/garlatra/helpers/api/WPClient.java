/*
 * Wraps the backend's user endpoints in static calls that each post or get one JSON request
 * through RestClient. Users are serialized with the Gson built by UserGson, and calls made for the
 * logged-in user carry Basic credentials from authHeaders. All field syncs go through
 * syncCurrentUserFields. It serializes the current user and keeps only the named fields. On
 * success it replaces the stored user with the server's answer before passing that answer to the
 * caller's handler.
 */
package com.garlatra.helpers.api;

import android.content.Context;
import android.util.Base64;

import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.user.User;
import com.garlatra.data.model.user.UserGson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONObject;

/**
 * The backend's account API: registration, login, the user's profile and the synced fields
 * (highlights and notes, bookmark, favourite churches, inspiration group), and the inspirations.
 * Users travel as the JSON of UserSerializer and come back in the form UserDeserializer reads.
 */
public class WPClient {

    private static final String PATH_USERS = "users";
    private static final String PATH_LOGIN = "users/login";
    private static final String PATH_CURRENT_USER = "users/me";
    private static final String PATH_INSPIRATIONS = "inspirations";

    public static void createUser(Context context, User user, String password, String facebookId,
                                  AsyncHttpResponseHandler responseHandler) {
        // The password and Facebook id are written into the given User itself, so they stay on
        // that object after the call.
        user.password = password;
        user.fb_id = facebookId;
        // The null headers mean this request is sent without credentials.
        RestClient.postJson(context, PATH_USERS, null, UserGson.build().toJsonTree(user, User.class), responseHandler);
    }

    /** The bookmark and formatting payloads, when given, are merged into the account. */
    public static void login(Context context, String username, String password, JSONObject bookmark,
                             JSONObject bibleFormat, AsyncHttpResponseHandler responseHandler) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        if (bookmark != null)
            body.add("bible_bookmark", new JsonParser().parse(bookmark.toString()));
        if (bibleFormat != null)
            body.add("bible_format", new JsonParser().parse(bibleFormat.toString()));
        RestClient.postJson(context, PATH_LOGIN, null, body, responseHandler);
    }

    /** Sends the whole user; the caller stores the answer. */
    public static void syncUser(Context context, User user, AsyncHttpResponseHandler responseHandler) {
        // Unlike createUser and login, this request is authenticated with the user's stored
        // credentials.
        RestClient.postJson(context, PATH_CURRENT_USER, authHeaders(context, user),
                UserGson.build().toJsonTree(user, User.class), responseHandler);
    }

    public static void syncCurrentUser(WeakReference<? extends Context> context, JsonTextHttpResponseHandler responseHandler) {
        // With no field names, the whole serialized user is sent.
        syncCurrentUserFields(context, responseHandler);
    }

    public static void syncCurrentUserBibleFormat(WeakReference<? extends Context> context, JsonTextHttpResponseHandler responseHandler) {
        syncCurrentUserFields(context, responseHandler, "bible_format");
    }

    public static void syncCurrentUserBookmark(WeakReference<? extends Context> context, JsonTextHttpResponseHandler responseHandler) {
        syncCurrentUserFields(context, responseHandler, "bible_bookmark");
    }

    public static void syncCurrentUserFavoriteChurches(WeakReference<? extends Context> context, JsonTextHttpResponseHandler responseHandler) {
        // Favourites travel as two fields, each copied from the serialized user when present.
        syncCurrentUserFields(context, responseHandler, "simplefavorites", "simplefavorites_status");
    }

    public static void syncCurrentUserInspirationGroup(WeakReference<? extends Context> context, JsonTextHttpResponseHandler responseHandler) {
        syncCurrentUserFields(context, responseHandler, "user_inspiration");
    }

    public static void getInspirations(AsyncHttpResponseHandler responseHandler) {
        RestClient.get(PATH_INSPIRATIONS, null, responseHandler);
    }

    /**
     * Sends the named fields of the logged-in user (all of them when none are named), stores the
     * merged user that comes back, then tells the optional handler.
     */
    private static void syncCurrentUserFields(WeakReference<? extends Context> contextReference,
                                              final JsonTextHttpResponseHandler responseHandler, String... fields) {
        // The context is held weakly; when it is gone or nobody is logged in, nothing is sent and
        // the handler is never called.
        Context context = contextReference.get();
        User user = User.currentUser();
        if (context == null || user == null)
            return;

        JsonObject body = UserGson.build().toJsonTree(user, User.class).getAsJsonObject();
        // A named field with no entry in the serialized user is skipped, so the body can end up as
        // an empty object.
        if (fields.length > 0) {
            JsonObject part = new JsonObject();
            for (String field : fields) {
                if (body.has(field))
                    part.add(field, body.get(field));
            }
            body = part;
        }

        // The wrapping handler runs first, so the stored user is already updated by the time the
        // caller's handler is told.
        RestClient.postJson(context, PATH_CURRENT_USER, authHeaders(context, user), body, new JsonTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // A logout during the request is not undone.
                if (User.isLoggedIn()) {
                    User.updateCurrentUserForResponseString(responseString);
                    // Cleared once the stored user changes, so no formatting cached from the old
                    // user stays in use.
                    BibleUserFormatting.clearCache();
                }
                if (responseHandler != null)
                    responseHandler.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure leaves the stored user unchanged; it is only logged and passed on.
                if (responseHandler != null)
                    responseHandler.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /** Basic authentication with the user's name and the password saved at login. */
    private static Header[] authHeaders(Context context, User user) {
        // The password comes from passwordForCurrentUser, not from a field of the User.
        String credentials = user.getUsername() + ":" + user.passwordForCurrentUser(context);
        // The credentials are encoded as UTF-8, and NO_WRAP keeps the header value on a single
        // line.
        String encoded = Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        return new Header[]{new BasicHeader("Authorization", "Basic " + encoded)};
    }
}
