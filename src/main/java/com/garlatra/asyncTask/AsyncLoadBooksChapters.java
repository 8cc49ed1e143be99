/*
 * Reads every row of the Writers table, ordered by writerId, into grid items that hold the id,
 * name and chapter count. The work runs off the UI thread and the list is returned as the task
 * result.
 */
package com.garlatra.asyncTask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.garlatra.data.model.bible.BookChapterGridItem;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.utility.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class AsyncLoadBooksChapters extends AsyncTask<Void, Void, List<BookChapterGridItem>> {
    Context mContext;

    public AsyncLoadBooksChapters(Context context) {
        mContext = context;
    }

    @Override
    protected List<BookChapterGridItem> doInBackground(Void... params) {
        List<BookChapterGridItem> items = new ArrayList<>();

        Cursor cursor = DBHandler.getInstance().query(mContext, "Writers", "", "writerId ASC");
        // moveToNext starts before the first row, so each row is read once and an empty table
        // yields an empty list.
        while (cursor.moveToNext()) {
            int bookId = CursorUtils.getInt(cursor, "writerId");
            String bookName = CursorUtils.getString(cursor, "writerName");
            int chapterCount = CursorUtils.getInt(cursor, "chapterCount");
            items.add(new BookChapterGridItem(bookId, bookName, chapterCount));
        }
        cursor.close();

        return items;
    }
}
