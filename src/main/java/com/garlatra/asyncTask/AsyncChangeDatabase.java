/*
 * Switches the app to another language's database off the UI thread. A progress dialog shows
 * first. The background step changes and reopens the database, then reloads categories and
 * definitions into the shared data model. The dialog is dismissed before the handler hears of
 * success or of the caught exception.
 */
package com.garlatra.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garlatra.R;
import com.garlatra.data.model.DataModel;
import com.garlatra.handlers.AsyncDatabaseResponseHandler;
import com.garlatra.handlers.DBHandler;

import java.util.Locale;

public class AsyncChangeDatabase extends AsyncTask<Void, Integer, Boolean> {
    private ProgressDialog mDialog;
    private Locale mLanguage;
    private int mResIdTitle;
    private AsyncDatabaseResponseHandler mHandler;
    private Context mContext;
    /**
     * Set only when the background step fails; onPostExecute passes it to onError.
     */
    private Exception mEx;

    public AsyncChangeDatabase(Context context, Locale lang, int resIdTitle, AsyncDatabaseResponseHandler handler) {
        super();
        this.mContext = context;
        this.mLanguage = lang;
        this.mResIdTitle = resIdTitle;
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        Log.i("Async Change Database", "Begin");
        mDialog = ProgressDialog.show(mContext, mContext.getText(mResIdTitle), mContext.getText(R.string.update_andor_install_database_message));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The loads run only after the connection is reopened. The first exception skips the
        // remaining steps and yields false.
        try {
            DBHandler.getInstance().changeDatabase(mContext, mLanguage.getLanguage());
            DBHandler.getInstance().openDBConnection(mContext);
            DataModel.getInstance().loadCategories(mContext);
            DataModel.getInstance().loadDefinitions(mContext);
        } catch (Exception ex) {
            mEx = ex;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.mDialog.dismiss();

        if (result)
            mHandler.onSuccess();
        else
            mHandler.onError(mEx);

        Log.i("Async Change Database", "Complete");
    }
}
