/*
 * Walks the home screen to its lists and articles and holds the helpers that other screen tests
 * reuse. tapTile starts the app and taps a tile, tapRow clicks a list row, and follow hands a URL
 * to the article WebViewClient. page, assertPageShows, settle and assertBibleShows then read what
 * the WebView last loaded. Each helper starts a recorded next screen through startNext and runs
 * posted UI work, so the next read sees the new state.
 */
package com.garlatra.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.home.QuestionListActivity;
import com.garlatra.activities.home.QuestionWebActivity;
import com.garlatra.activities.home.TopicListActivity;
import com.garlatra.data.model.category.Question;
import com.garlatra.data.model.category.Topic;
import com.garlatra.helpers.enums.MainNavigationItem;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Home tile, topic list, question list, article, and paging through the follower topic. */
public class HomeNavigationTest extends AppTestBase {
    @Test
    public void tileTopicAndQuestionOpenTheArticleThatPagesThroughItsTopic() throws Exception {
        Activity topics = tapTile(R.id.home_rel_layout_ready_to_change);
        assertTrue(topics instanceof TopicListActivity);
        assertEquals("Ready to Change", title(topics));

        Activity questions = tapRow(topics, "Next Steps");
        assertTrue(questions instanceof QuestionListActivity);
        assertEquals("Next Steps", title(questions));

        Activity article = tapRow(questions, "Step 1: Read the Bible");
        assertTrue(article instanceof QuestionWebActivity);
        assertPageShows(article, "Start with the book of John");
        // The first question of the topic has a next link but no previous one.
        assertTrue(page(article).contains("nav/next") && !page(article).contains("nav/previous"));

        // The next link reloads the same article screen with the following question.
        follow(article, "file:///android_asset/nav/next");
        assertPageShows(article, "Trust God with your plans");
        assertTrue(page(article).contains("nav/next") && page(article).contains("nav/previous"));
        follow(article, "file:///android_asset/nav/next");
        assertPageShows(article, "A church is a family");
        // The last question of the topic has no next link.
        assertFalse(page(article).contains("nav/next"));
        follow(article, "file:///android_asset/nav/previous");
        assertPageShows(article, "Trust God with your plans");
    }

    @Test
    public void promisesAreSortedAndOnlyTheLastCommandmentRowOpensTheBible() throws Exception {
        Activity topics = tapTile(R.id.home_rel_layout_bible_answers);
        Activity promises = tapRow(topics, "Promises of God");
        ListView list = (ListView) promises.findViewById(android.R.id.list);
        // Rows are ordered by title: "Comfort" is at index 1 and "Peace" at index 3.
        assertEquals("Comfort", ((Question) list.getAdapter().getItem(1)).getTitle());
        assertEquals("Peace", ((Question) list.getAdapter().getItem(3)).getTitle());

        Activity commandments = tapRow(topics, "The Ten Commandments");
        // This row starts no screen and leaves the pager on its first page.
        assertNull(tapRow(commandments, "1. No other gods"));
        assertEquals(0, ((ViewPager) commandments.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        // Only this row turns the pager to the Bible, and starts no new screen either.
        assertNull(tapRow(commandments, "Read all ten in Exodus 20:3-17"));
        assertBibleShows(commandments, "Exodus 20", "Thou shalt have no other gods before me.");
    }

    /** Starts the app on the home tiles and taps one; returns the screen it opens. */
    public static Activity tapTile(int tileId) throws Exception {
        // The selected nav item is static, so it is reset first; otherwise startApp could open a
        // screen left from an earlier test.
        MainNavigationItem.setSelectedNavItem(MainNavigationItem.HOME);
        Activity main = startApp(null);
        main.findViewById(tileId).performClick();
        return startNext(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** Taps the list row with that topic or question title; returns the screen it opens, or null. */
    public static Activity tapRow(Activity screen, String rowTitle) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Rows are matched by title; only Topic and Question items can match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof Topic && ((Topic) item).getTitle().equals(rowTitle))
                    || (item instanceof Question && ((Question) item).getTitle().equals(rowTitle))) {
                // No row view is passed, so the list's click listener gets null for the view, the
                // position for the id, and i for both.
                list.performItemClick(null, i, i);
                // Runs the posted click work so that any screen it starts is recorded before it is
                // read.
                ShadowLooper.runUiThreadTasks();
                android.content.Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
                // Null means the row acted inside the current screen, as the Bible row does.
                return next == null ? null : startNext(next);
            }
        }
        // A missing title fails the test instead of returning null, so null keeps its one meaning.
        throw new AssertionError("no row " + rowTitle);
    }

    public static String title(Activity screen) {
        CharSequence title = ((ActionBarActivity) screen).getSupportActionBar().getTitle();
        // A screen with no title gives null rather than failing.
        return title == null ? null : title.toString();
    }

    /** The HTML last loaded in the screen's article (or, on the home screen, Bible) page. */
    public static String page(Activity screen) {
        // MainActivity shows its Bible in a different WebView from the article screens.
        WebView web = (WebView) screen.findViewById(screen instanceof MainActivity ? R.id.bible_webview : R.id.webview_content);
        ShadowWebView.LoadDataWithBaseURL load = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        // Returns an empty string when nothing has loaded yet, so contains() is false instead of
        // failing.
        return load == null ? "" : load.data;
    }

    public static void assertPageShows(final Activity screen, final String text) throws Exception {
        // Polls until the article HTML holds the text; waitUntil gives up if it never does.
        waitUntil("the page to show " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(screen).contains(text);
            }
        });
    }

    /**
     * Waits for background work running only the main looper's due tasks. On a Bible page that
     * was laid out, the WebView stand-in has no content height, so ScrollObservableWebView's
     * smooth-scroll handlers repost each other without end, and idle(), which runs delayed tasks
     * too, would never return.
     */
    public static void settle(String what, Callable<Boolean> condition) throws Exception {
        // Allows at most ten seconds of polling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails with the waited-for description once the deadline has passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The sleep lets background threads move on between looper runs.
            Thread.sleep(20);
            ShadowLooper.runUiThreadTasks();
        }
    }

    /** Taps a link in the article page: the page's WebViewClient decides where it goes. */
    public static boolean follow(Activity screen, String url) {
        WebView web = (WebView) screen.findViewById(R.id.webview_content);
        // True means the app took the link itself; false leaves it to the WebView.
        boolean handled = Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Runs the posted work so that screen starts and page changes are visible on return.
        ShadowLooper.runUiThreadTasks();
        return handled;
    }

    /** The screen has turned to its Bible page, at that chapter, showing that text. */
    public static void assertBibleShows(final Activity screen, String chapterTitle, String text) throws Exception {
        // The Bible is the pager's second page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        final WebView web = (WebView) screen.findViewById(R.id.bible_webview);
        settle("the Bible page to show " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowWebView.LoadDataWithBaseURL load = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
                // Null until the Bible page has loaded anything.
                return load != null && load.data.contains(text);
            }
        });
        // The chapter title is in the action bar's custom view, not its plain title, which title()
        // reads.
        TextView abTitle = (TextView) ((ActionBarActivity) screen).getSupportActionBar().getCustomView().findViewById(R.id.ab_text_title);
        assertEquals(chapterTitle, abTitle.getText().toString());
    }
}
