/*
 * Each test starts the app with a link and checks which screen it lands on. Bible links land on
 * the Bible page and set the static BibleState.verseId. Article links make the main activity start
 * a question or topic activity, which openedArticle then starts. Links that are foreign, malformed
 * or out of range leave the home screen untouched. BibleState is read right after each start, so
 * each assertion depends only on the link started just before it.
 */
package com.garlatra.deeplink;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.home.QuestionWebActivity;
import com.garlatra.activities.home.TopicWebActivity;
import com.garlatra.data.model.bible.BibleState;

import org.junit.Test;
import org.robolectric.Shadows;

import static com.garlatra.home.HomeNavigationTest.*;
import static org.junit.Assert.*;

/** A deep link or QR code opens the Bible or an article there. */
public class DeepLinkTest extends AppTestBase {
    @Test
    public void bibleAndArticleLinksOpenTheirPages() throws Exception {
        // Both link hosts used in these tests open pages; only an unlisted host falls back to
        // home.
        Activity main = startApp("https://deeplinks.example/bible/43/1/3");
        assertBibleShows(main, "John 1", "All things were made by him");
        // The third number in the path is the verse; the next test checks that leaving it out
        // resets this static field to 1.
        assertEquals(3, BibleState.verseId);

        // /article/<category>/<topic>/<question>, 1-based: Ready to Change, Next Steps (its third topic), Step 2.
        Activity article = openedArticle(startApp("https://scripture-app.example/article/3/3/2"));
        assertTrue(article instanceof QuestionWebActivity);
        assertEquals("Next Steps", title(article));
        assertPageShows(article, "Trust God with your plans");
    }

    @Test
    public void missingPartsDefaultToTheFirstAndUnknownOnesStayHome() throws Exception {
        // No verse: the chapter opens at verse 1.
        assertBibleShows(startApp("https://deeplinks.example/bible/19/23"), "Psalms 23", "The LORD is my shepherd");
        // Reading 1 here also shows the verse from the earlier link does not carry over.
        assertEquals(1, BibleState.verseId);

        // No question: the topic's first question; a topic without questions opens as a topic article.
        assertPageShows(openedArticle(startApp("https://deeplinks.example/article/1/1")), "Many people ask whether God is there");
        Activity topic = openedArticle(startApp("https://deeplinks.example/article/1/2"));
        assertTrue(topic instanceof TopicWebActivity);
        assertPageShows(topic, "is the good news that God came near");

        // A question past the topic's end opens the topic itself; a topic past the category's end opens nothing.
        assertTrue(openedArticle(startApp("https://deeplinks.example/article/3/3/9")) instanceof TopicWebActivity);
        // Topic 9 is past the category's end, so the main activity starts nothing at all; a
        // question past the end still starts the topic page.
        assertStaysHome(startApp("https://deeplinks.example/article/1/9"));

        // Links to other hosts or other pages open the home screen.
        assertStaysHome(startApp("https://elsewhere.example/bible/43/1/3"));
        assertStaysHome(startApp("https://deeplinks.example/church/1"));
        // So do links with no page, too few numbers or words for numbers.
        assertStaysHome(startApp("https://deeplinks.example/"));
        // A book alone is not enough: the chapter is required, while only the verse may default.
        assertStaysHome(startApp("https://deeplinks.example/bible/43"));
        // A word in place of a number rejects the whole link rather than defaulting to the first
        // category.
        assertStaysHome(startApp("https://scripture-app.example/article/one/2"));
    }

    /**
     * All three checks are needed: the activity is the main one, it started nothing, and its pager
     * is still on page 0, so a link that only switched tabs would also fail.
     */
    private static void assertStaysHome(Activity main) {
        assertTrue(main instanceof MainActivity);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
    }

    /**
     * Article links never open the article in place: the main activity starts it, so this pops the
     * next started intent from the shadow and starts it.
     */
    private static Activity openedArticle(Activity main) throws Exception {
        assertTrue(main instanceof MainActivity);
        return startNext(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
