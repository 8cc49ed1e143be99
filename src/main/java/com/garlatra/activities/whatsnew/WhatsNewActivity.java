/*
 * Shows a swipeable slideshow of feature pages, each with a title and an asset image. onCreate
 * builds two parallel lists of titles and asset names, adding one more page when the language
 * shows highlights, and the adapter pairs entry i of each list into a fragment while the circle
 * indicator follows the pager. A fragment shows a .gif asset in a WebView and any other asset as a
 * bitmap. The first GIF page to be laid out measures its WebView, fits the GIF inside it and
 * stores the size in static fields, so later pages size their HTML at once.
 */
package com.garlatra.activities.whatsnew;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.data.model.settings.AppSettings;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.utility.AndroidUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This activity shows the app's 'What's New' features to the user
 */
public class WhatsNewActivity extends ActionBarActivity
{
    ViewPager mViewPager;
    WhatsNewViewPagerAdapter mViewPagerAdapter;
    CirclePageIndicator mViewPagerCircleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        getSupportActionBar().hide();

        // Grab a handle to the view pager and assign an adapter that shares the fragment manger meanwhile creating a
        //  a screen and a GIF for each of the 'what's new' features.
        mViewPager = (ViewPager)findViewById(R.id.whats_new_view_pager);

        // Titles and asset names are parallel: page i uses entry i of each list, so both must be
        // kept the same length and order. That gives 9 pages, or 10 with highlights.
        final List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.welcome_to_latest_version));
        titles.add(getString(R.string.whats_new));
        titles.add(getString(R.string.tab_customize_title));
        titles.add(getString(R.string.tab_bible_title));
        titles.add(getString(R.string.tab_bible_title));
        titles.add(getString(R.string.tab_bible_title));
        titles.add(getString(R.string.tab_bible_title));
        titles.add(getString(R.string.tab_bible_title));
        titles.add(getString(R.string.tab_notifications));

        final List<String> gifs = new ArrayList<String>();
        // The first page is a PNG logo chosen by app region, so it takes the ImageView branch, not
        // the WebView.
        gifs.add(AppSettings.isCanadianApp(WhatsNewActivity.this) ? "splash_can_logo.png" : "splash_intl_logo.png");
        gifs.add("LaunchAnimation_MenuAccess_01.gif");
        gifs.add("LaunchAnimation_Themes_02.gif");
        gifs.add("LaunchAnimation_BibleAccess_01.gif");
        gifs.add("LaunchAnimation_BibleAccess_Alt_01.gif");
        gifs.add("BibleAnimation_BookChapter_02.gif");
        gifs.add("BibleAnimation_VerseJumpList_02.gif");
        gifs.add("BibleAnimation_Navigation_02.gif");
        gifs.add("LaunchAnimation_DailyNotifications_01.gif");

        // The extra page is added to both lists together, which keeps them aligned.
        if (Settings.getInstance().currentLangShowsHighlights())
        {
            titles.add("Set Inspirations");
            gifs.add("BibleAnimation_VerseSelectionFeatures_01.gif");
        }

        // The adapter keeps these same list objects, not copies.
        mViewPagerAdapter = new WhatsNewViewPagerAdapter(getSupportFragmentManager(), titles, gifs);
        mViewPager.setAdapter(mViewPagerAdapter);

        // Setup the circle indicator showing the user which page in the 'what's new' slideshow they are currently on
        mViewPagerCircleIndicator = (CirclePageIndicator)findViewById(R.id.whats_new_view_pager_circle_indicator);
        // Attached after the adapter is set, so the indicator can read the page count from the
        // pager.
        mViewPagerCircleIndicator.setViewPager(mViewPager);

        // Allow the user to exit 'What's New' via the 'Done' button
        findViewById(R.id.whats_new_button_done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Done goes through onBackPressed, so both ways out take the same path.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    private class WhatsNewViewPagerAdapter extends FragmentPagerAdapter
    {
        List<String> mTitles;
        List<String> mGifs;

        public WhatsNewViewPagerAdapter(FragmentManager fm, List<String> titles, List<String> gifs)
        {
            super(fm);
            mTitles = titles;
            mGifs = gifs;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Called for a page whose fragment has not been created yet, with position from 0 to
            // getCount() - 1.
            return WhatsNewFragment.newInstance(mTitles.get(position), mGifs.get(position));
        }

        @Override
        public int getCount()
        {
            // The count comes only from gifs, so titles needs at least as many entries.
            return mGifs.size();
        }
    }

    public static class WhatsNewFragment extends Fragment
    {
        // Extras and scale constants
        private static final String EXTRA_GIF = "WHATS_NEW_EXTRA_GIF";
        private static final String EXTRA_TITLE = "WHATS_NEW_EXTRA_TITLE";
        private static final int SET_100_PERCENT_HEIGHT = 0;
        private static final int SET_100_PERCENT_WIDTH = 1;
        private static final int SET_100_PERCENT_UNKNOWN = -1;

        // Calculated scale results, shared by all pages
        static int set100PercentTo = SET_100_PERCENT_UNKNOWN;
        /**
         * These stay -1 until the first GIF page is measured. Because they are static, they are
         * shared by every page and kept for the life of the process.
         */
        static int resultHeight = -1;
        static int resultWidth = -1;

        /**
         * The values are stored in the arguments Bundle, so they survive when the fragment is
         * recreated.
         */
        public static WhatsNewFragment newInstance(String title, String gif)
        {
            WhatsNewFragment frag = new WhatsNewFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TITLE, title);
            bundle.putString(EXTRA_GIF, gif);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            final View view = inflater.inflate(R.layout.fragment_whats_new, container, false);
            FontTextSizeTitleTextView textView = (FontTextSizeTitleTextView) view.findViewById(R.id.whats_new_text_title);
            textView.refresh();
            textView.setText(getArguments().getString(EXTRA_TITLE));

            String html;
            String fileName;
            String HTML_FORMAT;

            final WebView webView = (WebView)view.findViewById(R.id.whats_new_text_webview);
            final ImageView imgView = (ImageView)view.findViewById(R.id.whats_new_image_view);

            fileName = getArguments().getString(EXTRA_GIF);
            // Only names ending in ".gif" go to the WebView; anything else, such as the logo PNG,
            // is decoded into the ImageView.
            if (fileName.endsWith(".gif"))
            {
                // Display as animated gif in web view
                imgView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // Build path for html
                final String filePath = String.format(Locale.ENGLISH, "WhatsNewGifs/%s", fileName);

                // Reuse a previously calculated size if there is one
                if (resultHeight > 0 && resultWidth > 0)
                    html = String.format("<html><body style=\"text-align: center; background-color: null; vertical-align: middle;\"><img height=\"%d\" width=\"%d\" src=\"%s\" /></body></html>", resultHeight, resultWidth, String.format(Locale.ENGLISH, "WhatsNewGifs/%s", fileName));
                else
                {
                    // Set up global layout listener to figure out scale of images
                    webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout()
                        {
                            int frameLayoutWidth = webView.getWidth();
                            int frameLayoutHeight = webView.getHeight();
                            if (frameLayoutHeight > 100)
                            {
                                // Dividing by the density scale puts the frame in the same units
                                // as the HTML sizes: 1080 px at scale 3.0 becomes 360.
                                frameLayoutWidth = (int)(frameLayoutWidth / AndroidUtil.getDensityScale(getActivity()));
                                frameLayoutHeight = (int)(frameLayoutHeight / AndroidUtil.getDensityScale(getActivity()));

                                // Remove listener
                                if (Build.VERSION.SDK_INT < 16)
                                    webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                else
                                    webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // Get how the images compare to the frame space
                                Bitmap bmp = AndroidUtil.getImageFromAssets(getActivity(), filePath);
                                int gifHeight = bmp.getHeight();
                                int gifWidth = bmp.getWidth();
                                bmp.recycle();
                                float heightRatio = (float)frameLayoutHeight / gifHeight;
                                float widthRatio = (float)frameLayoutWidth / gifWidth;
                                // Spill is how far the other side overflows when one side is
                                // fitted. Frame 360x500 with a 400x300 GIF: heightSpill -230 is
                                // below widthSpill 306.7, so the GIF fits the width at 360x270.
                                // Frame 360x300 with a 300x400 GIF: heightSpill 180 is above
                                // widthSpill -135, so it fits the height at 225x300.
                                float heightSpill = (gifHeight * widthRatio) - frameLayoutHeight;
                                float widthSpill = (gifWidth * heightRatio) - frameLayoutWidth;

                                // Scale the images by the smaller ratio, so the whole image fits the frame
                                if (heightSpill < widthSpill)
                                {
                                    int scaledHeight;
                                    int scaledWidth;
                                    float scale = (float)frameLayoutWidth / gifWidth;
                                    scaledWidth = frameLayoutWidth;
                                    scaledHeight = (int)(gifHeight * scale);
                                    // Writing the static fields sends pages created later down the
                                    // reuse branch.
                                    resultHeight = scaledHeight;
                                    resultWidth = scaledWidth;
                                }
                                else
                                {
                                    int scaledHeight;
                                    int scaledWidth;
                                    float scale = (float)frameLayoutHeight / gifHeight;
                                    scaledHeight = frameLayoutHeight;
                                    scaledWidth = (int)(gifWidth * scale);
                                    resultWidth = scaledWidth;
                                    resultHeight = scaledHeight;
                                }

                                String HTML_FORMAT = "<html><body style=\"text-align: center; background-color: null; vertical-align: middle;\"><img height=\"%d\" width=\"%d\" src=\"%s\" /></body></html>";
                                String html = String.format(HTML_FORMAT, resultHeight, resultWidth, filePath);
                                // Reloads the page with sized HTML, which replaces the unscaled
                                // version loaded below.
                                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
                            }
                        }
                    });

                    // Image has not been scaled
                    HTML_FORMAT = "<html><body style=\"text-align: center; background-color: null; vertical-align: middle;\"><img src=\"%s\" /></body></html>";
                    html = String.format(HTML_FORMAT, String.format(Locale.ENGLISH, "WhatsNewGifs/%s", fileName));
                }

                // The asset base URL makes the relative WhatsNewGifs/ path resolve to the app's
                // assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setAllowFileAccess(true);
            }
            else
            {
                // Display as static image
                webView.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);
                // A static image comes from the same assets folder, decoded as a bitmap.
                imgView.setImageBitmap(AndroidUtil.getImageFromAssets(getActivity(), "WhatsNewGifs/" + fileName));
            }

            return view;
        }
    }
}
