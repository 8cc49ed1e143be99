/*
 * Drives the article page's WebViewClient with passage, book and outside links. It reads the
 * static BibleState fields that a passage link sets, and the screens that a link starts.
 */
package com.garlatra.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.data.model.bible.BibleState;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static com.garlatra.home.HomeNavigationTest.*;
import static org.junit.Assert.*;

/** How an article page routes the links in it: passages by book name or number, books by title, others to the WebView. */
public class ArticleLinkRulesTest extends AppTestBase {
    @Test
    public void passageLinksNameTheBookByNameOrNumber() throws Exception {
        startApp(null);
        Activity article = TopicArticleTest.openQuestion("square_one", 1, 2, "Who is God?");
        // The link sets book 19, chapter 23, verse 4 from the singular name.
        assertPassage(article, "file:///pass/Psalm/23/4", 19, 23, 4);   // "Psalm" means Psalms
        // A passage link also turns the article's pager to its second page.
        assertEquals(1, ((ViewPager) article.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        assertPassage(article, "file:///pass/43/1/17", 43, 1, 17);
        // The %20 is decoded before the name is matched. With no verse, verseId is -1.
        assertPassage(article, "file:///pass/Song%20of%20Solomon/2", 22, 2, -1); // no verse: the chapter
        // The link is still handled: the unknown name gives book 1, and the chapter and verse are
        // kept.
        assertPassage(article, "file:///pass/Nowhere/3/5", 1, 3, 5);     // unknown names fall back to Genesis
    }

    @Test
    public void unknownBooksOpenNothingAndOtherLinksAreLeftToTheWebView() throws Exception {
        startApp(null);
        Activity article = TopicArticleTest.openQuestion("square_one", 1, 1, "Who is God?");
        assertPageShows(article, "A Plain Case for God");
        // The link is claimed (true) but starts no screen, as the next line checks.
        assertTrue(follow(article, "file:///book/No%20Such%20Book"));
        assertNull(Shadows.shadowOf(article).getNextStartedActivity());
        // False leaves the loading to the WebView itself.
        assertFalse(follow(article, "https://words.example/faith"));
    }

    /** Reads the passage as the link sets it, before the Bible page's load resets the verse to -1. */
    private static void assertPassage(Activity article, String link, int book, int chapter, int verse) {
        WebView web = (WebView) article.findViewById(R.id.webview_content);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertArrayEquals(link, new int[]{book, chapter, verse},
                new int[]{BibleState.bookId, BibleState.chapterId, BibleState.verseId});
        // Running the posted UI work after the check lets this load finish before the next link is
        // followed.
        ShadowLooper.runUiThreadTasks();
    }
}
