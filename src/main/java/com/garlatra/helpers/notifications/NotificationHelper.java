/*
 * Keeps a process-wide cached list of verse notifications, loaded from Settings, changed in
 * memory, then sorted and written back after each change. Each active notification gets a one-shot
 * wake-up alarm whose PendingIntent targets NotificationReceiver and is keyed by the
 * notification's id, so the same id later rebuilds a matching intent for cancelling. Id 0 is
 * reserved for the daily verse, and new notifications take one more than the highest id in use.
 * Some readers reload the cache on every call, while others load it only when it is still null.
 */
package com.garlatra.helpers.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.data.model.settings.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class NotificationHelper {

    public static final String EXTRA_NOTIFICATION_ID = "SPK_EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION = "SPK_EXTRA_NOTIFICATION";

    private static List<VerseNotification> spkVerseNotifications;

    public static void addDailyNotificationToList(Context context) {
        if(spkVerseNotifications == null) {
            loadNotifications(context);
        }

        boolean dailyVerseFound = false;
        // Id 0 marks the daily verse; finding it means the daily entry already exists, so it is
        // not added twice.
        for(VerseNotification verseNotif : spkVerseNotifications) {
            if(verseNotif.getId() == 0) {
                dailyVerseFound = true;
                break;
            }
        }

        if(!dailyVerseFound) {
            // Repeat on every day of the week (indices 0 to 6)
            List<Integer> repeatDates = new ArrayList<Integer>();
            repeatDates.add(0);
            repeatDates.add(1);
            repeatDates.add(2);
            repeatDates.add(3);
            repeatDates.add(4);
            repeatDates.add(5);
            repeatDates.add(6);

            // HOUR together with AM_PM set to AM gives 9:00:00 AM on the current day; milliseconds
            // keep their current value.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.set(Calendar.HOUR, 9);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.AM_PM, Calendar.AM);

            VerseNotification dailyNotification = new VerseNotification(context, 0, calendar, repeatDates,
                    -1, -1, null);
            // Because id 0 is not negative, addUpdateVerseNotification treats this as an update:
            // it removes the entry just inserted here and cancels any alarm for id 0, then adds it
            // back, schedules it and sorts the list.
            spkVerseNotifications.add(0, dailyNotification);
            addUpdateVerseNotification(context, dailyNotification);
            saveNotifications(context);
        }
    }

    public static void scheduleVerseNotification(Context context, VerseNotification verseNotification) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, so each alarm fires once; NotificationReceiver schedules the next
        // occurrence after it fires.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, verseNotification.getNotificationDate().getTimeInMillis(),
                createPendingIntentForNotification(context, verseNotification));
    }

    public static void removeScheduledNotification(Context context, VerseNotification verseNotification) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because createPendingIntentForNotification rebuilds an equal
        // PendingIntent from the same receiver class and id-based request code.
        alarmMgr.cancel(createPendingIntentForNotification(context, verseNotification));
    }

    public static VerseNotification addUpdateVerseNotification(Context context, VerseNotification notification) {
        if(spkVerseNotifications == null) {
            loadNotifications(context);
        }

        // A negative id means a new notification; any other id replaces the stored entry, whose
        // alarm is cancelled before the new one is set.
        if(notification.getId() < 0) {
            int nextId = getNextNotificationId();
            notification.setId(nextId);

            Log.d("NotificationHelper", "addUpdateVerseNotification - Did add notification with id: " + notification.getId());
        } else {
            removeVerseNotification(context, notification);
            Log.d("NotificationHelper", "addUpdateVerseNotification - Did update notification with id: " + notification.getId());
        }

        if(notification.isActive()) {
            // Inactive notifications, and those with no future date, stay in the list but get no
            // alarm.
            Calendar nextNotificationDate = notification.nextNotificationDateAfterNow();

            if(nextNotificationDate != null) {
                notification.setNotificationDate(nextNotificationDate);

                scheduleVerseNotification(context, notification);
            }
        }

        spkVerseNotifications.add(notification);
        Collections.sort(spkVerseNotifications);
        saveNotifications(context);

        return notification;
    }

    public static boolean removeVerseNotification(Context context, VerseNotification notification) {
        // Reads the cache without loading it, so an earlier call must already have loaded the
        // list; nothing is cancelled or saved when the notification is not found.
        boolean didRemove = spkVerseNotifications.remove(notification);

        if(didRemove) {
            Log.d("NotificationHelper", "removeVerseNotification - Did remove notification with id: " + notification.getId());

            removeScheduledNotification(context, notification);
            saveNotifications(context);
        }

        return didRemove;
    }

    public static void rescheduleNotifications(Context context) {
        // Iterates over a copy because removeVerseNotification and addUpdateVerseNotification both
        // change the cached list during the loop.
        List<VerseNotification> verseNotifications = new ArrayList<>(getVerseNotifications(context));
        Collections.sort(verseNotifications);

        if(verseNotifications != null) {
            for (VerseNotification notification : verseNotifications) {
                Calendar nextNotificationDate = notification.nextNotificationDateAfterNow();

                // Only non-daily notifications with no future date are dropped; a daily one is
                // re-added even when its next date is null, and then just gets no alarm.
                if (!notification.isDaily() && nextNotificationDate == null) {
                    removeVerseNotification(context, notification);
                } else {
                    notification.setNotificationDate(nextNotificationDate);
                    addUpdateVerseNotification(context, notification);
                }
            }
        }
    }

    public static List<VerseNotification> getVerseNotifications(Context context) {
        loadNotifications(context);
        return spkVerseNotifications;
    }

    /**
     * Returns the final element of the freshly reloaded list; an empty list throws
     * IndexOutOfBoundsException.
     */
    public static VerseNotification getLastAddedVerseNotification(Context context) {
        return getVerseNotifications(context).get(spkVerseNotifications.size() - 1);
    }

    public static void saveNotifications(Context context) {
        Settings.getInstance().setNotifications(context, spkVerseNotifications);
    }

    public static void loadNotifications(Context context) {
        spkVerseNotifications = Settings.getInstance().getNotifications(context);
        if(spkVerseNotifications == null) {
            spkVerseNotifications = new ArrayList<VerseNotification>();
        }
    }

    public static VerseNotification getNotification(Context context, int notificationId) {
        loadNotifications(context);

        for (VerseNotification notification : spkVerseNotifications) {
            if(notification.getId() == notificationId)
                return notification;
        }

        return null;
    }

    private static PendingIntent createPendingIntentForNotification(Context context, VerseNotification verseNotification) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, verseNotification.getId());

        // Using the id as request code keeps one distinct PendingIntent per notification;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        return PendingIntent.getBroadcast(context, verseNotification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Examples: no notifications gives 1, only id 0 gives 1, and ids 0, 3 and 5 give 6; the result
     * is never 0, which stays reserved for the daily verse.
     */
    private static int getNextNotificationId() {
        int id = -1;
        for(VerseNotification notification : spkVerseNotifications) {
            if(notification.getId() > id)
                id = notification.getId();
        }

        if(id < 0)
            id = 1;
        else id++;

        return id;
    }
}
