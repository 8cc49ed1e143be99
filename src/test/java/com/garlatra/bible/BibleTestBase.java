package com.garlatra.bible;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.user.User;
import com.garlatra.fragments.bible.BibleFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import io.realm.Realm;

/** Helpers for the Bible reader and verse action tests: the page is driven the way its script would. */
@Config(shadows = BibleTestBase.RenderedWebView.class)
public abstract class BibleTestBase extends AppTestBase {

    /** Stands in for the renderer: a laid-out chapter is 3000 px high at scale 1. */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            return 3000;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    @Before
    public void freshReader() {
        BibleState.bookId = BibleState.chapterId = BibleState.chapterCount = BibleState.verseId = -1;
    }

    @After
    public void forgetUserData() {
        logOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.garlatra.preferences", Context.MODE_PRIVATE).edit().clear().commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("Garlatra-NewLife", Context.MODE_PRIVATE).edit().clear().commit();
        BibleUserFormatting.clearCache();
    }

    protected static BibleFragment bibleOf(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BibleFragment) {
                return (BibleFragment) fragment;
            }
        }
        return null;
    }

    protected static WebView page(BibleFragment bible) {
        return (WebView) bible.getView().findViewById(R.id.bible_webview);
    }

    protected static String html(WebView page) {
        ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    protected static String lastScript(WebView page) {
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }

    /** Waits for the chapter holding the text, then finishes the page load as the renderer would. */
    protected static void waitForChapter(final WebView page, final String text) throws Exception {
        waitUntil("the chapter with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return html(page).contains(text);
            }
        });
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        idle(600);
    }

    /** Calls the page's jsInterface as the chapter script does. */
    protected static Object js(WebView page, String method, String... args) throws Exception {
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("jsInterface");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        Object result = m.invoke(bridge, (Object[]) args);
        idle(100);
        return result;
    }

    /** An account on the stub server, stored as a login leaves it. */
    protected static void logIn() throws Exception {
        String account = "{\"username\":\"reader\",\"password\":\"pw\",\"email\":\"reader@example.org\"}";
        post("users", account);
        User.updateCurrentUserForResponseString(post("users/login", account));
        User.currentUser().saveCurrentUserPasswordWithAccountManager(RuntimeEnvironment.getApplication(), "pw");
    }

    protected static void logOut() {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.delete(User.class);
            realm.commitTransaction();
        } catch (NullPointerException notStartedYet) {
            // The splash configures Realm; before it ran there is no user.
        }
    }

    /** The account as the stub server holds it. */
    protected static String account() throws Exception {
        return post("users/me", null);
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        if (json == null) {
            c.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString("reader:pw".getBytes("UTF-8"), android.util.Base64.NO_WRAP));
        } else {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
