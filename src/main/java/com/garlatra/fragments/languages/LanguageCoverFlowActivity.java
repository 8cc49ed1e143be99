/*
 * Shows six screenshots for a language code, passed in the launching intent, in a cover-flow
 * carousel. onCreate loads each image through loadImage, which works out a display size from the
 * first image and keeps it for all the others. getImagePaths builds the two asset paths for each
 * image, and any menu item just goes back.
 */
package com.garlatra.fragments.languages;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.garlatra.R;
import com.garlatra.adapters.CoverFlowAdapter;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.helpers.utility.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageCoverFlowActivity extends ActionBarActivity {

	public static final String EXTRA_SELECTED_LANG_CODE = "SELECTED_LANG_CODE";
	private static final int IMAGE_NUMBER_MAX = 6;

	int mHeight = -1;
	int mWidth = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_cover_flow);
		
		// The intent must carry extras; without them getExtras returns null and this line throws.
		String langCode = getIntent().getExtras().getString(EXTRA_SELECTED_LANG_CODE);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		List<Bitmap> images = new ArrayList<Bitmap>();

		Bitmap currentImage;
		for (int index =0; index < IMAGE_NUMBER_MAX; index++) {

			currentImage = loadImage(langCode, index);
			images.add(currentImage);
		}

		FancyCoverFlow coverFlow = (FancyCoverFlow) findViewById(R.id.screenshot_cover_flow);
		// The negative spacing makes neighbouring images overlap by 50dp.
		coverFlow.setSpacing(AndroidUtil.convertDpToPx(this, -50));


		// mHeight and mWidth were set while the first image loaded, so every cover uses that size.
		coverFlow.setAdapter(new CoverFlowAdapter(this, images, mHeight, mWidth));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, the home/up button included, acts as back.
		item.getItemId();
		onBackPressed();
		return false;
	}

	public Bitmap loadImage(String langCode, int index) {

		String[] imagePaths = getImagePaths(langCode, index);

		Bitmap image = AndroidUtil.getImageFromAssets(this, imagePaths[0],imagePaths[1]);

		// Only the first call gets here. With a 1200px usable height and 60dp equal to 120px,
		// mHeight is 1080; a 600x1000 image then gives a width of 648.
		if(mHeight < 0 ||  mWidth < 0)
		{
			// Get Basic Point struct (x & y)
			Point screenSize = AndroidUtil.getScreenSizeMinusStatusBarAndActionBar(this);
			
			// Scale height to Screen height w/ padding
			mHeight = screenSize.y  - AndroidUtil.convertDpToPx(this, 60);
			
			// Get ascpectRatio to modify width accordingly
			mWidth = (int) (mHeight * ((double)image.getWidth() / image.getHeight()));
		}

		return image;
	}

	public String[] getImagePaths(String langCode, int index){
		String[] filePaths = new String[2];

		// Files are numbered from 1. For "es" and index 0 this gives "screenshots/es/es1.jpg", and
		// the second path ends in "es1_can.jpg" or "es1_int.jpg".
		filePaths[0] = String.format(Locale.ENGLISH, "screenshots/%s/%s%d.jpg", langCode, langCode, index+1);

		if(AppSettings.isCanadianApp(this)){
			filePaths[1] = String.format(Locale.ENGLISH, "screenshots/%s/%s%d_can.jpg", langCode, langCode, index+1);
		}
		else{
			filePaths[1] = String.format(Locale.ENGLISH, "screenshots/%s/%s%d_int.jpg", langCode, langCode, index+1);
		}

		return filePaths;
	}

}
