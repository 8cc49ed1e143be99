/*
 * Drives the app's search through Robolectric. A query submitted from the home screen starts
 * SearchActivity with the Bible search type, and the tests read its ListView rows, switch between
 * Bible and article results, and follow a row into BibleActivity. The current-page mode sends
 * highlight and jump scripts to the WebView on screen instead, and the tests read them back as
 * javascript: URLs. The private helpers do the shared steps: submit returns the intent a search
 * started, searchCurrentPage picks the current-page radio button, openArticle opens one fixed
 * article, and results blocks until a search has filled the list.
 */
package com.garlatra.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.bible.BibleActivity;
import com.garlatra.activities.home.QuestionWebActivity;
import com.garlatra.activities.parent.ViewPagerMasterActivity;
import com.garlatra.activities.search.SearchActivity;
import com.garlatra.bible.BibleTestBase;
import com.garlatra.helpers.enums.SearchType;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Search of the Bible and the articles (SearchActivity), and of the current page. */
public class SearchTest extends BibleTestBase {
    @Test
    public void bibleAndArticleResultsOpenTheirPages() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        // The search type extra shows that a plain search from the home screen searches the Bible.
        Intent intent = submit(main, "grace");
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SearchType.BIBLE, intent.getSerializableExtra(SearchActivity.EXTRA_SEARCH_TYPE));
        SearchActivity search = (SearchActivity) startNext(intent);
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // These are the three Bible matches for grace, in order, and row positions below count
        // from 0 in this list.
        assertEquals(Arrays.asList("John 1:14", "John 1:16", "John 1:17"), results(list));
        assertEquals("grace", search.getSupportActionBar().getTitle());

        // Clicking the articles radio button runs the same query over the articles, and results
        // waits for that run before reading the rows.
        search.findViewById(R.id.search_radio_button_search_type_articles).performClick();
        assertTrue(results(list).toString(), results(list).contains("What is God like?"));
        // Words apart in one answer of a topic with two questions: that question's title alone.
        SearchView query = (SearchView) search.findViewById(R.id.search_view_id);
        query.setQuery("shepherd people", true);
        assertEquals(Arrays.asList("What is God like?"), results(list));
        // The query goes back to grace before the Bible button is pressed, so the Bible rows are
        // the same three as at first. results is called only to wait for them before the row is
        // clicked.
        query.setQuery("grace", true);
        search.findViewById(R.id.search_radio_button_search_type_bible).performClick();
        results(list);

        // Position 1 is the second row, John 1:16, so the chapter must end up jumping to verse 16.
        // No row view is passed, because the click needs only the position.
        list.performItemClick(null, 1, 1);
        Activity bible = startNext(Shadows.shadowOf(search).getNextStartedActivity());
        assertTrue(bible instanceof BibleActivity);
        WebView page = (WebView) bible.findViewById(R.id.bible_webview);
        waitForChapter(page, "In the beginning was the Word");
        // act_jumpToVerse receives the verse number of the clicked row, 16 for John 1:16.
        assertEquals("javascript:act_jumpToVerse(16)", lastScript(page));
    }

    @Test
    public void currentPageMarksAndJumpsToTheMatches() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        QuestionWebActivity article = openArticle(main);
        WebView web = (WebView) article.findViewById(R.id.webview_content);
        // With submit set to false, only the text change is handled: the article page highlights
        // every match, with the query quoted in single quotes.
        searchCurrentPage(article).setQuery("grace", false);
        assertEquals("javascript:uiWebview_HighlightAllOccurencesOfString('grace')", lastScript(web));
        // After setMaxSearchIndex is called with 1, a submit moves to the first match (anchor #0
        // on the asset URL) and starts no activity. With 0, searchesWithoutAMatchSaySo gets a
        // toast instead.
        js(web, "setMaxSearchIndex", "1");
        article.getSearchView().setQuery("grace", true);
        assertTrue(loadedUrls(web).contains("file:///android_asset/#0"));
        assertNull(Shadows.shadowOf(article).getNextStartedActivity());

        // On the Bible page the query reaches the chapter as a quoted script string.
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_bible);
        WebView page = page(bibleOf(main));
        waitForChapter(page, "In the beginning was the Word");
        searchCurrentPage(main).setQuery("He said \"go\"", false);
        // The Bible page puts the query in double quotes and escapes its own quotes. He said "go"
        // therefore becomes the script argument "He said \"go\"", and the quote inside cannot end
        // the string early.
        assertEquals("javascript:uiWebview_HighlightAllOccurencesOfString(\"He said \\\"go\\\"\")", lastScript(page));
        // Clearing the query, without submitting, removes every highlight.
        main.getSearchView().setQuery("", false);
        assertEquals("javascript:uiWebview_RemoveAllHighlights()", lastScript(page));

        // Back on the home page, which has no current-page option, a search searches the Bible again.
        main.onBackPressed();
        assertEquals(SearchType.BIBLE, submit(main, "grace").getSerializableExtra(SearchActivity.EXTRA_SEARCH_TYPE));
    }

    @Test
    public void searchesWithoutAMatchSaySo() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        SearchActivity search = (SearchActivity) startNext(submit(main, "grace"));
        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Waits for the first search to finish before the next query replaces it.
        results(list);
        ((SearchView) search.findViewById(R.id.search_view_id)).setQuery("zebra", true);
        assertEquals(0, results(list).size());
        assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
        assertEquals("zebra", search.getSupportActionBar().getTitle());

        // From an article page a Bible search still opens the results.
        QuestionWebActivity article = openArticle(main);
        assertEquals(SearchActivity.class.getName(), submit(article, "grace").getComponent().getClassName());

        WebView web = (WebView) article.findViewById(R.id.webview_content);
        searchCurrentPage(article).setQuery("zebra", false);
        // With 0 from setMaxSearchIndex, a submit only shows a toast naming the query, and no
        // anchor URL is loaded.
        js(web, "setMaxSearchIndex", "0");
        article.getSearchView().setQuery("zebra", true);
        assertEquals("No results found for zebra", ShadowToast.getTextOfLatestToast());
        assertFalse(loadedUrls(web).toString(), loadedUrls(web).toString().contains("android_asset/#"));
    }

    private static Intent submit(ViewPagerMasterActivity screen, String query) {
        // The search view is expanded first, and setQuery with true submits the query at once.
        screen.getSearchView().setIconified(false);
        screen.getSearchView().setQuery(query, true);
        idle(300);
        // getNextStartedActivity takes one started intent off Robolectric's record, or null if
        // there is none, so a later call never sees the same start twice.
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    private static SearchView searchCurrentPage(ViewPagerMasterActivity screen) {
        screen.getSearchView().setIconified(false);
        // The current-page radio button belongs to the screen itself. It is clicked after the
        // search view is expanded, and the same search view is returned so callers can chain
        // setQuery.
        screen.findViewById(R.id.main_radio_button_search_type_current).performClick();
        return screen.getSearchView();
    }

    private static QuestionWebActivity openArticle(MainActivity main) throws Exception {
        // Every test that uses this gets the same article: category square_one, topic 1, question
        // 2, with its title passed in.
        Intent intent = new Intent(main, QuestionWebActivity.class);
        intent.putExtra(QuestionWebActivity.EXTRA_CATEGORY_KEY, "square_one");
        intent.putExtra(QuestionWebActivity.EXTRA_TOPIC_ID, 1);
        intent.putExtra(QuestionWebActivity.EXTRA_QUESTION_ID, 2);
        intent.putExtra(QuestionWebActivity.EXTRA_TITLE, "Who is God?");
        return (QuestionWebActivity) startNext(intent);
    }

    /** Waits for the search to finish and returns the rows shown. */
    private static List<String> results(final ListView list) throws Exception {
        waitUntil("the search to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list's empty view being set is what marks the search as done here.
                return list.getEmptyView() != null;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is read as String.valueOf of its item, so a null item reads as null.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }
}
