/*
 * Holds the current reading position in process-wide static fields and moves it one chapter at a
 * time across book boundaries. The next and previous helpers only compute a book and chapter pair,
 * which serves both to build titles and, through the update methods, to move the position. Book
 * names and chapter counts come from DBHandler. The value -1 marks a field with no value, and
 * verseId returns to -1 on every move.
 */
package com.garlatra.data.model.bible;

import android.content.Context;

import com.garlatra.handlers.DBHandler;

public class BibleState {
    /**
     * Starts true, so the first check reports that a refresh is needed.
     */
    private static boolean needsRefresh = true;

    public static int MAX_BOOK_ID       = 66;

    public static int bookId            = -1;
    public static int chapterId         = -1;
    /**
     * Chapter count of the current book, which getNextBookChapterId compares against, so it has to
     * match bookId.
     */
    public static int chapterCount      = -1;
    public static int verseId           = -1;

    public static BibleLoadData toBibleLoadData() {
        return new BibleLoadData(bookId, chapterId, verseId);
    }

    public static String getCurrentBookName(Context context) {
        return getBookName(context, bookId);
    }

    public static String getBookName(Context context, int bookId){
        return DBHandler.getInstance().getBookName(context, bookId);
    }

    public static void updateToNextBookChapter(Context context) {
        int previousBookId = bookId;

        int[] nextBookChapterId = getNextBookChapterId();
        bookId              = nextBookChapterId[0];
        chapterId           = nextBookChapterId[1];
        // The chapter count is reloaded from the database only when the book actually changed.
        if(previousBookId != bookId) {
            chapterCount = DBHandler.getInstance().getChapterCount(context, bookId);
        }
        verseId             = -1;
    }

    public static void updateToPreviousBookChapter(Context context) {
        int previousBookId = bookId;

        int[] prevBookChapterId = getPreviousBookChapterId(context);
        bookId          = prevBookChapterId[0];
        chapterId       = prevBookChapterId[1];
        if(previousBookId != bookId){
            chapterCount = DBHandler.getInstance().getChapterCount(context, bookId);
        }
        verseId         = -1;
    }

    public static int[] getNextBookChapterId() {
        int nextChapterId       = chapterId + 1;
        int nextBookId          = bookId;

        // Going past the last chapter wraps to chapter 1 of the following book. For example, book
        // 66 at its last chapter gives {1, 1}.
        if(nextChapterId > chapterCount) {
            nextChapterId   = 1;
            nextBookId      = getNextBookId();
        }

        return new int[]{nextBookId, nextChapterId};
    }

    public static int[] getPreviousBookChapterId(Context context) {
        int prevChapterId      = chapterId - 1;
        int prevBookId         = bookId;

        // Going before chapter 1 moves to the last chapter of the preceding book. Its count is
        // fetched here because chapterCount holds the current book's count, and book 1 wraps to
        // book 66.
        if(prevChapterId < 1) {
            prevBookId          = getPreviousBookId();
            prevChapterId  = DBHandler.getInstance().getChapterCount(context, prevBookId);
        }

        return new int[]{prevBookId, prevChapterId};
    }

    public static int getNextBookId() {
        int nextBookId = bookId + 1;

        if(nextBookId > MAX_BOOK_ID) {
            nextBookId = 1;
        }

        return nextBookId;
    }

    public static int getPreviousBookId() {
        int prevBookId = bookId - 1;

        if(prevBookId < 1) {
            prevBookId = MAX_BOOK_ID;
        }

        return prevBookId;
    }

    public static String getNextBookChapterTitle(Context context) {
        int[] nextBookChapterId = getNextBookChapterId();
        String bookName = getBookName(context, nextBookChapterId[0]);
        return String.format("%s %d", bookName, nextBookChapterId[1]);
    }

    public static String getPreviousBookChapterTitle(Context context) {
        int[] prevBookChapterId = getPreviousBookChapterId(context);
        String bookName = getBookName(context, prevBookChapterId[0]);
        return String.format("%s %d", bookName, prevBookChapterId[1]);
    }

    /**
     * Reads and clears the flag, so only the first caller after setNeedsRefresh sees true.
     */
    public static boolean needsRefresh() {
        boolean isRefreshRequired = BibleState.needsRefresh;
        BibleState.needsRefresh = false;

        return isRefreshRequired;
    }

    public static void setNeedsRefresh() {
        needsRefresh = true;
    }
}
