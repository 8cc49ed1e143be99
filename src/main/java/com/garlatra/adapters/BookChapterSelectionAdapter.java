/*
 * Shows one list row per book, each holding the book name and a non-scrolling grid of its
 * chapters. The rows reuse views through a ViewHolder, but each bind gives the grid a fresh
 * adapter built from item.getChapters(). Every grid reports clicks to the one listener passed in
 * at construction.
 */
package com.garlatra.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.NonScrollableGridView;
import com.garlatra.data.model.bible.BookChapterGridItem;
import com.garlatra.helpers.utility.AndroidUtil;

import java.util.List;

public class BookChapterSelectionAdapter extends ArrayAdapter<BookChapterGridItem>{

    /**
     * Shared by all chapter grids, so a click handler must use the AdapterView it receives to tell
     * which book's grid was tapped.
     */
    AdapterView.OnItemClickListener mGridOnItemClickListener;

    public BookChapterSelectionAdapter(Context context, List<BookChapterGridItem> bookChapterItems, AdapterView.OnItemClickListener gridOnItemClickListener) {
        super(context, R.layout.list_item_bible_passage_selection, bookChapterItems);
        mGridOnItemClickListener = gridOnItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        BookChapterGridItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_bible_passage_selection, parent, false);
            vh = new ViewHolder();
            vh.bookNameText = (FontTextSizeTextView) convertView.findViewById(R.id.list_item_bible_passage_selection_text_view);
            vh.chapterGrid = (NonScrollableGridView) convertView.findViewById(R.id.list_item_bible_passage_selection_grid_view);
            Point screenSize = AndroidUtil.getScreenSize(getContext());
            // Columns come from screen width in pixels divided by 180 with integer division, e.g.
            // a 1080 px wide screen gives 6 columns and 1000 px gives 5. This runs only when a row
            // is inflated, so recycled rows keep the count computed at that time.
            vh.chapterGrid.setNumColumns(screenSize.x/180);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.bookNameText.setText(item.bookName);
        // A new grid adapter is needed on every bind because a recycled row may still hold the
        // chapters of a different book.
        ArrayAdapter gridAdapter = new ArrayAdapter<>(getContext(),
                R.layout.grid_item_book_chapter,
                R.id.grid_item_text_book_chapter,
                item.getChapters());
        vh.chapterGrid.setAdapter(gridAdapter);
        vh.chapterGrid.setOnItemClickListener(mGridOnItemClickListener);

        return convertView;
    }

    private class ViewHolder
    {
        FontTextSizeTextView bookNameText;
        NonScrollableGridView chapterGrid;
    }

}
