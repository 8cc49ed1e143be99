/*
 * Notification that shows one or more Bible verses, built on the date and repeat handling of
 * SPKNotification. Id 0 marks the daily verse, which changes the title, the first verse, the
 * repeat text and the sort order. The constructor moves the stored date to the next firing after
 * now, while text and title are built on demand through BibleContentHelper.
 */
package com.garlatra.data.model.notification;

import android.content.Context;

import com.garlatra.R;
import com.garlatra.handlers.LinkHandler;
import com.garlatra.helpers.BibleContentHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Ordered with the daily verse first, then by book id alone, while equality goes by id, so
 * compareTo can return 0 for unequal notifications.
 */
public class VerseNotification extends SPKNotification implements Comparable<VerseNotification>, Serializable  {
    private static final long serialVersionUID = -4091831337246035009L;

    /**
     * Used as the first verse only for the daily verse; defaults to 1 until setVerseId is called.
     */
    int mVerseId = 1;

    int mBookId;
    int mChapterId;
    List<String> mVerses;

    public VerseNotification(Context context, int id, Calendar notificationDate, List<Integer> repeatDates, int bookId, int chapterId, List<String> verses) {
        super(id, notificationDate, repeatDates);

        // The superclass fields are already set here, so the next date can be worked out from
        // them. A one-off notification whose date has passed gets null, and its date is kept
        // unchanged.
        Calendar nextDate = nextNotificationDateAfterNow();
        if (null != nextDate) {
            setNotificationDate(nextDate);
        }

        mBookId = bookId;
        mChapterId = chapterId;
        mVerses = verses;
    }

    public void setBookId(int bookId) { mBookId = bookId; }

    public void setChapterId(int chapterId) { mChapterId = chapterId; }

    public void setVerseId(int verseId) { mVerseId = verseId; }

    public boolean isDaily() { return getId() == 0; }

    public int getBookId() {
        return mBookId;
    }

    public int getChapterId() {
        return mChapterId;
    }

    /**
     * Falls back to 1 when there are no verses or the parsed link has fewer than four values.
     */
    public int getFirstVerseId() {
        int verseId = 1;

        if (isDaily()) {
            verseId = mVerseId;
        }
        else if (mVerses != null && mVerses.size() > 0 &&
                LinkHandler.getUrlVals(mVerses.get(0), "actions/") != null &&
                LinkHandler.getUrlVals(mVerses.get(0), "actions/").length > 3) {
            // TODO: Better process the verse link
            verseId = Integer.valueOf(LinkHandler.getUrlVals(mVerses.get(0), "actions/")[3]);
        }

        return verseId;
    }

    @Override
    public String repeatsText(Context context) {
        // A daily verse with no repeat days reads as never, even when active. Any active non-daily
        // notification uses the superclass text, which for a one-off shows its date.
        if (mIsActive && (!isDaily() || getRepeatDates() != null && getRepeatDates().size() != 0)) {
            return super.repeatsText(context);
        }
        else {
            return context.getString(R.string.repeating_never);
        }
    }

    @Override
    public String getTitle(Context context) {
        return (isDaily()) ? context.getString(R.string.daily_verse_title) : BibleContentHelper.createActionTitle(context, mVerses);
    }

    @Override
    public String getText(Context context) {
        String text = "";

        // With no verses the text stays empty rather than calling the helper.
        if (mVerses != null && mVerses.size() > 0) {
            text = BibleContentHelper.buildVerseTextFromSelectedVerses(context, mBookId, mChapterId, mVerses, true);
        }

        return text;
    }

    @Override
    public int compareTo(VerseNotification o) {
        if (isDaily() != o.isDaily())
            return isDaily() ? -1 : 1;
        // Book ids are subtracted, so book 3 against book 5 gives -2.
        return this.getBookId() - o.getBookId();
    }

}
