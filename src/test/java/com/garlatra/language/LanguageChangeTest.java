/*
 * Runs the app on a Spanish-qualified device with the Java default locale forced to English, so
 * the start-up check finds a device language the server has a database for and shows the "Language
 * available" offer. One test accepts the offer and follows the download through to the Spanish
 * settings, titles, drawer and content. The other makes the download fail against a port with no
 * listener, then checks that an unsupported device language gets no offer and that a declined
 * offer is not repeated. The static helpers find the offer among shown dialogs, wait for it, and
 * read raw backend responses.
 */
package com.garlatra.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.home.CommitmentActivity;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.home.HomeNavigationTest;
import com.garlatra.user.AccountTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

/**
 * On a Spanish device, the app running in English (as after a start that fell back to it)
 * offers the Spanish database from the server.
 */
@Config(qualifiers = "es")
public class LanguageChangeTest extends AppTestBase {
    /**
     * The locale in force before each test, put back afterwards so neither the English override
     * nor a switch to Spanish leaks into other tests.
     */
    private Locale mDefault;

    @Before
    public void runInEnglish() {
        mDefault = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void restoreLanguage() {
        Locale.setDefault(mDefault);
        // The app's settings are reset as well, since an accepted offer changes the current
        // language there as well as the default locale.
        Settings.getInstance().setCurrentLangLocale(mDefault);
    }

    /** The showing "Language available" offer, or null. */
    static AlertDialog offer() {
        // Dialogs that were shown and later closed stay in Robolectric's list, so each must still
        // be showing; String.valueOf turns a missing title into the text "null", which never
        // matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && "Language available".equals(String.valueOf(Shadows.shadowOf(dialog).getTitle())))
                return (AlertDialog) dialog;
        }
        return null;
    }

    static AlertDialog waitForOffer() throws Exception {
        waitUntil("the language offer", () -> offer() != null);
        return offer();
    }

    static String squareOneTitle() {
        return DataModel.getInstance().getCategory("square_one").getTitle();
    }

    @Test
    public void acceptingTheOfferDownloadsSwitchesAndReloads() throws Exception {
        Activity main = startApp(null);
        assertEquals("Square One", squareOneTitle());
        assertTrue(drawerTitles(main).containsAll(Arrays.asList("Account", "Languages", "Add a Church", "Donate")));
        // The nano-time suffix gives each run a fresh username for registration.
        String user = "lea" + System.nanoTime();
        AccountTest.register(main, user, "pw");
        AlertDialog offer = waitForOffer();
        assertTrue(String.valueOf(Shadows.shadowOf(offer).getMessage()).startsWith("A download of 0.01 MB is needed"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch ends when the screen that asked for it is refreshed with the new drawer.
        waitUntil("the switch to Spanish", () -> !drawerTitles(main).contains("Languages"));
        assertEquals("Punto de partida", squareOneTitle());
        assertEquals("es", Settings.getInstance().getCurrentLangCode());
        assertEquals("es", Locale.getDefault().getLanguage());
        // The version is recorded under the downloaded language.
        long online = new JSONObject(get("databases")).getJSONObject("es").getLong("version");
        assertEquals(online, Settings.getInstance().getCurrentDBVersion("es"));
        // The drawer drops the items that Spanish turns off (the account row shows the user's name).
        List<String> titles = drawerTitles(main);
        assertFalse(titles.contains(user) || titles.contains("Languages") || titles.contains("Add a Church") || titles.contains("Donate"));

        // The Spanish content opens the commitment form from the same topic position.
        main.findViewById(R.id.home_rel_layout_ready_to_change).performClick();
        // getNextStartedActivity hands over the intent the tile click asked for, and startNext
        // launches the topic list from it.
        Activity topics = startNext(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(HomeNavigationTest.tapRow(topics, "Mi compromiso") instanceof CommitmentActivity);

        // The account stays logged in; Spanish has no inspiration groups, so the daily verse's ✓ stores none.
        tapDrawer(main, MainNavigationItem.NOTIFICATIONS);
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        main.findViewById(R.id.push_btn_done).performClick();
        assertNull(User.currentUser().getInspirationGroup());
    }

    @Test
    public void failedDownloadStaysEnglishAndDeclinedOrMissingLanguagesAreNotOffered() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        // A Spanish zip held from before the download stays whole when the download fails.
        File held = main.getFileStreamPath("garlatra_db_Spanish.zip");
        // Three bytes stand for an earlier zip; the length check at the end proves the failed
        // download left it as it was.
        Files.write(held.toPath(), new byte[]{1, 2, 3});
        AlertDialog offer = waitForOffer();
        String backend = System.getProperty("backend_url");
        // Pointing backend_url at a closed port makes the download's connection fail; the old
        // value comes back in finally so later requests reach the server again.
        System.setProperty("backend_url", "http://127.0.0.1:" + closedPort() + "/");
        try {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the failure toast", () -> "The language could not be downloaded or found.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("backend_url", backend);
        }
        assertEquals("en", Settings.getInstance().getCurrentLangCode());
        assertEquals("Square One", squareOneTitle());
        // Version 0 for es shows that no Spanish download was recorded.
        assertEquals(0, Settings.getInstance().getCurrentDBVersion("es"));
        assertEquals(3, held.length());

        // A device language that the server has no database for is not offered.
        RuntimeEnvironment.setQualifiers("fr");
        startNext(new Intent(main, MainActivity.class));
        // With no offer to wait for, the test idles long enough for the check to have run before
        // asserting that nothing showed.
        idle(1500);
        assertNull(offer());

        // Declined once, the offer is not made again.
        RuntimeEnvironment.setQualifiers("es");
        startNext(new Intent(main, MainActivity.class));
        waitForOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // All dialogs shown so far are counted after the decline; a later start that adds none
        // proves that not only the offer but any dialog was skipped.
        int shown = ShadowDialog.getShownDialogs().size();
        startNext(new Intent(main, MainActivity.class));
        idle(1000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("en", Settings.getInstance().getCurrentLangCode());
    }

    static int closedPort() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket at the end of the try
        // leaves that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String get(String path) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(System.getProperty("backend_url") + path).openStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the body is decoded
            // as UTF-8 only once all bytes are in.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
