/*
 * Manages the downloaded passages database zip for each language and turns it into the app's live
 * database file. Each zip operation first calls isExternalAvailable and then uses either a fixed
 * folder on external storage or the app's private files directory, so both places use the same
 * names. The current zip can be moved to an "_old" backup and moved back, filled from a network
 * stream or from the bundled assets, and checked against free space. copyZipToDatabase then writes
 * the zip's first entry over the database file. copyFile closes both of its streams when it
 * finishes or fails, and every writing path goes through it.
 */
package com.garlatra.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.data.model.settings.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.GregorianCalendar;
import java.util.zip.ZipInputStream;

public class FileManager {

    /**
     * Each %s is filled with Settings.languageToEnglish(langCode), so the zip names depend on that
     * value and not on the raw code.
     */
    public static final String DB_ZIP_FILE_NAME = "garlatra_db_%s.zip";
    public static final String DB_ZIP_FILE_NAME_OLD = "garlatra_db_%s_old.zip";
    public static final String PATH_PASSAGES_JOURNAL_ZIP = "DB/garlatra_journal.zip";
    /**
     * An asset path that is filled with the lower-cased language code instead.
     */
    public static final String PATH_PASSAGES_DB_ZIP = "DB/garlatra_db_%s.zip";
    public static final String PATH_MASTER_DB_CREATOR = "DBFiles/Create_And_Insert_%s.txt";
    public static final String PATH_PASSAGES_JSON = "JSON/bible_%s.json";
    public static final String PATH_DEFINITIONS_JSON = "JSON/definitions.json";
    public static final String PATH_CATEGORIES_JSON = "JSON/articles.json";
    public static final String CHURCH_LIST_JSON_NAME = "garlatra_church_list.json";
    public static final String CHURCH_LIST_JSON_NAME_OLD = "garlatra_church_list_old.json";
    public static final String CHURCH_LIST_JSON_PATH = "ChurchList/";

    /**
     * Creates the external directory for the database zips if it does not exist yet.
     */
    public static void setup() {
        // Only the external location needs a folder created here, because the private files
        // directory already exists for the app.
        if (isExternalAvailable()) {
            File filePath_db = new File(getExternalDbZipPath());

            if (!filePath_db.exists()) {
                // mkdirs also creates any missing parent folders under Android/data.
                filePath_db.mkdirs();
            }
        }
    }

    /**
     * Checks the same location the other methods write to: the external folder while media is
     * mounted, otherwise the app's private files directory.
     */
    public static boolean doesDBZipFileExist(Context context, String langCode) {
        boolean doesDBZipExist;

        if (FileManager.isExternalAvailable()) {
            doesDBZipExist = new File(FileManager.getExternalDbZipPath() + getDbZipFileName(langCode)).exists();
        } else {
            doesDBZipExist = context.getFileStreamPath(getDbZipFileName(langCode)).exists();
        }

        return doesDBZipExist;
    }

    private static boolean isExternalAvailable() {
        String state = Environment.getExternalStorageState();

        // The location is chosen again on every call, so mounting or unmounting storage between
        // calls moves every later operation to the other place.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static String getExternalDbZipPath() {
        // The trailing slash lets callers append a file name directly.
        return Environment.getExternalStorageDirectory() + "/Android/data/com.garlatra/database_zips/";
    }

    private static String getDbZipFileName(String langCode) {
        return String.format(DB_ZIP_FILE_NAME, Settings.languageToEnglish(langCode));
    }

    private static String getDbZipFileNameOld(String langCode) {
        return String.format(DB_ZIP_FILE_NAME_OLD, Settings.languageToEnglish(langCode));
    }

    /**
     * Moves the current zip onto the "_old" name as a backup. replaceDBZipToOld moves it back and
     * deleteDBZipOld discards it. Nothing happens if there is no current zip.
     */
    public static void renameDBZipToOld(Context context, String langCode) throws IOException {
        if (doesDBZipFileExist(context, langCode)) {
            File dbZipCurrent;
            File dbZipToOld;

            if (FileManager.isExternalAvailable()) {

                dbZipCurrent = new File(getExternalDbZipPath() + getDbZipFileName(langCode));
                dbZipToOld = new File(getExternalDbZipPath() + getDbZipFileNameOld(langCode));

            } else {
                // Creates or empties the private "_old" file before the rename, so the rename
                // target always exists and no earlier backup content stays.
                OutputStream temp = context.openFileOutput(getDbZipFileNameOld(langCode), Context.MODE_PRIVATE);

                temp.close();

                dbZipCurrent = context.getFileStreamPath(getDbZipFileName(langCode));
                dbZipToOld = context.getFileStreamPath(getDbZipFileNameOld(langCode));
            }

            // The boolean result of renameTo is not checked, so a failed rename leaves both files
            // as they were, without an error.
            dbZipCurrent.renameTo(dbZipToOld);

        }
    }

    /**
     * Restores the "_old" backup under the current name, the reverse of renameDBZipToOld.
     */
    public static void replaceDBZipToOld(Context context, String langCode) throws IOException {
        File dbZipToCurrent;
        File dbZipFromOld;

        if (FileManager.isExternalAvailable()) {
            dbZipToCurrent = new File(getExternalDbZipPath() + getDbZipFileName(langCode));
            dbZipFromOld = new File(getExternalDbZipPath() + getDbZipFileNameOld(langCode));
        } else {
            // Creates or truncates the private current-name file, the rename's target, the same
            // way renameDBZipToOld does with its target. The old backup is left whole.
            OutputStream temp = context.openFileOutput(getDbZipFileName(langCode), Context.MODE_PRIVATE);
            temp.close();
            dbZipToCurrent = context.getFileStreamPath(getDbZipFileName(langCode));
            dbZipFromOld = context.getFileStreamPath(getDbZipFileNameOld(langCode));
        }

        dbZipFromOld.renameTo(dbZipToCurrent);
    }

    /**
     * The size must be a plain non-negative decimal, for example "12.5". A value such as "1e3" or
     * "-4" fails Validation.isDecimal and counts as not fitting.
     */
    public static boolean hasSpaceForFile(String fileSize) {
        if (Validation.isDecimal(fileSize)) {
            return hasSpaceForFile(Float.valueOf(fileSize));
        }

        return false;
    }

    public static boolean hasSpaceForFile(float fileSize) {
        // The size is in megabytes because getSpaceRemaining converts to MB. With 10.0 MB free, a
        // size of 12.5 returns false, and a size of exactly 10.0 also returns false because the
        // comparison is strict.
        return getSpaceRemaining() > fileSize;
    }

    private static float getSpaceRemaining() {
        File file;

        if (FileManager.isExternalAvailable()) {
            file = new File(getExternalDbZipPath());
        } else {
            file = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(file.getPath());
        // Both factors are cast to long before multiplying. For example, 1,000,000 blocks × 4096
        // bytes = 4,096,000,000, which would overflow an int.
        long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();

        // Example: 2560 blocks × 4096 bytes = 10,485,760 bytes, and 10,485,760 / (1024 × 1024) =
        // 10.0 MB.
        return bytesAvailable / (1024.f * 1024.f);
    }

    /**
     * Overwrites any existing current zip for the language. copyFile closes inStream as well as
     * outStream.
     */
    public static void saveDBFromStream(Context context, InputStream inStream, String langCode) throws IOException {
        FileOutputStream outStream;

        if (FileManager.isExternalAvailable()) {
            final File file = new File(getExternalDbZipPath() + getDbZipFileName(langCode));

            outStream = new FileOutputStream(file);
        } else {
            outStream = context.openFileOutput(getDbZipFileName(langCode), Context.MODE_PRIVATE);
        }

        copyFile(inStream, outStream);

        outStream.close();

    }

    public static void deleteDBZip(Context context, String language) {

        if (FileManager.isExternalAvailable()) {
            new File(getExternalDbZipPath() + getDbZipFileName(language)).delete();
        } else {
            context.getFileStreamPath(getDbZipFileName(language)).delete();
        }

        // Setting the recorded version to 0 marks that language's database as absent after the zip
        // is deleted.
        Settings.getInstance().updateDbCurrentVersion(language, 0);
    }

    public static void deleteDBZipOld(Context context, String langCode) {

        if (FileManager.isExternalAvailable()) {
            new File(getExternalDbZipPath() + getDbZipFileNameOld(langCode)).delete();
        } else {
            context.getFileStreamPath(getDbZipFileNameOld(langCode)).delete();
        }
    }

    public static void transferDBZipToStorageFromAssets(Context context, String langCode) throws IOException {
        Log.i("transferDBZipToStorageFromAssets()", "transfering DB from assets...");

        // The asset is looked up by the lower-cased code, while it is saved under the
        // languageToEnglish-based name.
        InputStream garlatra_db_is = context.getAssets().open(String.format(PATH_PASSAGES_DB_ZIP, langCode.toLowerCase()));

        saveDBFromStream(context, garlatra_db_is, langCode);

        File dbZipFromAssets;

        if (FileManager.isExternalAvailable()) {
            dbZipFromAssets = new File(getExternalDbZipPath() + getDbZipFileName(langCode));
        } else {
            dbZipFromAssets = context.getFileStreamPath(getDbZipFileName(langCode));
        }

        if (!AppSettings.isChineseApp(context)) {
            // GregorianCalendar months start at zero, hence "- 1". The fixed timestamp recorded
            // depends on which app flavour AppSettings reports.
            Settings.getInstance().updateDbCurrentVersion(langCode, new GregorianCalendar(2015, 11 - 1, 22, 13, 0).getTime().getTime());
        } else {
            Settings.getInstance().updateDbCurrentVersion(langCode, new GregorianCalendar(2017, 3 - 1, 15, 13, 0).getTime().getTime());
        }

        // Persists the version that was just set, so it survives a restart.
        Settings.getInstance().save(context);

    }

    /**
     * The caller owns the returned stream and must close it. Reads from it return only the bytes
     * of the archive's first entry.
     */
    public static ZipInputStream getDBZipInputStream(Context context, String language) throws IOException {
        InputStream garlatra_db_is;

        if (FileManager.isExternalAvailable()) {
            final File file = new File(getExternalDbZipPath() + getDbZipFileName(language));
            garlatra_db_is = new FileInputStream(file);
        } else {
            garlatra_db_is = context.openFileInput(getDbZipFileName(language));
        }

        Log.i("FileManager.getDBZipInputStream()", String.format("Getting zip input stream to %s", String.format(PATH_PASSAGES_DB_ZIP, Settings.getInstance().getCurrentLangAsEnglish())));

        ZipInputStream garlatra_db_zip = new ZipInputStream(garlatra_db_is);

        // Position the stream at the first entry of the archive
        garlatra_db_zip.getNextEntry();

        return garlatra_db_zip;
    }

    /**
     * Copy from passages archive to db with passages data.
     */
    public static void copyZipToDatabase(Context context, String lang) throws IOException {

        Log.i("copyZipToDatabase()", String.format("Grabbing %s.", getDbZipFileName(lang)));

        ZipInputStream garlatra_db_zip = getDBZipInputStream(context, lang);

        Log.i("copyZipToDatabase()", "Openning connection to passages db in data.");

        // The path of the running application's Database
        OutputStream dbToPopulate = new FileOutputStream(context.getDatabasePath(DBHelper.DB_NAME));

        Log.i("copyZipToDatabase()", "Copying passages to db file.");

        // Copy the files to Database.
        FileManager.copyFile(garlatra_db_zip, dbToPopulate);

        Log.i("copyZipToDatabase()", "Closing db streams.");

        // Streams should be closed.
        garlatra_db_zip.close();
        dbToPopulate.close();
    }

    private static String convertStreamToString(java.io.InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
        StringBuilder sb = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        return sb.toString();
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream. Both streams are closed in the
     * finally blocks even if a read or write throws, and the exception then reaches the caller.
     */
    private static void copyFile(InputStream fromFile, OutputStream toFile) throws IOException, SocketTimeoutException {
        try {
            byte[] buffer = new byte[1024];
            int length;

            // Transfer bytes from in to out
            while ((length = fromFile.read(buffer)) > 0) {
                toFile.write(buffer, 0, length);
            }
        } finally {
            try {
                if (toFile != null) {
                    try {
                        toFile.flush();
                        toFile.close();
                    } finally {
                        toFile.close();
                    }
                }
            } finally {
                fromFile.close();
            }
        }
    }

}
