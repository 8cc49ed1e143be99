/*
 * Downloads a language's database with a rollback path. Before the download, the current zip is
 * renamed aside. The background step fetches the new file and records the version in settings.
 * Afterwards, on success the set-aside copy is deleted and the download is logged to analytics; on
 * failure the copy is moved back and the handler gets the error. The progress dialog spans the
 * whole run and is dismissed first in onPostExecute.
 */
package com.garlatra.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.AsyncDatabaseResponseHandler;
import com.garlatra.helpers.FileManager;
import com.garlatra.helpers.analytics.Analytics;
import com.garlatra.helpers.api.DatabaseClient;

import java.io.IOException;
import java.util.Locale;

public class AsyncDownloadDatabase extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog mDialog;
    private Locale mLanguage;
    private int mResIdTitle;
    private boolean mIsUpdate;
    AsyncDatabaseResponseHandler mHandler;
    private Context mContext;
    private Exception mEx;

    public AsyncDownloadDatabase(Context context, Locale lang, int resIdTitle, boolean isUpdate, AsyncDatabaseResponseHandler handler) {
        super();
        this.mContext = context;
        this.mLanguage = lang;
        this.mResIdTitle = resIdTitle;
        this.mIsUpdate = isUpdate;
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Async Download Database", "Begin");
        mDialog = ProgressDialog.show(mContext, mContext.getText(mResIdTitle), mContext.getText(R.string.update_andor_install_database_message));

        //Save existing Database
        try {
            // Runs on the UI thread before the download. If the rename fails, the error is only
            // printed and the download still goes ahead, so there may be no old copy to restore
            // later.
            FileManager.renameDBZipToOld(mContext, mLanguage.getLanguage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            DatabaseClient.downloadDBFile(mContext, mLanguage);
            // The version is recorded under the downloaded language's code. It is saved only
            // if the download call returned without throwing.
            Settings.getInstance().updateDbCurrentVersion(mLanguage.getLanguage());
            Settings.getInstance().save(mContext);
        } catch (Exception ex) {
            mEx = ex;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.mDialog.dismiss();

        Log.i("Async Download Database", "Complete");

        // Settings were already saved in the background, so on success only file cleanup, logging
        // and the callback remain.
        if (result) {
            //deleted old Database
            FileManager.deleteDBZipOld(mContext, mLanguage.getLanguage());
            Analytics.logDownloadLanguage(mContext, mLanguage.getLanguage());
            mHandler.onSuccess();
        } else { // restore old Database
            // The handler hears onError in finally, so it is told even when the restore itself
            // throws.
            try {
                FileManager.replaceDBZipToOld(mContext, mLanguage.getLanguage());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mHandler.onError(mEx);
            }
        }
    }
}
