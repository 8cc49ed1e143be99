/*
 * Builds action-bar pieces: a search view placed in an options menu, and an intent for sharing the
 * app. Each addSearchToMenu overload makes a SearchView from the action bar's themed context,
 * gives it the id search_view_id, attaches the caller's listener and adds it as a menu item. The
 * short int-icon overload passes startIconified as true to the longer one. getShareAppIntent
 * writes a logo bitmap to a PNG and passes its file URI, with a subject and a message, to
 * AndroidUtil.createShareIntent.
 */
package com.garlatra.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.garlatra.R;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.helpers.utility.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActionBarHelper {
		
	/**
	 * Adds an iconified search view to the menu.
	 */
	public static SearchView addSearchToMenu(final String query, final String title, int icon, ActionBar actionBar, Menu menu, SearchView.OnQueryTextListener queryListener)
	{
		return addSearchToMenu(query, title, icon, actionBar, menu, true, queryListener);
	}
	
	@SuppressLint("NewApi")
	public static SearchView addSearchToMenu(final String query, final String title, int icon, ActionBar actionBar, Menu menu, boolean startIconified, SearchView.OnQueryTextListener queryListener)
	{
		// Returns null without touching the menu when the action bar or the menu is missing, so
		// callers must check the result.
		if (actionBar == null || menu == null)
		{
			return null;
		}
			
		SearchView searchView = new SearchView(actionBar.getThemedContext());
		searchView.setIconified(startIconified);
		searchView.setId(R.id.search_view_id);
		searchView.setOnQueryTextListener(queryListener);
		
		// The item always sits in the action bar rather than the overflow menu, with the
		// SearchView as its action view.
		menu.add(title).setIcon(icon).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return searchView;
	}
		
	@SuppressLint("NewApi")
	public static void addSearchToMenu(final String query, final String title, Drawable icon, ActionBar actionBar, Menu menu, SearchView.OnQueryTextListener queryListener)
	{
		if (actionBar == null || menu == null)
		{
			return;
		}
		
		SearchView searchView = new SearchView(actionBar.getThemedContext());
		searchView.setIconified(true);
		searchView.setId(R.id.search_view_id);
		searchView.setOnQueryTextListener(queryListener);
		
		menu.add(title).setIcon(icon).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}


	public static Intent getShareAppIntent(Context context)
	{
		//--the share image depends on whether the app is Canadian or International
		Bitmap newBitmap = BitmapFactory.decodeResource(context.getResources(), AppSettings.isCanadianApp(context) ? R.drawable.share_can_logo : R.drawable.share_intl_logo);

		Intent intent = null;
		// The PNG goes to a fixed file name in the external cache, so each call overwrites the
		// previous image.
		File sdcard = context.getApplicationContext().getExternalCacheDir();
		File sharefile = new File(sdcard, "NewLife.png");
		FileOutputStream out;
		try
		{
			out = new FileOutputStream(sharefile);
			try
			{
				newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally
			{
				// Closing in finally releases the stream even when compress or flush throws; that
				// IOException then reaches the catch below.
				out.close();
			}

			String subject = context.getString(R.string.share_verse_image_subject);
			String body = String.format("%s %s", context.getString(R.string.share_app_message), "www.app-site.example");
			Uri uri = Uri.parse("file://"+sharefile);

			intent = AndroidUtil.createShareIntent(subject, body, uri);
		} catch (IOException e)
		{
			Log.e("ERROR", String.valueOf(e.getMessage()));
		}

		return intent;
	}

	public static void setupDefaultShare(Context context, Menu menu)
	{
	}
}
