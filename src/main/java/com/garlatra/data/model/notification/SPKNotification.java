package com.garlatra.data.model.notification;

import android.content.Context;

import com.garlatra.R;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Base for scheduled notifications. Equality goes by id alone, so notifications of different
 * subclasses that share an id are equal.
 */
public abstract class SPKNotification implements Serializable {

    private static final long serialVersionUID = 2789520166765407622L;

    protected int mId;
    protected boolean mIsActive; // to determine if this notification is sending out notification or not
    private Calendar mNotificationDate; // the time this notification is on
    private List<Integer> mRepeatDates; //  days of week (Sunday = 0 .. Saturday = 6, i.e. Calendar.DAY_OF_WEEK - 1) if notification is repeating, null or empty for never

    public SPKNotification(int id, Calendar notificationDate, List<Integer> repeatDates) {
        mId = id;
        mNotificationDate = notificationDate;
        mRepeatDates = repeatDates;
        mIsActive = true;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * The Calendar is kept by reference, not copied, so changing it afterwards moves this
     * notification.
     */
    public void setNotificationDate(Calendar notificationDate) { mNotificationDate = notificationDate; }

    public Calendar getNotificationDate() { return mNotificationDate; }

    public void setRepeatDates(List<Integer> repeatDates) {
        mRepeatDates = repeatDates;
    }

    public List<Integer> getRepeatDates() {
        return mRepeatDates;
    }

    public abstract String getTitle(Context context);

    public abstract String getText(Context context);

    public String repeatsText(Context context) {
        StringBuilder sb = new StringBuilder();

        String dateText;

        // An inactive notification always reads as never repeating, whatever its date or days.
        if (!mIsActive) {
            dateText = context.getString(R.string.repeating_never);
        }
        else {
            // if the notification is not repeating, then add date to string
            if (null == mRepeatDates || mRepeatDates.size() == 0) {
                // just add the date text
                sb.append(context.getString(R.string.repeating_none));

                SimpleDateFormat dateSdf = new SimpleDateFormat("MMM dd, yyyy");
                sb.append(String.format(" %s", dateSdf.format(mNotificationDate.getTime())));
            }
            else if (mRepeatDates.size() == 7) {
                // Seven entries are taken as every day, which holds only if the list has no
                // duplicate weekdays.
                sb.append(context.getString(R.string.repeating_all));
            }
            else {
                DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                String[] daysOfWeek = dfs.getShortWeekdays();

                for (int i = 0; i < mRepeatDates.size(); i++) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(daysOfWeek[mRepeatDates.get(i) + 1]);
                }
            }

            String amOrPmText = "AM";
            // An AM_PM value of 1 is Calendar.PM. "hh" is the 12-hour field, so 14:05 prints as
            // "02:05 PM".
            if (mNotificationDate.get(Calendar.AM_PM) == Calendar.PM) {
                amOrPmText = "PM";
            }

            SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm");
            sb.append(String.format(" %s %s", timeSdf.format(mNotificationDate.getTime()), amOrPmText));

            dateText = sb.toString();
        }

        return dateText;
    }

    /**
     * A repeating notification moves past the stored time to the next matching day. A
     * non-repeating one returns its stored date.
     */
    public Calendar nextNotificationDate() {
        return nextNotificationDate(mNotificationDate);
    }

    public Calendar nextNotificationDateAfterNow() {
        Calendar now = GregorianCalendar.getInstance();
        return nextNotificationDate(now);
    }

    public Calendar nextNotificationDate(Calendar afterCalendar) {
        Calendar nextDate = null;

        // A null repeat list returns the stored date even if it has passed. An empty list returns
        // it only while afterCalendar is not later; otherwise neither branch runs and null is
        // returned. The stored instance itself is returned, not a copy.
        if (mRepeatDates == null ||
                (mRepeatDates.size() == 0 &&
                        ((afterCalendar.getTimeInMillis() - mNotificationDate.getTimeInMillis()) <= 0)
                )
                ) {
            //  if notification does not repeat
            //    then set next date only if the start date has not passed yet
            nextDate = mNotificationDate;
        }
        else if (mRepeatDates != null && mRepeatDates.size() != 0) {
            // start the next date calculation using the current, but with today's date
            nextDate = GregorianCalendar.getInstance();
            // The date comes from afterCalendar and the time of day from the stored date. Seconds
            // and milliseconds stay as read from the clock.
            nextDate.set(Calendar.YEAR, afterCalendar.get(Calendar.YEAR));
            nextDate.set(Calendar.MONTH, afterCalendar.get(Calendar.MONTH));
            nextDate.set(Calendar.DATE, afterCalendar.get(Calendar.DAY_OF_MONTH));
            // HOUR with AM_PM and HOUR_OF_DAY are set from the same source, so whichever form
            // Calendar resolves gives the same hour.
            nextDate.set(Calendar.HOUR, mNotificationDate.get(Calendar.HOUR));
            nextDate.set(Calendar.HOUR_OF_DAY, mNotificationDate.get(Calendar.HOUR_OF_DAY));
            nextDate.set(Calendar.MINUTE, mNotificationDate.get(Calendar.MINUTE));
            nextDate.set(Calendar.AM_PM, mNotificationDate.get(Calendar.AM_PM));

            // if the time for Today is not yet equal or greater than the current time
            // or today is not in our repeat dates of week, then calculate next one
            if (!afterCalendar.before(nextDate) || !mRepeatDates.contains(nextDate.get(Calendar.DAY_OF_WEEK) - 1)) {
                // find the next date from the list of dates
                while (true) {
                    // Reached when the candidate is not strictly after afterCalendar, since an
                    // equal time counts as passed, or when it falls on an unlisted day. The loop
                    // ends within seven steps while the list holds 0..6 day values.
                    nextDate.add(Calendar.DATE, 1);
                    if (mRepeatDates.contains(nextDate.get(Calendar.DAY_OF_WEEK) - 1)) {
                        // found the next one
                        break;
                    }
                }
            }
        }

        return nextDate;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof SPKNotification)
        {
            sameSame = this.getId() == ((SPKNotification) object).getId();
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        return mId;
    }

}
