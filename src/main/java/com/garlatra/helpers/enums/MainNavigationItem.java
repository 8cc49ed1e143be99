/*
 * Defines the app's navigation entries, each bundling a title string resource, day and night icon
 * resources and a chevron flag. title swaps in the logged-in user's name for the entry titled
 * tab_user, and icon picks the night or day drawable by the caller's flag.
 * getNavItemsForCurrentLanguage builds the visible list by filtering declaration order through
 * per-language Settings flags, while atIndex maps a raw ordinal back to an entry. One static field
 * remembers the selected entry for the whole process, starting at HOME.
 */
package com.garlatra.helpers.enums;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;

import java.util.ArrayList;
import java.util.List;

public enum MainNavigationItem {
    /**
     * Arguments are title string, day icon, night icon and chevron flag; declaration order fixes
     * the ordinals atIndex matches, so reordering these changes what stored indices mean.
     */
    HIGHLIGHTS      (R.string.tab_highlights_title,    R.drawable.ic_action_highlight, R.drawable.ic_action_highlight_night, true),
    NOTES           (R.string.tab_notes_title,         R.drawable.ic_action_notes,      R.drawable.ic_action_notes_night, true),
    NOTIFICATIONS   (R.string.tab_notifications_title, R.drawable.ic_action_notifications, R.drawable.ic_action_notifications_night, true),
    CUSTOMIZE       (R.string.tab_customize_title,     R.drawable.ic_action_customize, R.drawable.ic_action_customize_night, true),
    HOME            (R.string.tab_home,                R.drawable.newlife, R.drawable.newlife, true),
    WHATS_NEW           (R.string.whats_new,          R.drawable.ic_action_whatsnew, R.drawable.ic_action_whatsnew_night, false),
    /**
     * -1 marks "no drawable". showsIcon() tests only the day id, so an item with a day icon needs a
     * night one too: ACCOUNT shows its day icon at night.
     */
    ACCOUNT         (R.string.tab_user, R.drawable.ic_action_user, R.drawable.ic_action_user, false),
    TOOLS           (R.string.tab_tools_title, -1, -1, false),
    ABOUT_US        (R.string.tab_about_us, -1, -1, false),
    ABOUT_APP       (R.string.tab_about_app_title, -1, -1, false),
    SHARE_APP       (R.string.tab_share_app, -1, -1, false),
    LANGUAGES_DEMO  (R.string.languages_title, -1, -1, false),
    ADD_CHURCH      (R.string.add_church_title, -1, -1, false),
    DONATE          (R.string.tab_donate, -1, -1, false),
    SETTINGS        (R.string.tab_settings, R.drawable.ic_action_settings, R.drawable.ic_action_settings_night, false),
    CHURCH        (R.string.tab_church, -1, -1, false);

    /**
     * Package-visible and static, so every caller in the process shares one selection, read and
     * written without synchronization.
     */
    static MainNavigationItem mSelectedNavItem;

    static {
        // Static blocks in an enum run after all constants are built, so HOME already exists here.
        mSelectedNavItem = MainNavigationItem.HOME;
    }

    private final int textResId;
    private final int imgResId;
    private final int nightModeImgResId;
    private final boolean showsChevron;

    MainNavigationItem(int textResId, int imgResId, int nightModeImgResId, boolean showsChevron) {
        this.textResId = textResId;
        this.imgResId = imgResId;
        this.nightModeImgResId = nightModeImgResId;
        this.showsChevron = showsChevron;
    }

    public String title(Context context) {
        // Only ACCOUNT is declared with tab_user, so only it shows the username instead of its
        // string, and only while User reports a logged-in user.
        if (textResId == R.string.tab_user && User.isLoggedIn()) {
            return User.currentUser().getUsername();
        } else {
            return context.getString(textResId);
        }
    }

    public boolean showsIcon() {
        // icon passes the stored id straight to getDrawable, so this check separates out the eight
        // items declared with -1, which have no drawable to load.
        return (imgResId > -1);
    }

    /**
     * Night mode picks nightModeImgResId, otherwise imgResId; for HOME and ACCOUNT both ids are
     * the same drawable.
     */
    public Drawable icon(Context context, boolean isNightMode) {
        if (isNightMode)
            return context.getResources().getDrawable(nightModeImgResId);
        else
            return context.getResources().getDrawable(imgResId);
    }

    public boolean showsChevron() {
        return showsChevron;
    }

    public static void setSelectedNavItem(MainNavigationItem navItem) {
        mSelectedNavItem = navItem;
    }

    public static MainNavigationItem getSelectedNavItem() {
        return mSelectedNavItem;
    }

    /**
     * Returns items in declaration order. Items tied to a Settings flag
     * are dropped when the current language turns them off.
     */
    public static MainNavigationItem[] getNavItemsForCurrentLanguage() {
        List<MainNavigationItem> itemsToShow = new ArrayList<>();
        // Settings is fetched once per call and each flag is read as the loop reaches its item, so
        // the result reflects the language current at call time.
        Settings settings = Settings.getInstance();

        for (MainNavigationItem item : MainNavigationItem.values()) {
                if(item.equals(ABOUT_APP)) {
                    if (settings.currentLangShowsAboutTheApp())
                        itemsToShow.add(item);
                } else if (item.equals(DONATE)) {
                    if (settings.currentLangShowsDonate())
                        itemsToShow.add(item);
                } else if (item.equals(HIGHLIGHTS)) {
                    if (settings.currentLangShowsHighlights())
                        itemsToShow.add(item);
                } else if (item.equals(LANGUAGES_DEMO)) {
                    if (settings.currentLangShowsLanguagesDemo())
                        itemsToShow.add(item);
                } else if (item.equals(NOTES)) {
                    if (settings.currentLangShowsNotes())
                        itemsToShow.add(item);
                } else if (item.equals(ADD_CHURCH)) {
                    if (settings.currentLangShowsRegisterChurch())
                        itemsToShow.add(item);
                } else if (item.equals(TOOLS)) {
                    if (settings.currentLangShowsTools())
                        itemsToShow.add(item);
                } else if (item.equals(ACCOUNT)) {
                    if(settings.currentLangHasAccounts())
                        itemsToShow.add(item);
                } else if (item.equals(SHARE_APP)) {
                    if(settings.currentLangShowShareApp())
                        itemsToShow.add(item);
                } else if (item.equals(ABOUT_US)) {
                    if(settings.currentLangShowsAboutUs())
                        itemsToShow.add(item);
                } else {
                    // Items with no language flag are always shown: NOTIFICATIONS, CUSTOMIZE,
                    // HOME, WHATS_NEW, SETTINGS and CHURCH.
                    itemsToShow.add(item);
                }
        }

        // Positions in this array shift when items are dropped, so they differ from ordinals: with
        // HIGHLIGHTS hidden, index 0 here is NOTES while atIndex(0) is HIGHLIGHTS.
        return itemsToShow.toArray(new MainNavigationItem[0]);
    }

    /**
     * Matches against the full declaration order, not the filtered list: atIndex(4) is HOME, and
     * any index outside 0 to 15, such as -1 or 99, also falls back to HOME.
     */
    public static MainNavigationItem atIndex(int index) {
        for (MainNavigationItem item : MainNavigationItem.values()) {
            if (item.ordinal() == index)
                return item;
        }

        return HOME;
    }
}
