/*
 * Base for the app tests. It starts one stub server per JVM on a free port and starts the app
 * through the splash. It pumps the main looper with idle and waitUntil while background threads
 * finish their work. After each test it resets the drawer selection and removes the stored user.
 * The helpers work on the home screen's drawer the same way a user tap does.
 */
package com.garlatra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.activities.splash.SplashActivity;
import com.garlatra.data.model.user.Church;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.enums.MainNavigationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.realm.Realm;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Runs the app as Robolectric hosts it, with the stub server up on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test class in the JVM shares one server, and set only the first time any
     * test starts.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; getPort reports which one it picked.
            server = new StubServer(0);
            server.start();
            // Publishes the server's base URL under the system property backend_url, with a
            // trailing slash.
            System.setProperty("backend_url", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    /** Leaves no account, stored churches or chosen drawer item to the next test. */
    @After
    public void forgetUserAndScreen() {
        // The selected item is static, so it would otherwise carry over to the next test's drawer.
        MainNavigationItem.setSelectedNavItem(MainNavigationItem.HOME);
        logOut();
    }

    /** Removes the stored account and its churches, as the app's log out does. */
    protected static void logOut() {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.delete(User.class);
            realm.delete(Church.class);
            realm.commitTransaction();
        } catch (NullPointerException notStartedYet) {
            // The splash configures Realm; before it ran there is no user.
        }
    }

    /** Runs the main looper, with its delayed tasks, while background work goes on. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least once even for 0 ms. The 20 ms sleeps let background threads post their
        // results, and the final run picks up anything posted after the deadline.
        do {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** Idles until the condition holds, failing after ten seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the clock, so a condition that already holds never
        // fails. The ten-second limit is checked between idles of 50 ms.
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the splash with the given link (or none), lets it finish, and starts the screen it opens. */
    public static Activity startApp(String link) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // A link turns the launch into an ACTION_VIEW intent with that URI, as a tapped deep link
        // would be.
        if (link != null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A one-element array, because the anonymous Callable can only capture final locals but
        // must hand back the intent it found.
        final Intent[] next = new Intent[1];
        waitUntil("the splash to open the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return startNext(next[0]);
    }

    /** Taps the home screen's drawer row for that item, as a user would; returns the screen it started, if any. */
    public static Intent tapDrawer(Activity main, MainNavigationItem item) {
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Items are compared by identity, which holds because MainNavigationItem values are
            // enum-style constants.
            if (drawer.getAdapter().getItem(i) == item) {
                // Passes the row index as both position and id; with no view, the list's click
                // listener gets null as the view.
                drawer.performItemClick(null, i, i);
                idle(200);
                // Null when the tap stayed inside the home screen and started no activity.
                return Shadows.shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("the drawer lists no " + item);
    }

    /** The titles that the home screen's drawer rows show. */
    public static List<String> drawerTitles(Activity main) {
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView builds a new row for each index, so the titles come from the adapter, not
            // from rows that happen to be on screen.
            titles.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawer_item_title)).getText().toString());
        }
        return titles;
    }

    /** Creates and shows the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so the intent must be
        // explicit.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window so views get laid out; the 300 ms idle then lets posted
        // start-up work run.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle(300);
        return activity;
    }
}
