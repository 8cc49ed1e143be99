/*
 * An Android support fragment that shows one Bible chapter as HTML in a scroll-observing WebView,
 * with a collapsible book and chapter picker, a fading verse-number indexer and an expandable
 * action bar for selected verses. The current book, chapter and verse live in the static
 * BibleState. loadContent renders that state through AsyncLoadBibleContent, and
 * BibleWebViewClient.onPageFinished then reapplies night mode, text size, user formatting and the
 * bookmark through page functions prefixed "act_". The page calls back through JavaScriptInterface
 * to add or remove verses from mSelectedVerses, and every highlight, note, share, reminder and
 * picture action reads that list. Edits are stored through BibleUserFormatting and Bookmark, and
 * for logged-in users they are synced with WPClient, whose success handlers redraw formatting and
 * bookmark.
 */
package com.garlatra.fragments.bible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.bible.BibleActivity;
import com.garlatra.adapters.BookChapterSelectionAdapter;
import com.garlatra.adapters.CoverFlowAdapter;
import com.garlatra.asyncTask.AsyncLoadBibleContent;
import com.garlatra.asyncTask.AsyncLoadBooksChapters;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.IndexerView;
import com.garlatra.customViews.NotificationDateTimeSettingView;
import com.garlatra.customViews.PictureVerseOverlayView;
import com.garlatra.customViews.ScrollObservableWebView;
import com.garlatra.customViews.slidingExpandableListView.ExpandableListItemClickListener;
import com.garlatra.customViews.slidingExpandableListView.SlideExpandableListAdapter;
import com.garlatra.data.model.bible.BibleLoadData;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.bible.BookChapterGridItem;
import com.garlatra.data.model.bible.Bookmark;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.handlers.DBHandler;
import com.garlatra.handlers.LinkHandler;
import com.garlatra.handlers.VerseActionResponseHandler;
import com.garlatra.helpers.BibleContentHelper;
import com.garlatra.helpers.MyClipboardManager;
import com.garlatra.helpers.analytics.NewLifeGAI;
import com.garlatra.helpers.api.JsonTextHttpResponseHandler;
import com.garlatra.helpers.api.WPClient;
import com.garlatra.helpers.enums.SearchType;
import com.garlatra.helpers.notifications.NotificationHelper;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.AppUtils;
import com.garlatra.interfaces.Fragments.IOnBackPressedFragment;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the fragment lifecycle, it answers the host's refresh and back-press calls through
 * IOnBackPressedFragment, and it receives search-box text through SearchView.OnQueryTextListener.
 */
public class BibleFragment extends Fragment implements IOnBackPressedFragment, SearchView.OnQueryTextListener {
    private static final String TAG = BibleFragment.class.getSimpleName();
    public static final String FRAG_NAME = BibleFragment.class.getSimpleName();

    /**
     * What the hosting activity must supply, checked by the cast in onAttach: the SearchView that
     * this fragment hides while verses are selected, and the listener and search type that decide
     * whether a query searches the shown page or is handed back to the host.
     */
    public interface BibleFragmentListener {
        void switchToBible(int bookId, int chapter, int verse);
        SearchView.OnQueryTextListener getOnQueryTextChangedListener();
        SearchType getCurrentSearchType();
        SearchView getSearchView();
    }

    private static final String PREFERENCES_KEY = "Garlatra-NewLife";
    /**
     * The page navigation padding and the chapter-flip threshold are multiples of the user's text
     * size, taken as dp and converted to px. For example, with text size 12 the padding is 5.5*12
     * = 66 dp and the threshold is 2*12 = 24 dp. The int cast truncates, so size 13 gives 71 dp
     * rather than 71.5.
     */
    private static final float WEBVIEW_PAGE_NAV_PADDING_MULTIPLE = 5.5f;
    private static final float WEBVIEW_SCROLL_TO_VERSE_THRESHOLD_MULTIPLE = 2f;
    /**
     * These values are static, so every instance shares them. onViewCreated and refresh recompute
     * them, and refresh does so whenever the text size may have changed.
     */
    private static int WEBVIEW_PAGE_NAV_PADDING;
    private static int WEBVIEW_SCROLL_TO_VERSE_THRESHOLD;
    private static int BIBLE_CHAPTER_COPYRIGHT_HEIGHT = 0;
    /**
     * Pixel heights that AndroidUtil.expand animates the panels to. The overlay height stays 0
     * until expandVerseOverlayAction first measures it from the WebView.
     */
    private static int ACTION_TOOL_BAR_HEIGHT;
    private static int ACTION_HIGHLIGHT_HEIGHT;
    private static int ACTION_NOTE_HEIGHT;
    private static int ACTION_IMG_VERSE_OVERLAY_HEIGHT;

    /**
     * Each entry has the form "actions/book/chapter/verse", and the list is kept sorted by verse
     * number. It is emptied by collapseVerseActions and after every chapter load. Its size decides
     * which menu items show, and the first entry picks the verse used for notes, the share link
     * and the highlight swatches.
     */
    private ArrayList<String> mSelectedVerses = new ArrayList<>();
    private BibleFragmentListener mCallBack;

    /**
     * Set by the page through setMaxSearchIndex, and reset to -1 when the in-page search query is
     * cleared.
     */
    int mMaxSearchIndex;

    public static BibleFragment newInstance() {
        BibleFragment frag = new BibleFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs. Each supportInvalidateOptionsMenu call
        // in this class rebuilds the menu from the current selection.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing fast here means later mCallBack calls can rely on the host implementing the
        // listener.
        try {
            mCallBack = (BibleFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BibleFragmentListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Inside BibleActivity the selection is left as it is when the fragment is hidden. In
        // other hosts, hiding closes the action bar and clears the selection.
        if(!(getActivity() instanceof BibleActivity) && hidden) {
            collapseVerseActions();
        }
    }

    /**
     * The menu mirrors the selection. When one or more verses are selected, copy and close show
     * while bookmark and the search view are hidden. When nothing is selected, the reverse holds.
     * The bookmark icon is filled when a stored bookmark exists and is not marked deleted.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bible_menu, menu);

        menu.findItem(R.id.bible_menu_copy).setVisible(mSelectedVerses.size() > 0);
        MenuItem bookmarkItem = menu.findItem(R.id.bible_menu_bookmark);
        if (!Bookmark.isDeleted(getActivity())) {
            bookmarkItem.setIcon(R.drawable.ic_action_bookmark_selected);
        } else {
            bookmarkItem.setIcon(R.drawable.ic_action_bookmark);
        }
        bookmarkItem.setVisible(mSelectedVerses.size() == 0);
        // The close item's icon depends on whether the note panel is open, which the note button's
        // tag records. This reads mNotesButton, so the views must already be found in onCreateView
        // before the menu is built.
        menu.findItem(R.id.bible_menu_close_actions).setVisible(mSelectedVerses.size() > 0).setIcon(mNotesButton.getTag() == null ? R.drawable.ic_action_delete : R.drawable.ic_action_android_sv);


        // The fragment registers itself on every menu rebuild so that onQueryTextChange receives
        // typing, even if the host changed the listener in between.
        mCallBack.getSearchView().setOnQueryTextListener(this);
        mCallBack.getSearchView().setVisibility(mSelectedVerses.size() == 0 ? View.VISIBLE : View.GONE);
        // The bible title bar is installed only when the action bar has no custom view.
        // onCreateView and refresh set it without this check.
        if(((ActionBarActivity)getActivity()).getSupportActionBar().getCustomView() == null) {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(mABLayout);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar layout is inflated with no parent because it is attached later as the
        // action bar's custom view, not into this fragment's hierarchy.
        View view =  inflater.inflate(R.layout.fragment_bible, container, false);
        mABLayout =  inflater.inflate(R.layout.actionbar_bible, null);

        // Finding the controls must come first, because setUpWebView and onViewCreated use
        // mWebView and the other fields it fills.
        getPageControls(view, mABLayout);
        setUpWebView(mWebView);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(mABLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pixel sizes are computed here, where the activity is available for the dp-to-px
        // conversion. The sticky scroll position is then set to the page padding.
        ACTION_TOOL_BAR_HEIGHT = AndroidUtil.convertDpToPx(getActivity(), 80);
        ACTION_HIGHLIGHT_HEIGHT = AndroidUtil.convertDpToPx(getActivity(), 60);
        ACTION_NOTE_HEIGHT = AndroidUtil.convertDpToPx(getActivity(), 60);
        WEBVIEW_PAGE_NAV_PADDING = AndroidUtil.convertDpToPx(getActivity(), (int) (WEBVIEW_PAGE_NAV_PADDING_MULTIPLE * Settings.getInstance().getTextSize(getActivity())));
        mWebView.setStickyScrollPos(WEBVIEW_PAGE_NAV_PADDING);
        WEBVIEW_SCROLL_TO_VERSE_THRESHOLD = AndroidUtil.convertDpToPx(getActivity(), (int) (WEBVIEW_SCROLL_TO_VERSE_THRESHOLD_MULTIPLE * Settings.getInstance().getTextSize(getActivity())));
        BIBLE_CHAPTER_COPYRIGHT_HEIGHT = AndroidUtil.getHeightOfFontTextView(getActivity(), mBookChapterCopyrightTextView);

        // A book already in BibleState (bookId > 0) is loaded at once, without waiting for the
        // picker list. With bookId 0, neither this branch nor the default pick below runs.
        if (BibleState.bookId > 0) {
            loadContent(BibleState.toBibleLoadData());
        }

        new AsyncLoadBooksChapters(getActivity()) {
            @Override
            protected void onPostExecute(List<BookChapterGridItem> result) {
                super.onPostExecute(result);

                // Only when no book has been chosen yet (bookId < 0), the item at index 42 of the
                // loaded list becomes the starting book, opened at chapter 1.
                if (result.size() > 0 && BibleState.bookId < 0) {
                    BookChapterGridItem startingBook = result.get(42);
                    BibleState.bookId = startingBook.bookId;
                    BibleState.chapterId = 1;
                    BibleState.chapterCount = startingBook.chapterCount;

                    loadContent(BibleState.toBibleLoadData());
                }

                // Each book row expands to show its chapter grid. Expanding a row records that
                // book in mSelectedBookChapterItem, and the chapter click reads the book from
                // there, so a click always refers to the most recently expanded row. Chapter
                // positions are 0-based: position 0 loads chapter 1.
                mBookChapterList.setAdapter(new SlideExpandableListAdapter(
                        new BookChapterSelectionAdapter(getActivity(), result, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                int selectedChapter = position + 1;
                                BibleState.bookId = mSelectedBookChapterItem.bookId;
                                BibleState.chapterId = selectedChapter;
                                BibleState.chapterCount = mSelectedBookChapterItem.chapterCount;

                                loadContent(BibleState.toBibleLoadData());
                                updateTitle();
                                collapseBookChapterList();
                            }
                        }),
                        R.id.expandable_toggle_button,
                        R.id.expandable,
                        new ExpandableListItemClickListener() {
                            @Override
                            public void onItemExpanded(Object item) {
                                mSelectedBookChapterItem = (BookChapterGridItem) item;
                            }
                        }));
            }
        }.execute();
        isChapterListShowing = true;
        collapseBookChapterList();
        collapseVerseActions();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance and its fields survive configuration changes, so the selection and
        // last-loaded data stay with the retained object.
        setRetainInstance(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Both the home button and the close item only close the verse action bar, which also
            // clears the selection.
            case android.R.id.home:
            case R.id.bible_menu_close_actions:
                collapseVerseActions();
                break;

            case R.id.bible_menu_copy:
                // The true flag is the same one used for the share text. The picture overlay
                // passes false.
                String verseTextCopy = BibleContentHelper.buildVerseTextFromSelectedVerses(getActivity(),BibleState.bookId,BibleState.chapterId,mSelectedVerses, true);

                MyClipboardManager manager = new MyClipboardManager();
                manager.copyToClipboard(getActivity(), verseTextCopy);

                AlertDialog.Builder copyDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.dialog_copy_message)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Don't need to do anything here since the message above is the only thing displayed to the user.
                            }
                        });
                copyDialogBuilder.show();
                break;

            case R.id.bible_menu_bookmark:
                // In languages with accounts, a logged-out user gets a sign-in alert and nothing
                // changes.
                if(Settings.getInstance().currentLangHasAccounts() && !User.isLoggedIn()) {
                    MainActivity.showNotLoggedInAlert(getActivity(), "bookmark");
                } else {
                    if (Bookmark.isDeleted(getActivity())) {
                        // When no bookmark is stored, the script finds the first verse-number
                        // element ('.vn') whose top lies below the top of the viewport and sends
                        // its ref to verseBookmark. If no verse qualifies, nothing is bookmarked.
                        runScript("(function(){ var elements = document.querySelectorAll('.vn'); for (var i = 0; i < elements.length ; i++) { " +
                                    "if (elements[i].getBoundingClientRect().top > 0) { jsInterface.verseBookmark(elements[i].getAttribute('ref')); " +
                                    "break; }}})();");
                    } else {
                        // With a bookmark already stored, the button jumps to it and then clears
                        // it. goToBookmark and removeBookmarkFromWebView both read the stored
                        // bookmark, so they must run before removeBookmark deletes it.
                        goToBookmark();
                        removeBookmarkFromWebView();
                        Bookmark.removeBookmark(getActivity());
                        syncBookmark();
                    }
                    // The menu is rebuilt so the bookmark icon matches what is now stored.
                    manageBookmark();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean refresh() {
        // A full reload happens when nothing has been loaded or BibleState now points somewhere
        // else. Otherwise the same chapter stays on screen and only the verse position, bookmark
        // and formatting are redrawn.
        if (mLastLoadedData == null || !mLastLoadedData.equals(BibleState.toBibleLoadData())) {
            // The sizes are recomputed before the reload because the text size may have changed in
            // settings.
            WEBVIEW_PAGE_NAV_PADDING = AndroidUtil.convertDpToPx(getActivity(), (int) (WEBVIEW_PAGE_NAV_PADDING_MULTIPLE * Settings.getInstance().getTextSize(getActivity())));
            mWebView.setStickyScrollPos(WEBVIEW_PAGE_NAV_PADDING);
            WEBVIEW_SCROLL_TO_VERSE_THRESHOLD = AndroidUtil.convertDpToPx(getActivity(), (int) (WEBVIEW_SCROLL_TO_VERSE_THRESHOLD_MULTIPLE * Settings.getInstance().getTextSize(getActivity())));

            ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(mABLayout);
            updateNightModeAndTextSize(mWebView);
            // If the view sits inside the top padding band, it is pushed just past it so the
            // previous-chapter area stays hidden.
            if(mWebView.getLastScrollPos() < WEBVIEW_PAGE_NAV_PADDING) mWebView.scrollTo(0, WEBVIEW_PAGE_NAV_PADDING);
            if (mBookChapterList != null && mBookChapterList.getAdapter() != null) {
                ((SlideExpandableListAdapter) mBookChapterList.getAdapter()).notifyDataSetChanged();
            }

            loadContent(BibleState.toBibleLoadData());
        } else {

            // On the same chapter, a newly requested verse is jumped to directly. Both copies are
            // then reset to -1, so the next refresh does not jump again.
            if (mLastLoadedData.verseId != BibleState.verseId){
                runAction("jumpToVerse(" + BibleState.verseId + ")");
                mLastLoadedData.verseId = -1;
                BibleState.verseId = -1;
            }

            // Marks are cleared before being redrawn from storage, so a bookmark or highlight
            // removed elsewhere does not stay on the page.
            removeBookmarkFromWebView();
            removeBibleFormattingFromWebView();
            updateBibleBookmark();
            updateBibleFormatting();
        }

        return true;
    }

    @Override
    public boolean fragOnBackPressed() {
        // The actions layout's tag is 1 while the verse action bar is open. Back then only closes
        // the bar and is consumed, and otherwise it is left for the host.
        if(mActionsLayout.getTag() != null) {
            collapseVerseActions();
            return true;
        }
        return false;
    }

    //region Layout
    RelativeLayout mBibleContainer;
    /**
     * The expandable panels track their state on the tags of their buttons and of mActionsLayout:
     * 1 when open, null when closed. Every expand, collapse and toggle method reads and writes
     * these tags.
     */
    ListView mBookChapterList;
    FontTextSizeTextView mBookChapterCopyrightTextView;
    ScrollObservableWebView mWebView;

    RelativeLayout mActionsLayout;
    FontTextSizeTextView mActionsTitleText;
    ImageButton mHighlightButton;
    ImageButton mNotesButton;
    ImageButton mShareButton;
    ImageButton mNotificationButton;
    ImageButton mImgVerseButton;
    //SHARE BUTTON
    FancyCoverFlow mImgVerseCoverFlow;
    RelativeLayout mImgVerseLayout;
    LinearLayout mSwatchLayout;
    LinearLayout mNotesLayout;
    EditText mNotesEdit;
    NotificationDateTimeSettingView mNotificationLayout;

    IndexerView mVerseIndexer;

    View mABLayout;
    FontTextSizeTextView mABTitle;
    ImageView mABImage;
    //END Layout

    BibleLoadData mLastLoadedData;
    BookChapterGridItem mSelectedBookChapterItem;

    /**
     * isLoading stays true from the start of a load until the delayed scroll after the page
     * finishes, and scroll handling is ignored during that time. shouldHideVerseScroller is false
     * while a finger is on the indexer, so the timer does not fade it out under the finger.
     */
    boolean isChapterListShowing = false;
    boolean isLoading = true;
    boolean isHomeNavigation = false;
    boolean shouldHideVerseScroller = true;

    /**
     * This is read in setUpWebView, which runs during onCreateView, so it only takes effect when
     * called before the view is created.
     */
    public void setIsHomeNavigation(boolean isHome) {
        isHomeNavigation = isHome;
    }

    /**
     * isVerseIndexerShowing stays true until the fade-out finishes. The animating flag stops a
     * second fade-out from starting while one is in progress.
     */
    boolean isVerseIndexerShowing = true;
    boolean isVerseIndexerAnimatingClose= false;

    TimerTask mHideVerseIndexerTask;
    Timer mHideVerseIndexerTimer;

    public boolean isVerseIndexerShowing() {
        return isVerseIndexerShowing;
    }

    /**
     * The indexer fades out and is set to GONE when the animation ends. Calls made while a
     * fade-out is running, or while the indexer is already gone, do nothing.
     */
    public void closeVerseIndexer() {
        Log.i("BibleFragment", "REQUESTING - closeVerseIndexer");
        if(!isVerseIndexerAnimatingClose && mVerseIndexer.getVisibility() != View.GONE) {
            isVerseIndexerAnimatingClose = true;
            Log.i("BibleFragment", "START - closeVerseIndexer");
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mVerseIndexer.setVisibility(View.GONE);
                    isVerseIndexerShowing = false;
                    isVerseIndexerAnimatingClose = false;
                    Log.i("BibleFragment", "FINISH - closeVerseIndexer");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mVerseIndexer.startAnimation(anim);
        }
    }

    /**
     * The indexer fades in if it is gone, any pending hide is cancelled, and a new hide is set for
     * 5000 ms. This runs after every page load.
     */
    public void showVerseIndexer() {
        isVerseIndexerShowing = true;
        cancelCloseVerseIndexerTask();

        if (mVerseIndexer.getVisibility() == View.GONE) {
            mVerseIndexer.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            anim.setFillAfter(true);
            mVerseIndexer.startAnimation(anim);
        }

        scheduleCloseVerseIndexerTask(5000);
    }

    /**
     * Timer.cancel also ends the timer's thread. Both fields are nulled, so a later schedule
     * always builds a fresh Timer.
     */
    private void cancelCloseVerseIndexerTask() {
        if (mHideVerseIndexerTimer != null) {
            mHideVerseIndexerTimer.cancel();
            mHideVerseIndexerTimer = null;
        }
        if (mHideVerseIndexerTask != null) {
            mHideVerseIndexerTask.cancel();
            mHideVerseIndexerTask = null;
        }
    }

    /**
     * Scheduling replaces any pending hide, and it only happens while the indexer is showing. The
     * delay is 0 when the action bar opens, 1000 ms when scrolling starts and 5000 ms after a
     * touch ends or the indexer is shown.
     */
    private void scheduleCloseVerseIndexerTask(int delayMillis) {
        if (isVerseIndexerShowing) {
            cancelCloseVerseIndexerTask();
            mHideVerseIndexerTimer = new Timer();
            mHideVerseIndexerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's own thread, so the close is posted to the UI
                    // thread. It is skipped when the fragment is detached or the indexer is being
                    // touched.
                    if (shouldHideVerseScroller && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeVerseIndexer();
                            }
                        });
                    }
                }
            };
            mHideVerseIndexerTimer.schedule(mHideVerseIndexerTask, delayMillis);
        }
    }

    private void setMarginTop(final int marginTop) {
        if (mBibleContainer != null) {
            // Posting defers the change until the container has layout params from its parent.
            // They are changed only when they are RelativeLayout params and the margin actually
            // differs, which avoids a needless relayout.
            mBibleContainer.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = mBibleContainer.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                        if (params.topMargin != marginTop) {
                            params.topMargin = marginTop;
                            mBibleContainer.setLayoutParams(params);
                        }
                    }
                }
            });
        }
    }

    //region Layout and Actions
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setUpWebView(WebView webView) {
        webView.setWebViewClient(new BibleWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page scripts and for every runScript and runAction call.
        // The interface name "jsInterface" is the one those scripts call, for example
        // jsInterface.verseBookmark.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // With home navigation, the container is pushed down by the action bar height.
        if (isHomeNavigation) {
            setMarginTop(AndroidUtil.getActionBarHeight(getActivity()));
        }
    }

    private void getPageControls(View view, View abLayout) {
        mBibleContainer = (RelativeLayout)view.findViewById(R.id.bible_container);
        mBookChapterList = (ListView)view.findViewById(R.id.bible_list_books_and_chapters);
        mBookChapterCopyrightTextView = (FontTextSizeTextView)view.findViewById(R.id.bible_text_books_and_chapters_copyright);
        mWebView = (ScrollObservableWebView)view.findViewById(R.id.bible_webview);
        mWebView.setOnScrollChangedCallback(new ScrollObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollStart() {
                Log.i("BibleFragment", "Scroll start verse indexer shown: " + isVerseIndexerShowing());
                // Once loading is done, starting a scroll shortens the indexer's pending hide to
                // one second.
                if (!isLoading && isVerseIndexerShowing()) {
                    scheduleCloseVerseIndexerTask(1000);
                }
            }

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollEnd(final int endPos) {

                // Scroll ends are ignored while loading or before the page has a content height.
                // With a 3000 px page, a 48 px threshold and a 132 px padding: ending at 30
                // scrolls to 0 and loads the previous chapter, ending at 100 snaps back to 132,
                // and ending at 2960 loads the next chapter. The threshold checks come first
                // because the threshold is always smaller than the padding.
                if (!isLoading && mWebView.getContentHeight() > 0) {
                    Log.i("Bible Fragment", "Scroll End: " + endPos + " Top Threshold: " + WEBVIEW_SCROLL_TO_VERSE_THRESHOLD + " Bottom Threshold: "
                            + (mWebView.getWebViewContentHeight() - WEBVIEW_SCROLL_TO_VERSE_THRESHOLD));
                    if (endPos < WEBVIEW_SCROLL_TO_VERSE_THRESHOLD) {
                        // The chapter changes only after the smooth scroll completes, so the user
                        // sees the page reach its edge before the new chapter loads.
                        mWebView.smoothScrollTo(0, new ScrollObservableWebView.OnSmoothScrollListener() {
                            @Override
                            public void onScrollComplete(int position) {
                                BibleState.updateToPreviousBookChapter(getActivity());
                                loadContent(BibleState.toBibleLoadData());
                            }
                        });
                    } else if (endPos > mWebView.getWebViewContentHeight() - WEBVIEW_SCROLL_TO_VERSE_THRESHOLD) {
                        mWebView.smoothScrollTo(mWebView.getWebViewContentHeight(), new ScrollObservableWebView.OnSmoothScrollListener() {
                            @Override
                            public void onScrollComplete(int position) {
                                BibleState.updateToNextBookChapter(getActivity());
                                loadContent(BibleState.toBibleLoadData());
                            }
                        });
                    } else if (endPos < WEBVIEW_PAGE_NAV_PADDING) {
                        // A stop inside the padding band but short of the threshold snaps back,
                        // keeping the navigation area hidden unless it is pulled far enough.
                        mWebView.smoothScrollTo(WEBVIEW_PAGE_NAV_PADDING, null);
                    } else if (endPos > mWebView.getWebViewContentHeight() - WEBVIEW_PAGE_NAV_PADDING) {
                        mWebView.smoothScrollTo(mWebView.getWebViewContentHeight() - WEBVIEW_PAGE_NAV_PADDING, null);
                    }
                }
            }
        });

        mVerseIndexer = (IndexerView)view.findViewById(R.id.bible_alpha_indexer);
        mVerseIndexer.setOnIndexSelectedListener(new IndexerView.OnIndexSelectedListener() {
            @Override
            public void onTouchBegin() {
                shouldHideVerseScroller = false;
            }

            @Override
            public void onIndexValueSelected(int index) {
                // The page's elementInViewport checks both the last verse element and the chosen
                // verse (element index-1, since verses start at 1), and the results come back to
                // lastVerseInView as strings. When both are already visible, no jump happens.
                runScript("(function(){ var elements = document.querySelectorAll('.vn'); jsInterface.lastVerseInView("+index+", elementInViewport(elements[elements.length - 1]), " +
                        "elementInViewport(elements["+index+" - 1])); })();");
            }

            @Override
            public void onTouchEnd() {
                // When the finger lifts, auto-hide is allowed again and the indexer fades out
                // after five seconds.
                shouldHideVerseScroller = true;
                scheduleCloseVerseIndexerTask(5000);
            }
        });

        mSwatchLayout = (LinearLayout)view.findViewById(R.id.bible_layout_swatches);
        mNotesLayout = (LinearLayout)view.findViewById(R.id.bible_layout_notes);
        mActionsLayout = (RelativeLayout) view.findViewById(R.id.bible_layout_actions);
        mActionsTitleText = (FontTextSizeTextView) view.findViewById(R.id.bible_text_actions_title);
        mHighlightButton = (ImageButton)view.findViewById(R.id.bible_img_highlights);
        mHighlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights, like notes and bookmarks, require sign-in in languages with
                // accounts. Otherwise the button toggles its swatch panel based on its tag.
                if(Settings.getInstance().currentLangHasAccounts() && !User.isLoggedIn()) {
                    MainActivity.showNotLoggedInAlert(getActivity(), "highlight");
                } else if(mHighlightButton.getTag() == null) {
                    expandHighlightAction();
                } else {
                    collapseHighlightAction();
                }
            }
        });

        mShareButton = (ImageButton)view.findViewById(R.id.bible_img_share);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String subject = getString(R.string.share_verse_image_subject);
                final String verseBody = BibleContentHelper.buildVerseTextFromSelectedVerses(getActivity(), BibleState.bookId, BibleState.chapterId, mSelectedVerses, true);

                // If the user has Facebook installed
                if(AppUtils.isAppInstalled(getContext(), "com.facebook.android") || AppUtils.isAppInstalled(getContext(), "com.facebook.katana")) {
                    AlertDialog.Builder shareDialog = new AlertDialog.Builder(getContext());
                    shareDialog.setTitle(R.string.share_using).setPositiveButton("Facebook",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The shared link is built from the current book, the chapter
                                    // and the verse number of the first selected entry, which is
                                    // element 3 after splitting on "actions/".
                                    ShareLinkContent shareContent = new ShareLinkContent.Builder()
                                            .setContentTitle(subject)
                                            .setContentDescription(verseBody)
                                            .setContentUrl(Uri.parse(String.format(Locale.ENGLISH, "https://verses.example/bible/%d/%d/%s",
                                                    BibleState.bookId, BibleState.chapterId, LinkHandler.getUrlVals(mSelectedVerses.get(0), "actions/")[3])))
                                            .build();
                                    ShareDialog.show(BibleFragment.this, shareContent);
                                }
                            })
                            .setNeutralButton(R.string.dialog_cancel, null)
                            .setNegativeButton(R.string.donate_other, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().startActivity(Intent.createChooser(
                                            AndroidUtil.createShareIntent(subject, verseBody, null), getActivity().getString(R.string.share_using)));
                                }
                            })
                            .create().show();
                } else {
                    getActivity().startActivity(Intent.createChooser(AndroidUtil.createShareIntent(subject, verseBody, null),
                            getActivity().getString(R.string.share_using)));
                }
            }
        });

        mNotificationLayout = (NotificationDateTimeSettingView)view.findViewById(R.id.bible_layout_push);
        mNotificationLayout.setActivity(getActivity());
        mNotificationLayout.setNotificationDateTimeSettingsListener(new NotificationDateTimeSettingView.NotificationDateTimeSettingsListener() {
            @Override
            public void didClickDone(List<Integer> selectedValues, Calendar calendar) {
                // && binds tighter than ||, so the reminder is saved when repeat values were
                // chosen or when the chosen time is now or later. For example, with no repeat days
                // and a time five minutes ago, nothing is saved and the panel stays open.
                if (selectedValues != null && selectedValues.size() != 0 || calendar.getTimeInMillis() - GregorianCalendar.getInstance().getTimeInMillis() >= 0) {
                    // The selection is copied into a new list, so clearing mSelectedVerses later
                    // does not change the saved reminder.
                    VerseNotification vn = new VerseNotification(getActivity(), -1, calendar, selectedValues, BibleState.bookId, BibleState.chapterId,
                            new ArrayList<>(mSelectedVerses));
                    NotificationHelper.addUpdateVerseNotification(getActivity(), vn);
                    NewLifeGAI.sendMyInspirationCreateEvent(vn);
                    collapsePushAction();
                }
            }

            @Override
            public void didClickCancel() {
                collapsePushAction();
            }
        });
        mNotificationButton = (ImageButton)view.findViewById(R.id.bible_img_notification);
        mNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNotificationButton.getTag() == null) {
                    expandPushAction();
                } else {
                    collapsePushAction();
                }
            }
        });

        mImgVerseButton = (ImageButton)view.findViewById(R.id.bible_img_picture);
        mImgVerseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mImgVerseButton.getTag() == null) {
                    expandVerseOverlayAction();
                } else {
                    collapseVerseOverlayAction();
                }
            }
        });

        mImgVerseLayout = (RelativeLayout)view.findViewById(R.id.bible_layout_img_verse);
        // A negative spacing makes neighbouring pictures overlap. The adapter starts empty and is
        // filled only when the picture panel opens.
        mImgVerseCoverFlow = (FancyCoverFlow)view.findViewById(R.id.bible_cover_flow_img_verse);
        mImgVerseCoverFlow.setSpacing(AndroidUtil.convertDpToPx(getActivity(), -50));
        mImgVerseCoverFlowAdapter = new CoverFlowAdapter(getActivity(), new ArrayList<Bitmap>(), ACTION_IMG_VERSE_OVERLAY_HEIGHT);

        mImgVerseCoverFlow.setAdapter(mImgVerseCoverFlowAdapter);
        mImgVerseCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position indexes mImgFileNames directly. This works because
                // createCoverFlowImages builds one bitmap per file name, in the same order.
                mSelectedImageIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        view.findViewById(R.id.bible_button_img_verse_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing renders the chosen background again, with the verse title and text, at a
                // max height of 1920 and max width of 1080. It saves the result as a PNG named
                // after the current time in the external cache and offers that file to a share
                // chooser.
                String imgName = mImgFileNames[mSelectedImageIndex];
                NewLifeGAI.sendSharePicEvent(imgName);

                String verseTitle = BibleContentHelper.buildTitleFromSelectedVerses(getActivity(), BibleState.bookId, BibleState.chapterId, mSelectedVerses);
                String verseContent = BibleContentHelper.buildVerseTextFromSelectedVerses(getActivity(), BibleState.bookId, BibleState.chapterId, mSelectedVerses, false);
                PictureVerseOverlayView overlayView = new PictureVerseOverlayView(getActivity());
                overlayView.setLayout(R.layout.custom_email_picture_verse_overlay);

                Bitmap imgForEmail = createVerseOverlayImage(overlayView, imgName, verseTitle, verseContent, 1920, 1080);
                String outputLocation = AndroidUtil.saveImageToExternalCache(getActivity(), "", new Date().getTime() + ".png", imgForEmail,
                        Bitmap.CompressFormat.PNG, 100);
                String subject = getString(R.string.share_verse_image_subject);
                Uri uri = Uri.parse("file://" + outputLocation);
                Intent emailIntent = AndroidUtil.createShareIntent(subject, "", uri);
                BibleFragment.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.share_using)));
            }
        });

        mNotesButton = (ImageButton)view.findViewById(R.id.bible_img_notes);
        mNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes follow the same sign-in rule as highlights, then toggle their panel based
                // on the button's tag.
                if(Settings.getInstance().currentLangHasAccounts() && !User.isLoggedIn()) {
                    MainActivity.showNotLoggedInAlert(getActivity(), "note");
                } else if(mNotesButton.getTag() == null) {
                    expandNoteAction();
                } else {
                    collapseNoteAction();
                }
            }
        });
        mNotesEdit = (EditText)view.findViewById(R.id.bible_edit_notes);

        // Tapping the title bar closes the verse actions first, so the picker never opens over the
        // action bar.
        abLayout.findViewById(R.id.ab_layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseVerseActions();
                toggleBookChapterList();
            }
        });

        mABTitle = (FontTextSizeTextView)abLayout.findViewById(R.id.ab_text_title);
        mABImage = (ImageView)abLayout.findViewById(R.id.ab_image_chevron);
        mABImage.setImageResource(R.drawable.ic_action_chevron_down);
    }

    private void expandVerseActions() {
        // A delay of 0 hides the indexer as soon as the bar opens. The search view is hidden, and
        // the menu is rebuilt to show copy and close.
        scheduleCloseVerseIndexerTask(0);
        mCallBack.getSearchView().setVisibility(View.GONE);
        getActivity().supportInvalidateOptionsMenu();

        mActionsLayout.setTag(1);
        AndroidUtil.expand(mActionsLayout, ACTION_TOOL_BAR_HEIGHT);
    }

    private void collapseVerseActions() {
        // This clears the page's verse underlines and the selection, closes any open sub-panel and
        // collapses the bar. The title is cleared only after the animation so the text does not
        // vanish while the bar is still shrinking. loadContent calls this on every load.
        runAction("removeAllUnderlines()");
        mSelectedVerses.clear();

        // The search-view check guards both the menu rebuild and showing the search view again.
        if(mCallBack.getSearchView() != null) {
            getActivity().supportInvalidateOptionsMenu();
            mCallBack.getSearchView().setVisibility(View.VISIBLE);
        }
        collapseAllOpenActions();
        mActionsLayout.setTag(null);
        AndroidUtil.collapse(mActionsLayout, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActionsTitleText.setText("");
            }
        });
    }

    private void expandNoteAction() {
        getActivity().supportInvalidateOptionsMenu();
        // The note belongs to the first selected verse. The stored "[DELETED]" marker is shown as
        // an empty field.
        int initialVerseId = Integer.valueOf(LinkHandler.getUrlVals(mSelectedVerses.get(0), "actions/")[3]);
        String note = BibleUserFormatting.getNote(getActivity(), BibleState.bookId, BibleState.chapterId, initialVerseId);
        if (note.equals("[DELETED]")) {
            note = "";
        }
        mNotesEdit.setText(note);
        mNotesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // On every edit, the page's note marker follows whether the text is empty, and the
                // text is saved for the first selected verse, even when it is empty.
                int verseId =  Integer.valueOf(LinkHandler.getUrlVals(mSelectedVerses.get(0), "actions/")[3]);
                if (editable == null || editable.toString().equals("")) {
                    updateNote(BibleState.bookId, BibleState.chapterId, verseId, "");
                } else {
                    updateNote(BibleState.bookId, BibleState.chapterId, verseId, editable.toString());
                }

                BibleUserFormatting.addNote(getActivity(), editable.toString(), BibleState.bookId, BibleState.chapterId, verseId);
            }
        });
        mNotesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Sync runs when a logged-in user leaves the note field rather than on every
                // keystroke. The weak reference lets a pending request finish without holding on
                // to the fragment.
                if(!hasFocus && User.isLoggedIn()) {
                    final WeakReference<BibleFragment> weakFragment = new WeakReference<>(BibleFragment.this);

                    WPClient.syncCurrentUserBibleFormat(new WeakReference<>(getActivity()), new JsonTextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            if(weakFragment.get() != null) {
                                weakFragment.get().updateBibleFormatting();
                                weakFragment.get().manageBookmark();
                                weakFragment.get().updateBibleBookmark();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
            }
        });

        expandView(mNotesButton, mNotesLayout, ACTION_NOTE_HEIGHT, new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing and then requesting focus makes the field gain focus again after the
                // panel opens. The cursor goes to the end of any existing note before the keyboard
                // shows.
                mNotesEdit.clearFocus();
                mNotesEdit.requestFocus();

                int textLength = mNotesEdit.getText().length();
                mNotesEdit.setSelection(textLength, textLength);

                AndroidUtil.showKeyboard(getActivity());
            }
        });
    }

    private void collapseNoteAction() {
        getActivity().supportInvalidateOptionsMenu();
        // The keyboard is hidden before the panel collapses, so it does not stay over the reading
        // view.
        AndroidUtil.hideKeyBoard(getActivity(), mNotesLayout);
        collapseView(mNotesButton, mNotesLayout);
    }

    private void expandHighlightAction() {
        final WeakReference<BibleFragment> weakThis = new WeakReference<>(this);
        // The swatches are set up for the current selection. The callback recolours each selected
        // verse in the page, while configureHighlightSwatches itself stores and syncs the colour.
        configureHighlightSwatches(getActivity(), weakThis, mSwatchLayout, new VerseActionResponseHandler() {
            @Override
            public void onHighlightUpdate(ArrayList<String> linkUrls, int r, int g, int b) {
                for (String s : linkUrls) {
                    int verseId = Integer.valueOf(LinkHandler.getUrlVals(s, "actions/")[3]);
                    updateHighlight(verseId, r, g, b);
                }
            }
        }, mSelectedVerses);

        expandView(mHighlightButton, mSwatchLayout, ACTION_HIGHLIGHT_HEIGHT);
    }

    private void collapseHighlightAction() {
        collapseView(mHighlightButton, mSwatchLayout);
    }

    private void expandPushAction() {
        // The date and time panel animates itself, so expandView gets null: it only closes the
        // other panels and marks the button open.
        mNotificationLayout.reset();
        expandView(mNotificationButton, null, NotificationDateTimeSettingView.ACTION_PUSH_DATE_TIME_HEIGHT);
        mNotificationLayout.expand();
    }

    private void collapsePushAction() {
        collapseView(mNotificationButton, null);
        mNotificationLayout.collapse();
    }

    private void expandVerseOverlayAction() {
        // The picture panel fills the WebView height minus the toolbar. For example, a 1500 px
        // WebView with an 80 dp toolbar at density 2 gives 1500 - 160 = 1340 px, and the images
        // may be at most 1340 - 160 = 1180 px tall.
        ACTION_IMG_VERSE_OVERLAY_HEIGHT = mWebView.getMeasuredHeight() - ACTION_TOOL_BAR_HEIGHT;
        // Images are rendered only when the adapter is empty. Collapsing empties it, so each
        // opening renders fresh images for the current selection.
        if (mImgVerseCoverFlowAdapter.getCount() == 0) {
            String verseTitle = BibleContentHelper.buildTitleFromSelectedVerses(getActivity(), BibleState.bookId, BibleState.chapterId, mSelectedVerses);
            String verseContent = BibleContentHelper.buildVerseTextFromSelectedVerses(getActivity(), BibleState.bookId, BibleState.chapterId, mSelectedVerses, false);
            int maxImageHeight = ACTION_IMG_VERSE_OVERLAY_HEIGHT - AndroidUtil.convertDpToPx(getActivity(), 80);
            int maxImageWidth = AndroidUtil.getScreenSize(getActivity()).x - AndroidUtil.convertDpToPx(getActivity(), 40);
            mImgVerseCoverFlowAdapter.setImages(createCoverFlowImages(verseTitle, verseContent, maxImageHeight, maxImageWidth),
                    ACTION_IMG_VERSE_OVERLAY_HEIGHT - AndroidUtil.convertDpToPx(getActivity(), 120), maxImageWidth);
        }
        expandView(mImgVerseButton, mImgVerseLayout, ACTION_IMG_VERSE_OVERLAY_HEIGHT);
    }

    private void collapseVerseOverlayAction() {
        // The bitmaps are recycled before the adapter lets go of them, and the empty list makes
        // the next expand render again.
        mImgVerseCoverFlowAdapter.recycleBitmaps();
        mImgVerseCoverFlowAdapter.setImages(new ArrayList<Bitmap>(), 0);
        collapseView(mImgVerseButton, mImgVerseLayout);
    }

    private void expandView(ImageButton button, View viewToExpand, int destHeight) {
        expandView(button, viewToExpand, destHeight, null);
    }

    private void expandView(ImageButton button, View viewToExpand, int destHeight, Animation.AnimationListener listener) {
        // Opening any panel first closes every open one, so at most one sub-panel is open at a
        // time.
        collapseAllOpenActions();

        button.setTag(1);
        if (viewToExpand != null) {
            AndroidUtil.expand(viewToExpand, destHeight, listener);
        }
    }

    private void collapseView(ImageButton button, View viewToCollapse) {
        button.setTag(null);
        if (viewToCollapse != null) {
            AndroidUtil.collapse(viewToCollapse);
        }
    }

    String[] mImgFileNames;
    CoverFlowAdapter mImgVerseCoverFlowAdapter;
    int mSelectedImageIndex;
    /**
     * The file names are filled once and reused. Each name yields one rendered bitmap with the
     * verse drawn over it, in list order, which becomes the cover-flow order.
     */
    private List<Bitmap> createCoverFlowImages(String verseTitle, String verseContent, int maxHeight, int maxWidth) {
        List<Bitmap> list = new ArrayList<>();


        if(mImgFileNames == null) {
            mImgFileNames = new String[] {
                    "lamp.jpg",
                    "christmas_tree_closeup.jpg",
                    "backpack.jpg",
                    "woman_parka.jpg",
                    "trees_on_mountain.jpg",
                    "bird.jpg",
                    "cross.jpg",
                    "feet.jpg",
                    "flock.jpg",
                    "flowers.jpg",
                    "hands.jpg",
                    "highway.jpg",
                    "land_and_sea.jpg",
                    "lighthouse.jpg",
                    "path.jpg",
                    "psalm23.jpg",
                    "winter.jpg",
            };
        }

        if (mImgFileNames != null) {
            for (int i = 0; i < mImgFileNames.length; i++) {
                PictureVerseOverlayView customView = new PictureVerseOverlayView(getActivity());
                customView.setLayout(R.layout.custom_coverflow_picture_verse_overlay);
                list.add(createVerseOverlayImage(customView, mImgFileNames[i], verseTitle, verseContent, maxHeight, maxWidth));
            }
        }


        return list;
    }

    private Bitmap createVerseOverlayImage(PictureVerseOverlayView customView, String imgName, String title, String content, int maxHeight, int maxWidth) {
        customView.setTitle(title);
        customView.setVerseText(content);
        // Backgrounds are read from the ShareVerseImgs folder in the app's assets, then the view
        // is drawn into a bitmap within the given height and width.
        customView.setImage(AndroidUtil.getImageFromAssets(getActivity(), String.format(Locale.ENGLISH,"ShareVerseImgs/%s", imgName)));

        return customView.renderViewAsImage(maxHeight, maxWidth);
    }

    private void toggleBookChapterList() {
        if (isChapterListShowing) {
            this.collapseBookChapterList();
        } else {
            this.expandBookChapterList();
        }
    }

    private void collapseBookChapterList() {
        // The guard makes repeated collapses harmless. Only a real collapse animates and flips the
        // chevron down.
        if (isChapterListShowing) {
            isChapterListShowing = false;
            AndroidUtil.collapse(mBookChapterList);
            AndroidUtil.collapse(mBookChapterCopyrightTextView);
            mABImage.setImageResource(R.drawable.ic_action_chevron_down);
        }
    }

    private void expandBookChapterList() {
        if (!isChapterListShowing) {
            isChapterListShowing = true;
            AndroidUtil.expand(mBookChapterList, mWebView.getMeasuredHeight() - BIBLE_CHAPTER_COPYRIGHT_HEIGHT);
            AndroidUtil.expand(mBookChapterCopyrightTextView, BIBLE_CHAPTER_COPYRIGHT_HEIGHT);
            mBookChapterList.setSelection(BibleState.bookId - 1);
            // Opening the picker closes the verse action bar, just as tapping the title does.
            collapseVerseActions();
            mABImage.setImageResource(R.drawable.ic_action_chevron_up);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setWebViewClickable(final boolean clickable) {
        // Returning true consumes every touch, so the page ignores taps and scrolls while
        // clickable is false.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch blocks clicks when not clickable.
                return !clickable;
            }
        });
    }

    //endregion

    private void updateTitle() {
        // NumberFormat uses the default locale, so the chapter number appears in that locale's
        // digits after the book name.
        mABTitle.setText(String.format("%s %s",
                BibleState.getCurrentBookName(getActivity()),
                NumberFormat.getInstance().format(BibleState.chapterId)));
    }
    //endregion


    //region WebView
    private void loadContent(BibleLoadData data) {
        // A screen view is sent for the first load and whenever the book changes, not on chapter
        // changes within a book.
        if (mLastLoadedData == null || mLastLoadedData.bookId != data.bookId) {
            NewLifeGAI.sendScreenView(String.format(Locale.ENGLISH, "Bible %d", data.bookId));
        }

        // The picker and the action bar close before loading, so nothing refers to verses of the
        // chapter being replaced.
        AndroidUtil.collapse(mBookChapterList);
        collapseVerseActions();

        new AsyncLoadBibleContent(getActivity()) {
            @Override
            protected void onPreExecute() {
                // Hide the webview while content loads.
                mWebView.setVisibility(View.GONE);
                super.onPreExecute();

                // isLoading blocks scroll-end chapter flips until onPageFinished's delayed scroll
                // clears it.
                isLoading = true;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    mWebView.setVisibility(View.VISIBLE);
                    // The asset base URL lets relative scripts, styles and images in the generated
                    // HTML load from the app's assets. It is also the URL that
                    // shouldOverrideUrlLoading matches for in-page anchors.
                    mWebView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
                    updateTitle();

                    mSelectedVerses.clear();

                    // The indexer gets one label per verse, "1" through the verse count. A chapter
                    // with 3 verses gets "1", "2", "3".
                    int maxVerses = DBHandler.getInstance().getVerseCount(getActivity(), BibleState.bookId, BibleState.chapterId);
                    ArrayList<String> textToDisplay = new ArrayList<>();
                    for (int i = 1; i <= maxVerses; i++) {
                        textToDisplay.add(String.format("%d", i));
                    }
                    mVerseIndexer.setTextToDisplay(textToDisplay.toArray(new String[]{}));
                } catch(Exception ex) {
                    // Any exception while showing the result is printed and swallowed, so a failed
                    // load does not crash the fragment.
                    System.out.println("WebViewFragment Error:" + ex.toString());
                }
            }
        }.execute(data);

        // This is assigned right after the task starts, not when it finishes, so a refresh during
        // loading already sees the requested chapter.
        mLastLoadedData = data;
    }

    private class BibleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, "file:///android_asset/");

            // Display settings, user formatting and the bookmark are applied after each page load,
            // because the new HTML carries none of them.
            updateNightModeAndTextSize(view);
            updateBibleFormatting();
            updateBibleBookmark();
            runAction("cleanUpImageTags()");

            // After a 400 ms delay on the UI thread, the next-chapter area is padded, and then the
            // view either jumps to the requested verse or scrolls just past the top padding. A
            // verse of 1 is treated like no verse. verseId is reset to -1 so a later load does not
            // jump again.
            if (BibleState.verseId > 0) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                runScript("padNextChapterViewToFit();");
                                if (BibleState.verseId > 1) {
                                    runAction("jumpToVerse(" + BibleState.verseId + ")");
                                } else {
                                    mWebView.scrollTo(0, WEBVIEW_PAGE_NAV_PADDING);
                                }

                                BibleState.verseId = -1;
                                isLoading = false;
                            }
                        });
                    }
                }, 400);
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    runScript("padNextChapterViewToFit();");
                                    Log.i("BibleFragment", "End Load - Scrolling to " + WEBVIEW_PAGE_NAV_PADDING);
                                    mWebView.scrollTo(0, WEBVIEW_PAGE_NAV_PADDING);
                                    isLoading = false;
                                }
                            });
                        }
                    }
                }, 400);
            }
            // The indexer is shown right away for the new chapter, not after the delayed scroll.
            showVerseIndexer();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("WebViewFragment", "Override Load With Url: " + url);

            // Prevent re-loading of the webview internally.
            if (url.contains("android_asset/#")) {
                return true;
            }

            // Check if switching bible chapter.
            if(url.contains("next") || url.contains("previous")) {
                // If we have a search view, reset its query
                if(mCallBack.getSearchView() != null) {
                    mCallBack.getSearchView().setQuery("", false);
                    mCallBack.getSearchView().onActionViewCollapsed();
                }
            }

            if(url.contains("ref/")) {
                LinkHandler.referenceSelected(getActivity(), url).show();
                return true;
            } else if(url.contains("usernote/")) {
                LinkHandler.userNoteSelected(getActivity(), url).show();
                return true;
            } else if(url.contains("www.")) {
                LinkHandler.HTTPUrlSelected(getActivity(), url);
                return true;

            }

            return false;
        }
    }

    /**
     * The page script calls these methods as jsInterface.<name>. They run off the UI thread, which
     * is why the methods that touch views, the page or the selection post their work through
     * runOnUiThread.
     */
    private class JavaScriptInterface {
        @JavascriptInterface
        public void setMaxSearchIndex(String maxSearchIndex) {
            // The page sends the count as a string. Integer.valueOf throws on anything that is not
            // a whole number.
            mMaxSearchIndex = Integer.valueOf(maxSearchIndex);
        }

        @JavascriptInterface
        public void verseBookmark(final String verseId) {
            Log.i("JSInterface", "Verse Id: " + verseId);
            // The bookmark's page script, dialog, menu and sync run on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int verse = 1;
                    // The page passes the string "undefined" when the verse element had no ref,
                    // and the bookmark then falls back to verse 1.
                    if (!verseId.equals("undefined")) {
                        verse = Integer.parseInt(verseId);
                    }

                    // The dialog label reads "BookName chapter:verse", for example "BookName
                    // 3:16".
                    updateUserBookmark(BibleState.bookId, BibleState.chapterId, verse,
                            String.format("%s %d:%d", BibleState.getCurrentBookName(getActivity()), BibleState.chapterId, verse));
                    manageBookmark();
                    syncBookmark();
                }
            });
        }

        @JavascriptInterface
        public void lastVerseInView(final String index, String lastVerseSel, String selectedVerseSel) {
           Log.i("JSInterface", "lastVerseInView: " + lastVerseSel);
           Log.i("JSInterface", "selectedVerseInView: " + selectedVerseSel);

            // The page sends JavaScript booleans as the strings "true" or "false". The jump runs
            // when either the last verse or the chosen verse is outside the viewport.
            if (lastVerseSel.equals("false") || selectedVerseSel.equals("false")){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runAction("jumpToVerse(" + Integer.parseInt(index) +")");
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean allowVerseClicking() {
            Log.i("jsInterface.allowClick", "Allow Verse Selection: " + Settings.getInstance().currentLangAllowsVerseSelection());
            return Settings.getInstance().currentLangAllowsVerseSelection();
        }

        @JavascriptInterface
        public void addVerseToActionList(String verseId) {
            Log.i("JSInterface", "addVerseToActionList: " + verseId);

            // This entry must have the same "actions/book/chapter/verse" shape used everywhere
            // else, because LinkHandler.getUrlVals(..., "actions/")[3] is read as the verse
            // number. The contains check keeps a verse from being listed twice. The list is
            // changed only on the UI thread, which also sorts and reads it.
            final String actionStr = String.format(Locale.ENGLISH, "actions/%d/%d/%s", BibleState.bookId, BibleState.chapterId, verseId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mSelectedVerses.contains(actionStr)) {
                        mSelectedVerses.add(actionStr);
                        if (mSelectedVerses.size() > 0) {
                            // Verses are compared as numbers, not strings, so selecting 10, 2 and
                            // 9 gives the order 2, 9, 10 rather than 10, 2, 9.
                            Collections.sort(mSelectedVerses, new Comparator<String>() {
                                @Override
                                public int compare(String link1, String link2) {
                                    int selectedVerse1 = Integer.valueOf(LinkHandler.getUrlVals(link1, "actions/")[3]);
                                    int selectedVerse2 = Integer.valueOf(LinkHandler.getUrlVals(link2, "actions/")[3]);
                                    return selectedVerse1 - selectedVerse2;
                                }
                            });
                            // The first selected verse opens the action bar. Later additions only
                            // update its title.
                            if (mActionsLayout.getTag() == null) {
                                expandVerseActions();
                            }
                            // The picture button is shown only when exactly one verse is selected.
                            mImgVerseButton.setVisibility(mSelectedVerses.size() > 1 ? View.GONE : View.VISIBLE);
                            mActionsTitleText.setText(BibleContentHelper.createActionTitle(getActivity(), mSelectedVerses));
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void removeVerseFromActionList(String verseId) {
            Log.i("JSInterface", "removeVerseFromActionList: " + verseId);

            final String actionStr = String.format(Locale.ENGLISH, "actions/%d/%d/%s", BibleState.bookId, BibleState.chapterId, verseId);
            // The verse is removed by its exact "actions/..." string, on the UI thread like the
            // add. When none remain, the whole action bar closes.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectedVerses.remove(actionStr);
                    if(mSelectedVerses.size() == 0) {
                        collapseVerseActions();
                    } else {
                        mImgVerseButton.setVisibility(mSelectedVerses.size() > 1 ? View.GONE : View.VISIBLE);
                        mActionsTitleText.setText(BibleContentHelper.createActionTitle(getActivity(), mSelectedVerses));
                    }
                }
            });
        }

        @JavascriptInterface
        public int getWebViewHeight() {
            // These getters give the page script sizes it cannot work out alone: the WebView
            // height, the navigation padding and content height in pixels, and the display density
            // scale.
            return mWebView.getMeasuredHeight();
        }

        @JavascriptInterface
        public int getWebViewNavigationPaddingHeight() {
            return WEBVIEW_PAGE_NAV_PADDING;
        }


        @JavascriptInterface
        public float getDeviceScale() {
            return AndroidUtil.getDensityScale(getActivity());
        }

        @JavascriptInterface
        public int getWebViewContentHeight() {
            return mWebView.getWebViewContentHeight();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting always goes to the host, whatever the search type.
        mCallBack.getOnQueryTextChangedListener().onQueryTextSubmit(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // If current page searching always invoke the javascript interface to search current page
        // otherwise callback to parent activity to initiate search.
        if(mCallBack.getCurrentSearchType().equals(SearchType.CURRENT_PAGE)) {
            // An empty query clears every page highlight and resets the match index to -1.
            if(newText.equals("")) {
                mMaxSearchIndex = -1;
                mWebView.loadUrl("javascript:uiWebview_RemoveAllHighlights()");
            } else {
                // JSONObject.quote wraps the query in double quotes and escapes it, so quotes or
                // backslashes in the user's text cannot break the script. For example, say "hi"
                // becomes "say \"hi\"".
                mWebView.loadUrl(String.format("javascript:uiWebview_HighlightAllOccurencesOfString(%s)", JSONObject.quote(newText)));
            }
        } else {
            mCallBack.getOnQueryTextChangedListener().onQueryTextChange(newText);
        }

        return true;
    }

    private void updateBibleBookmark() {
        // The old mark is cleared first. The verse is then marked only when the bookmark is not
        // deleted and is in the shown book and chapter, and otherwise it is cleared again.
        removeBookmarkFromWebView();

        if (getActivity() != null) {
            JSONObject bookmarkJSON = Bookmark.getBookmark(getActivity());
            if (bookmarkJSON != null) {
                try {
                    int verseId = bookmarkJSON.getInt("verseId");
                    if (!Bookmark.isDeleted(getActivity()) && (bookmarkJSON.getInt("bookId") == BibleState.bookId)
                            && (bookmarkJSON.getInt("chapterId") == BibleState.chapterId)) {
                        runAction("manageBookmark(" + verseId + ",true);");
                    } else {
                        runAction("manageBookmark(" + verseId + ",false);");
                    }

                } catch (JSONException e) {
                    // A stored bookmark missing a key throws JSONException, which is logged and
                    // leaves the page unmarked.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }
    }
    private void updateBibleFormatting() {
        JSONObject bibleFormat = BibleUserFormatting.getFormatting(getActivity(), BibleState.bookId, BibleState.chapterId);
        if (bibleFormat != null) {
            // Each key is a verse number that maps to that verse's note and highlight.
            Iterator<String> iter = bibleFormat.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String highlightRGBA;
                try {
                    JSONObject formatJSON = bibleFormat.getJSONObject(key);

                    //Note
                    if (formatJSON.has("note") && !formatJSON.getString("note").equals("[DELETED]")) {
                        updateNote(0, 0, Integer.valueOf(key), "true");
                    } else {
                        updateNote(0, 0, Integer.valueOf(key), "");
                    }
                    //Highlight
                    if (formatJSON.has("highlight")) {

                        if (!formatJSON.getString("highlight").equals("[DELETED]")) {
                            highlightRGBA = formatJSON.getString("highlight");
                        } else {
                            // A deleted highlight is drawn with the "none_day" or "none_night"
                            // colour, matching the current mode, so the old colour is covered.
                            String noneColorName = String.format("none_%s", Settings.getInstance().isNightMode(getActivity()) ? "night" : "day");
                            highlightRGBA = BibleUserFormatting.highlightColors(getActivity()).get(noneColorName);
                        }

                        // Values are stored as "r,g,b,a". Only four-part values are applied, and
                        // alpha is dropped. For example, "255,230,0,0.5" recolours the verse with
                        // 255, 230, 0.
                        String[] rgba = highlightRGBA.split(",");
                        if (rgba.length == 4) {
                            int r = Integer.valueOf(rgba[0]);
                            int g = Integer.valueOf(rgba[1]);
                            int b = Integer.valueOf(rgba[2]);
                            updateHighlight(Integer.valueOf(key), r, g, b);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private void removeBibleFormattingFromWebView() {
        runAction("removeAllFormatting()");
    }

    private void updateNightModeAndTextSize(WebView webView) {
        if (getActivity() != null) {
            // The body class selects the night or day style, and the font size is set in points.
            // Text size 14 gives '14pt'.
            runScript(String.format(Locale.ENGLISH, "(document.body.className = '%s')", Settings.getInstance().isNightMode(getActivity()) ? "night" : "day"));
            runScript(String.format(Locale.ENGLISH, "(document.body.style.fontSize ='%spt')", Settings.getInstance().getTextSize(getActivity())));
        }
    }

    private void collapseAllOpenActions() {
        // Each open panel is found by its button tag and closed through its own collapse method,
        // so each one's cleanup also runs.
        if(mHighlightButton.getTag() != null) { collapseHighlightAction(); }
        if(mNotesButton.getTag() != null) { collapseNoteAction(); }
        if(mNotificationButton.getTag() != null) { collapsePushAction(); }
        if(mImgVerseButton.getTag() != null) { collapseVerseOverlayAction(); }
    }
    //endregion

    //region Bookmarks
    private void updateUserBookmark(int bookId, int chapterId, int verseId, CharSequence bookMarkedWord) {
        // The old mark must be cleared before the new bookmark is stored, because
        // removeBookmarkFromWebView finds the old verse through the stored bookmark.
        removeBookmarkFromWebView();
        Bookmark.setBookmark(getActivity(), bookId, chapterId, verseId);
        runAction("manageBookmark(" + verseId + ",true);");

        String bookmarkMessage = getString(R.string.dialog_bookmark_added_prefix);
        String msg = bookmarkMessage + " " + bookMarkedWord;

        AlertDialog.Builder bookmarkDialogBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do here
                    }
                });
        bookmarkDialogBuilder.show();
    }

    private void syncBookmark() {
        // Only logged-in users sync. On success the fragment, if still alive, redraws formatting,
        // the menu and the bookmark from the synced storage.
        if(User.isLoggedIn()) {
            final WeakReference<BibleFragment> weakFragment = new WeakReference<>(this);

            WPClient.syncCurrentUserBookmark(new WeakReference<>(getActivity()), new JsonTextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    if(weakFragment.get() != null) {
                        weakFragment.get().updateBibleFormatting();
                        weakFragment.get().manageBookmark();
                        weakFragment.get().updateBibleBookmark();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    private void removeBookmarkFromWebView() {
        // The stored bookmark's verse is unmarked in the page. A bookmark without verseId is
        // skipped, and a bad value is logged.
        JSONObject bookmarkJSON = Bookmark.getBookmark(getActivity());
        if (bookmarkJSON != null) {
            if (bookmarkJSON.has("verseId")) {
                try {
                    int oldVerseId = bookmarkJSON.getInt("verseId");
                    runAction("manageBookmark(" + oldVerseId + ",false);");
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    private void goToBookmark() {
        JSONObject bookmarkJSON = Bookmark.getBookmark(getActivity());
        if (bookmarkJSON != null) {
            try {
                // The chapter count comes from the database because the bookmark does not store
                // it. verseId makes onPageFinished jump to the bookmarked verse once the chapter
                // loads.
                BibleState.bookId = bookmarkJSON.getInt("bookId");
                BibleState.chapterId = bookmarkJSON.getInt("chapterId");
                BibleState.chapterCount = DBHandler.getInstance().getChapterCount(getActivity(), BibleState.bookId);
                BibleState.verseId = bookmarkJSON.getInt("verseId");

                loadContent(BibleState.toBibleLoadData());
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void manageBookmark() {
        // The menu is only rebuilt so the bookmark icon and item reflect storage. The page marks
        // are handled elsewhere.
        getActivity().supportInvalidateOptionsMenu();
    }
    //endregion

    //region Notes/Highlights
    private void updateNote(int bookId, int chapterId, int verseId, String noteText) {
        boolean hasNote = noteText != null && !noteText.equals("");
        // The page call takes book and chapter from BibleState, and only verseId and whether
        // noteText is empty come from the arguments. For example, "" on verse 5 of chapter 1 of
        // book 1 runs manageNote('1','1','5',false).
        runAction(String.format(Locale.ENGLISH, "manageNote('%d','%d','%d',%s)", BibleState.bookId, BibleState.chapterId, verseId, hasNote));
    }

    private void updateHighlight(int verseId, int r, int g, int b) {
        // A grey of 68,68,68 counts as no highlight. For example, 68,68,68 passes false, while
        // 255,230,0 passes true.
        boolean hasHighlight = !(r == b && b == g && r == 68);
        runAction(String.format(Locale.ENGLISH, "highlightVerse('%d',%d,%d,%d,%s)", verseId, r, g, b, hasHighlight));
    }
    //endregion

    //region Javascript Action Helpers
    private void runAction(String action) {
        // Page action functions all carry the "act_" prefix. For example,
        // runAction("removeAllUnderlines()") runs "javascript:act_removeAllUnderlines()".
        runScript("act_" + action);
    }

    private void runScript(String script) {
        // loadUrl with the javascript: scheme runs the script in the page already loaded. The null
        // check allows calls before the view exists.
        if (mWebView != null) {
            mWebView.loadUrl("javascript:" + script);
        }
    }
    //endregion

    //region Highlights
    private static void configureHighlightSwatches(final Context context, final WeakReference<BibleFragment> weakFragment,
                                                 final View containerView, final VerseActionResponseHandler actionResponse, final ArrayList<String> linkUrls) {
        // The method is static and reaches the fragment only through the weak reference, so the
        // swatch listeners do not keep it alive. An empty selection leaves the swatches as they
        // are.
        if(linkUrls.size() == 0) return;

        String[] verseValues = LinkHandler.getUrlVals(linkUrls.get(0), "actions/");
        final int bookId = Integer.valueOf(verseValues[1]);
        final int chapterId = Integer.valueOf(verseValues[2]);
        final int verseId = Integer.valueOf(verseValues[3]);

        // The current colour is read from the first selected verse. A missing or empty value
        // counts as "none".
        String highlight = BibleUserFormatting.getHighlight(context, bookId, chapterId, verseId);
        if (highlight == null || highlight.equals("")) {
            highlight = "none";
        }
        final String currentHighlight = highlight;

        final String[] colors = BibleUserFormatting.availableHighlightColors(context);
        for (final String colorName : colors) {
            // Each swatch is found by the id "bible_layout_action_highlight_" plus the lower-case
            // colour name, and colours without a matching view are skipped.
            int viewId = AndroidUtil.getIdResId("bible_layout_action_highlight_" + colorName.toLowerCase(Locale.ENGLISH));
            final LinearLayout swatch = (LinearLayout)containerView.findViewById(viewId);

            if (swatch != null) {
                final int color = BibleUserFormatting.getColor(context, colorName);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(15);
                shape.setColor(color);

                // The active colour gets an 8-wide blue ring and all others a 6-wide light grey
                // one. "none" is active when the verse has no highlight or a deleted one.
                if ((colorName.equals("none") && (currentHighlight.equals("[DELETED]") || currentHighlight.equals("none"))) ||
                        currentHighlight.equals(BibleUserFormatting.highlightColors(context).get(colorName))) {
                    shape.setStroke(8, Color.parseColor("blue"));
                } else {
                    shape.setStroke(6, context.getResources().getColor(R.color.light_gray));
                }

                swatch.setBackgroundDrawable(shape);
                swatch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the swatch is made square only
                        // once, with its height set to its laid-out width.
                        AndroidUtil.supportRemoveOnGlobalLayoutListener(swatch, this);

                        int width = swatch.getWidth();
                        ViewGroup.LayoutParams params = swatch.getLayoutParams();
                        params.width = width;
                        params.height = width;
                        swatch.invalidate();
                        swatch.requestLayout();
                    }
                });
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The packed colour is split into its channels. For example, 0xFFFFE600
                        // gives r 255, g 230, b 0.
                        int r = (color >> 16) & 0xff;
                        int g = (color >> 8) & 0xff;
                        int b = (color >> 0) & 0xff;
                        actionResponse.onHighlightUpdate(linkUrls, r, g, b);

                        // "none" is stored as an empty string. Every selected verse gets the
                        // colour, not only the first.
                        String colorCode = colorName.equals("none") ? "" : BibleUserFormatting.highlightColors(context).get(colorName);
                        for (String s : linkUrls) {
                            String[] vals = LinkHandler.getUrlVals(s, "actions/");
                            int bkId = Integer.valueOf(vals[1]);
                            int chapId = Integer.valueOf(vals[2]);
                            int verId = Integer.valueOf(vals[3]);

                            BibleUserFormatting.addHighlight(context, colorCode, bkId, chapId, verId);
                        }

                        if (User.isLoggedIn()) {
                            WPClient.syncCurrentUserBibleFormat(new WeakReference<>(context), new JsonTextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    super.onSuccess(statusCode, headers, responseString);
                                    if (weakFragment.get() != null) {
                                        weakFragment.get().updateBibleFormatting();
                                        weakFragment.get().manageBookmark();
                                        weakFragment.get().updateBibleBookmark();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }
                            });
                        }
                        // Running the setup again moves the blue ring to the colour just chosen.
                        // It replaces the click listeners and adds a fresh one-shot layout
                        // listener.
                        configureHighlightSwatches(context, weakFragment, containerView, actionResponse, linkUrls);
                    }
                });
            }
        }
    }
    //endregion
}
