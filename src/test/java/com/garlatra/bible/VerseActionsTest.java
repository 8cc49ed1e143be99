/*
 * Tests actions on verses picked in the John 1 reader. Selecting a verse through the js bridge
 * opens the action panel, and its buttons highlight, note, bookmark, copy, share, render a picture
 * and schedule notifications. In English these need an account, and the helper accountHolds waits
 * for the stub server to show what was synced. Other languages keep formatting on the device
 * without a login. Dialogs are answered through ShadowAlertDialog, and each click idles so that
 * the posted UI work finishes.
 */
package com.garlatra.bible;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.user.LoginActivity;
import com.garlatra.customViews.PictureVerseOverlayView;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.helpers.notifications.NotificationHelper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Actions on the verses picked on the page, and the login gate where the language has accounts. */
public class VerseActionsTest extends BibleTestBase {
    /**
     * The clipboard and share text: the verse, two spaces, then its reference in brackets.
     */
    private static final String JOHN_1_16 = "And of his fulness have all we received, and grace for grace.  (John 1:16)";

    /**
     * Set by openJohn1: the home screen, the reader's WebView and the fragment's root view.
     */
    private MainActivity main;
    private WebView page;
    private View view;

    @Test
    public void pickedVerseIsHighlightedNotedAndBookmarkedForTheAccount() throws Exception {
        openJohn1();
        logIn();
        // Selecting a verse the way the page script does opens the action panel.
        js(page, "addVerseToActionList", "16");
        assertEquals(View.VISIBLE, view.findViewById(R.id.bible_layout_actions).getVisibility());
        assertEquals("John 1:16", text(R.id.bible_text_actions_title));

        click(R.id.bible_img_highlights);
        click(R.id.bible_layout_action_highlight_yellow);
        assertEquals("javascript:act_highlightVerse('16',236,249,0,true)", lastScript(page));
        // Formatting is stored under book 43, chapter 1, verse 16, which is John 1:16.
        assertEquals("236,249,0,255", BibleUserFormatting.getHighlight(main, 43, 1, 16));

        click(R.id.bible_img_notes);
        EditText note = (EditText) view.findViewById(R.id.bible_edit_notes);
        // The field gets focus before the text is set, and the edit is already saved and sent to
        // the page.
        note.requestFocus();
        note.setText("Grace upon grace");
        assertEquals("javascript:act_manageNote('43','1','16',true)", lastScript(page));
        assertEquals("Grace upon grace", BibleUserFormatting.getNote(main, 43, 1, 16));
        // A usernote URL with book, chapter and verse opens that verse's note in a dialog.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/usernote/43/1/16");
        assertEquals("Grace upon grace", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Losing focus is followed by waiting on the server for both the highlight and the note.
        note.clearFocus();
        accountHolds("\"16\":{\"highlight\":\"236,249,0,255\"", "\"note\":\"Grace upon grace\"");

        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_close_actions);
        idle(500);
        assertEquals(View.GONE, view.findViewById(R.id.bible_layout_actions).getVisibility());
        // With no bookmark yet, the menu item sends a script that reports a verse back through
        // verseBookmark.
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_bookmark);
        assertTrue(lastScript(page).contains("jsInterface.verseBookmark(elements[i].getAttribute('ref'))"));
        // Answers the script with verse 3, the way the page would.
        js(page, "verseBookmark", "3");
        assertEquals("Bookmark added: John 1:3", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, Bookmark.getBookmark(main).getInt(Bookmark.VERSE_KEY));
        accountHolds("\"bible_bookmark\":{\"bookId\":43,\"chapterId\":1,\"verseId\":3");
    }

    @Test
    public void pickedVerseIsCopiedSharedAndScheduled() throws Exception {
        openJohn1();
        js(page, "addVerseToActionList", "16");
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_copy);
        assertEquals(JOHN_1_16, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.bible_img_share);
        assertEquals(JOHN_1_16, shared().getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.bible_img_picture);
        click(R.id.bible_button_img_verse_share);
        Intent picture = shared();
        assertEquals("image/png", picture.getType());
        // The shared PNG must exist as a file with some bytes in it.
        assertTrue(new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Rendered again, once laid out with wrap_content, the picture keeps its measured size.
        PictureVerseOverlayView overlay = new PictureVerseOverlayView(main);
        overlay.setLayout(R.layout.custom_email_picture_verse_overlay);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Rendering the same overlay twice must give the same width.
        assertEquals(overlay.renderViewAsImage(1920, 1080).getWidth(), overlay.renderViewAsImage(1920, 1080).getWidth());

        // Counted before scheduling, so exactly one new alarm can be checked afterwards.
        int alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
        scheduleOnMondays();
        VerseNotification scheduled = lastScheduled();
        assertEquals("John 1:16", scheduled.getTitle(main));
        assertEquals(16, scheduled.getFirstVerseId());
        assertEquals(alarms + 1, Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void actionsNeedAnAccountWhereTheLanguageHasAccounts() throws Exception {
        openJohn1();
        js(page, "addVerseToActionList", "16");
        click(R.id.bible_img_highlights);
        assertNeedsLogin("highlight");
        // Without an account the colour swatches stay hidden.
        assertEquals(View.GONE, view.findViewById(R.id.bible_layout_swatches).getVisibility());
        // The dialog's positive button leads to the login screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.bible_img_notes);
        assertNeedsLogin("note");

        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_close_actions);
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_bookmark);
        assertNeedsLogin("bookmark");
        // Nothing was stored while logged out: no bookmark, and an empty highlight string.
        assertNull(Bookmark.getBookmark(main));
        assertEquals("", BibleUserFormatting.getHighlight(main, 43, 1, 16));

        // Logged in, then switched to a language without accounts: the highlight stays on the device and shows.
        logIn();
        // Spanish stands for a language without accounts here; the language is reset in finally
        // because Settings is a shared instance.
        Settings.getInstance().setCurrentLangLocale(new Locale("es"));
        try {
            js(page, "addVerseToActionList", "16");
            click(R.id.bible_img_highlights);
            click(R.id.bible_layout_action_highlight_yellow);
            assertEquals("236,249,0,255", BibleUserFormatting.getHighlight(main, 43, 1, 16));
        } finally {
            Settings.getInstance().setCurrentLangLocale(Locale.ENGLISH);
        }
    }

    @Test
    public void selectionTitleListsRangesAndBackClosesTheActions() throws Exception {
        openJohn1();
        // The picking order 3,1,2,5 is sorted in the title, and 1,2,3 is shortened to the range
        // 1-3.
        for (String verse : new String[]{"3", "1", "2", "5"}) {
            js(page, "addVerseToActionList", verse);
        }
        assertEquals("John 1:1-3,5", text(R.id.bible_text_actions_title));
        // The picture action is offered only when a single verse is picked.
        assertEquals(View.GONE, view.findViewById(R.id.bible_img_picture).getVisibility());
        for (String verse : new String[]{"5", "3", "2"}) {
            js(page, "removeVerseFromActionList", verse);
        }
        assertEquals("John 1:1", text(R.id.bible_text_actions_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.bible_img_picture).getVisibility());
        // Removing the last picked verse closes the panel.
        js(page, "removeVerseFromActionList", "1");
        idle(500);
        assertEquals(View.GONE, view.findViewById(R.id.bible_layout_actions).getVisibility());

        js(page, "addVerseToActionList", "4");
        // Back closes the open panel first and stays on the Bible page, item 1, and the page
        // clears its underlines.
        main.onBackPressed();
        idle(500);
        assertEquals(View.GONE, view.findViewById(R.id.bible_layout_actions).getVisibility());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        assertEquals("javascript:act_removeAllUnderlines()", lastScript(page));
    }

    @Test
    public void facebookLinkAndEachNotificationKeepTheirVerse() throws Exception {
        openJohn1();
        js(page, "addVerseToActionList", "16");
        // Installing this package and granting INTERNET makes the share action open a dialog
        // offering that app.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        Shadows.shadowOf(main.getPackageManager()).installPackage(facebook);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        click(R.id.bible_img_share);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The link to the verse is read from the parameters bundle of the started activity.
        Bundle feed = Shadows.shadowOf(main).getNextStartedActivity().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("https://verses.example/bible/43/1/16", feed.getBundle("params").getString("link"));

        // Done with no repeat day and the present minute (already begun) schedules nothing.
        int before = NotificationHelper.getVerseNotifications(main).size();
        click(R.id.bible_img_notification);
        click(R.id.push_btn_done);
        assertEquals(before, NotificationHelper.getVerseNotifications(main).size());

        // Two verses are scheduled in turn, closing the panel between them, and each notification
        // must keep its own verse.
        scheduleOnMondays();
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_close_actions);
        js(page, "addVerseToActionList", "3");
        scheduleOnMondays();
        List<String> titles = new ArrayList<>();
        for (VerseNotification scheduled : NotificationHelper.getVerseNotifications(main)) {
            titles.add(scheduled.getTitle(main));
        }
        assertTrue(titles.toString(), titles.contains("John 1:16") && titles.contains("John 1:3"));
    }

    @Test
    public void bookmarkOpensItsChapterWithItsBooksChapters() throws Exception {
        openJohn1();
        logIn();
        BibleFragment bible = bibleOf(main);
        // Book index 18, chapter 23, is Psalms 23.
        pick(main, bible, 18, 23);
        waitForChapter(page, "The LORD is my shepherd");
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_bookmark);
        // Verse 4 is the one bookmarked.
        js(page, "verseBookmark", "4");
        pick(main, bible, 42, 1);
        waitForChapter(page, "In the beginning was the Word");

        // With a bookmark, the bookmark item goes back to it and removes it.
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_bookmark);
        waitForChapter(page, "The LORD is my shepherd");
        // The next-chapter label Psalms 24 shows the bookmark loaded the chapter list of its own
        // book.
        assertTrue(html(page).contains("<p id=\"next-chapter\" style=\"text-align:center\">Psalms 24</p>"));
        assertEquals("javascript:act_jumpToVerse(4)", lastScript(page));
        assertTrue(Bookmark.isDeleted(main));
    }

    private void openJohn1() throws Exception {
        main = (MainActivity) startApp(null);
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_bible);
        BibleFragment bible = bibleOf(main);
        page = page(bible);
        view = bible.getView();
        waitForChapter(page, "In the beginning was the Word");
    }

    private void click(int id) {
        // The ids are looked up in the Bible fragment's view, not in the activity.
        view.findViewById(id).performClick();
        idle(300);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The intent that the last share chooser offers. */
    private Intent shared() {
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        // Shares go through a chooser, and the real intent is inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Opens the notification panel, repeats on Mondays and confirms. */
    private void scheduleOnMondays() {
        click(R.id.bible_img_notification);
        click(R.id.push_layout_repeat);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the second day in the list, the one the helper's name calls Monday, then closes
        // the dialog with its negative button.
        Shadows.shadowOf(days).clickOnItem(1);
        press(days, AlertDialog.BUTTON_NEGATIVE);
        click(R.id.push_btn_done);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(300);
    }

    private VerseNotification lastScheduled() {
        VerseNotification last = null;
        for (VerseNotification scheduled : NotificationHelper.getVerseNotifications(main)) {
            // Keeps the notification with the highest id.
            if (last == null || scheduled.getId() > last.getId()) {
                last = scheduled;
            }
        }
        return last;
    }

    private void assertNeedsLogin(String feature) {
        ShadowAlertDialog alert = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.main_not_logged_in_title), alert.getTitle().toString());
        // The message template takes the feature name as its single format argument.
        assertEquals(String.format(main.getString(R.string.main_not_logged_in_message), feature), alert.getMessage().toString());
    }

    private void accountHolds(final String... parts) throws Exception {
        // Needs at least one part, since the first is used in the timeout message.
        waitUntil("the account to hold " + parts[0], new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String account = account();
                for (String part : parts) {
                    // Every part must appear in the same response; otherwise the account is
                    // fetched again after the next idle.
                    if (!account.contains(part)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
