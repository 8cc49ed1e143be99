/*
 * Wraps a ListAdapter so that at most one row shows its expandable view at a time. Every call
 * except getView is passed on to the wrapped adapter, and the wrapped adapter's change events are
 * relayed so the list redraws. getView binds the wrapped row, shows or hides its expandable view
 * from mExpandedPosition, and hooks the row's toggle view to toggle(). toggle() changes only that
 * one field and calls notifyDataSetChanged, so every visible row is bound again with the new
 * state.
 */
package com.garlatra.customViews.slidingExpandableListView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter whose rows hold a toggle view and an expandable view. Clicking the toggle
 * opens that row's expandable view and closes any other; clicking it again closes it. Each
 * opening reports the row's item through onItemExpanded.
 */
public class SlideExpandableListAdapter extends BaseAdapter {

    private final ListAdapter mWrapped;
    /**
     * Ids looked up inside each bound row; a row lacking either view is returned without that part
     * being handled.
     */
    private final int mToggleButtonId;
    private final int mExpandableViewId;
    private final ExpandableListItemClickListener mListener;
    /** The open row, or -1 when all are closed. */
    private int mExpandedPosition = -1;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId,
                                      ExpandableListItemClickListener listener) {
        mWrapped = wrapped;
        mToggleButtonId = toggleButtonId;
        mExpandableViewId = expandableViewId;
        mListener = listener;
        // The ListView observes only this adapter, so without this relay it would keep showing
        // stale rows after the wrapped data changes.
        mWrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = mWrapped.getView(position, convertView, parent);
        View expandable = view.findViewById(mExpandableViewId);
        if (expandable != null) {
            // Recycled rows may come from an open row, so the state is set on every bind.
            expandable.setVisibility(position == mExpandedPosition ? View.VISIBLE : View.GONE);
        }
        View toggle = view.findViewById(mToggleButtonId);
        if (toggle != null) {
            // A new listener is set on every bind, so a recycled toggle view opens the row it now
            // shows, not the row it was first made for.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
        }
        return view;
    }

    /**
     * Opens the row at position, closing the open one, or closes it when it is the open one.
     */
    private void toggle(int position) {
        // Example: with row 2 open, clicking row 2 sets -1 and closes it without calling the
        // listener; clicking row 5 sets 5, reports item 5, and row 2 closes on the redraw.
        if (mExpandedPosition == position) {
            mExpandedPosition = -1;
        } else {
            mExpandedPosition = position;
            if (mListener != null) {
                mListener.onItemExpanded(getItem(position));
            }
        }
        // A single redraw rebinds all visible rows, which hides the old row and shows the new one
        // together.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }
}
