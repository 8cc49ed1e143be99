/*
 * Prints what the app shows on start instead of asserting anything. It starts the splash through
 * AppTestBase and follows one more started activity. It then prints the action bar title, the
 * drawer item titles if the screen has a drawer, and every visible non-empty text in the view
 * tree.
 */
package com.garlatra;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.helpers.enums.MainNavigationItem;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * Starts the app as Robolectric hosts it, with the stub server up, and prints what the first screen
 * shows: `mvn test -Dtest=AppLauncher`, or with a deep link: `-Dlink=https://deeplinks.example/bible/43/1/3`.
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity screen = startApp(System.getProperty("link"));
        // An article link makes the home screen open the article on top of it.
        Intent article = Shadows.shadowOf(screen).getNextStartedActivity();
        // With no deep link, or one the home screen does not open further, no activity is pending
        // and the first screen is kept.
        if (article != null) {
            screen = startNext(article);
        }
        System.out.println("== Screen: " + screen.getClass().getSimpleName()
                + ", title: " + ((ActionBarActivity) screen).getSupportActionBar().getTitle());
        ListView drawer = (ListView) screen.findViewById(R.id.main_drawer_list);
        // Screens other than the home screen have no drawer list, and then this section is
        // skipped.
        if (drawer != null) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                // Adapter items are cast to MainNavigationItem, so the drawer adapter must hold
                // those items.
                items.append(i == 0 ? "" : ", ").append(((MainNavigationItem) drawer.getAdapter().getItem(i)).title(screen));
            }
            System.out.println("== Drawer: " + items);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("== Shown text:" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden parent hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        // List views are not walked, so recycled rows are not printed twice; the drawer rows are
        // printed above instead.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
