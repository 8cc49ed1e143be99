/*
 * Follows a book link from an article into BookActivity and checks its text fields, its cover and
 * its store buttons. Each store button that is shown starts an ACTION_VIEW intent on that store's
 * link, and buttons whose link is "N/A" or empty stay hidden.
 */
package com.garlatra.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.home.BookActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import static com.garlatra.home.HomeNavigationTest.*;
import static org.junit.Assert.*;

/** A book link in an article opens the book's details, with a button per store that sells it. */
public class BookTest extends AppTestBase {
    @Test
    public void bookLinkShowsTheBookAndItsStores() throws Exception {
        startApp(null);
        Activity article = TopicArticleTest.openQuestion("square_one", 1, 1, "Who is God?");
        // The page keeps the raw href with spaces; the link is followed below in its encoded form.
        assertPageShows(article, "<a href=\"/book/A Plain Case for God\">");

        assertTrue(follow(article, "file:///book/A%20Plain%20Case%20for%20God"));
        // The WebViewClient only records the start; startNext builds the book screen from that
        // intent.
        Intent next = Shadows.shadowOf(article).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), next.getComponent().getClassName());
        Activity book = startNext(next);
        // The action bar shows the question the book came from, not the book title.
        assertEquals("Who is God?", title(book));
        assertEquals("A Plain Case for God", text(book, R.id.book_title));
        assertEquals("Sam Writer", text(book, R.id.book_author));
        assertEquals("Example House", text(book, R.id.book_publisher));
        // The quotes inside the synopsis come through unescaped.
        assertEquals("A short book of reasons. One reader said: \"clear and kind\".", text(book, R.id.book_synopsis));
        // A drawable shows that a cover was loaded into the view.
        assertNotNull(((ImageView) book.findViewById(R.id.book_cover)).getDrawable());

        // "N/A" and empty links get no button.
        assertEquals(View.GONE, book.findViewById(R.id.book_buy_amazon_ca).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.book_buy_barnes_noble).getVisibility());
        // Hidden and shown buttons sit side by side, so the check is made per store and not for
        // the whole row.
        assertEquals(View.VISIBLE, book.findViewById(R.id.book_buy_christianbook).getVisibility());
        // The click starts an outside viewer, which the shadow records instead of opening.
        book.findViewById(R.id.book_buy_chapters).performClick();
        Intent store = Shadows.shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://books.example/chapters/plain-case", store.getDataString());
        book.findViewById(R.id.book_buy_amazon_com).performClick();
        assertEquals("https://books.example/com/plain-case", Shadows.shadowOf(book).getNextStartedActivity().getDataString());
    }

    /**
     * The TextView text as a plain String, for comparing with equals.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
