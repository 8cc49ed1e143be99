/*
 * Drives the app from the home screen to a topic article and checks its two kinds of link: a
 * definition link raises an alert with the term and its meaning, and a passage link moves to the
 * Bible page at that chapter. A topic screen started with a category key the data lacks must close
 * at once and show the not-found toast. openQuestion fills the same four extras a question row
 * would and hands the intent to the shared startNext helper, so other tests can reach a question
 * article directly.
 */
package com.garlatra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.home.QuestionWebActivity;
import com.garlatra.activities.home.TopicWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garlatra.home.HomeNavigationTest.*;
import static org.junit.Assert.*;

/** A topic article; its definition links open a dialog, and its passage links the Bible page. */
public class TopicArticleTest extends AppTestBase {
    @Test
    public void topicArticleShowsDefinitionsAndPassageLinksOpenTheBible() throws Exception {
        // The article is reached by tapping the first home tile and then the row with this title,
        // through the helpers imported from HomeNavigationTest.
        Activity topic = tapRow(tapTile(R.id.home_rel_layout_square_one), "The Good News");
        assertTrue(topic instanceof TopicWebActivity);
        assertEquals("The Good News", title(topic));
        assertPageShows(topic, "is the good news that God came near");

        assertTrue(follow(topic, "file:///def/gospel"));
        // The latest alert dialog is taken as the one the definition link raised, so no other
        // dialog may appear between the tap and this read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shown = org.robolectric.Shadows.shadowOf(dialog);
        assertEquals("gospel", shown.getTitle().toString());
        assertEquals("The good news about Jesus.", shown.getMessage().toString());

        // The dialog is closed first so the page checks run against the article, which must still
        // carry the passage link path.
        dialog.dismiss();
        assertPageShows(topic, "/pass/John/1/12");
        assertTrue(follow(topic, "file:///pass/John/1/12"));
        assertBibleShows(topic, "John 1", "to them gave he power to become the sons of God");

        // A category key that the data doesn't hold: the not-found message, and the screen closes.
        Intent unknown = new Intent(topic, TopicWebActivity.class).putExtra(TopicWebActivity.EXTRA_CATEGORY_KEY, "none");
        // Only create() runs, so the screen must finish while it is being created, before it is
        // started or shown.
        Activity missing = Robolectric.buildActivity(TopicWebActivity.class, unknown).create().get();
        assertTrue(missing.isFinishing());
        assertEquals(topic.getString(R.string.webview_cannot_find_article), ShadowToast.getTextOfLatestToast());
    }

    /** Opens a question's article as the question list does. */
    public static Activity openQuestion(String categoryKey, int topicId, int questionId, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionWebActivity.class);
        intent.putExtra(QuestionWebActivity.EXTRA_CATEGORY_KEY, categoryKey);
        intent.putExtra(QuestionWebActivity.EXTRA_TOPIC_ID, topicId);
        intent.putExtra(QuestionWebActivity.EXTRA_QUESTION_ID, questionId);
        intent.putExtra(QuestionWebActivity.EXTRA_TITLE, title);
        return startNext(intent);
    }
}
