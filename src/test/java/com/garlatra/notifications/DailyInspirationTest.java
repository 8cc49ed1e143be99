/*
 * Checks where the daily verse's inspiration groups come from. With the backend reachable, the
 * picker in the notification editor lists the backend's three groups, and picking one stores it on
 * the user, sends it to the backend and moves today's verse into that group. With the backend
 * unreachable from the start, the two bundled groups show, and a pick made while logged out brings
 * up the not-logged-in alert. openDailyVerseEditor is the shared path from the drawer into the
 * picker.
 */
package com.garlatra.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.data.model.user.User;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.BibleContentHelper;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.user.AccountTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;


import static org.junit.Assert.*;

/** The daily inspiration groups come from the backend at start; the notification editor picks one. */
public class DailyInspirationTest extends AppTestBase {

    /** Opens the Notifications screen and its first row, the daily verse, in the editor; returns the group picker. */
    static RecyclerView openDailyVerseEditor(Activity main) {
        tapDrawer(main, MainNavigationItem.NOTIFICATIONS);
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        idle(300);
        RecyclerView picker = (RecyclerView) main.findViewById(R.id.push_inspiration_type_picker);
        // A RecyclerView only makes view holders for items it has laid out, so the picker is
        // measured and given a wide area; otherwise findViewHolderForAdapterPosition could return
        // null for the cards the tests use.
        picker.measure(0, 0);
        picker.layout(0, 0, 3000, 400);
        return picker;
    }

    @Test
    public void groupsFromTheBackendArePickedInTheNotificationEditor() throws Exception {
        Activity main = startApp(null);
        // A fresh name for each run, since the account is created on the backend.
        String username = "dee" + System.nanoTime();
        AccountTest.register(main, username, "pw");

        RecyclerView picker = openDailyVerseEditor(main);

        // The backend's three groups, not the two bundled ones.
        assertEquals(3, picker.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = picker.findViewHolderForAdapterPosition(1);
        assertTrue(((TextView) card.itemView.findViewById(R.id.titleText)).getText().toString().startsWith("Words of Jesus"));
        card.itemView.findViewById(R.id.imageView).performClick();
        main.findViewById(R.id.push_btn_done).performClick();

        assertEquals("words-of-jesus", User.currentUser().getInspirationGroup().getString("group"));
        final String auth = username + ":pw";
        // The pick reaches the backend asynchronously, so the users/me record is polled with the
        // username:pw pair until user_inspiration carries the chosen group.
        waitUntil("the group to reach the backend", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject user = new JSONObject(AccountTest.http("users/me", auth));
                return !user.isNull("user_inspiration") && user.getJSONObject("user_inspiration").getString("group").equals("words-of-jesus");
            }
        });
        // Today's daily verse now comes from that group (all of it in book 43).
        assertTrue(BibleContentHelper.inspirationTitleForToday(main).startsWith(DBHandler.getInstance().getBookName(main, 43) + " 1:"));
    }

    @Test
    public void withoutTheBackendTheBundledGroupsShowAndLoggedOutUsersAreAskedToLogIn() throws Exception {
        String backend = System.getProperty("backend_url");
        // Binding port 0 and then closing the socket leaves a port that no server listens on, so
        // every backend call at start fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("backend_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            Activity main = startApp(null);
            RecyclerView picker = openDailyVerseEditor(main);
            // Two cards means the bundled groups were used; no user was registered here, so the
            // pick must stop at the login alert.
            assertEquals(2, picker.getAdapter().getItemCount());
            picker.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.main_not_logged_in_title), Shadows.shadowOf(alert).getTitle().toString());
        } finally {
            System.setProperty("backend_url", backend);
        }
    }
}
