/*
 * Each test opens one of the drawer's secondary screens with tapDrawer and checks what it shows
 * and which intents its buttons start. Intents are observed through Robolectric's shadow of the
 * activity. Each click is followed by getNextStartedActivity, which pops one intent, so every
 * check reads only the intent its own click produced. Settings is a process-wide singleton and
 * spinner behaviour is a system property, so backHome resets both after every test so neither
 * leaks into the next.
 */
package com.garlatra.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.interfaces.Fragments.IFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import static org.junit.Assert.*;

/** Jobs 15 and 17-21, 23: the drawer's other screens. */
public class DrawerScreensTest extends AppTestBase {

    /**
     * Runs after every test, including failed ones, so the locale and spinner mode set by one test
     * never reach another.
     */
    @After
    public void backHome() {
        // The settings test turns on real spinner selection; clearing it restores the default for
        // later tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The about-us test switches the singleton to Spanish, so the device default is put back
        // here.
        Settings.getInstance().setCurrentLangLocale(Locale.getDefault());
    }

    @Test
    public void whatsNewShowsItsSlidesUntilDone() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        // For this item tapDrawer yields the intent of a separate activity, which startNext then
        // starts.
        Activity whatsNew = startNext(tapDrawer(main, MainNavigationItem.WHATS_NEW));
        ViewPager pager = (ViewPager) whatsNew.findViewById(R.id.whats_new_view_pager);
        // The pager holds ten slides.
        assertEquals(10, pager.getAdapter().getCount());
        View first = slide(whatsNew, 0);
        assertEquals("Welcome to the latest version", text(first, R.id.whats_new_text_title));
        assertNotNull(((ImageView) first.findViewById(R.id.whats_new_image_view)).getDrawable());
        // The pager is moved to slide 2, then idled, so that slide's fragment exists before
        // slide() looks it up by tag.
        pager.setCurrentItem(2);
        idle(100);
        View themes = slide(whatsNew, 2);
        assertEquals("Customize", text(themes, R.id.whats_new_text_title));
        assertTrue(Shadows.shadowOf((WebView) themes.findViewById(R.id.whats_new_text_webview))
                .getLastLoadDataWithBaseURL().data.contains("WhatsNewGifs/LaunchAnimation_Themes_02.gif"));
        // Laid out as on a device (Robolectric's web view takes no size), 320 by 330: the first animation
        // (160 by 120) fits it whole, at its own shape.
        WebView gif = (WebView) slide(whatsNew, 1).findViewById(R.id.whats_new_text_webview);
        // Writing mRight and mBottom directly gives the view a 320 by 330 size without a layout
        // pass. Firing the global layout listener then makes the slide rebuild its HTML for that
        // size.
        ReflectionHelpers.setField(View.class, gif, "mRight", 320);
        ReflectionHelpers.setField(View.class, gif, "mBottom", 330);
        gif.getViewTreeObserver().dispatchOnGlobalLayout();
        // Worked example: 160 by 120 scaled to the full width of 320 doubles it, giving a height
        // of 240. Since 240 fits within 330, the image is 320 wide by 240 high.
        assertTrue(Shadows.shadowOf(gif).getLastLoadDataWithBaseURL().data.contains("<img height=\"240\" width=\"320\""));
        whatsNew.findViewById(R.id.whats_new_button_done).performClick();
        // Done closes the What's New activity itself rather than starting anything.
        assertTrue(whatsNew.isFinishing());
    }

    @Test
    public void chosenThemeColoursTheHomeTiles() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.CUSTOMIZE);
        FancyCoverFlow themes = (FancyCoverFlow) main.findViewById(R.id.customize_cover_flow);
        // The cover flow offers 13 themes.
        assertEquals(13, themes.getAdapter().getCount());
        // The last theme comes first: theme 5 is the ninth sample.
        themes.setSelection(8);
        idle(100);
        // Saving, then idling, lets the screen return to Home before its title and tiles are read.
        main.findViewById(R.id.customize_button_save).performClick();
        idle(100);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertEquals(5, Settings.getInstance().getThemeId(main));
        View tile = main.findViewById(R.id.home_rel_layout_square_one);
        // The home tile's background must come from theme 5's own drawable resource, not only from
        // the stored id.
        assertEquals(R.drawable.theme_5_square_one, Shadows.shadowOf(tile.getBackground()).getCreatedFromResId());

        // Opened again it shows theme 5; leaving it unmoved and saving keeps it.
        tapDrawer(main, MainNavigationItem.CUSTOMIZE);
        themes = (FancyCoverFlow) main.findViewById(R.id.customize_cover_flow);
        // Reopening starts the flow at the saved theme's position, so a save without moving keeps
        // theme 5 rather than resetting it to the theme at position 0.
        assertEquals(8, themes.getSelectedItemPosition());
        main.findViewById(R.id.customize_button_save).performClick();
        idle(100);
        assertEquals(5, Settings.getInstance().getThemeId(main));
    }

    @Test
    public void settingsSwitchNightModeAndTextSizeAndShowTheVersion() throws Exception {
        // A spinner tells of a selection only when it changes, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        MainActivity main = (MainActivity) startApp(null);
        // The version is put in the shadow package manager before Settings is tapped, so it is
        // already in place when the screen is shown.
        Shadows.shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "2.1000.1-beta";
        tapDrawer(main, MainNavigationItem.SETTINGS);
        assertEquals("2.1000.1-beta", ((TextView) main.findViewById(R.id.settings_version_number)).getText().toString());

        ((CheckBox) main.findViewById(R.id.settings_night_mode_chk)).performClick();
        // One click both stores night mode in Settings and recolours the drawer at once; the next
        // check reads the drawer without reopening it.
        assertTrue(Settings.getInstance().isNightMode(main));
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        assertEquals(main.getResources().getColor(R.color.black), ((ColorDrawable) drawer.getBackground()).getColor());
        // Every row keeps its title at night, the account's among them.
        assertTrue(drawerTitles(main).contains("Account"));
        // An empty string among the titles would mean a row lost its text in night mode.
        assertFalse(drawerTitles(main).contains(""));

        Spinner size = (Spinner) main.findViewById(R.id.settings_text_size_edit);
        // With real selection on, moving to position 4 differs from the current choice, so the
        // listener fires and stores a text size of 18.
        size.setSelection(4);
        idle(100);
        assertEquals(18, Settings.getInstance().getTextSize(main));
    }

    @Test
    public void aboutUsOpensTheSitesAndPhone() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.ABOUT_US);
        // Each clickFor pops exactly one intent, so the second check cannot see the first link.
        assertEquals("http://www.app-site.example", clickFor(main, R.id.about_us_website_app).getDataString());
        assertEquals("http://www.org-site.example", clickFor(main, R.id.about_us_visit).getDataString());
        // English has no translation notes.
        assertEquals(View.GONE, main.findViewById(R.id.about_us_about_translation).getVisibility());

        // The label shows hyphens, yet the dialled number is the digits alone: 1-555-555-0100
        // becomes 15555550100.
        assertEquals("Call 1-555-555-0100", ((TextView) main.findViewById(R.id.about_us_phone)).getText().toString());
        main.findViewById(R.id.about_us_phone).performClick();
        // Tapping the phone number only opens a confirmation dialog. The call intent is started
        // after the positive button, and idle(50) lets it post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent call = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15555550100", call.getDataString());

        // Spanish has notes about its translation.
        Settings.getInstance().setCurrentLangLocale(new Locale("es"));
        ((IFragment) main.getVisibleFragment()).refresh();
        // In Spanish the notes row opens its own activity, which is started here to read its text.
        Activity notes = startNext(clickFor(main, R.id.about_us_about_translation));
        assertEquals("The Bible text in this app is used with the permission of its publisher.",
                ((TextView) notes.findViewById(R.id.about_us_translation)).getText().toString());
    }

    @Test
    public void aboutTheAppAddAChurchAndToolsPages() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.ABOUT_APP);
        // page() reads the HTML last loaded into the visible fragment's web view.
        assertTrue(page(main).contains("How to use the app"));

        tapDrawer(main, MainNavigationItem.ADD_CHURCH);
        assertTrue(page(main).contains("https://church-site.example/register"));
        WebView web = (WebView) main.getVisibleFragment().getView().findViewById(R.id.webview_master_content);
        // Returning true means the web view does not load the register page itself; instead the
        // activity starts an intent carrying the same address.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://church-site.example/register"));
        assertEquals("https://church-site.example/register", Shadows.shadowOf(main).getNextStartedActivity().getDataString());

        tapDrawer(main, MainNavigationItem.TOOLS);
        assertTrue(page(main).contains("tools/john"));
        web = (WebView) main.getVisibleFragment().getView().findViewById(R.id.webview_master_content);
        // A tools link to John is handled inside the app. After idling, the main pager is on page
        // 1 and BibleState points to book 43, chapter 1.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/tools/john");
        idle(200);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_view_pager)).getCurrentItem());
        assertEquals(Arrays.asList(43, 1), Arrays.asList(BibleState.bookId, BibleState.chapterId));
    }

    @Test
    public void donatingAnOtherAmountOpensPayPalWithIt() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.DONATE);
        main.findViewById(R.id.donate_amount_other).performClick();
        ((EditText) main.findViewById(R.id.donate_other_amount)).setText("40.00");
        // The URL keeps a fixed set of parameters, with the typed amount appended last exactly as
        // entered. Its hyphens, colons and dots are percent-encoded, which the next check confirms
        // by decoding item_number back to "fixed-other".
        Uri page = clickFor(main, R.id.donate_with_paypal).getData();
        assertEquals("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=PAYPAL_MERCHANT_ID&lc=CA"
                + "&item_name=Example+Charity+Fund&item_number=fixed%2dother&no_note=1&no_shipping=0&currency_code=CAD"
                + "&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted&amount=40.00", page.toString());
        assertEquals("fixed-other", page.getQueryParameter("item_number"));
    }

    @Test
    public void donateAmountsAndFrequencyChooseThePage() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.DONATE);
        // $25 once is the default.
        assertEquals("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PAYPAL_BUTTON_ID_25",
                clickFor(main, R.id.donate_with_paypal).getDataString());
        main.findViewById(R.id.donate_amount_100).performClick();
        // Choosing $100 swaps only the hosted button id at the end of the URL.
        assertTrue(clickFor(main, R.id.donate_with_paypal).getDataString().endsWith("=PAYPAL_BUTTON_ID_100"));

        // An amount that is not a number opens nothing.
        main.findViewById(R.id.donate_amount_other).performClick();
        ((EditText) main.findViewById(R.id.donate_other_amount)).setText("forty");
        // A non-numeric amount starts no activity and shows a toast instead.
        main.findViewById(R.id.donate_with_paypal).performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());

        // Monthly gifts go to the donations site.
        main.findViewById(R.id.donate_frequency_monthly).performClick();
        // Choosing monthly replaces any amount-based page with the donations site.
        assertEquals("http://donations.example", clickFor(main, R.id.donate_with_paypal).getDataString());
    }

    @Test
    public void languagesDemoShowsTheScreenshotsOfALanguage() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        tapDrawer(main, MainNavigationItem.LANGUAGES_DEMO);
        ListView list = ((ListFragment) main.getVisibleFragment()).getListView();
        // The list has three languages, and Spanish is at position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Español (Spanish)", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // The same value is passed for position and id, so a listener keyed on either one sees the
        // Spanish row.
        list.performItemClick(null, 2, 2);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        Activity screenshots = startNext(next);
        FancyCoverFlow flow = (FancyCoverFlow) screenshots.findViewById(R.id.screenshot_cover_flow);
        // Spanish has six screenshots, and every item must be present.
        assertEquals(6, flow.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertNotNull(flow.getAdapter().getItem(i));
        }
    }

    @Test
    public void shareTheAppSendsItsLinkAndLogo() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        // Sharing opens no screen of its own: tapDrawer yields a chooser intent that wraps the
        // send intent.
        Intent chooser = tapDrawer(main, MainNavigationItem.SHARE_APP);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Take a look at this app: www.app-site.example", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri logo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The logo is sent as a file, and it must exist with some content.
        assertTrue(new File(logo.getPath()).length() > 0);
    }

    /**
     * Pops at most one intent per click; the result is null when the click started nothing, which
     * the invalid-amount check relies on.
     */
    private static Intent clickFor(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Pager fragments are found by the tag the support FragmentPagerAdapter gives them,
     * "android:switcher:<pager id>:<position>". A slide not yet created is not found, which is why
     * the test idles after moving the pager.
     */
    private static View slide(Activity whatsNew, int position) {
        return ((FragmentActivity) whatsNew).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.whats_new_view_pager + ":" + position).getView();
    }

    private static String page(MainActivity main) {
        WebView web = (WebView) main.getVisibleFragment().getView().findViewById(R.id.webview_master_content);
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
