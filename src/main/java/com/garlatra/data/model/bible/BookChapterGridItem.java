/*
 * Holds one book's id, name and chapter count for a grid, and builds its chapter labels on demand.
 */
package com.garlatra.data.model.bible;

import java.util.ArrayList;
import java.util.List;

public class BookChapterGridItem {

    public int bookId;
    public String bookName;
    public int chapterCount;
    List<String> mChapters;

    public BookChapterGridItem(int bookId, String bookName, int chapterCount) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterCount = chapterCount;
    }

    /**
     * Builds the labels "1" through chapterCount once and caches them, so later changes to
     * chapterCount are not reflected; a count of zero gives an empty list.
     */
    public List<String> getChapters() {
        if (mChapters == null) {
            mChapters = new ArrayList<>();
            for (int chapterId = 1; chapterId <= this.chapterCount; chapterId++) {
                mChapters.add(String.format("%d", chapterId));
            }
            return mChapters;
        } else {
            return mChapters;
        }
    }
}
