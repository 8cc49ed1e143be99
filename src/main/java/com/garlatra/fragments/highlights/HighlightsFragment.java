/*
 * Lists the user's highlighted verses grouped by book, with one section header per book and one
 * row per verse. mBookIDs is loaded when the view is created and reloaded by refresh. The adapter
 * reads verse lists from BibleUserFormatting on every call instead of caching them. Tapping a row
 * asks the host activity, which must implement BibleFragmentListener, to open the verse. A long
 * press confirms removal through removeItemFromList, which rewrites the highlight, refreshes the
 * list and syncs for logged-in users, while a DataSetObserver shows the empty text whenever the
 * adapter has no items.
 */
package com.garlatra.fragments.highlights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.fragments.bible.BibleFragment;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.api.JsonTextHttpResponseHandler;
import com.garlatra.helpers.api.WPClient;
import com.garlatra.interfaces.Fragments.IFragment;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HighlightsFragment extends Fragment implements IFragment
{
    public static final String FRAG_NAME = HighlightsFragment.class.getSimpleName();

    /**
     * Host activity cast in onAttach and used to jump to a tapped verse.
     */
    BibleFragment.BibleFragmentListener mCallBack;
    FontTextSizeTextView mEmptyText;
    /**
     * Book IDs from getAllHighlightedBookIDs; each section index is an index into this list.
     */
    List<Integer> mBookIDs;
    /**
     * Kept from onCreateView so the adapter can inflate row and header views.
     */
    LayoutInflater mInflater;
    SectionAdapter mAdapter;
    HeaderListView mListView;

    public static HighlightsFragment newInstance()
    {
        HighlightsFragment fragment = new HighlightsFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the listener fails here, with a message naming the
            // activity, rather than later when a row is tapped.
            mCallBack = (BibleFragment.BibleFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement BibleFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_highlights, container, false);

        mBookIDs = BibleUserFormatting.getAllHighlightedBookIDs(getActivity());

        mEmptyText = (FontTextSizeTextView) view.findViewById(R.id.empty);
        mListView = (HeaderListView) view.findViewById(R.id.list_view);

        mAdapter = new SectionAdapter()
        {
            @Override
            public int numberOfSections()
            {
                // With no books, the list's header views are removed before zero sections are
                // reported.
                if (mBookIDs.size() == 0)
                {
                    mListView.removeAllHeaderViews();
                }
                return mBookIDs.size();
            }

            @Override
            public int numberOfRows(int section)
            {
                // Queried again on each call, so row counts follow the stored highlights without a
                // cache.
                return BibleUserFormatting.getAllHighlightedVerses(getActivity(), mBookIDs.get(section)).size();
            }

            @Override
            public Object getRowItem(int section, int row)
            {
                return null;
            }

            @Override
            public boolean hasSectionHeaderView(int section)
            {
                return mBookIDs.size() > 0;
            }

            @Override
            public View getRowView(final int section, final int row, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    // Inflated only when no recycled view is passed in; a reused view has its
                    // text, colour and listeners set again below.
                    convertView = mInflater.inflate(getResources().getLayout(R.layout.list_item_basic_row), null);
                }

                // Each verse map holds string values under bookID, chapterID, verseID and
                // highlight; the IDs are parsed to ints for the database lookup.
                Map<String, String> content = BibleUserFormatting.getAllHighlightedVerses(getActivity(), mBookIDs.get(section)).get(row);
                DBHandler localDB = DBHandler.getInstance();
                int bookID = Integer.parseInt(content.get("bookID"));
                int chapterID = Integer.parseInt(content.get("chapterID"));
                int verseID = Integer.parseInt(content.get("verseID"));

                FontTextSizeTextView view = (FontTextSizeTextView) convertView;
                view.setSingleLine(true);
                view.setEllipsize(TextUtils.TruncateAt.END);
                // A single line with an end ellipsis keeps a long verse to one row.
                view.setHorizontallyScrolling(false);

                // Row text is chapter:verse and then the stripped verse text, so chapter 3 verse
                // 16 starts with "3:16 ".
                view.setText(content.get("chapterID") + ":" + content.get("verseID") + " " + localDB.getStrippedVerse(getActivity(), bookID, chapterID, verseID));
                // The row background is the colour BibleUserFormatting maps the stored highlight
                // value to.
                convertView.setBackgroundColor(BibleUserFormatting.getColor(getActivity(), content.get("highlight")));

                convertView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // When the current language has accounts, a user who is not logged in sees
                        // an alert instead of the removal dialog; returning true consumes the long
                        // press so the click listener does not also fire.
                        if (Settings.getInstance().currentLangHasAccounts() && !User.isLoggedIn())
                        {
                            MainActivity.showNotLoggedInAlert(getContext(), "highlight");
                        }
                        else
                        {
                            removeItemFromList(section, row);
                        }

                        return true;
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // IDs are read again at click time from the stored data, using the section
                        // and row captured when the row was bound.
                        int bookID = mBookIDs.get(section);
                        Map<String, String> content = BibleUserFormatting.getAllHighlightedVerses(getActivity(), bookID).get(row);
                        int chapterID = Integer.parseInt(content.get("chapterID"));
                        int verseID = Integer.parseInt(content.get("verseID"));

                        mCallBack.switchToBible(bookID, chapterID, verseID);
                    }
                });
                return convertView;
            }

            @Override
            public int getSectionHeaderViewTypeCount()
            {
                // One header type only, numbered 0, so the type checks in getSectionHeaderView
                // always pass.
                return 1;
            }

            @Override
            public int getSectionHeaderItemViewType(int section)
            {
                return 0;
            }

            @Override
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
            {
                if (convertView == null && getSectionHeaderItemViewType(section) == 0)
                {
                    convertView = mInflater.inflate(getResources().getLayout(R.layout.list_item_basic_section_header), null);
                }

                if (getSectionHeaderItemViewType(section) == 0)
                {
                    DBHandler localDB = DBHandler.getInstance();
                    // The header text is the book name DBHandler returns for the section's book
                    // ID.
                    String book = localDB.getBookName(getActivity(), mBookIDs.get(section));
                    FontTextSizeTextView view = (FontTextSizeTextView) convertView;
                    view.setText(book);
                }

                convertView.setBackgroundColor(getResources().getColor(R.color.light_gray));

                return convertView;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, final View view, final int section, final int row, long id)
            {
                super.onRowItemClick(parent, view, section, row, id);

                int bookID = mBookIDs.get(section);
                Map<String, String> content = BibleUserFormatting.getAllHighlightedVerses(getActivity(), bookID).get(row);
                int chapterID = Integer.parseInt(content.get("chapterID"));
                int verseID = Integer.parseInt(content.get("verseID"));
            }
        };
        mListView.setAdapter(mAdapter);

        mAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // The adapter's count decides the empty text: zero shows it, and any other count
                // hides it.
                if (mAdapter.getCount() > 0)
                {
                    mEmptyText.setVisibility(View.GONE);
                }
                else
                {
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Keeping the instance across configuration changes keeps mCallBack, mBookIDs and mAdapter
        // while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public boolean refresh()
    {
        Log.i(FRAG_NAME, "Refreshing about fragment! Language: " + Locale.getDefault());

        // Reloads the book list before notifying, so the adapter's next calls see the new
        // sections; the notifications also run the observer that updates the empty text.
        mBookIDs = BibleUserFormatting.getAllHighlightedBookIDs(getActivity());
        mAdapter.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged();

        return true;
    }

    protected void removeItemFromList(final int section, final int row)
    {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.dialog_list_delete));
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Section and row are turned into IDs only when OK is pressed, against the data
                // stored at that moment.
                int bookID = mBookIDs.get(section);
                Map<String, String> content = BibleUserFormatting.getAllHighlightedVerses(getActivity(), bookID).get(row);
                int chapterID = Integer.parseInt(content.get("chapterID"));
                int verseID = Integer.parseInt(content.get("verseID"));
                // Writes an empty highlight value for the verse through addHighlight.
                BibleUserFormatting.addHighlight(getActivity(), "", bookID, chapterID, verseID);
                mAdapter.notifyDataSetInvalidated();

                // refresh reloads mBookIDs and redraws the list from the stored data.
                refresh();

                if (User.isLoggedIn())
                {
                    // The weak reference lets the fragment be collected while the request runs;
                    // onSuccess refreshes only if the fragment still exists.
                    final WeakReference<HighlightsFragment> weakFragment = new WeakReference<>(HighlightsFragment.this);
                    WPClient.syncCurrentUserBibleFormat(new WeakReference<>(HighlightsFragment.this.getContext()), new JsonTextHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString)
                        {
                            super.onSuccess(statusCode, headers, responseString);

                            if (weakFragment.get() != null)
                                weakFragment.get().refresh();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                        {
                            // Failure only delegates to the base handler, and the list stays as
                            // refreshed locally.
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
            }
        });
        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Canceled.
                dialog.dismiss();
            }
        });
        // Nothing is changed until the user presses OK; cancel only dismisses the dialog.
        alert.show();
    }
}
