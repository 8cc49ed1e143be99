/*
 * Checks the notes screen the same way as the highlights list. Notes added for three verses are
 * listed under their book names with chapter:verse and the note text. A confirmed long press
 * replaces the note with "[DELETED]", both for the verse and in the account data, and a tap on a
 * verse row opens the Bible page. Without an account, the long press only shows the login prompt.
 */
package com.garlatra.lists;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.bible.BibleTestBase;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.helpers.enums.MainNavigationItem;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;

/** The notes list: by book, a tap opens the verse, a long press deletes. */
public class NotesListTest extends BibleTestBase {
    @Test
    public void notesAreListedByBookOpenedAndDeleted() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        logIn();
        BibleUserFormatting.addNote(main, "Grace upon grace", 43, 1, 16);
        BibleUserFormatting.addNote(main, "Made by him", 43, 1, 3);
        BibleUserFormatting.addNote(main, "Not afraid", 19, 23, 4);
        ListView list = openFromDrawer(main, MainNavigationItem.NOTES);
        assertEquals("Notes", main.getSupportActionBar().getTitle());
        // The book header rows at positions 0 and 2 take list positions too, so the index of a
        // verse row counts them.
        assertEquals(Arrays.asList("Psalms", "23:4 Not afraid", "John", "1:3 Made by him", "1:16 Grace upon grace"), rows(list));

        list.getAdapter().getView(3, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(Arrays.asList("Psalms", "23:4 Not afraid", "John", "1:16 Grace upon grace"), rows(list));
        assertEquals("[DELETED]", BibleUserFormatting.getNote(main, 43, 1, 3));

        // Row 1 is Psalms 23:4, a chapter the page does not yet hold, so the chapter has to load
        // before the jump to verse 4 becomes the last script run.
        list.getAdapter().getView(1, null, list).performClick();
        idle(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        WebView page = page(bibleOf(main));
        waitForChapter(page, "The LORD is my shepherd");
        assertEquals("javascript:act_jumpToVerse(4)", lastScript(page));
        assertTrue(account().contains("\"3\":{\"note\":\"[DELETED]\""));
    }

    @Test
    public void deletingNeedsAnAccountAndTheLastOneLeavesTheHint() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        BibleUserFormatting.addNote(main, "Grace upon grace", 43, 1, 16);
        ListView list = openFromDrawer(main, MainNavigationItem.NOTES);
        // Row 1 is the single note under its book header; while logged out, the prompt appears and
        // both rows stay.
        list.getAdapter().getView(1, null, list).performLongClick();
        assertEquals("Log in or register to save your note.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, list.getAdapter().getCount());

        logIn();
        // Adding the note again after login gives a verse the delete can now remove, leaving no
        // rows at all.
        BibleUserFormatting.addNote(main, "Grace upon grace", 43, 1, 16);
        list = openFromDrawer(main, MainNavigationItem.NOTES);
        list.getAdapter().getView(1, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.getVisibleFragment().getView().findViewById(R.id.empty).getVisibility());
    }
}
