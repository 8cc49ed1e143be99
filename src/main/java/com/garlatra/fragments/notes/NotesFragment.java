/*
 * Shows the user's verse notes in a sectioned list, with one section per book that has notes and
 * one row per noted verse. Row counts, row views and click handlers each query BibleUserFormatting
 * again, using the section index into mBookIDs and the row index into that book's notes. Tapping a
 * row asks the host activity, which must implement BibleFragmentListener, to open the Bible at
 * that verse. Long-pressing confirms, then deletes the note by saving empty text, reloads the list
 * and syncs when the user is logged in. refresh() reloads mBookIDs and notifies the adapter, so it
 * needs onCreateView to have run first.
 */
package com.garlatra.fragments.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class NotesFragment extends android.support.v4.app.Fragment implements IFragment {

    public static final String FRAG_NAME = NotesFragment.class.getSimpleName();

    // FRAGMENT
    FontTextSizeTextView mEmptyText;
    HeaderListView mListView;
    // ADAPTER
    SectionAdapter mAdapter;
    /**
     * Book IDs that have at least one note; position in this list is the section index. refresh()
     * replaces the list, and the adapter's methods read this field on every call.
     */
    List<Integer> mBookIDs;
    // VIEW
    LayoutInflater mInflater;
    // INTERFACE
    BibleFragment.BibleFragmentListener mCallBack;


    public NotesFragment() {
        // Required empty public constructor
    }

    public static NotesFragment newInstance() {
        NotesFragment fragment = new NotesFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails fast when the host activity lacks the listener, so a wrong host is caught
        // at attach time rather than on the first row tap.
        try {
            mCallBack = (BibleFragment.BibleFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BibleFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // SAVE OUR INFLATER FOR LATER
        mInflater = inflater;
        // INFLATE FRAGMENT
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        // GET OUR NOTES
        mBookIDs = BibleUserFormatting.getAllNotesBookIDs(getActivity());

        //UI LOGIC
        mEmptyText = (FontTextSizeTextView) view.findViewById(R.id.empty);
        mListView = (HeaderListView) view.findViewById(R.id.list_view);

        // Sections are books and rows are noted verses; nothing is cached, so every count and row
        // is read from storage when the list asks for it.
        mAdapter = new SectionAdapter() {
            // SECTION -BOOKS
            @Override
            public int numberOfSections() {
                // With no books left, the list's header views are dropped and no sections are
                // reported, which also leaves the adapter empty for the empty-text check.
                if (mBookIDs.size() == 0) {
                    mListView.removeAllHeaderViews();
                    return 0;
                }
                else {
                    return mBookIDs.size();
                }
            }
            // ROWS - NOTED VERSES
            @Override
            public int numberOfRows(int section) {
                // Sections past the end of mBookIDs report zero rows instead of throwing. Each
                // call reads that book's notes again.
                if (section < mBookIDs.size()) {
                    int bookID = mBookIDs.get(section);
                    List<Map<String, String>> notedVerses = BibleUserFormatting.getAllNotesVerses(getActivity(), bookID);
                    return  notedVerses.size();
                }
                else {
                    return 0;
                }

            }

            @Override
            public Object getRowItem(int sectionIndex, int rowIndex) {
                // Always null; row content is fetched directly in getRowView instead.
                return null;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                // Every section has a header, all of view type 0, which getSectionHeaderView
                // checks before inflating and binding.
                return true;
            }

            @Override
            public int getSectionHeaderViewTypeCount() {
                return 1;
            }

            @Override
            public int getSectionHeaderItemViewType(int section) {
                return 0;
            }

            @Override
            public View getRowView(final int _section, final int _row, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflation happens only when no recycled view is passed in; the root of this
                    // layout is itself the text view cast below.
                    convertView = mInflater.inflate(getResources().getLayout(R.layout.list_item_basic_row), null);
                }

                // update row
                final Map<String,String> verse = BibleUserFormatting.getAllNotesVerses(getActivity(),
                        mBookIDs.get(_section)).get(_row);

                FontTextSizeTextView rowText = (FontTextSizeTextView) convertView;
                // For a note on chapter 3, verse 16 this shows "3:16 " followed by the note text.
                rowText.setText(verse.get("chapterID") + ":" + verse.get("verseID") + " " + verse.get("note"));

                // long click
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    // Deleting is refused with a login alert when the current language uses
                    // accounts and nobody is logged in. Returning true consumes the press, so the
                    // click listener does not also fire.
                    @Override
                    public boolean onLongClick(View v) {
                        // show dialog
                        if (Settings.getInstance().currentLangHasAccounts() && !User.isLoggedIn()) {
                            MainActivity.showNotLoggedInAlert(NotesFragment.this.getContext(), "note");
                        } else {
                            removeItemFromList(_section, _row);
                        }
                        return true;
                    }
                });
                // single click
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SWITCH TO BIBLE AT THIS VERSE
                        int bookID = mBookIDs.get(_section);
                        // The verse is looked up again at click time from the section and row
                        // captured when the view was bound.
                        Map<String,String> verse = BibleUserFormatting.getAllNotesVerses(getActivity(), bookID).get(_row);
                        // Chapter and verse are stored as strings; a non-numeric value would throw
                        // NumberFormatException here.
                        int chapterID = Integer.parseInt(verse.get("chapterID"));
                        int verseID = Integer.parseInt(verse.get("verseID"));
                        // Navigation itself is left to the host activity.
                        mCallBack.switchToBible(bookID, chapterID, verseID);
                    }
                });

                return convertView;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section,
                                       int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

                int bookID = mBookIDs.get(section);
                Map<String,String> verse = BibleUserFormatting.getAllNotesVerses(getActivity(), bookID).get(row);
                final int chapterID = Integer.parseInt(verse.get("chapterID"));
                final int verseID = Integer.parseInt(verse.get("verseID"));
            }

            @Override
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
                if (convertView == null && getSectionHeaderItemViewType(section) == 0) {
                    // A header view is inflated only when none is recycled; its root is the text
                    // view that receives the book name.
                    convertView = mInflater.inflate(getResources().getLayout(R.layout.list_item_basic_section_header), null);
                }
                // check
                if (getSectionHeaderItemViewType(section) == 0) {
                    DBHandler dbHandler = DBHandler.getInstance();
                    // Stays empty when the section is past the end of mBookIDs, so a stale index
                    // shows a blank header.
                    String bookName = "";
                    if (section < mBookIDs.size()) {
                        int bookID = mBookIDs.get(section);
                        bookName = dbHandler.getBookName(getActivity(), bookID);
                    }
                    //get the specific text view from layout
                    FontTextSizeTextView vText = (FontTextSizeTextView) convertView;
                    vText.setText(bookName);
                }

                // The background colour is applied on every bind, recycled views included.
                convertView.setBackgroundColor(getResources().getColor(R.color.light_gray));
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);

        // Registered after setAdapter; runs after every notifyDataSetChanged, including the ones
        // from refresh().
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The empty message is shown only when the current language is reported as English
                // and the adapter has no items; in every other case it stays hidden.
                if(Settings.getInstance().getCurrentLangAsEnglish().equals("English") && mAdapter.getCount() <= 0) {
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    mEmptyText.setVisibility(View.GONE);
                }
            }

        });

        // RETURN VIEW
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes; onCreateView still runs again and
        // builds a new adapter.
        setRetainInstance(true);
    }

    @Override
    public boolean refresh() {
        Log.i("NotesFragment.refresh()", "Refreshing about fragment! Language: " + Locale
                .getDefault());

        // Reloading the field is enough, because the adapter reads mBookIDs on each call.
        mBookIDs = BibleUserFormatting.getAllNotesBookIDs(getActivity());

        // Invalidated first so the list drops its old rows, then changed so it asks the adapter
        // for fresh counts and views.
        mAdapter.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Shows a confirmation dialog; section and row are resolved to a verse only once OK is
     * pressed.
     */
    protected void removeItemFromList(final int section, final int row) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage(getString(R.string.dialog_list_delete));

        alert.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK
                        // DELETE ITEM AT POSITION
                        int bookID = mBookIDs.get(section);
                        Map<String,String> verse = BibleUserFormatting.getAllNotesVerses(getActivity(), bookID).get(row);
                        int chapterID = Integer.parseInt(verse.get("chapterID"));
                        int verseID = Integer.parseInt(verse.get("verseID"));
                        // Deletion writes an empty note for the verse, which takes it out of the
                        // noted verses and, if it was the book's last note, out of mBookIDs.
                        BibleUserFormatting.addNote(getActivity(), "", bookID, chapterID, verseID);
                        mAdapter.notifyDataSetInvalidated();
                        refresh();

                        // Local deletion always happens; the server sync runs only for a logged-in
                        // user.
                        if (User.isLoggedIn()) {

                            // The pending request holds the fragment weakly, so a finished
                            // fragment is not kept alive and is not refreshed.
                            final WeakReference<NotesFragment> weakFragment = new WeakReference<NotesFragment>
                                    (NotesFragment.this);

                            WPClient.syncCurrentUserBibleFormat(new WeakReference<Context>(getContext()),
                                    new JsonTextHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String
                                        response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (weakFragment.get() != null) {
                                        weakFragment.get().refresh();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      String errorResponse, Throwable t) {
                                    // Failure is handed to the superclass only; the local deletion
                                    // is kept.
                                    super.onFailure(statusCode, headers, errorResponse, t);
                                }
                            });
                        }
                    }
                });

        alert.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel closes the dialog with no changes.
                        dialog.dismiss();
                    }
        });

        alert.show();

    }

}
