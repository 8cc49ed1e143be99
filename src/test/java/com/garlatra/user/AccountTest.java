/*
 * Runs the account screens under Robolectric against a backend whose address comes from the
 * backend_url system property. It covers registering, editing the profile, logging out and in, the
 * messages for bad input and bad answers, carrying highlights, notes, a bookmark, favourite
 * churches and the inspiration group into an account, and the Facebook screen's answers. The
 * static helpers are shared: type fills one field, fillRegistration fills the form, register
 * submits it and waits through loggedIn until User reports a login, and waitForMessage polls the
 * view tree for a progress overlay's text. http reads the backend directly with Basic
 * authentication, to check what was stored. User names end in System.nanoTime so that each run
 * makes new accounts.
 */
package com.garlatra.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.user.LoginActivity;
import com.garlatra.activities.user.RegisterEditActivity;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.data.model.user.Church;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.helpers.utility.TimeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import io.realm.Realm;

import static org.junit.Assert.*;

/** The account screens (English has accounts) and the sync of the account with the backend. */
public class AccountTest extends AppTestBase {

    /** Opens the Account item of the home screen's drawer. */
    static Activity openAccount(Activity main) throws Exception {
        // Starts whatever the drawer's ACCOUNT item opened. The tests check that this is
        // LoginActivity when nobody is logged in and RegisterEditActivity when someone is.
        return startNext(tapDrawer(main, MainNavigationItem.ACCOUNT));
    }

    /** GET from the stub server as the given "user:password"; returns the body. */
    public static String http(String path, String credentials) throws Exception {
        // The path is appended with no separator, so backend_url must end with a slash, as the
        // proxy URL below does. The property is read on every call, so a changed address takes
        // effect at once.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("backend_url") + path).openConnection();
        // The header carries the UTF-8 bytes of user:password in Base64, for example the username
        // plus ":pw" that the sync test sends.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        // getInputStream throws an IOException for an error status such as 401 or 404, so a failed
        // request ends in an exception, not a body. The try block closes the stream.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // in one piece. An empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * setText fills the field directly, with no key events or focus change.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Builds a condition for waitUntil: true waits for a login, false waits for a logout.
     */
    static Callable<Boolean> loggedIn(final boolean in) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.isLoggedIn() == in;
            }
        };
    }

    /**
     * Waits until the screen shows a text that holds the given message (the progress overlay's
     * result). Only due tasks run, so the overlay's delayed dismissal waits.
     */
    static void waitForMessage(Activity screen, int message) throws Exception {
        // The message is resolved with the screen's own resources, so the match holds in whatever
        // language the strings are.
        String text = screen.getString(message);
        // This is a wall-clock deadline of 10 seconds. Each round sleeps 20 ms so that network
        // threads can answer, then runs the main looper's due tasks so that their results reach
        // the views.
        long end = System.currentTimeMillis() + 10000;
        while (!shows(screen.getWindow().getDecorView(), text)) {
            assertTrue("timed out waiting for \"" + text + "\"", System.currentTimeMillis() < end);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches the view tree depth first. A TextView counts only if it is shown (attached, with
     * every ancestor visible) and its text contains the message, so a prefix such as a check mark
     * still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The email is built from the user name, so a new name also gives a new email. The same
     * password goes into both password fields so that they agree.
     */
    static void fillRegistration(Activity register, String username, String password) {
        type(register, R.id.register_edit_et_username, username);
        type(register, R.id.register_edit_et_email, username + "@mail.example.org");
        type(register, R.id.register_edit_et_password, password);
        type(register, R.id.register_edit_et_confirm_password, password);
    }

    /** Registers through the register screen and waits until the account is stored. */
    public static void register(Activity main, String username, String password) throws Exception {
        // Opens the register screen directly rather than through the drawer, and returns only once
        // User reports a login.
        Activity register = startNext(new Intent(main, RegisterEditActivity.class));
        fillRegistration(register, username, password);
        register.findViewById(R.id.register_edit_btn_join_newlife).performClick();
        waitUntil("registration", loggedIn(true));
    }

    @Test
    public void registerEditProfileLogOutAndLogIn() throws Exception {
        Activity main = startApp(null);
        Activity login = openAccount(main);
        assertTrue(login instanceof LoginActivity);
        // On the login screen, the header's right button leads to registration. The intent it
        // started is then started by hand.
        login.findViewById(R.id.user_header_btn_right).performClick();
        Activity register = startNext(Shadows.shadowOf(login).getNextStartedActivity());
        // nanoTime makes the name new on every run. A name already on the backend would fail as
        // taken, as registrationAndLoginErrorsShowTheAppsMessages shows.
        String username = "ann" + System.nanoTime();
        fillRegistration(register, username, "s3cret");
        // Registered in summer time (north or south), the account keeps the zone's standard offset.
        TimeZone home = TimeZone.getDefault();
        TimeZone zone = TimeZone.getTimeZone("America/New_York");
        // When New York is on standard time, Santiago is used instead, so that the zone's current
        // offset and its raw offset differ while registering.
        if (!zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("America/Santiago");
        }
        TimeZone.setDefault(zone);
        try {
            register.findViewById(R.id.register_edit_btn_join_newlife).performClick();
            waitUntil("registration", loggedIn(true));
        } finally {
            TimeZone.setDefault(home);
        }
        assertEquals(username, User.currentUser().getUsername());
        // getRawOffset is the offset without daylight saving, in milliseconds, and dividing by
        // 3600000 gives whole hours. New York gives -18000000 / 3600000 = -5, so the stored
        // timezone must be the string -5.
        assertEquals(String.valueOf(zone.getRawOffset() / 3600000), User.currentUser().getUserTimezone());

        // Now that a user is logged in, the account item opens the edit screen, filled in with the
        // account's user name.
        Activity edit = openAccount(main);
        assertTrue(edit instanceof RegisterEditActivity);
        assertEquals(username, ((EditText) edit.findViewById(R.id.register_edit_et_username)).getText().toString());
        type(edit, R.id.register_edit_et_first_name, "Anna");
        // The same join button saves the edit. The success title from the progress overlay shows
        // that the save went through.
        edit.findViewById(R.id.register_edit_btn_join_newlife).performClick();
        waitForMessage(edit, R.string.user_register_progress_update_success_title);

        edit = openAccount(main);
        // On the edit screen, the header's right button logs out at once: the very next line
        // already finds no user.
        edit.findViewById(R.id.user_header_btn_right).performClick();
        assertFalse(User.isLoggedIn());

        login = openAccount(main);
        type(login, R.id.login_et_username_or_email, username);
        type(login, R.id.login_et_password, "s3cret");
        login.findViewById(R.id.login_btn_login).performClick();
        waitUntil("login", loggedIn(true));
        // The name saved from the edit screen comes back from the backend.
        assertEquals("Anna", User.currentUser().getFirstName());
        // The password that the sync needs is not saved as it was typed.
        assertFalse(login.getSharedPreferences("com.garlatra.account", 0).getAll().containsValue("s3cret"));
    }

    @Test
    public void registrationAndLoginErrorsShowTheAppsMessages() throws Exception {
        Activity main = startApp(null);
        Activity register = startNext(new Intent(main, RegisterEditActivity.class));
        String username = "bob" + System.nanoTime();

        // An empty required field: the app's alert, before anything is sent.
        fillRegistration(register, username, "pw");
        // The form is filled completely and then the user name is cleared, so the blank name is
        // the only gap.
        type(register, R.id.register_edit_et_username, "");
        register.findViewById(R.id.register_edit_btn_join_newlife).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.user_register_alert_error_incomplete_form_msg),
                Shadows.shadowOf(alert).getMessage().toString());
        // The alert is dismissed so that it does not stay open over the steps that follow.
        alert.dismiss();

        // A taken user name.
        register(main, username, "pw");
        logOut();
        register = startNext(new Intent(main, RegisterEditActivity.class));
        fillRegistration(register, username, "pw");
        // A different email, so the only clash is the user name.
        type(register, R.id.register_edit_et_email, "other" + username + "@mail.example.org");
        register.findViewById(R.id.register_edit_btn_join_newlife).performClick();
        // The name-exists title must appear, not a general failure, and no login may result.
        waitForMessage(register, R.string.user_register_progress_registration_failed_user_name_exists_title);
        assertFalse(User.isLoggedIn());

        // A wrong password.
        Activity login = startNext(new Intent(main, LoginActivity.class));
        type(login, R.id.login_et_username_or_email, username);
        type(login, R.id.login_et_password, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        waitForMessage(login, R.string.user_login_progress_invalid_login);
        assertFalse(User.isLoggedIn());

        // A proxy's HTML error page in place of the backend's answer.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets status 502 with an HTML body in place of a backend answer.
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes("UTF-8");
            // sendResponseHeaders with the exact byte count sets Content-Length, and close ends
            // the exchange so that the client does not keep waiting.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        String backend = System.getProperty("backend_url");
        // From here on, backend requests go to the proxy. The trailing slash matches how paths are
        // appended to backend_url.
        System.setProperty("backend_url", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        try {
            // The fields still hold the name and the wrong password, yet the expected message is
            // now the general failed-login one, not invalid login, because no backend answer
            // arrived.
            login.findViewById(R.id.login_btn_login).performClick();
            waitForMessage(login, R.string.user_login_progress_failed_login);
            register = startNext(new Intent(main, RegisterEditActivity.class));
            // The x prefix gives a name that was never registered, so only the proxy's answer can
            // make this fail. The result is the general registration message.
            fillRegistration(register, "x" + username, "pw");
            register.findViewById(R.id.register_edit_btn_join_newlife).performClick();
            waitForMessage(register, R.string.user_register_progress_registration_title);
        } finally {
            // Put back in finally, even after a failed wait, so that later tests reach the backend
            // again and the port is freed.
            System.setProperty("backend_url", backend);
            proxy.stop(0);
        }
        assertFalse(User.isLoggedIn());
    }

    @Test
    public void highlightsNotesBookmarkFavouritesAndGroupSyncWithTheAccount() throws Exception {
        Activity main = startApp(null);
        // Made before there is an account; registering carries them into it.
        BibleUserFormatting.addHighlight(main, "0,185,255,255", 43, 3, 16);
        BibleUserFormatting.addNote(main, "Loved", 43, 3, 16);
        Bookmark.setBookmark(main, 43, 3, 1);
        String username = "cal" + System.nanoTime();
        register(main, username, "pw");

        // Changed offline while logged in; the next start syncs them.
        Realm.getDefaultInstance().beginTransaction();
        User user = User.currentUser();
        user.getFavoriteChurches().add(Realm.getDefaultInstance().copyToRealm(new Church(101)));
        long now = TimeUtils.utcSecondsSinceEpoch();
        user.setFavoriteChurchesStatus(new JSONObject("{\"101\": {\"status\": \"[ADDED]\", \"status_last_update\": " + now + "}}"));
        user.setInspirationGroup(new JSONObject("{\"group\": \"words-of-jesus\", \"last_update\": " + now + "}"));
        // Committed before startApp, so that the second start reads these offline changes.
        Realm.getDefaultInstance().commitTransaction();
        startApp(null);
        final String auth = username + ":pw";
        waitUntil("the start to sync", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls the backend as this user. isNull is true for a missing key and for JSON
                // null alike, so the wait ends only once user_inspiration holds a value.
                return !new JSONObject(http("users/me", auth)).isNull("user_inspiration");
            }
        });

        // Another device logs in and gets them all.
        logOut();
        Activity login = startNext(new Intent(main, LoginActivity.class));
        type(login, R.id.login_et_username_or_email, username);
        type(login, R.id.login_et_password, "pw");
        login.findViewById(R.id.login_btn_login).performClick();
        waitUntil("login", loggedIn(true));
        assertEquals("0,185,255,255", BibleUserFormatting.getHighlight(main, 43, 3, 16));
        assertEquals("Loved", BibleUserFormatting.getNote(main, 43, 3, 16));
        // The bookmark must not be marked deleted, and it must point at verse 1, as set before
        // registering.
        assertFalse(Bookmark.isDeleted(main));
        assertEquals(1, Bookmark.getBookmark(main).getInt(Bookmark.VERSE_KEY));
        assertNotNull(User.currentUser().churchById(101));
        assertEquals("words-of-jesus", User.currentUser().getInspirationGroup().getString("group"));

        // After logging out, a new account on this device has none of them.
        openAccount(main).findViewById(R.id.user_header_btn_right).performClick();
        register(main, "x" + username, "pw");
        // The new account must not inherit church 101 or any highlight or note, and
        // getAllFormatting must give null.
        assertNull(User.currentUser().churchById(101));
        assertNull(BibleUserFormatting.getAllFormatting(main));
    }

    /**
     * Facebook's own login screen and Graph API can't run here: the test plays the screen's answer.
     * A successful login needs the Graph API (graph.facebook.com) for the user's id and email.
     */
    @Test
    public void facebookLoginOpensFacebookAndShowsCancelAndFailure() throws Exception {
        Activity main = startApp(null);
        Activity login = startNext(new Intent(main, LoginActivity.class));
        login.findViewById(R.id.user_fb_login_button).performClick();
        // getNextStartedActivityForResult takes the intent the Facebook button started for a
        // result. No Facebook screen runs, and receiveResult hands its answer straight back to the
        // login screen.
        Intent facebook = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // RESULT_CANCELED with no data must lead to the cancelled message.
        Shadows.shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        waitForMessage(login, R.string.user_login_facebook_progress_cancelled_login);

        login.findViewById(R.id.user_fb_login_button).performClick();
        facebook = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        // RESULT_OK with no data carries no login, so the login must fail and no user may be
        // stored.
        Shadows.shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, null);
        waitForMessage(login, R.string.user_login_facebook_progress_failed_login);
        assertFalse(User.isLoggedIn());
    }
}
