/*
 * Checks whether a downloadable database exists for the device locale and offers to install it. A
 * checking dialog shows while the background step asks settings for the language file size. Once
 * that returns, the dialog is cancelled, and a second dialog offering install or cancel appears
 * only if a size came back. Install updates the locale, downloads the new database and then
 * switches to it, refreshing the fragment when it implements IFragment. Cancel records a flag in
 * shared preferences.
 */
package com.garlatra.asyncTask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.AsyncDatabaseResponseHandler;
import com.garlatra.helpers.Validation;
import com.garlatra.interfaces.Fragments.IFragment;

public class AsyncLanguageChange extends AsyncTask<Void, Void, Void> {
    Context context;
    Fragment fragment;

    AlertDialog dialog;
    /**
     * Null or empty means nothing to offer, and then no dialog appears at all.
     */
    String fileSize;

    /**
     * Fetched in onPreExecute, which runs before doInBackground reads it.
     */
    Settings settings;

    public AsyncLanguageChange(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        settings = Settings.getInstance();

        AlertDialog.Builder checkingForFileAndConnection = new AlertDialog.Builder(context);
        checkingForFileAndConnection.setTitle(R.string.settings_dialog_checking_file_and_connection_title);
        checkingForFileAndConnection.setMessage(R.string.settings_dialog_checking_file_and_connection_message);

        dialog = checkingForFileAndConnection.create();
        dialog.show();

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The locale is read from the resource configuration at this moment, so the size reported
        // is for whatever locale the app's resources currently use.
        fileSize = settings.getLangFileSize(context, context.getResources().getConfiguration().locale);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The checking dialog goes away before any result dialog is built, whatever the outcome.
        dialog.cancel();

        if (!Validation.isStringNullOrEmpty(fileSize)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.dialog_title_language_available);
            // The size string is inserted where the message resource has its format placeholder.
            dialogBuilder.setMessage(String.format(context.getString(R.string.dialog_msg_language_available), fileSize));

            dialogBuilder.setPositiveButton(R.string.dialog_install, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Settings.getInstance().updateLocale(context);
                    // The switch to the new database starts only from the download's success
                    // callback. A failed download never reaches changeDatabase and only shows a
                    // toast.
                    Settings.getInstance().downloadNewDatabase(context, new AsyncDatabaseResponseHandler() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            Settings.getInstance().changeDatabase(context, new AsyncDatabaseResponseHandler() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    if (fragment != null && fragment instanceof IFragment) {
                                        ((IFragment) fragment).refresh();
                                    }
                                }

                                @Override
                                public void onError(Exception ex) {
                                    super.onError(ex);
                                    Toast.makeText(context, context.getString(R.string.settings_dialog_language_unable_to_download_or_locate), Toast.LENGTH_SHORT).show();
                                }
                            });

                            // This refresh follows the changeDatabase call directly and is
                            // separate from the refresh inside that call's own success handler.
                            if (fragment != null && fragment instanceof IFragment) {
                                ((IFragment) fragment).refresh();
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            super.onError(ex);
                            Toast.makeText(context, context.getString(R.string.settings_dialog_language_unable_to_download_or_locate), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining stores true under "UserLangAvailable" in the settings preferences;
                    // commit writes it synchronously.
                    context.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("UserLangAvailable", true)
                            .commit();
                }
            });

            dialogBuilder.create().show();
        }
    }
}
