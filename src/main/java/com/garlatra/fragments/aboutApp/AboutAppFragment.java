/*
 * Shows the "about_app_how_to_app" text in the web view that WebViewFragmentMaster provides.
 * refresh() wraps the looked-up HTML body in a page that links the styles.css asset.
 */
package com.garlatra.fragments.aboutApp;

import com.garlatra.fragments.parent.WebViewFragmentMaster;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

public class AboutAppFragment extends WebViewFragmentMaster implements IFragment {

    /**
     * Properties
     */
    public static final String FRAG_NAME = AboutAppFragment.class.getSimpleName();

    /**
     * Constructor
     */
    public static AboutAppFragment newInstance() {
        return new AboutAppFragment();
    }

    /**
     * Content Refresh
     */
    @Override
    public boolean refresh() {
        String bodyText = GarlatraUtil.buildStringForKey(getActivity(), "about_app_how_to_app", null);
        // The asset base URL makes the relative "Styling/styles.css" link resolve inside the app's
        // assets folder.
        this.mWebView.loadDataWithBaseURL("file:///android_asset/",
                "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" /><style type=\"text/css\">p { margin-bottom: 1em; }</style></head>"
                        + bodyText + "</html>",
                "text/html", "UTF-8", null);
        return false;
    }
}
