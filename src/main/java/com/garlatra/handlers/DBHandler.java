/*
 * Keeps one shared handler around a single SQLiteDatabase opened through DBHelper, and builds the
 * app's Bible lookups on top of it. The query methods and rawQuery open the connection on demand
 * and return null if it cannot be opened, while insert, exec and delete use the connection
 * directly and depend on an earlier successful open. changeDatabase closes the connection, copies
 * a zipped database file into place with FileManager and reopens it, and it reports success only
 * if the Passages table is present. closeDBConnection also drops the shared instance, so the next
 * getInstance builds a new handler.
 */
package com.garlatra.handlers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.DBHelper;
import com.garlatra.helpers.DebugHelper;
import com.garlatra.helpers.FileManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBHandler {

    //static variables
    public static final String AUTHORITY = "com.garlatra";

    // class variables
    private static DBHandler mInstance = null;
    private DBHelper mDBHelper;
    private SQLiteDatabase mDBConnection;

    /**
     * Created lazily on the first call, and created again after closeDBConnection has cleared it.
     */
    public static DBHandler getInstance() {
        if (mInstance == null)
            mInstance = new DBHandler();
        return mInstance;
    }

    /**
     * The helper is built once per handler instance from the first context passed in. An
     * SQLiteException while opening is printed and leads to a false result rather than a throw.
     */
    public boolean openDBConnection(Context aContext) {
        if (mDBHelper == null)
            mDBHelper = new DBHelper(aContext);

        // open the connection if it is not already open
        if (mDBConnection == null || !mDBConnection.isOpen()) {
            try {
                mDBConnection = mDBHelper.getWritableDatabase();
            } catch (SQLiteException sqliteException) {
                System.out.println(sqliteException.toString());
            }

        }
        return mDBConnection != null && mDBConnection.isOpen();
    }

    public void closeDBConnection() {
        Log.i("DBHandler", "Closing Database");
        // The shared instance is cleared only when an open connection was closed; a handler with
        // no open connection stays the shared one.
        if (mDBConnection != null && mDBConnection.isOpen()) {
            mDBConnection.close();
            mInstance = null;
        }
    }

    public boolean deleteDatabase(Context aContext) {
        boolean retVal;
        // Closing first means the file is not deleted while this handler holds it open; the result
        // is what Context.deleteDatabase reports for garlatra.db.
        this.closeDBConnection();
        retVal = aContext.deleteDatabase("garlatra.db");
        return retVal;
    }

    public boolean databaseExists(Context aContext) {
        boolean success = false;

        // if table exists in database
        if(this.openDBConnection(aContext) && this.tablesExist(aContext)) success = true;

        return success;
    }

    public boolean changeDatabase(Context aContext, String aDBVersion) {
        // Passes a null activity on to DebugHelper.
        return changeDatabase(null, aContext, aDBVersion);
    }

    public boolean changeDatabase(Activity activity, Context aContext, String aDBVersion) {
        boolean success = false;
        DebugHelper dbug = new DebugHelper(activity);

        Log.i("changeDatabase()", "Creating Database.");
        dbug.showToastText("DBHandler:changeDatabase - changing db");
        try {

            // close the current database before replacing it
            this.getInstance().closeDBConnection();

            dbug.showToastText("DBHandler:changeDatabase - Copying zip to database");
            // copy the zipped database into place
            FileManager.copyZipToDatabase(aContext, aDBVersion);

            dbug.showToastText("DBHandler:changeDatabase - Opening DB connection");
            // open the DBHandler connection
            this.getInstance().openDBConnection(aContext);

            // The copy counts as successful only if Passages is found; an IOException from the
            // copy skips this check and the method returns false.
            if(this.getInstance().tablesExist(aContext)){
                dbug.showToastText("DBHandler:changeDatabase - Table exists");
                Log.i("changeDatabase()", "Successfully transferred database to sqlite! Current Version: " + aDBVersion + " " + Settings.getInstance().getCurrentDBVersion(aDBVersion));
                success = true;
            }else{
                dbug.showToastText("DBHandler:changeDatabase - Table does not exists");
                Log.e("changeDatabase()", "Failed to copy over database!");
            }
        } catch (IOException ioException) {
            Log.e("changeDatabase()", ioException.toString());
            ioException.printStackTrace();
        }
        return success;
    }

    /**
     * Checks whether the Passages table exists.
     */
    public boolean tablesExist(Context aContext){
        this.openDBConnection(aContext);
        // sqlite_master lists the schema, so a row with tbl_name Passages means the table exists;
        // a null cursor from a failed open counts as missing.
        Cursor cursor = rawQuery(aContext, "SELECT DISTINCT tbl_name FROM sqlite_master where tbl_name = 'Passages'");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true; // table exists
        }
        if (cursor != null) cursor.close();
        return false; // table does not exists
    }


    // *********************************************************** Generic SQLite Methods ******
    // *************************************************************************************



    public void insert(List<ContentValues> values, String tableToInsert) {
        // remove any nulls
        values.removeAll(Collections.singletonList((ContentValues) null));

        // The nulls were removed from the caller's own list, so the caller sees it shortened.
        for (ContentValues contentValues : values)
            insert(contentValues, tableToInsert);
    }


    public void insert(ContentValues values, String tableToInsert) {
        // CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary key before
        // inserting, so inserting the same key twice leaves the second row.
        mDBConnection.insertWithOnConflict(tableToInsert, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor query(Context context, String tableToQuery) {
        return this.query(context, tableToQuery, null, null, null, null, null, null);
    }

    public Cursor query(Context context, String tableToQuery, String whereClause) {
        return this.query(context, tableToQuery, null, whereClause, null, null, null, null);
    }

    public Cursor query(Context context, String tableToQuery, String whereClause, String[] whereValues) {
        return this.query(context, tableToQuery, null, whereClause, whereValues, null, null, null);
    }

    public Cursor query(Context context, String tableToQuery, String[] columnsToShow, String whereClause) {
        return this.query(context, tableToQuery, columnsToShow, whereClause, null, null, null, null);
    }

    /**
     * Differs from the whereValues overloads only in parameter types; here both trailing arguments
     * are Strings and the second is the ORDER BY text.
     */
    public Cursor query(Context context, String tableToQuery, String whereClause, String orderBy) {
        return this.query(context, tableToQuery, null, whereClause, null, null, null, orderBy);
    }

    /**
     * Every overload ends here with its unspecified parts null, which SQLiteDatabase treats as all
     * columns with no filter, grouping or ordering. Returns null when the connection cannot be
     * opened, so callers must check the cursor.
     */
    public Cursor query(Context context, String tableToQuery, String[] columnsToShow, String whereClause, String[] whereValues, String groupBy, String having, String orderBy) {
        Cursor retCursor = null;
        if (openDBConnection(context))
            retCursor = mDBConnection.query(tableToQuery, columnsToShow, whereClause, whereValues, groupBy, having, orderBy);
        return retCursor;
    }

    /** The query's ? placeholders take the given values, bound as strings. */
    public Cursor rawQuery(Context aContext, String rawQuery, String... args) {
        Cursor retCursor = null;
        Log.i("DBHandler.rawQuery", "Running Query: " + rawQuery);
        if (openDBConnection(aContext))
            retCursor = mDBConnection.rawQuery(rawQuery, args);
        return retCursor;
    }

    /**
     * exec and delete do not open the connection themselves and depend on one opened by an earlier
     * call.
     */
    public void exec(String aCommand) {
        mDBConnection.execSQL(aCommand);
    }

    public void delete(String tableToDelete) {
        this.delete(tableToDelete, null, null);
    }

    public void delete(String tableToDelete, String whereClause, String[] whereValues) {
        mDBConnection.delete(tableToDelete, whereClause, whereValues);
    }

    //---------------------------- Helper Functions ---------------------------------------------//


    public String getStrippedVerse(Context aContext, int aBookID, int aChapterID, int aVerseID) {
        String retVal = null;
        // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale, so the SQL stays
        // valid; the ids are ints, so they go into the text directly.
        String query = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s = %d AND %s = %d AND %s = %d LIMIT 1",
                "content", "Passages",
                "writerId", aBookID,
                "chapterId", aChapterID,
                "verseId", aVerseID);
        Cursor cursor = this.rawQuery(aContext, query);
        if (cursor != null && cursor.moveToFirst()) {

            // Annotation links are replaced with a space rather than removed so words on either
            // side stay apart; the non-greedy .*? ends each removal at the nearest closing tag.
            retVal = cursor.getString(0);

            // strip all annotation <a> tags before parsing verse
            retVal = retVal.replaceAll("<a.*?</a>", " ").replaceAll("<p class=\"ignoreSpanWrappingElement.*?</p>", "");

            // keep only the text after the span holding the desired verse number
            String verseSpanRegex = String.format(Locale.ENGLISH, "<span class=\"vn\" ref=\"%d\">.*?</span>", aVerseID);
            Pattern p = Pattern.compile(verseSpanRegex);
            Matcher m = p.matcher(retVal);

            // For verse 3, content 'x<span class="vn" ref="3">3</span>Let there be' becomes 'Let
            // there be', since the span and everything before it are cut; if no span matches, the
            // whole content goes on to tag stripping.
            if (m.find()) {
                String matchingSpan = m.group();
                // indexOf finds the match's own position, since any earlier copy of the same text
                // would itself have been matched first.
                int indexStart = retVal.indexOf(matchingSpan);
                retVal = retVal.substring(indexStart + matchingSpan.length());
            }
            // parse the verse and ignore <...>
            StringBuilder sb = new StringBuilder();
            boolean inHTML = false;

            // Characters between '<' and '>' are dropped, so "<i>In</i> the" becomes "In the".
            // Entities such as &amp; are left as they are.
            for (int i = 0; i < retVal.length(); i++) {
                char c = retVal.charAt(i);

                if (c == '<')
                    inHTML = true;
                else if (c == '>')
                    inHTML = false;
                else if (!inHTML)
                    sb.append(c);
            }
            retVal = sb.toString();
        }
        if (cursor != null)
            cursor.close();
        // Null when no row matches, otherwise the verse as plain text.
        return retVal;
    }

    public String getBookName(Context aContext, int aBookID) {
        // Stays empty when the Writers table has no row for the id.
        String retVal = "";
        String query = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s = %d LIMIT 1", "writerName", "Writers", "writerId", aBookID);
        Cursor cursor = this.rawQuery(aContext, query);
        if (cursor != null && cursor.moveToFirst())
            retVal = cursor.getString(0);
        if (cursor != null)
            cursor.close();
        return retVal;
    }

    public int getChapterCount(Context aContext, int aBookID) {
        // Stays 0 when the Writers table has no row for the id.
        int retVal = 0;
        String query = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s = %d LIMIT 1", "chapterCount", "Writers", "writerId", aBookID);
        Cursor cursor = this.rawQuery(aContext, query);
        if (cursor != null && cursor.moveToFirst())
            retVal = cursor.getInt(0);
        if (cursor != null)
            cursor.close();
        return retVal;
    }

    public int getVerseCount(Context aContext, int aBookID, int aChapterID) {
        // Stays 0 when VerseCounts has no row for that book and chapter.
        int retVal = 0;
        String query = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s = %d AND %s = %d LIMIT 1",
                "verseCount", "VerseCounts",
                "writerId", aBookID,
                "chapterId", aChapterID);
        Cursor cursor = this.rawQuery(aContext, query);
        if (cursor != null && cursor.moveToFirst())
            retVal = cursor.getInt(0);
        if (cursor != null)
            cursor.close();
        return retVal;
    }
}
