// Replacement for HeaderListView (not served here): a ListView showing a SectionAdapter's sections and passing row clicks to it.
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's HeaderListView is a RelativeLayout holding a ListView, and it pins the current
 * section's header at the top. This stub is the ListView itself and pins nothing.
 */
public class HeaderListView extends ListView {

    private final List<View> mHeaderViews = new ArrayList<>();

    public HeaderListView(Context context) {
        super(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(final SectionAdapter adapter) {
        super.setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int adapterPosition = position - getHeaderViewsCount();
                if (adapterPosition >= 0 && adapterPosition < adapter.getCount()) {
                    adapter.onItemClick(parent, view, adapterPosition, id);
                }
            }
        });
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        mHeaderViews.add(v);
    }

    @Override
    public boolean removeHeaderView(View v) {
        mHeaderViews.remove(v);
        return super.removeHeaderView(v);
    }

    /** Removes the views added with addHeaderView. */
    public void removeAllHeaderViews() {
        for (View header : new ArrayList<>(mHeaderViews)) {
            removeHeaderView(header);
        }
    }
}
