/*
 * Shows the tools page as HTML in the WebView supplied by WebViewFragmentMaster and turns any link
 * tap into a jump to a Bible book, through the BibleFragmentListener that the host activity must
 * implement. refresh loads the content, and the client from getWebViewClient handles taps and
 * reapplies night mode and text size after each load.
 */
package com.garlatra.fragments.tools;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.fragments.parent.WebViewFragmentMaster;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

public class ToolsFragment extends WebViewFragmentMaster implements IFragment {
    //static variables
    public static final String FRAG_NAME = ToolsFragment.class.getSimpleName();

    // callback variables
    BibleFragment.BibleFragmentListener mCallBack;

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Uses the same listener interface as the Bible screen; attaching to a host that lacks
            // it throws at once.
            mCallBack = (BibleFragment.BibleFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BibleFragmentListener");
        }
    }

    /**
     * Controls the navigation within the WebView
     * @return A WebViewClient to be used by the mWebView
     */
    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebViewFragment.OverrideUrlLoading", "With Url: " + url);

                // Books are matched by case-sensitive substring in the order john, matthew,
                // genesis, and the first match wins; a URL containing none of them leaves 0, which
                // is still passed on.
                int writerId = 0;

                // book ids: John 43, Matthew 40, Genesis 1
                if (url.contains("john")) {
                    writerId = 43;
                } else if (url.contains("matthew")) {
                    writerId = 40;
                } else if (url.contains("genesis")) {
                    writerId = 1;
                }
                mCallBack.switchToBible(writerId, 1, 1);

                // Returning true stops the WebView from loading the URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load, including the one started by refresh, so the page follows
                // the current settings.
                updateNightModeAndTextSize(view);
                super.onPageFinished(view, url);
            }

        };

    }


    @Override
    public boolean refresh() {
        // Get the HTML content for the tools page
        String myHTML = GarlatraUtil.buildStringForKey(getActivity(), "tools_content", null);
        // The asset base URL lets the relative Styling/styles.css link resolve inside the app's
        // assets folder.
        mWebView.loadDataWithBaseURL("file:///android_asset/", "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" /><style type=\"text/css\">p { margin-bottom: 1em; }</style></head>" + myHTML + "</html>", "text/html", "UTF-8", null);

        return false;
    }

}
