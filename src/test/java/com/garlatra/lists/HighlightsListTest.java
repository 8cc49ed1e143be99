/*
 * Checks the highlights screen against highlights written straight through BibleUserFormatting:
 * rows group under a book name with Psalms before John, each verse row shows chapter:verse and the
 * verse text, and its background carries the highlight colour. Deleting needs a logged-in user and
 * a confirmation, and it stores a "[DELETED]" marker for the verse that also reaches the account
 * data. Emptying the list brings back the empty hint, and tapping a verse row switches the pager
 * to the Bible page.
 */
package com.garlatra.lists;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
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

/** The highlights list: by book, a tap opens the verse, a long press deletes. */
public class HighlightsListTest extends BibleTestBase {
    @Test
    public void highlightsAreListedByBookOpenedAndDeleted() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        logIn();
        // Books 43 and 19 appear below as John and Psalms; within John the rows run by verse, so
        // 1:3 comes before 1:16 although it was added later.
        BibleUserFormatting.addHighlight(main, "236,249,0,255", 43, 1, 16);
        BibleUserFormatting.addHighlight(main, "0,185,255,255", 43, 1, 3);
        BibleUserFormatting.addHighlight(main, "246,140,30,255", 19, 23, 4);
        ListView list = openFromDrawer(main, MainNavigationItem.HIGHLIGHTS);
        assertEquals("Highlights", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Psalms",
                "23:4 Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.",
                "John", "1:3 All things were made by him; and without him was not any thing made that was made.",
                "1:16 And of his fulness have all we received, and grace for grace."), rows(list));
        // Row 3 is John 1:3, the verse stored with the second colour string, and its background
        // must equal the colour the app gives for "blue".
        assertEquals(BibleUserFormatting.getColor(main, "blue"), ((ColorDrawable) list.getAdapter().getView(3, null, list).getBackground()).getColor());

        // The long press asks for confirmation; the positive button deletes, and the idle gives
        // the list time to refresh.
        list.getAdapter().getView(3, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // After the delete, the headers stay at positions 0 and 2 and four rows remain, so row 3
        // is now John 1:16.
        assertEquals(Arrays.asList("Psalms", "John"), Arrays.asList(rows(list).get(0), rows(list).get(2)));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("[DELETED]", BibleUserFormatting.getHighlight(main, 43, 1, 3));

        // The Bible page already holds John 1, so it only jumps to the verse.
        list.getAdapter().getView(3, null, list).performClick();
        idle(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        assertTrue(loadedUrls(page(bibleOf(main))).contains("javascript:act_jumpToVerse(16)"));
        assertTrue(account().contains("\"3\":{\"highlight\":\"[DELETED]\""));
    }

    @Test
    public void deletingNeedsAnAccountAndTheLastOneLeavesTheHint() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        ListView list = openFromDrawer(main, MainNavigationItem.HIGHLIGHTS);
        assertEquals(View.VISIBLE, main.getVisibleFragment().getView().findViewById(R.id.empty).getVisibility());
        BibleUserFormatting.addHighlight(main, "236,249,0,255", 43, 1, 16);
        list = openFromDrawer(main, MainNavigationItem.HIGHLIGHTS);
        // While logged out, the long press on the only verse row shows the login prompt instead,
        // and both the header and the row stay.
        list.getAdapter().getView(1, null, list).performLongClick();
        ShadowAlertDialog alert = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Log in or register to save your highlight.", alert.getMessage().toString());
        assertEquals(2, list.getAdapter().getCount());

        logIn();
        // The same verse is highlighted again after logging in, so this time the delete goes
        // through and leaves no rows.
        BibleUserFormatting.addHighlight(main, "236,249,0,255", 43, 1, 16);
        list = openFromDrawer(main, MainNavigationItem.HIGHLIGHTS);
        list.getAdapter().getView(1, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.getVisibleFragment().getView().findViewById(R.id.empty).getVisibility());
    }
}
