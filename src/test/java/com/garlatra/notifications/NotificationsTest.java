/*
 * Covers verse notifications end to end through NotificationHelper, VerseNotification, the alarm
 * manager shadow and NotificationReceiver. The first two tests drive the Notifications screen:
 * editing the daily verse's repeat days reschedules its alarm, firing that alarm posts a
 * notification whose tap opens the Bible through the splash screen, and the row checkbox removes
 * and restores the alarm. The third test calls nextNotificationDate directly on fixed calendars,
 * with repeat days numbered from Sunday as 0. The last sends a boot broadcast and checks which
 * stored notifications survive and when they are rescheduled.
 */
package com.garlatra.notifications;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatra.AppTestBase;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.activities.splash.SplashActivity;
import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.helpers.enums.MainNavigationItem;
import com.garlatra.helpers.notifications.NotificationHelper;
import com.garlatra.helpers.notifications.NotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The daily verse and other verse notifications, their alarms and what they open. */
public class NotificationsTest extends AppTestBase {

    @Test
    public void dailyVerseSetToSaturdayFiresThenAndOpensTheVerse() throws Exception {
        MainActivity main = (MainActivity) startApp(null);
        ListView list = openNotifications(main);
        View daily = list.getAdapter().getView(0, null, list);
        assertEquals("Daily Verse", text(daily, R.id.list_item_verse_notif_text_title));
        assertEquals("Every day 09:00 AM", text(daily, R.id.list_item_verse_notif_text_repeats));

        // Edit it: of the seven repeat days only Saturday stays, then ✓.
        list.performItemClick(daily, 0, 0);
        main.findViewById(R.id.push_layout_repeat).performClick();
        idle(50);
        AlertDialog days = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicking positions 0 to 5 unchecks Sunday through Friday, because the list starts at
        // Sunday as the repeat numbers do, leaving only position 6.
        for (int day = 0; day < 6; day++) {
            days.getListView().performItemClick(null, day, day);
        }
        // The dialog is closed with its negative button, and the repeat label already reads Sat,
        // so the choices stand without the positive button.
        days.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertEquals("Sat", ((TextView) main.findViewById(R.id.push_text_repeat_dates)).getText().toString());
        main.findViewById(R.id.push_btn_done).performClick();
        idle(100);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sat 09:00 AM", text(row, R.id.list_item_verse_notif_text_repeats));
        // Stored repeat days use the same numbering: [6] is Saturday.
        assertEquals(Collections.singletonList(6), NotificationHelper.getNotification(main, 0).getRepeatDates());
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // At this point the daily verse is the only notification, so the next scheduled alarm is
        // its alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.SATURDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));

        // The alarm posts today's verse; tapping the notification opens the Bible there.
        alarms.fireAlarm(alarm);
        idle(100);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Daily Verse", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // " 23:1 " in the body matches the Psalms 23:1 verse that the Bible opens at below.
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 23:1 "));
        Intent tap = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // setup() takes the splash through create, start and resume; it starts the next screen
        // later, so the test waits for the started intent before launching it.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        waitUntil("the splash to open the verse", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        // startNext launches the screen the splash chose, and the static BibleState fields then
        // hold the book, chapter and verse that it opened.
        startNext(Shadows.shadowOf(splash).getNextStartedActivity());
        // The first day of the cycle is the first passage: Psalms 23:1.
        assertEquals(Arrays.asList(19, 23, 1), Arrays.asList(BibleState.bookId, BibleState.chapterId, BibleState.verseId));
        // The next Saturday's alarm is set again.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void remindersKeepTheirChapterAndTheFiredDailyVerseStaysFirstWithItsSwitch() throws Exception {
        // The reader shows Psalms 23 while the reminders are set.
        MainActivity main = (MainActivity) startApp("https://deeplinks.example/bible/19/23");
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The daily verse fires once, and takes today's book.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(100);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        // Id -1 and no repeat days make a one-off reminder two days ahead for book 20, chapter 3;
        // the title below shows verse 5, the last part of its action path.
        NotificationHelper.addUpdateVerseNotification(main, new VerseNotification(main, -1, later,
                Collections.<Integer>emptyList(), 20, 3, Collections.singletonList("actions/20/3/5")));
        NotificationHelper.addUpdateVerseNotification(main, new VerseNotification(main, -1, later,
                Collections.<Integer>emptyList(), 1, 1, Collections.singletonList("actions/1/1/1")));

        ListView list = openNotifications(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.list_item_verse_notif_text_title));
        }
        // The daily verse stays first, then the My notifications header, then the reminders under
        // their own book and chapter rather than the Psalms 23 the reader shows; Genesis is listed
        // before Proverbs although it was added second.
        assertEquals(Arrays.asList("Daily Verse", "My notifications", "Genesis 1:1", "Proverbs 3:5"), titles);
        // One alarm for the daily verse and one for each reminder.
        assertEquals(3, alarms.getScheduledAlarms().size());

        CheckBox on = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_verse_notif_checkbox_active);
        // Unchecking the daily verse cancels only its alarm, marks it inactive and sets its repeat
        // text to Never; checking it again reschedules it.
        on.performClick();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertFalse(NotificationHelper.getNotification(main, 0).isActive());
        assertEquals("Never", text(list.getAdapter().getView(0, null, list), R.id.list_item_verse_notif_text_repeats));

        on.performClick();
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertTrue(NotificationHelper.getNotification(main, 0).isActive());
    }

    @Test
    public void repeatDaysCountFromSundayAsZero() throws Exception {
        // Saturday 2024-06-15 at 10:00, after a 09:00 notification time.
        Calendar saturday = at(2024, Calendar.JUNE, 15, 10);
        Calendar friday = at(2024, Calendar.JUNE, 14, 10);

        // Sunday alone (0) ends on the next day rather than searching for ever.
        assertEquals(at(2024, Calendar.JUNE, 16, 9).getTime(), day(nextWithin(saturday, 0)));
        // A Saturday repeat (6) fires on Saturday, not Friday.
        assertEquals(at(2024, Calendar.JUNE, 15, 9).getTime(), day(notification(6).nextNotificationDate(friday)));
        // The time of day still counts: before 09:00 the same Saturday is next.
        assertEquals(at(2024, Calendar.JUNE, 15, 9).getTime(), day(notification(6).nextNotificationDate(at(2024, Calendar.JUNE, 15, 8))));
        // Every day after 09:00 on Saturday gives Sunday.
        assertEquals(at(2024, Calendar.JUNE, 16, 9).getTime(), day(notification(0, 1, 2, 3, 4, 5, 6).nextNotificationDate(saturday)));
    }

    @Test
    public void bootReschedulesRepeatsAndDropsPassedOneOffs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -1);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DATE, 2);
        // The helper's list is cleared first, so the three notifications added here are the only
        // ones counted.
        NotificationHelper.getVerseNotifications(context).clear();
        VerseNotification passed = NotificationHelper.addUpdateVerseNotification(context,
                new VerseNotification(context, -1, past, Collections.<Integer>emptyList(), 43, 3, null));
        VerseNotification coming = NotificationHelper.addUpdateVerseNotification(context,
                new VerseNotification(context, -1, future, Collections.<Integer>emptyList(), 43, 3, null));
        // A repeat on day 2, Tuesday, whose stored date has already passed.
        VerseNotification weekly = NotificationHelper.addUpdateVerseNotification(context,
                new VerseNotification(context, -1, past, Collections.singletonList(2), 40, 5, null));
        // Clears the alarms the three additions scheduled, so only those set by the boot broadcast
        // are counted.
        ShadowAlarmManager.reset();

        // Delivers the boot-completed broadcast straight to the receiver.
        new NotificationReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<VerseNotification> kept = NotificationHelper.getVerseNotifications(context);
        assertFalse(kept.contains(passed));
        assertTrue(kept.contains(coming) && kept.contains(weekly));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = Shadows.shadowOf(
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two alarms: the passed one-off gets none and is dropped, while the future one-off and
        // the weekly repeat get one each.
        assertEquals(2, scheduled.size());
        // The stored list keeps whole seconds.
        long comingAt = scheduled.get(weekly.getNotificationDate().getTimeInMillis() / 1000 == scheduled.get(0).getTriggerAtMs() / 1000 ? 1 : 0).getTriggerAtMs();
        assertEquals(future.getTimeInMillis() / 1000, comingAt / 1000);
        // The weekly date is moved forward to a Tuesday, matching its repeat day 2.
        assertEquals(Calendar.TUESDAY, weekly.getNotificationDate().get(Calendar.DAY_OF_WEEK));
    }

    private static ListView openNotifications(MainActivity main) {
        tapDrawer(main, MainNavigationItem.NOTIFICATIONS);
        // The Notifications screen shows a ListFragment, and its ListView holds the rows.
        return ((ListFragment) main.getVisibleFragment()).getListView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static VerseNotification notification(Integer... days) {
        // No context, id 1 and a fixed day at 09:00; only the repeat days vary between calls.
        return new VerseNotification(null, 1, at(2024, Calendar.JUNE, 1, 9), Arrays.asList(days), 43, 3, null);
    }

    private static Calendar at(int year, int month, int date, int hour) {
        return new GregorianCalendar(year, month, date, hour, 0);
    }

    /** The date and the hour, without the seconds that the rule leaves from the clock. */
    private static java.util.Date day(Calendar calendar) {
        // Rebuilding from year, month, date and hour drops the minutes as well, so two results
        // compare equal whenever they fall in the same hour.
        return at(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY)).getTime();
    }

    /** Fails instead of hanging when the search for the next day never ends. */
    private static Calendar nextWithin(final Calendar after, final Integer... days) throws Exception {
        FutureTask<Calendar> next = new FutureTask<>(new Callable<Calendar>() {
            @Override
            public Calendar call() {
                return notification(days).nextNotificationDate(after);
            }
        });
        Thread thread = new Thread(next);
        // A daemon thread keeps a search that never ends from holding the JVM open, and get throws
        // TimeoutException after five seconds, so the test fails instead of hanging.
        thread.setDaemon(true);
        thread.start();
        return next.get(5, TimeUnit.SECONDS);
    }
}
