/*
 * Shows HTML content supplied by the host activity in a WebView, wrapped with stylesheets and a
 * search script, and applies night mode and text size to it through injected JavaScript. The host
 * activity must implement WebViewFragmentListener: onAttach casts it, and content, titles, search
 * type and link handling are all read through it afterwards. Each load hides the WebView behind a
 * progress bar, builds the page on a background thread, then loads it with the asset folder as its
 * base URL. In-page search calls JavaScript highlight functions, and the page passes a value back
 * through the jsInterface bridge into mMaxSearchIndex, which a submit uses to jump to an anchor.
 */
package com.garlatra.fragments.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.enums.SearchType;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.Fragments.IFragment;

import java.io.IOException;
import java.util.Locale;

public class WebViewFragment extends Fragment implements IFragment, SearchView.OnQueryTextListener{

	public static final String PREFERENCES_KEY = "Garlatra-NewLife"; 
	public static final String BOOKMARK_BOOK_KEY = "bookmark-book"; 
	public static final String BOOKMARK_CHAPTER_KEY = "bookmark-chapter";
	public static final String BOOKMARK_VERSE_KEY = "bookmark-verse"; 
	public static final String FRAG_NAME = WebViewFragment.class.getSimpleName();
	/**
	 * While true, onResume skips its refresh, so the current page is not rebuilt and reloaded.
	 */
	public boolean isActionInProcess = false;

	WebView mWebView;
	RelativeLayout mMainLayout;
	ScrollView mScroll;
	FontTextSizeTextView mMainTitle;
	FontTextSizeTextView mSubTitle;

	ProgressBar mProgressBar;
	WebViewFragmentListener mCallBack;
	/**
	 * Holds -1 until page script calls setMaxSearchIndex, and goes back to -1 when the query is
	 * cleared; a submit treats any value of 0 or less as no results.
	 */
	int mMaxSearchIndex = -1;
	boolean verseFlag = true;

	/**
	 * Registered on the WebView under the name "jsInterface", so page scripts reach its annotated
	 * methods through that name.
	 */
	JavaScriptInterface jsInterface;

	public enum Navigation{
		NONE,
		ARROWS
	}

	public interface WebViewFragmentListener{
		String getContent();
		Navigation navigationType();
		SearchType getCurrentSearchType();
		SearchView getSearchView();
		SearchView.OnQueryTextListener getOnQueryTextChangedListener();
		String getMainTitle();
		String getSubTitle();
		boolean pageLinkSelected(String location);
		boolean isBibleAnswers();
		boolean nextAvailable();
		void nextPressed();
		boolean previousAvailable();
		void previousPressed();
	}

	public static WebViewFragment newInstance(){
		WebViewFragment webViewFragment = new WebViewFragment();
		return webViewFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try{
			mCallBack = (WebViewFragmentListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+" must implement WebViewFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called, and the search view would not get
		// this fragment as its listener.
		setHasOptionsMenu(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container,false);

		getPageControls(view);

		WebSettings webSettings = mWebView.getSettings();

		// JavaScript is needed for search.js and for every "javascript:" URL that loadUrl runs in
		// this class.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		
		jsInterface = new JavaScriptInterface();

		mWebView.addJavascriptInterface(jsInterface, "jsInterface");
		mWebView.setWebViewClient(new WebViewFragmentClient());
		// Sends page console output to logcat.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
			}
		});

		// onResume also calls refresh, and refresh starts a second load whenever mWebView is set
		// and isActionInProcess is false.
		AsyncLoadContent loadContent = new AsyncLoadContent();
		loadContent.execute();

		return view;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The fragment handles current-page searches itself; for other search types its callbacks
		// pass the query on to the listener's own OnQueryTextListener.
		mCallBack.getSearchView().setOnQueryTextListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(!this.isActionInProcess){
			refresh();
		}
	}
	
	@Override
	public boolean refresh(){
		if(mWebView != null){
			// Applied to the page already shown; onPageFinished applies it again once the reload
			// below has finished.
			updateNightModeAndTextSize(mWebView);
			// Requires the host to be an ActionBarActivity, or the cast throws.
			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

			if(mMainLayout != null && Settings.getInstance() != null)
			{
				mMainLayout.setBackgroundColor(Settings.getInstance().isNightMode(getActivity())
						? 	Color.DKGRAY
						:	Color.WHITE	);
			}

			String mainTitle = mCallBack.getMainTitle();
			// A null or empty title hides the action bar title; a null or empty subtitle leaves
			// the previous subtitle in place.
			if(mainTitle != null && !mainTitle.equals("")){
				ab.setDisplayShowTitleEnabled(true);
				ab.setTitle(mainTitle);
			}else{
				ab.setDisplayShowTitleEnabled(false);
			}
			String subTitle = mCallBack.getSubTitle();
			if(subTitle != null && !subTitle.equals("")){
				ab.setSubtitle(subTitle);
			}

			

			AsyncLoadContent loadContent = new AsyncLoadContent();
			loadContent.execute();
		}
		return true;
	}

	private void getPageControls(View view){
		mWebView = (WebView) view.findViewById(R.id.webview_content);
		mProgressBar = (ProgressBar) view.findViewById(R.id.webview_progress_indicator);
		mMainLayout = (RelativeLayout) view.findViewById(R.id.webview_main_layout);
	}
	
	/**
	 * Updates the night mode and text size for the supplied WebView
	 * @param webview
	 */
	private void updateNightModeAndTextSize(WebView webview){

		// The body class becomes "night" or "day" for the stylesheets to match. The font size is
		// written in points, so a text size of 14 becomes "14pt".
		webview.loadUrl(String.format(
				Locale.ENGLISH, 
				"javascript:(document.body.className = '%s');",
				Settings.getInstance().isNightMode(getActivity()) ? "night" : "day"
				));

		webview.loadUrl(String.format(
				Locale.ENGLISH, 
				"javascript:(document.body.style.fontSize ='%spt');",
				Settings.getInstance().getTextSize(getActivity())
				));
	}
	

	/**
	 * onPreExecute and onPostExecute run on the UI thread and swap the progress bar and the
	 * WebView; doInBackground only builds the HTML string.
	 */
	private class AsyncLoadContent extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			mWebView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder masterContent = new StringBuilder();


			// The RTL stylesheet is linked after the base one, so its rules win over base rules of
			// equal specificity.
			if(Settings.getInstance().isRTL()){
				masterContent.append("<html dir=\"rtl\"><head>");
				masterContent.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" />");
				masterContent.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.rtl.css\" />");
			}
			else{
				masterContent.append("<html><head>");
				masterContent.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" />");
			}

			// For language code "de" this gives "styles_de.css", which is linked only if it exists
			// in the Styling assets folder; an IOException just leaves it out.
			String langSpecificStyling = String.format(Locale.ENGLISH, "styles_%s.css", Settings.getInstance().getCurrentLangCode());

			try {
				if(AndroidUtil.assetsContainsFile(getActivity(), "Styling", langSpecificStyling)){

					masterContent.append(String.format(
							Locale.ENGLISH,
							"<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/%s\" />",
							langSpecificStyling));

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			masterContent.append("<script type=\"text/javascript\" src=\"WebView/search.js\"></script>");

			masterContent.append("</head>");
			// The host's content follows the head unchanged, so it has to supply the body markup.
			masterContent.append(mCallBack.getContent());
			return masterContent.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				// With this base URL, relative paths such as Styling/styles.css and
				// WebView/search.js resolve to the app's assets. If this call throws, the two
				// visibility lines are skipped and the progress bar stays visible.
				mWebView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
				mWebView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
			catch(Exception ex){
				System.out.println("WebViewFragment Error:"+ex.toString());
			}
		}


	}

	private class WebViewFragmentClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			// The asset base URL is passed on instead of the URL that actually finished loading.
			super.onPageFinished(view, "file:///android_asset/");
			
			// Each new document starts without the body class and font size, so both are set again
			// after every load.
			updateNightModeAndTextSize(view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("WebViewFragment.OverrideUrlLoading", "With Url: " + url);

			// Clear and collapse the search view when moving to the next or previous page
			if((url.contains("next") || url.contains("previous")) 
					&& mCallBack.getSearchView() != null)
			{

				mCallBack.getSearchView().setQuery("", false);

				mCallBack.getSearchView().onActionViewCollapsed();
			}

			// Following the WebViewClient contract, true means the host handled the URL and false
			// lets the WebView load it.
			return mCallBack.pageLinkSelected(url);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// For a current-page search with mMaxSearchIndex at 3, this loads the anchor "#2"; at 0 or
		// -1 it shows a toast with the query instead. Every submit is then forwarded to the
		// listener.
		if(mCallBack.getCurrentSearchType().equals(SearchType.CURRENT_PAGE)){
			GarlatraUtil.hideKeyBoard(getActivity(), mCallBack.getSearchView());
			if(mMaxSearchIndex <= 0){
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.webview_no_results_found)+" "+query, Toast.LENGTH_SHORT).show();
			}else{
				mWebView.loadUrl("file:///android_asset/#"+(mMaxSearchIndex-1));
			}
		}

		mCallBack.getOnQueryTextChangedListener().onQueryTextSubmit(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if(mCallBack.getCurrentSearchType().equals(SearchType.CURRENT_PAGE)){
			// Non-empty text is highlighted through search.js. Empty text resets the index and
			// removes all highlights.
			if(!newText.equals("")){
				// Escape the text so it stays inside the JavaScript string literal
				String escapedText = newText.replace("\\", "\\\\").replace("'", "\\'");
				mWebView.loadUrl(String.format("javascript:uiWebview_HighlightAllOccurencesOfString('%s')", escapedText));
			}else{
				mMaxSearchIndex = -1;
				mWebView.loadUrl("javascript:uiWebview_RemoveAllHighlights()");
			}
		}else{
			mCallBack.getOnQueryTextChangedListener().onQueryTextChange(newText);
		}
		return true;
	}

	public void runScript(String script)
	{
		// The script runs in the current page, and mWebView must already exist, so this only works
		// after onCreateView.
		mWebView.loadUrl("javascript:"+script);
	}
	
	public class JavaScriptInterface
	{
		@JavascriptInterface
		public void setMaxSearchIndex(String val){
			mMaxSearchIndex = Integer.valueOf(val);
			
		}
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void processHTML(String html){
		}
	}
}
