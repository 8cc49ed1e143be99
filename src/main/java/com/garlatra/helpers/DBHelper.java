/*
 * Opens the app's SQLite database and builds, or drops and rebuilds, its Passages and Writers
 * tables only while the static createTables flag is true.
 */
package com.garlatra.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garlatra.data.model.bible.Passage;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "garlatra.db";
	public static final int DB_VERSION = 1;
		
	//--tables are only built or rebuilt when this flag is set
	public static boolean createTables = false;
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Constructing resets the flag, so it must be set after this and before the database is
		// first opened, when SQLiteOpenHelper calls onCreate or onUpgrade.
		createTables = false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		if (createTables)
		{
			Log.i("DBHelper", "Building databases");
			db.execSQL( Passage.tableCreatePassages());
			db.execSQL( Passage.tableCreateWriters());
		}
		else
		{
			Log.i("DBHelper", "Not building databases");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (createTables)
		{
			db.execSQL("DROP TABLE IF EXISTS " + "Passages");
			db.execSQL("DROP TABLE IF EXISTS " + "Writers");
			
			onCreate(db);
		}
	}
}
