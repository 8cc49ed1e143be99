/*
 * Identifies a Bible position by book, chapter and verse.
 */
package com.garlatra.data.model.bible;

public class BibleLoadData {
    public int bookId = 1;
    public int chapterId = 1;
    public int verseId = 1;
    public BibleLoadData(int bookId, int chapterId, int verseId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.verseId = verseId;
    }

    /**
     * Equality uses only book and chapter, so (1,2,5) equals (1,2,9). hashCode follows the same
     * rule and gives 31*1+2 = 33 for both.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if(obj != null && obj instanceof BibleLoadData) {
            BibleLoadData other = (BibleLoadData)obj;

            if(this.bookId == other.bookId && this.chapterId == other.chapterId) {
                equal = true;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        return 31 * bookId + chapterId;
    }
}
