/*
 * Handles two broadcasts: after boot it reschedules every stored notification, and any other
 * broadcast is treated as a fired alarm. For an alarm it resolves the notification from the
 * intent, opens the database, builds the title and text, and posts a system notification that
 * opens SplashActivity with the notification attached. Whether or not posting succeeds, the
 * finally block closes the database if this call opened it. It then sets the next occurrence or
 * deletes the notification, because each alarm fires only once.
 */
package com.garlatra.helpers.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garlatra.R;
import com.garlatra.activities.splash.SplashActivity;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.handlers.DBHandler;
import com.garlatra.helpers.BibleContentHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast without the boot action, including alarms that carry no action, takes the
        // alarm path.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Set the alarm here.
            Log.d("NotificationReceiver", "BOOT_COMPLETED broadcast received. Executing starter service.");
            NotificationHelper.rescheduleNotifications(context);
        } else {
            Log.d("NotificationReceiver", "ALARM_TRIGGERED broadcast received. Executing alarm.");

            Bundle extras = intent.getExtras();

            VerseNotification verseNotification;
            // A serialized notification in the extras is used as is; otherwise the id is looked
            // up, and a missing id reads as 0, the daily verse's id.
            if (extras.keySet().contains(NotificationHelper.EXTRA_NOTIFICATION)) {
                verseNotification = (VerseNotification) extras.getSerializable(NotificationHelper.EXTRA_NOTIFICATION);
            } else {
                int notificationId = extras.getInt(NotificationHelper.EXTRA_NOTIFICATION_ID);
                verseNotification = NotificationHelper.getNotification(context, notificationId);
            }

            boolean didOpenDB = false;
            try {
                didOpenDB = DBHandler.getInstance().openDBConnection(context);

                try {
                    // If getting the default Realm instance throws NullPointerException, a default
                    // configuration is built and set before the content helpers run.
                    Realm.getDefaultInstance().close();
                } catch (NullPointerException e) {
                    RealmConfiguration realmConfig = new RealmConfiguration.Builder(context).build();
                    Realm.setDefaultConfiguration(realmConfig);
                }

                String title, text;
                // Daily notifications use a fixed title and have today's content filled in first,
                // so the verse's own title moves into the text.
                if (verseNotification.isDaily()) {
                    title = context.getString(R.string.daily_verse_title);

                    BibleContentHelper.fillVerseNotificationWithTodaysInspiration(context, verseNotification);

                    text = String.format("%s %s", BibleContentHelper.titleForNotification(context, verseNotification),
                            BibleContentHelper.textForNotification(context, verseNotification));
                } else {
                    title = BibleContentHelper.titleForNotification(context, verseNotification);

                    text = BibleContentHelper.textForNotification(context, verseNotification);
                }

                Intent notifIntent = new Intent(context, SplashActivity.class);
                notifIntent.putExtra(NotificationHelper.EXTRA_NOTIFICATION, verseNotification);
                notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_ONE_SHOT lets this PendingIntent be used once, and the id request code
                // keeps notifications apart.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        verseNotification.getId(), notifIntent, PendingIntent.FLAG_ONE_SHOT);

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting under the notification's id replaces any earlier one still shown for the
                // same notification.
                notifManager.notify(verseNotification.getId(), notification);
            } catch (Exception e) {
                Log.e("NotificationReceiver", "receive() -> Failed to load and send notification!");
                e.printStackTrace();
            } finally {
                // Closes only a connection this call opened, leaving one opened elsewhere in
                // place.
                if (didOpenDB) {
                    DBHandler.getInstance().closeDBConnection();
                }
                try {
                    // Runs even when posting failed; its own catch logs failures, such as a null
                    // notification from a failed lookup, instead of throwing them.
                    rescheduleNotification(context, verseNotification);
                } catch (Exception e) {
                    Log.e("NotificationReceiver", "receive() -> Failed to reschedule the notification!");
                    e.printStackTrace();
                }
            }
        }
    }

    private void rescheduleNotification(Context context, VerseNotification verseNotification) {
        // A null next date means no further occurrence, so the notification is removed; otherwise
        // addUpdateVerseNotification stores it and sets its next alarm if it is active.
        Calendar nextNotificationDate = verseNotification.nextNotificationDateAfterNow();

        if (nextNotificationDate != null) {
            verseNotification.setNotificationDate(nextNotificationDate);
            NotificationHelper.addUpdateVerseNotification(context, verseNotification);
        } else {
            NotificationHelper.removeVerseNotification(context, verseNotification);
        }
    }
}
