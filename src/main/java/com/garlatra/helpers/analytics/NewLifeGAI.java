/*
 * Builds Google Analytics events for share, theme, inspiration and QR-scan actions by formatting
 * labels and passing them to the inherited GAI.sendEvent overloads, which log an error and send
 * nothing until setUpDefaultTracker has been called.
 */
package com.garlatra.helpers.analytics;

import com.garlatra.data.model.notification.VerseNotification;

import java.util.Locale;

public class NewLifeGAI extends GAI {

    public static final String QR_TYPE_BIBLE = "Bible";
    public static final String QR_TYPE_ARTICLE = "Article";

    public static void sendSharePicEvent(String picName) {
        sendEvent("Share", "PicShare", picName);
    }

    /**
     * Uses the long overload, so the value is always attached to the event, with a null label.
     */
    public static void sendThemeSaveEvent(long value) {
        sendEvent("Theme", "Save", null, value);
    }

    public static void sendMyInspirationCreateEvent(VerseNotification notification) {
        sendEvent("Inspiration", "Create", String.format(Locale.ENGLISH, "MyInspiration %s", buildNotificationString(notification)));
    }

    public static void sendDailyInspirationClickThroughEvent(VerseNotification notification) {
        sendEvent("Inspiration", "View", String.format(Locale.ENGLISH, "DailyInspiration %s", buildNotificationString(notification)));
    }

    public static void sendQRCodeScannedEvent(String type, int firstId, int secondId, int thirdId) {
        // The category is the type followed by QRCode. A type equal to Bible gets a book
        // chapter:verse label and any other type gets the space-separated article form; ids 3, 16
        // and 1 give 3 16:1 or 3 16 1.
        sendEvent(String.format(Locale.ENGLISH, "%s QRCode", type), "Scanned", type.equals("Bible") ? buildBibleString(firstId, secondId, thirdId) : buildArticleString(firstId, secondId, thirdId));
    }

    private static String buildNotificationString(VerseNotification notification) {
        // Uses the notification's first verse, so a notification is recorded by its starting verse
        // only.
        return buildBibleString(notification.getBookId(), notification.getChapterId(), notification.getFirstVerseId());
    }

    private static String buildBibleString(int bookId, int chapterId, int verseId) {
        return String.format(Locale.ENGLISH, "%d %d:%d", bookId, chapterId, verseId);
    }

    private static String buildArticleString(int categoryId, int topicId, int questionId) {
        return String.format(Locale.ENGLISH, "%d %d %d", categoryId, topicId, questionId);
    }
}
