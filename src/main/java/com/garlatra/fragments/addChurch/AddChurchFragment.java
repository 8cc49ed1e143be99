/*
 * Shows the "add_church" HTML text in the inherited web view and intercepts taps on the
 * registration link. refresh() loads the page and then installs a WebViewClient. The client sends
 * any URL that contains the registration address to an external viewer through visitClicked, and
 * lets the web view handle every other URL as usual.
 */
package com.garlatra.fragments.addChurch;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlatra.fragments.parent.WebViewFragmentMaster;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

public class AddChurchFragment extends WebViewFragmentMaster implements IFragment {

    /**
     * Properties
     */
    public static final String FRAG_NAME = AddChurchFragment.class.getSimpleName();

    /**
     * Content Refresh
     */
    @Override
    public boolean refresh() {
        String bodyText = GarlatraUtil.buildStringForKey(getActivity(), "add_church", null);
        // The body is wrapped in a page that links the shared asset stylesheet; the asset base URL
        // makes the relative href resolve.
        this.mWebView.loadDataWithBaseURL("file:///android_asset/",
                "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" /><style type=\"text/css\">p { margin-bottom: 1em; }</style></head>"
                        + bodyText + "</html>",
                "text/html", "UTF-8", null);

        // Open the church registration link outside the app instead of in this web view
        this.mWebView.setWebViewClient(new WebViewClient()  {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handledTapFurther;

                // Filter by url to see if the registration link was tapped
                if (url.contains("https://church-site.example/register")) {
                    visitClicked("https://church-site.example/register");
                    handledTapFurther = true;
                } else {
                    // The default WebViewClient returns false here, so other links load inside
                    // this web view.
                    handledTapFurther = super.shouldOverrideUrlLoading(view, url);
                }

                return handledTapFurther;
            }
        });

        // A new client is installed on each refresh, replacing the previous one.
        return false;
    }

    /**
     * Button SubActions
     */
    private void visitClicked(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
        getActivity().overridePendingTransition(0, 0);
    }
}
