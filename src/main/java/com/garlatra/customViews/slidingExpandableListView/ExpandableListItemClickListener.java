/*
 * Callback that receives the item whose list entry was just expanded.
 */
package com.garlatra.customViews.slidingExpandableListView;

public interface ExpandableListItemClickListener {
    public void onItemExpanded(Object item);
}
