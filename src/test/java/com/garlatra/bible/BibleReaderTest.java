/*
 * Tests the Bible page of the home screen through a WebView whose rendering BibleTestBase
 * simulates. Picking a chapter loads its HTML, and drags to the very top or bottom of the 3000 px
 * content step to the previous or next chapter across book ends. A touch on the verse indexer asks
 * the page script which verses are in view, and the test answers through js. It also checks that a
 * recreated BibleActivity holds a single reader fragment.
 */
package com.garlatra.bible;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.bible.BibleActivity;
import com.garlatra.fragments.bible.BibleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** The Bible page of the home screen: pick book and chapter, previous/next chapter, verse indexer. */
public class BibleReaderTest extends BibleTestBase {
    /**
     * Set by openBiblePage and read by title and drag.
     */
    private MainActivity main;
    private BibleFragment bible;
    private WebView page;

    @Test
    public void chapterIsPickedSteppedAndIndexed() throws Exception {
        openBiblePage();
        // The Bible page is item 1 of the home pager.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        assertEquals("John 1", title());

        // Book index 1 is the second book, Exodus; chapter 20 is 1-based.
        pick(main, bible, 1, 20);
        waitForChapter(page, "Thou shalt have no other gods before me");
        assertEquals("Exodus 20", title());
        // Picking a chapter closes the book and chapter list.
        assertEquals(View.GONE, bible.getView().findViewById(R.id.bible_list_books_and_chapters).getVisibility());

        // Scrolling to 5 px puts the page at its top, which steps back one chapter: Exodus 20 to
        // 19, whose previous-chapter label reads Exodus 18.
        drag(5);
        waitForChapter(page, "<p id=\"previous-chapter\" style=\"text-align:center\">Exodus 18</p>");
        assertEquals("Exodus 19", title());
        // 2990 px is at the bottom of the 3000 px content, which steps forward to Exodus 20 again.
        drag(2990);
        waitForChapter(page, "Thou shalt have no other gods before me");

        // Exodus 20 has 17 verses; a touch on the third label asks the page about verse 3.
        View indexer = bible.getView().findViewById(R.id.bible_alpha_indexer);
        assertEquals(View.VISIBLE, indexer.getVisibility());
        // Drawing lays out the indexer's labels before they are touched.
        indexer.draw(new Canvas(Bitmap.createBitmap(indexer.getWidth(), indexer.getHeight(), Bitmap.Config.ARGB_8888)));
        // The height is split into 17 bands, one per verse, and 2.5 of them lands mid-band in the
        // third. With a height of 340 the bands are 20 px, y is 50, and that is band index 2,
        // verse 3.
        float y = indexer.getHeight() * 2.5f / 17;
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // The script is used as the assertion message, so a failure shows what was sent.
        assertTrue(lastScript(page), lastScript(page).contains("jsInterface.lastVerseInView(3, elementInViewport(elements[elements.length - 1]), elementInViewport(elements[3 - 1]))"));
        // Answers as the page would: verse 3, last verse in view true, chosen verse in view false,
        // so the reader jumps to verse 3.
        js(page, "lastVerseInView", "3", "true", "false");
        assertEquals("javascript:act_jumpToVerse(3)", lastScript(page));
    }

    @Test
    public void stepsCrossBooksAndShortDragsStayInTheChapter() throws Exception {
        openBiblePage();
        // From John 1, the previous chapter is the last chapter of the book before it.
        drag(5);
        waitForChapter(page, "<p id=\"next-chapter\" style=\"text-align:center\">John 1</p>");
        assertEquals("Luke 24", title());

        // Book index 0, chapter 1 is Genesis 1, and stepping back from it wraps to Revelation 22.
        pick(main, bible, 0, 1);
        waitForChapter(page, "In the beginning God created the heaven and the earth.");
        drag(5);
        waitForChapter(page, "<p id=\"next-chapter\" style=\"text-align:center\">Genesis 1</p>");
        assertEquals("Revelation 22", title());
        // Stepping forward from Revelation 22 wraps to Genesis 1.
        drag(2990);
        waitForChapter(page, "In the beginning God created the heaven and the earth.");
        assertEquals("Genesis 1", title());

        // A drag that ends short of the top strip snaps back to the text.
        drag(50);
        assertEquals("Genesis 1", title());
        assertTrue(page.getScrollY() > 50);

        // A footnote link opens its text.
        pick(main, bible, 42, 1);
        waitForChapter(page, "In the beginning was the Word");
        // The footnote text is carried in the ref path, URL-encoded with HTML tags; the dialog
        // shows it decoded and without tags.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/ref/%3Ci%3EWord%3C%2Fi%3E%3A%20in%20Greek%2C%20%3Ci%3Elogos%3C%2Fi%3E");
        assertEquals("Word: in Greek, logos", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the chosen verse and the last verse both in view the page does not move.
        js(page, "lastVerseInView", "2", "true", "true");
        assertFalse(lastScript(page).contains("jumpToVerse"));
    }

    private void openBiblePage() throws Exception {
        main = (MainActivity) startApp(null);
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_bible);
        bible = bibleOf(main);
        page = page(bible);
        waitForChapter(page, "In the beginning was the Word");
    }

    private String title() {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.ab_text_title)).getText().toString();
    }

    /** A finger drags the page to the position and lets go. */
    private void drag(int to) {
        // The touch points only mark the start and end of a drag; the scrollTo between them sets
        // where the page stops.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        page.scrollTo(0, to);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        // Leaves time for the release to be handled and for any chapter change to start.
        idle(1500);
    }

    @Test
    public void bibleScreenKeepsOneReaderWhenRecreated() throws Exception {
        startApp(null);
        // Builds BibleActivity straight away; it has no intent, unlike screens started through the
        // splash.
        ActivityController<BibleActivity> bible = Robolectric.buildActivity(BibleActivity.class).setup();
        // Recreation restores fragments from saved state, and the count checks that no second
        // reader was added beside them.
        bible.recreate();
        int readers = 0;
        for (Fragment fragment : bible.get().getSupportFragmentManager().getFragments()) {
            readers += fragment instanceof BibleFragment ? 1 : 0;
        }
        assertEquals(1, readers);
    }
}
