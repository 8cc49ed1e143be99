/*
 * Base for fragments that show one page in a WebView styled by the app settings. onCreateView
 * inflates the layout and configures the WebView, and onResume calls the subclass's refresh to
 * load content. After each page load, the client runs two scripts that set night or day mode and
 * the text size from Settings. Because refresh runs on every resume, changes made on the settings
 * screen appear when the user returns.
 */
package com.garlatra.fragments.parent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.Locale;

/**
 * A fragment showing one WebView, mWebView. Subclasses load their page in refresh(), which runs
 * on every resume, and may replace the WebViewClient through getWebViewClient().
 */
public abstract class WebViewFragmentMaster extends Fragment implements IFragment {

    protected WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_master, container, false);
        mWebView = (WebView) view.findViewById(R.id.webview_master_content);
        // The night mode and text size scripts need JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client is set before any refresh runs, so even the first page receives the night
        // mode and text size scripts.
        mWebView.setWebViewClient(getWebViewClient());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The default client lets the WebView load links itself and reapplies night mode and text
     * size after every page load.
     */
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The scripts run after the load, once the page's document.body exists.
                updateNightModeAndTextSize(view);
                super.onPageFinished(view, url);
            }
        };
    }

    /**
     * Sets the loaded page's body class to "night" or "day" and its font size to the text size
     * in points, for example "14pt".
     */
    protected void updateNightModeAndTextSize(WebView webview) {
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away. Example: with night mode on and text size 16, the scripts set className = 'night'
        // and fontSize = '16pt'.
        webview.loadUrl(String.format(
                Locale.ENGLISH,
                "javascript:(document.body.className = '%s');",
                Settings.getInstance().isNightMode(getActivity()) ? "night" : "day"));

        webview.loadUrl(String.format(
                Locale.ENGLISH,
                "javascript:(document.body.style.fontSize ='%spt');",
                Settings.getInstance().getTextSize(getActivity())));
    }

    @Override
    public abstract boolean refresh();
}
