/*
 * Checks that the commitment form, reached from Home through Ready to Change, refuses incomplete
 * or badly formed input with a toast, and otherwise posts one message to the outreach server. The
 * test counts the server's messages before acting and compares after. It also rebuilds the form
 * from its intent so the test can destroy or recreate it mid-flow.
 */
package com.garlatra.home;

import android.app.Activity;
import android.widget.EditText;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.home.CommitmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** The commitment form validates its fields and posts valid entries to the outreach server. */
public class CommitmentTest extends AppTestBase {

    /** Home, Ready to Change, then the topic that the app opens the form for; built again from its intent, to be recreated or left. */
    private ActivityController<CommitmentActivity> openForm() throws Exception {
        Activity form = HomeNavigationTest.tapRow(HomeNavigationTest.tapTile(R.id.home_rel_layout_ready_to_change), "My Commitment");
        assertTrue(form instanceof CommitmentActivity);
        // A form the test builds itself gives a controller that it can destroy or recreate.
        return Robolectric.buildActivity(CommitmentActivity.class, form.getIntent()).setup();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void validCommitmentIsSentToTheOutreachServer() throws Exception {
        ActivityController<CommitmentActivity> controller = openForm();
        final Activity form = controller.get();
        // Messages already on the server are counted so that only this test's message is looked
        // at.
        final int before = server.getMessages().size();
        type(form, R.id.commitment_name, "Ann Lee");
        type(form, R.id.commitment_date, "May 2");
        form.findViewById(R.id.commitment_submit).performClick();
        // The user leaves the form before the server replies.
        controller.destroy();

        // Both must hold: the message has arrived, and the success toast has shown even though the
        // form is gone.
        waitUntil("the message to arrive", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getMessages().size() > before
                        && form.getString(R.string.email_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The first message after the old count is this test's.
        Map<String, String> message = server.getMessages().get(before);
        assertEquals("commitment", message.get("to"));
        // Fields go into the body as "Label: value" blocks, separated by a blank line.
        assertEquals("Name: Ann Lee\n\nDate: May 2", message.get("body"));
    }

    @Test
    public void incompleteOrInvalidFormShowsAMessageAndSendsNothing() throws Exception {
        ActivityController<CommitmentActivity> controller = openForm();
        Activity form = controller.get();
        int before = server.getMessages().size();
        // Name left empty.
        type(form, R.id.commitment_date, "May 2");
        form.findViewById(R.id.commitment_submit).performClick();
        // An empty name alone is enough to block sending.
        assertEquals(form.getString(R.string.church_error_submit_fields), ShadowToast.getTextOfLatestToast());

        // A New Testament asked for: its mailing details are required, and the email must be valid.
        type(form, R.id.commitment_name, "Ann Lee");
        // Checking the box makes the mailing details required.
        form.findViewById(R.id.commitment_send_new_testament).performClick();
        // Turned, the form keeps the box checked and still asks for the details.
        form = controller.recreate().get();
        // After the rebuild the details section is still shown.
        assertTrue(form.findViewById(R.id.commitment_send_details).isShown());
        form.findViewById(R.id.commitment_submit).performClick();
        // The details are still empty, so the same fields error shows.
        assertEquals(form.getString(R.string.church_error_submit_fields), ShadowToast.getTextOfLatestToast());

        // Any non-empty text passes for these fields; only the email is checked for form.
        for (int id : new int[]{R.id.commitment_age, R.id.commitment_street, R.id.commitment_city,
                R.id.commitment_province, R.id.commitment_postal, R.id.commitment_comment}) {
            type(form, id, "x");
        }
        // With no "@", the email is the one thing left to fail.
        type(form, R.id.commitment_email, "ann.example.com");
        form.findViewById(R.id.commitment_submit).performClick();
        assertEquals(form.getString(R.string.validation_invalid_email), ShadowToast.getTextOfLatestToast());

        // Gives any stray background send time to land before the count.
        idle(500);
        // None of the three refused submits sent a message.
        assertEquals(before, server.getMessages().size());
    }
}
