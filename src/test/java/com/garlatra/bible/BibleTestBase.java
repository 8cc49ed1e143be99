/*
 * Shared test helpers for the Bible tests. RenderedWebView shadows WebView with a fixed content
 * height and scale and records every loaded URL, since there is no real renderer. The helpers find
 * the reader fragment and its WebView and wait for a chapter's HTML. They call the page's
 * JavaScript bridge by reflection, the way the chapter script would. They create and query a user
 * account on the stub server over HTTP. Static reader state and formatting caches are reset around
 * each test.
 */
package com.garlatra.bible;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.user.User;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.helpers.enums.MainNavigationItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Helpers for the Bible reader and verse action tests: the page is driven the way its script would. */
@Config(shadows = BibleTestBase.RenderedWebView.class)
public abstract class BibleTestBase extends AppTestBase {
    /**
     * The account name chosen by logIn; send uses it for Basic auth.
     */
    private String user;

    /** Stands in for the renderer: a laid-out chapter is 3000 px high at scale 1. Keeps every url loaded. */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        /**
         * Also keeps javascript: URLs, so tests can look for a script sent earlier than the last
         * one.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Calls through so the standard shadow still records the last loaded URL.
            super.loadUrl(url);
        }

        @Implementation
        protected int getContentHeight() {
            // A fixed 3000 px height means a scroll to 5 lands at the top and a scroll to 2990
            // lands at the bottom.
            return 3000;
        }

        @Implementation
        protected float getScale() {
            // Scale 1 makes content height and pixels the same, so the 3000 applies as it stands.
            return 1f;
        }
    }

    @Before
    public void freshReader() {
        // These static fields outlive a test; setting them to -1 keeps one test's chapter from
        // carrying into the next.
        BibleState.bookId = BibleState.chapterId = BibleState.chapterCount = BibleState.verseId = -1;
    }

    /** The formatting caches outlive the test's app. */
    @After
    public void forgetUserData() {
        BibleUserFormatting.clearCache();
    }

    protected static BibleFragment bibleOf(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BibleFragment) {
                return (BibleFragment) fragment;
            }
        }
        // Null when the activity has no BibleFragment.
        return null;
    }

    protected static WebView page(BibleFragment bible) {
        return (WebView) bible.getView().findViewById(R.id.bible_webview);
    }

    protected static String html(WebView page) {
        ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
        // An empty string when nothing has been loaded yet, so waitForChapter's contains check
        // returns false instead of throwing.
        return data == null ? "" : data.data;
    }

    protected static String lastScript(WebView page) {
        // javascript: calls count as loaded URLs, so this is how the tests read the last script
        // sent to the page.
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }

    /** Every url (scripts included) the page was asked to load, in order. */
    protected static List<String> loadedUrls(WebView page) {
        // Shadow.extract returns RenderedWebView because the class-level @Config installs that
        // shadow.
        return ((RenderedWebView) Shadow.extract(page)).urls;
    }

    /** Waits for the chapter holding the text, then finishes the page load as the renderer would. */
    protected static void waitForChapter(final WebView page, final String text) throws Exception {
        waitUntil("the chapter with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return html(page).contains(text);
            }
        });
        // The shadow never finishes loading on its own, so onPageFinished is called by hand; the
        // idle lets the reader react to it.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        idle(600);
    }

    /** Taps the Bible page's title, opens the book's row (0-based) and taps the chapter. */
    protected static void pick(MainActivity main, BibleFragment bible, int book, int chapter) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ab_layout_main).performClick();
        ListView books = (ListView) bible.getView().findViewById(R.id.bible_list_books_and_chapters);
        ListAdapter rows = books.getAdapter();
        // The toggle expands the book row, and the chapter grid is then taken from a newly built
        // row.
        rows.getView(book, null, books).findViewById(R.id.expandable_toggle_button).performClick();
        GridView chapters = (GridView) rows.getView(book, null, books).findViewById(R.id.list_item_bible_passage_selection_grid_view);
        // Chapters are 1-based and grid positions are 0-based, so chapter 20 is position 19.
        chapters.performItemClick(null, chapter - 1, chapter - 1);
    }

    /** Picks the drawer item; its screen shows on the home page. */
    protected static ListView openFromDrawer(MainActivity main, MainNavigationItem item) {
        tapDrawer(main, item);
        idle(300);
        // The screen the drawer opens must hold a list with id list_view.
        return (ListView) main.getVisibleFragment().getView().findViewById(R.id.list_view);
    }

    /** The texts of the list's rows and section headers, in order. */
    protected static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view must be a TextView; headers and rows are read alike, with the outer
            // whitespace trimmed.
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString().trim());
        }
        return texts;
    }

    /** Calls the page's jsInterface as the chapter script does: only methods the WebView exposes. */
    protected static Object js(WebView page, String method, String... args) throws Exception {
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("jsInterface");
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge argument is a String, matching how page scripts pass values.
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Fails if the method lacks @JavascriptInterface, so a test cannot call what the real page
        // could not.
        assertTrue(method + " is exposed to the page", m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        Object result = m.invoke(bridge, (Object[]) args);
        // Bridge methods may post work to the UI thread; the idle lets it run before the result is
        // checked.
        idle(100);
        return result;
    }

    /** An account of its own on the stub server, stored as a login leaves it. */
    protected void logIn() throws Exception {
        // The class name plus nanoTime gives each call its own account name on the shared server.
        user = getClass().getSimpleName() + System.nanoTime();
        // The JSON is built by joining strings, so the name must not need escaping, which holds
        // for a class name and digits.
        String account = "{\"username\":\"" + user + "\",\"password\":\"pw\",\"email\":\"" + user + "@example.org\"}";
        // Posts the new account and stores the server's reply as the current user, then saves the
        // password the way a login does.
        User.updateCurrentUserForResponseString(send("users", account));
        User.currentUser().saveCurrentUserPasswordWithAccountManager(RuntimeEnvironment.getApplication(), "pw");
    }

    /** The account as the stub server holds it. */
    protected String account() throws Exception {
        return send("users/me", null);
    }

    /** Posts the json, or with none gets the path as the logged-in account. */
    private String send(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        if (json == null) {
            // A GET sends user:pw as Basic credentials, encoded with NO_WRAP so the header has no
            // line breaks.
            c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":pw").getBytes("UTF-8"), Base64.NO_WRAP));
        } else {
            // setDoOutput turns the request into a POST with the JSON body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        // Error codes from 400 up are read from the error stream, so the body still comes back
        // rather than an exception.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole stream one token, so the full body is returned.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
