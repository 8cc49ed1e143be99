/*
 * Keeps the app's settings in one lazily created singleton. The current content language, each
 * language's installed database version and the daily inspiration start day live in memory. Theme,
 * night mode, text size, the last version code and the stored lists are read and written straight
 * through SharedPreferences. load must run with a context before the remembered preferences can
 * serve callers that pass null, and save writes the in-memory versions and start day back.
 * Database downloads and installs compare against DatabaseClient's online versions and run in
 * async tasks; the current language changes when those tasks succeed.
 */
package com.garlatra.data.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.garlatra.R;
import com.garlatra.activities.parent.MasterActivity;
import com.garlatra.asyncTask.AsyncChangeDatabase;
import com.garlatra.asyncTask.AsyncDownloadDatabase;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.handlers.AsyncDatabaseResponseHandler;
import com.garlatra.helpers.api.DatabaseClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's settings. The current language starts as the device's default locale and changes only
 * when the start falls back to a bundled language or a language change installs another database.
 * Display settings and stored lists live in the "com.garlatra.preferences" file; the database
 * versions (ms timestamps, per language code) are kept in memory and written there too.
 */
public class Settings {

    public static final String PREFERENCES_NAME = "com.garlatra.preferences";

    private static final String KEY_THEME_ID = "ThemeId";
    private static final String KEY_NIGHT_MODE = "NightMode";
    private static final String KEY_TEXT_SIZE = "TextSize";
    private static final String KEY_LAST_VERSION_CODE = "LastVersionCode";
    /**
     * A prefix: each language's version is stored under the prefix plus the code, e.g.
     * "DBVersion_es", and loadLocalVersions finds the entries by this prefix.
     */
    private static final String KEY_DB_VERSION = "DBVersion_";
    private static final String KEY_NOTIFICATIONS = "Notifications";
    private static final String KEY_INSPIRATIONS = "Inspirations";
    private static final String KEY_DAILY_INSPIRATION_START_DATE = "DailyInspirationStartDate";

    private static final int DEFAULT_THEME_ID = 1;
    /**
     * 14 is in TEXT_SIZES, at spinner position (14 - 10) / 2 = 2.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;
    /** The spinner maps a size to position (size - 10) / 2, so sizes start at 10 and step by 2. */
    private static final int[] TEXT_SIZES = {10, 12, 14, 16, 18, 20, 22, 24};

    // The languages whose content databases the app holds: English is bundled in assets, Spanish is
    // downloaded. Each feature lists the languages that have it.
    private static final List<String> AVAILABLE_LANG_CODES = Arrays.asList("en", "es");
    private static final List<String> LANGS_WITH_ACCOUNTS = Arrays.asList("en");
    private static final List<String> LANGS_WITH_DONATE = Arrays.asList("en");
    private static final List<String> LANGS_WITH_LANGUAGES_DEMO = Arrays.asList("en");
    private static final List<String> LANGS_WITH_REGISTER_CHURCH = Arrays.asList("en");
    private static final List<String> LANGS_WITH_ABOUT_TRANSLATION = Arrays.asList("es");
    /** Languages that full-text MATCH can't split into words; none of the available ones. */
    private static final List<String> LANGS_WITH_LIKE_SEARCH = Collections.emptyList();
    /**
     * Empty, so isRTL is false for every language.
     */
    private static final List<String> LANGS_RTL = Collections.emptyList();

    /** Three groups for Definition.linkDefinition: the character before, the term (%s), the one after. */
    private static final String DEFINITION_PATTERN = "(?i)(^|[^\\p{L}\\p{M}])(%s)([^\\p{L}\\p{M}]|$)";

    /**
     * Created on the first getInstance call; getInstance is synchronized so that two threads
     * cannot create two instances.
     */
    private static Settings mInstance = null;

    private Locale mCurrentLangLocale;
    /**
     * A ConcurrentHashMap lets versions be read and written from different threads without extra
     * locking; it accepts no null keys or values.
     */
    private final Map<String, Long> mDbCurrentVersions = new ConcurrentHashMap<>();
    /**
     * Midnight of the day inspirations started; until load reads the stored day, it is today's
     * midnight.
     */
    private Calendar mDailyInspirationStartDate;
    /** Set once a context has been seen, so later version updates are written through. */
    private SharedPreferences mPreferences;

    public static synchronized Settings getInstance() {
        if (mInstance == null) {
            mInstance = new Settings();
        }
        return mInstance;
    }

    private Settings() {
        reset();
    }

    /**
     * Back to the device locale with no versions and today as the inspiration start, until load.
     */
    public void reset() {
        // Clearing the versions makes every stored version read as 0, so hasDBFileUpdate is true
        // for any language with an online version until load runs again.
        mCurrentLangLocale = Locale.getDefault();
        mDbCurrentVersions.clear();
        mDailyInspirationStartDate = startOfToday();
    }

    public void load(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The first load stores today's midnight, so later starts keep that first day. apply
        // updates the in-memory preferences at once, so the read below sees the stored value and
        // its 0 default is not reached.
        if (!preferences.contains(KEY_DAILY_INSPIRATION_START_DATE)) {
            preferences.edit().putLong(KEY_DAILY_INSPIRATION_START_DATE, startOfToday().getTimeInMillis()).apply();
        }
        mDailyInspirationStartDate = Calendar.getInstance();
        mDailyInspirationStartDate.setTimeInMillis(preferences.getLong(KEY_DAILY_INSPIRATION_START_DATE, 0));
        // Stored versions are merged into the map rather than replacing it, so a key set earlier
        // with no stored counterpart remains.
        loadLocalVersions(context);
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Every language in the map is written, including versions set through
        // updateDbCurrentVersion before any context was known.
        for (Map.Entry<String, Long> version : mDbCurrentVersions.entrySet()) {
            editor.putLong(KEY_DB_VERSION + version.getKey(), version.getValue());
        }
        editor.putLong(KEY_DAILY_INSPIRATION_START_DATE, mDailyInspirationStartDate.getTimeInMillis());
        // commit writes synchronously, so the values are on disk when save returns.
        editor.commit();
    }

    private SharedPreferences getPreferences(Context context) {
        // A fragment refreshed before it is attached passes no context: the loaded preferences serve.
        if (context != null) {
            // The application context is used rather than the caller's, so the kept reference does
            // not hold an activity alive.
            mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // Returns the last preferences seen, which is null when no context has been passed yet.
        return mPreferences;
    }

    /**
     * Midnight at the start of today in the default time zone, so dates compare by day regardless
     * of the time of day.
     */
    private static Calendar startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }


    // *****************************************************************************************
    // ************************************************************************** Language *****

    public Locale getCurrentLangLocale() {
        return mCurrentLangLocale;
    }

    public void setCurrentLangLocale(Locale locale) {
        mCurrentLangLocale = locale;
    }

    public String getCurrentLangCode() {
        // Only the language part is returned, e.g. "en" for en_US, so regional variants share one
        // database.
        return mCurrentLangLocale.getLanguage();
    }

    public String getCurrentLangAsEnglish() {
        return languageToEnglish(getCurrentLangCode());
    }

    /**
     * The language's name in English, e.g. "en" gives "English" and "es" gives "Spanish". It also
     * names the stored database zips (garlatra_db_English.zip).
     */
    public static String languageToEnglish(String langCode) {
        return new Locale(langCode).getDisplayLanguage(Locale.ENGLISH);
    }

    /**
     * The language in its own name, followed by its name in the default locale when that differs,
     * e.g. "Español (Spanish)".
     */
    public static String getListFormatFor(Locale locale) {
        String nativeName = locale.getDisplayLanguage(locale);
        // Capitalises the first letter using the locale's own rules, since some languages name
        // themselves in lower case, e.g. "español" becomes "Español".
        nativeName = nativeName.substring(0, 1).toUpperCase(locale) + nativeName.substring(1);
        String localName = locale.getDisplayLanguage();
        // Example: with English as the default, Locale "en" gives "English" with no suffix, and
        // Locale "es" gives "Español (Spanish)". The comparison ignores case because the native
        // name was just capitalised.
        return nativeName.equalsIgnoreCase(localName) ? nativeName : String.format("%s (%s)", nativeName, localName);
    }

    public List<String> getAvailableLangCodes() {
        return AVAILABLE_LANG_CODES;
    }

    public boolean isCurrentLangSupported() {
        // Example: a device set to fr gives "fr", which is not listed, so the result is false;
        // en_GB gives "en", so the result is true.
        return AVAILABLE_LANG_CODES.contains(getCurrentLangCode());
    }

    /**
     * A language without a content database falls back to English. The Chinese app keeps its own.
     */
    public void fixCurrentLocale(Context context) {
        if (!AppSettings.isChineseApp(context) && !isCurrentLangSupported()) {
            // Example: outside the Chinese app, a French device starts in English because "fr" has
            // no database.
            setCurrentLangLocale(Locale.ENGLISH);
        }
    }

    /**
     * Makes the current language the default locale, so formats and language names follow the
     * installed content. The resources keep the device's configuration, which MainActivity compares
     * with the current language to offer the device language's database.
     */
    public void updateLocale(Context context) {
        // After this call, Locale.getDefault, such as the localName in getListFormatFor, returns
        // the current language.
        Locale.setDefault(mCurrentLangLocale);
    }

    public boolean isRTL() {
        return LANGS_RTL.contains(getCurrentLangCode());
    }

    public String currentLangRegularFont() {
        // The font is matched by a substring of the language code; every other language, the
        // available ones included, uses Lato.
        if (getCurrentLangCode().contains("hi")) {
            return "K010.ttf";
        } else if (getCurrentLangCode().contains("ta")) {
            return "SINDHU.ttf";
        }
        return "Lato-Regular.ttf";
    }

    /** Hindi and Tamil have one font file, used for bold too. */
    public String currentLangBoldFont() {
        String regular = currentLangRegularFont();
        return regular.equals("Lato-Regular.ttf") ? "Lato-Bold.ttf" : regular;
    }

    /** The bold font's name without its extension, as an HTML font face. */
    public String currentLangBoldFontName() {
        // Example: "Lato-Bold.ttf" becomes "Lato-Bold".
        return currentLangBoldFont().replace(".ttf", "");
    }

    public String getRegexPatternForCurrentLanguage() {
        // Every language gets the same pattern, because its letter and mark classes already cover
        // non-Latin scripts.
        return DEFINITION_PATTERN;
    }

    /**
     * Each feature flag is true only when the current code is in that feature's list; e.g. Spanish
     * shows About Translation but has no accounts, donate, languages demo or church registration.
     */
    public boolean currentLangHasAccounts() { return LANGS_WITH_ACCOUNTS.contains(getCurrentLangCode()); }

    public boolean currentLangShowsDonate() { return LANGS_WITH_DONATE.contains(getCurrentLangCode()); }

    public boolean currentLangShowsLanguagesDemo() { return LANGS_WITH_LANGUAGES_DEMO.contains(getCurrentLangCode()); }

    public boolean currentLangShowsRegisterChurch() { return LANGS_WITH_REGISTER_CHURCH.contains(getCurrentLangCode()); }

    public boolean currentLangShowsAboutTranslation() { return LANGS_WITH_ABOUT_TRANSLATION.contains(getCurrentLangCode()); }

    public boolean currentLangUsesLikeSearch() { return LANGS_WITH_LIKE_SEARCH.contains(getCurrentLangCode()); }

    // Features every available language has.
    public boolean currentLangShowsHighlights() { return isCurrentLangSupported(); }

    public boolean currentLangShowsNotes() { return isCurrentLangSupported(); }

    public boolean currentLangAllowsVerseSelection() { return isCurrentLangSupported(); }

    public boolean currentLangShowsTools() { return isCurrentLangSupported(); }

    public boolean currentLangShowShareApp() { return isCurrentLangSupported(); }

    public boolean currentLangShowsAboutUs() { return isCurrentLangSupported(); }

    public boolean currentLangShowsAboutTheApp() { return isCurrentLangSupported(); }


    // *****************************************************************************************
    // *************************************************************************** Display *****

    public int getThemeId(Context context) {
        // Until a value is first set, the defaults apply: theme 1, day mode and 14 pt.
        return getPreferences(context).getInt(KEY_THEME_ID, DEFAULT_THEME_ID);
    }

    public void setThemeId(Context context, int themeId) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next get sees the new value.
        getPreferences(context).edit().putInt(KEY_THEME_ID, themeId).apply();
    }

    public boolean isNightMode(Context context) {
        return getPreferences(context).getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(Context context, boolean nightMode) {
        getPreferences(context).edit().putBoolean(KEY_NIGHT_MODE, nightMode).apply();
    }

    public int getTextSize(Context context) {
        return getPreferences(context).getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(Context context, int textSize) {
        getPreferences(context).edit().putInt(KEY_TEXT_SIZE, textSize).apply();
    }

    /** The spinner entries; SettingsFragment reads each size back from its first two digits. */
    public String[] availableTextSizes() {
        // Example: 10 gives "10 pt". The English locale keeps the digits ASCII, which the
        // two-digit parse back needs.
        String[] sizes = new String[TEXT_SIZES.length];
        for (int i = 0; i < TEXT_SIZES.length; i++) {
            sizes[i] = String.format(Locale.ENGLISH, "%d pt", TEXT_SIZES[i]);
        }
        return sizes;
    }

    public int getCurrentModeTextColor(Context context) {
        // Colours are read from resources on every call, so they follow the current night mode
        // setting.
        return context.getResources().getColor(isNightMode(context) ? R.color.light_gray : R.color.dark_gray);
    }

    public int getCurrentModeBackgroundColor(Context context) {
        return context.getResources().getColor(isNightMode(context) ? R.color.black : R.color.white);
    }


    // *****************************************************************************************
    // ******************************************************************* Database versions ***

    /** Reads the versions of the stored database zips. */
    public void loadLocalVersions(Context context) {
        // Only Long values under the prefix are taken, so any other entry is skipped rather than
        // cast. Example: "DBVersion_es" with value 42 becomes es → 42.
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_DB_VERSION) && entry.getValue() instanceof Long) {
                mDbCurrentVersions.put(entry.getKey().substring(KEY_DB_VERSION.length()), (Long) entry.getValue());
            }
        }
    }

    /** True when the app's version code differs from the one recorded at the last start. */
    public boolean isNewVersion(Context context) {
        // The -1 default means a first start with nothing recorded always counts as new.
        return getPreferences(context).getInt(KEY_LAST_VERSION_CODE, -1) != getVersionCode(context);
    }

    public void updateLastVersionCode(Context context) {
        getPreferences(context).edit().putInt(KEY_LAST_VERSION_CODE, getVersionCode(context)).apply();
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found reports version code 0.
            return 0;
        }
    }

    public long getCurrentDBVersion(String langCode) {
        Long version = mDbCurrentVersions.get(langCode);
        // A language never installed reads as 0, so any online version above 0 counts as an
        // update.
        return version == null ? 0 : version;
    }

    /** True when the backend's version (fetched by DatabaseClient) is newer than the stored zip's. */
    public boolean hasDBFileUpdate(String langCode) {
        // Example: online 42 and stored 40 gives true; if nothing was fetched, the online version
        // is 0, so the result is false.
        return DatabaseClient.getOnlineDBVersion(langCode) > getCurrentDBVersion(langCode);
    }

    /** Records the backend's version for a freshly installed zip; unchanged when none was fetched. */
    public void updateDbCurrentVersion(String langCode) {
        long onlineVersion = DatabaseClient.getOnlineDBVersion(langCode);
        // Without a fetched entry the online version is 0; skipping the update keeps the stored
        // value instead of recording 0, which would make the next fetched version count as an
        // update.
        if (onlineVersion > 0) {
            updateDbCurrentVersion(langCode, onlineVersion);
        }
    }

    public void updateDbCurrentVersion(String langCode, long version) {
        mDbCurrentVersions.put(langCode, version);
        if (mPreferences != null) {
            mPreferences.edit().putLong(KEY_DB_VERSION + langCode, version).apply();
        }
    }

    /** The size in megabytes of the language's online database, or "" when it can't be had. */
    public String getLangFileSize(Context context, Locale locale) {
        return DatabaseClient.getLangFileSize(context, locale);
    }

    /**
     * Downloads the database of the context's (the device's) language. Once it is stored, that
     * language becomes the current one, ready for changeDatabase.
     */
    public void downloadNewDatabase(final Context context, final AsyncDatabaseResponseHandler handler) {
        final Locale locale = context.getResources().getConfiguration().locale;
        new AsyncDownloadDatabase(context, locale, R.string.main_downloading_language, false, new AsyncDatabaseResponseHandler() {
            @Override
            public void onSuccess() {
                // The current language changes only after the zip is stored, so a failed download
                // leaves it unchanged; the caller's handler runs after the switch.
                setCurrentLangLocale(locale);
                updateLocale(context);
                handler.onSuccess();
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        }).execute();
    }

    /**
     * Installs the current language's stored zip and reloads the content from it. On success the
     * screen that asked for it is refreshed too, so that its drawer lists the new language's items.
     */
    public void changeDatabase(final Context context, final AsyncDatabaseResponseHandler handler) {
        // The current locale is read at call time, so downloadNewDatabase must succeed first when
        // the device language is the one to install.
        new AsyncChangeDatabase(context, mCurrentLangLocale, R.string.main_installing_language, new AsyncDatabaseResponseHandler() {
            @Override
            public void onSuccess() {
                // The caller's handler runs before the refresh.
                handler.onSuccess();
                if (context instanceof MasterActivity) {
                    ((MasterActivity) context).refresh();
                }
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        }).execute();
    }


    // *****************************************************************************************
    // ********************************************************************** Stored lists *****

    /** Null until notifications are first saved. */
    public List<VerseNotification> getNotifications(Context context) {
        String json = getPreferences(context).getString(KEY_NOTIFICATIONS, null);
        // The anonymous TypeToken subclass keeps the element type, so Gson builds
        // VerseNotification objects rather than maps.
        return json == null ? null : new Gson().<List<VerseNotification>>fromJson(json, new TypeToken<List<VerseNotification>>() {}.getType());
    }

    public void setNotifications(Context context, List<VerseNotification> notifications) {
        // commit writes synchronously here, unlike the apply used by the other setters.
        getPreferences(context).edit().putString(KEY_NOTIFICATIONS, new Gson().toJson(notifications)).commit();
    }

    /** Null until inspirations are first saved. */
    public JsonArray getInspirations(Context context) {
        String json = getPreferences(context).getString(KEY_INSPIRATIONS, null);
        return json == null ? null : new Gson().fromJson(json, JsonArray.class);
    }

    public void setInspirations(Context context, JsonArray inspirations) {
        // toString gives the array's JSON text, which getInspirations parses back.
        getPreferences(context).edit().putString(KEY_INSPIRATIONS, inspirations.toString()).apply();
    }

    /** The day the daily inspirations started cycling: the first start of the app. */
    public Calendar getDailyInspirationStartDate() {
        // Returns the held Calendar itself, so a caller that changes it changes this setting until
        // the next load.
        return mDailyInspirationStartDate;
    }
}
