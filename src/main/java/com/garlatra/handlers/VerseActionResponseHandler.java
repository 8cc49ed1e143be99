package com.garlatra.handlers;

import java.util.ArrayList;

/**
 * Every callback defaults to doing nothing, so subclasses override only what they need.
 * LinkHandler passes verseId as the verse number within the chapter, and passes the colour
 * channels as 0-255 values with alpha dropped.
 */
public class VerseActionResponseHandler {
    /**
     * onNoteUpdate is called when the user presses the "X" (done) button on the Verse Action Dialog
     * @param verseId: Bible Verse id of the appended bible reference
     * @param note: 'Note' string that was added to the note field
     */
    public void onNoteUpdate(int verseId, String note) {}

    /**
     * onUserBookmark is called when the user presses the "BookMark" button
     * @param verseId: Bible Verse id of the appended bible reference
     * @param title: Bookmark title built from the book name, chapter and verse
     */
    public void onUserBookmark(int verseId, CharSequence title) {}

    /**
     * onHighlightUpdate is called when the user selects a highlight color from the Highlight swatch
     * @param selectedVerses: List of user selected verses (For single tap pass in 1)
     * @param red: Value of Red in Color
     * @param green: Value of Green in Color
     * @param blue: Value of Blue in Color
     */
    public void onHighlightUpdate(ArrayList<String> selectedVerses, int red, int green, int blue) {}

    /**
     * onDone is to clean up any global variables after the dialog has been closed
     */
    public void onDone() {}
}
