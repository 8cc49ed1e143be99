/*
 * Start-up tests: the first run installs the local database and shows the home screen. A newer
 * database version on the stub server is fetched, and an unsupported device language falls back to
 * English with a message.
 */
package com.garlatra;

import android.app.AlertDialog;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.activities.MainActivity;
import com.garlatra.data.model.settings.Settings;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The splash installs the content database and opens the home screen. */
public class StartTest extends AppTestBase {
    @Test
    public void splashInstallsDatabaseAndOpensHome() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        assertEquals("Home", ((ActionBarActivity) main).getSupportActionBar().getTitle());
        // The database file named garlatra.db must exist in the app's database folder after the
        // splash.
        assertTrue(main.getDatabasePath("garlatra.db").exists());
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        // More than five rows shows that the drawer was filled with its navigation items.
        assertTrue(drawer.getAdapter().getCount() > 5);
    }

    @Test
    public void newerDatabaseOnTheBackendIsDownloadedAtStart() throws Exception {
        // One minute ahead of now, so it is newer than any version already installed.
        long newer = System.currentTimeMillis() + 60000;
        server.setDatabaseVersion("en", newer);
        try {
            startApp(null);
            assertEquals(newer, Settings.getInstance().getCurrentDBVersion("en"));
        } finally {
            // Resets the server's version, which is shared by every later test, even when the
            // assertion fails.
            server.setDatabaseVersion("en", 1);
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void unsupportedDeviceLanguageFallsBackToEnglish() throws Exception {
        // Sets the JVM default locale as well as the resource qualifier, so both places the
        // language can be read from say German.
        java.util.Locale.setDefault(java.util.Locale.GERMAN);
        try {
            startApp(null);
            assertEquals("en", Settings.getInstance().getCurrentLangCode());
            boolean told = false;
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                // Any shown alert dialog whose message names the language passes; dialogs without
                // a message view are skipped.
                told |= dialog instanceof AlertDialog && message != null && message.getText().toString().contains("German");
            }
            assertTrue("the splash says the language is not supported", told);
        } finally {
            // Restored in finally, because the default locale is global to the JVM.
            java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        }
    }
}
