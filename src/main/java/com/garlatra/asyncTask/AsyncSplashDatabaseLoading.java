/*
 * Runs the splash-screen startup work on a background thread and reports the outcome to a handler
 * on the UI thread. doInBackground loads notifications and settings, sets up file storage, deletes
 * the database when the settings report a new app version, and makes sure a database zip exists
 * for the current language. That zip comes from bundled assets, a server download, or a fallback
 * language. It then installs the zip and loads categories and definitions into the data model. The
 * result is 1 on success and -1 otherwise, with any exception kept in mEx. defaultToLanguage and
 * the main path both call installDatabaseForCurrentLocale, so one run can switch the database
 * twice.
 */
package com.garlatra.asyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garlatra.R;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.DebugHelper;
import com.garlatra.helpers.FileManager;
import com.garlatra.helpers.api.DatabaseClient;
import com.garlatra.helpers.notifications.NotificationHelper;
import com.garlatra.helpers.utility.AndroidUtil;

import java.io.IOException;
import java.util.Locale;

public class AsyncSplashDatabaseLoading extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = AsyncSplashDatabaseLoading.class.getSimpleName();

    /**
     * Application context taken from the activity, used for settings, file, network and data-model
     * calls; mActivity is kept for UI-thread dialogs, resources and the database switch.
     */
    final Context mContext;
    final Activity mActivity;
    final AsyncSplashDatabaseLoadingHandler mHandler;
    /**
     * Set only by the outer catch in doInBackground and read in onPostExecute; null means the run
     * recorded no failure.
     */
    Exception mEx;
    DebugHelper mDbug;


    /**
     * Progress values on a 0 to 100 scale; their numeric order differs from the order declared
     * (connect 5 comes before settings 10), and this class publishes only
     * PROGRESS_INSTALL_LANGUAGE.
     */
    private final static int PROGRESS_CREATE_FILE_MANAGER = 0;
    private final static int PROGRESS_LOAD_SETTINGS = 10;
    private final static int PROGRESS_CONNECT_CLIENT = 5;
    private final static int PROGRESS_DOWNLOAD_LANGUAGE = 20;
    private final static int PROGRESS_INSTALL_LANGUAGE = 50;
    private final static int PROGRESS_LOAD_CATEGORIES = 80;
    private final static int PROGRESS_LOAD_DEFINITIONS = 95;
    private final static int PROGRESS_COMPLETE = 100;
    /**
     * Gates the whole server check below; while true every run tries to refresh the database from
     * the network.
     */
    boolean mDownloadDatabase = true;


    public AsyncSplashDatabaseLoading(final Activity activity, AsyncSplashDatabaseLoadingHandler handler) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mHandler = handler;
        mDbug = new DebugHelper(activity, false);
        mEx = null;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays -1 unless every step through loading definitions finishes without throwing.
        int status = -1;

        try {
            synchronized (this) {
                NotificationHelper.loadNotifications(mContext);
                mDbug.showToastText("SplashViewTask:doInBackground - Started");
                Settings settings = Settings.getInstance();
                mDbug.showToastText("SplashViewTask:doInBackground - Settings Loaded");
                FileManager.setup();
                settings.loadLocalVersions(mContext);
                mDbug.showToastText("SplashViewTask:doInBackground - Downloaded DB Versions");

                // The version check runs before updateLastVersionCode stores the current code, so
                // it compares against the code saved by an earlier run.
                if(settings.isNewVersion(mContext)){
                    DBHandler.getInstance().deleteDatabase(mContext);
                }


                settings.updateLastVersionCode(mContext);
                // Bundled default: a non-Chinese app on a language code starting with "en" (e.g.
                // "en" or "en_US") with no English zip, or a Chinese app on a code starting with
                // "zh" with no Chinese zip, copies the zip from assets and installs it without
                // changing the locale.
                if (!AppSettings.isChineseApp(mContext) && settings.getCurrentLangCode().startsWith("en") && !FileManager.doesDBZipFileExist(mContext, "en")) {//default
                    defaultToLanguage("en",false);
                }else if (AppSettings.isChineseApp(mContext) && settings.getCurrentLangCode().startsWith("zh") && !FileManager.doesDBZipFileExist(mContext, "zh")) {//default
                    defaultToLanguage("zh",false);
                }
                if (mDownloadDatabase) {
                    // A newer file is looked for only when the network is up and the online
                    // version list downloads; otherwise control goes to the else-if below.
                    if (AndroidUtil.isNetworkAvailable(mContext) && DatabaseClient.downloadOnlineDBVersions(mContext, settings.getCurrentLangCode())) {
                        if (settings.hasDBFileUpdate(settings.getCurrentLangCode())) {
                            try {
                                Log.i(TAG, "Updating database from server to local storage!");
                                mDbug.showToastText("SplashViewTask:doInBackground - Updating DB from server to local storage..");
                                // An empty file size from the server is turned into an exception
                                // so it takes the same fallback path as a failed download.
                                if (!DatabaseClient.getLangFileSize(mContext, settings.getCurrentLangLocale()).equals("")) {
                                    DatabaseClient.downloadDBFile(mContext, settings.getCurrentLangLocale());
                                } else {
                                    throw new Exception();
                                }
                                mDbug.showToastText("SplashViewTask:doInBackground - DB Downloaded.");
                                mDbug.showToastText("SplashViewTask:doInBackground - Installing...");
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                                if (!FileManager.doesDBZipFileExist(mContext, settings.getCurrentLangCode())) {

                                    if (AppSettings.isChineseApp(mContext)) {
                                        defaultToLanguage("zh",true);
                                    } else {
                                        // The message is built here on the background thread, but
                                        // the dialog must be created on the UI thread, hence
                                        // runOnUiThread; its single button has a null listener and
                                        // only dismisses it.
                                        final String message = String.format(mContext.getString(R.string.unable_to_download), settings.getCurrentLangAsEnglish(), settings.getCurrentLangCode());
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                                builder.setMessage(message)
                                                        .setNegativeButton(R.string.continue_button, null);
                                                builder.create().show();
                                            }
                                        });
                                        // Passing true switches the settings locale to English, so
                                        // the later install uses the English database.
                                        defaultToLanguage("en",true);
                                    }
                                }
                                ex.printStackTrace();
                            }
                        }
                    } else if (!FileManager.doesDBZipFileExist(mContext, settings.getCurrentLangCode())) {
                        if (AppSettings.isChineseApp(mContext)) {
                            defaultToLanguage("zh",true);

                        } else {
                            final String message = String.format(mContext.getString(R.string.unable_to_download), settings.getCurrentLangAsEnglish(), settings.getCurrentLangCode());
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setMessage(message)
                                            .setNegativeButton(R.string.continue_button, null);
                                    builder.create().show();
                                }
                            });

                            defaultToLanguage("en",true);
                        }
                    }
                }
                // Installs whatever language the settings now point to; a false result throws,
                // which leaves status at -1 and sets mEx.
                boolean didInstall = installDatabaseForCurrentLocale();
                if (!didInstall) {
                    throw new Exception("Database failed to install.");
                }

                mDbug.showToastText("SplashViewTask:doInBackground - DB installed.");
                // Categories are loaded before definitions, and only after a successful install.
                DataModel.getInstance().loadCategories(mContext);
                DataModel.getInstance().loadDefinitions(mContext);

                mDbug.showToastText("SplashViewTask:doInBackground - Loading complete.");
                status = 1;

            }
        } catch (Exception ex) {
            // Catches anything from the steps above, including an IOException from the asset copy
            // and the install failure; it reports, stores and logs the exception and returns -1.
            Crashlytics.logException(ex);
            mEx = ex;
            Log.e(TAG, ex.getMessage(), ex);
            mDbug.showToastText("SplashViewTask:Exception - " + ex.getMessage());
        }

        return status;
    }

    /**
     * Runs on the UI thread after doInBackground; the locale is updated even when loading failed,
     * before the optional handler is told the result.
     */
    @Override
    protected void onPostExecute(Integer result) {
        mDbug.showToastText("SplashViewTask:onPostExecute - Started");
        Settings.getInstance().updateLocale(mContext);
        if (mHandler != null) {
            mHandler.onPostExecute(result, mEx);
        }
        mDbug.showToastText("SplashViewTask:onPostExecute - Complete");
    }

    /**
     * Maps each progress constant except PROGRESS_COMPLETE to its resource string; any other
     * value, including 100, gives "".
     */
    private String getMessageForProgress(int prog) {
        String message = "";
        switch (prog) {
            case PROGRESS_CREATE_FILE_MANAGER:
                message = mActivity.getResources().getString(R.string.main_create_file_manager);
                break;
            case PROGRESS_CONNECT_CLIENT:
                message = mActivity.getResources().getString(R.string.main_connect_client);
                break;
            case PROGRESS_LOAD_SETTINGS:
                message = mActivity.getResources().getString(R.string.main_loading_settings);
                break;
            case PROGRESS_DOWNLOAD_LANGUAGE:
                message = mActivity.getResources().getString(R.string.main_downloading_language);
                break;
            case PROGRESS_INSTALL_LANGUAGE:
                message = mActivity.getResources().getString(R.string.main_installing_language);
                break;
            case PROGRESS_LOAD_CATEGORIES:
                message = mActivity.getResources().getString(R.string.main_loading_categories);
                break;
            case PROGRESS_LOAD_DEFINITIONS:
                message = mActivity.getResources().getString(R.string.main_loading_definitions);
                break;
        }
        return message;
    }

    /**
     * Asks DBHandler to switch to the current language code; only when that succeeds is the
     * current DB version recorded for that code, and the boolean reports the switch.
     */
    private boolean installDatabaseForCurrentLocale(){

        mDbug.showToastText("installDatabaseForCurrentLocale - Start");
        boolean changeDBReturn = false;
        if (DBHandler.getInstance().changeDatabase(mActivity, Settings.getInstance().getCurrentLangCode())) {
            mDbug.showToastText("changed database, updating current version.");
            Settings.getInstance().updateDbCurrentVersion(Settings.getInstance().getCurrentLangCode());
            changeDBReturn = true;
        }
        return changeDBReturn;
    }

    /**
     * With changeLocale true the settings locale becomes lang first. The zip is copied from assets
     * only if none exists for lang, then the database is installed for the current locale. An
     * IOException from the copy propagates to doInBackground.
     */
    private void defaultToLanguage(String lang, boolean changeLocale) throws IOException {
        Log.e(TAG, "Defaulting to locale " + lang);
        if (changeLocale) {
            Settings.getInstance().setCurrentLangLocale(new Locale(lang));

        }
        Log.i(TAG, "Transferring database from assets to storage!");
        mDbug.showToastText("SplashViewTask:doInBackground - No DB and on English or Chinese");
        publishProgress(PROGRESS_INSTALL_LANGUAGE);
        if (!FileManager.doesDBZipFileExist(mContext, lang)) {
            Log.i(TAG, "Transferring from assets...");
            mDbug.showToastText("SplashViewTask:doInBackground - Transfering from assets...");
            FileManager.transferDBZipToStorageFromAssets(mContext, lang);
        }
        Log.i(TAG, "Changing database...");
        mDbug.showToastText("SplashViewTask:doInBackground - Changing database...");

        // A failed install here is only logged, not thrown; the install call in doInBackground
        // decides whether the run fails.
        boolean installFailed = !installDatabaseForCurrentLocale();


        if (installFailed) {
            Log.i(TAG, "Changing database FAILED, downloading and installing...");
            mDbug.showToastText("SplashViewTask:doInBackground - Changing database FAILED!");
        }

    }

    /**
     * Receives status 1 with a null exception on success, or -1 with the caught exception (null if
     * none was recorded).
     */
    public interface AsyncSplashDatabaseLoadingHandler {
        void onPostExecute(int status, Exception ex);
    }
}
