package com.garlatra.bible;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.fragments.bible.BibleFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** Job 8: actions on the verses picked on the page. */
public class VerseActionsTest extends BibleTestBase {
    @Test
    public void pickedVerseIsHighlightedNotedBookmarkedAndCopied() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        logIn();
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_bible);
        BibleFragment bible = bibleOf(main);
        WebView page = page(bible);
        waitForChapter(page, "In the beginning was the Word");
        View v = bible.getView();

        js(page, "addVerseToActionList", "16");
        System.out.println("XX title " + ((TextView) v.findViewById(R.id.bible_text_actions_title)).getText() + " vis " + v.findViewById(R.id.bible_layout_actions).getVisibility());
        v.findViewById(R.id.bible_img_highlights).performClick();
        v.findViewById(R.id.bible_layout_action_highlight_yellow).performClick();
        System.out.println("XX hl script " + lastScript(page) + " stored " + BibleUserFormatting.getHighlight(main, 43, 1, 16));
        v.findViewById(R.id.bible_img_notes).performClick();
        idle(500);
        ((EditText) v.findViewById(R.id.bible_edit_notes)).setText("Grace upon grace");
        System.out.println("XX note script " + lastScript(page) + " stored " + BibleUserFormatting.getNote(main, 43, 1, 16));
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_copy);
        System.out.println("XX clip " + ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        System.out.println("XX dialog " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle(1000);
        System.out.println("XX account " + account());

        v.findViewById(R.id.bible_img_share).performClick();
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("XX share " + share + " " + share.getParcelableExtra(Intent.EXTRA_INTENT));
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("XX share text " + inner.getStringExtra(Intent.EXTRA_TEXT));

        v.findViewById(R.id.bible_img_picture).performClick();
        idle(500);
        v.findViewById(R.id.bible_button_img_verse_share).performClick();
        share = Shadows.shadowOf(main).getNextStartedActivity();
        inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("XX pic " + inner + " " + inner.getParcelableExtra(Intent.EXTRA_STREAM));

        v.findViewById(R.id.bible_img_notification).performClick();
        idle(500);
        v.findViewById(R.id.push_btn_done).performClick();
        idle(500);
        System.out.println("XX notifs " + com.garlatra.helpers.notifications.NotificationHelper.getVerseNotifications(main));

        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_close_actions);
        idle(300);
        System.out.println("XX closed vis " + v.findViewById(R.id.bible_layout_actions).getVisibility() + " last " + lastScript(page));
        Shadows.shadowOf(main).clickMenuItem(R.id.bible_menu_bookmark);
        System.out.println("XX bm script " + lastScript(page));
        js(page, "verseBookmark", "3");
        System.out.println("XX bm " + Bookmark.getBookmark(main) + " dialog " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
