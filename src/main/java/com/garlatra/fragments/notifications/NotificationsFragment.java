/*
 * Lists the saved verse notifications and lets the user edit their schedules.
 * getVerseNotifications puts a null entry at index 1 when there is more than one notification.
 * That makes position 0 the only row with an on/off checkbox, position 1 a group header, and later
 * positions the rest. Tapping any other row loads that notification into the shared
 * NotificationDateTimeSettingView. Its Done callback deletes or reschedules the notification
 * through NotificationHelper, and refresh() then rebuilds the adapter from NotificationHelper. The
 * settings view is found in onCreateView and must exist before onViewCreated collapses it.
 */
package com.garlatra.fragments.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garlatra.R;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.customViews.FontTextSizeTitleTextView;
import com.garlatra.customViews.NotificationDateTimeSettingView;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.helpers.notifications.NotificationHelper;
import com.garlatra.interfaces.Fragments.IFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class NotificationsFragment extends ListFragment implements IFragment, AdapterView.OnItemClickListener {

    /*
     * XML NAMED ITEMS
     */
    FontTextSizeTextView mEmptyText;
    /**
     * One editor shared by all rows; it is reset and refilled on each item click.
     */
    NotificationDateTimeSettingView mNotificationDateTime;

    public NotificationsFragment() {
        // Intentionally empty constructor
    }

    /**
     * Creates a new instance of {@link NotificationsFragment}
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the view of Frag
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // INFLATE FRAGMENT
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        //UI LOGIC
        mNotificationDateTime = (NotificationDateTimeSettingView)
                view.findViewById(R.id.notification_date_time_notification);
        // The editor is given the hosting activity before any row can open it.
        mNotificationDateTime.setActivity(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Custom adapter needed to handle all notifications
        setListAdapter(new NotificationsAdapter(getActivity(), getVerseNotifications()));
        // Row taps are handled by this fragment's onItemClick.
        getListView().setOnItemClickListener(this);
        // The editor starts collapsed until a row is tapped.
        mNotificationDateTime.collapse();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean refresh() {
        Log.i("NotificationsFrag", "Refreshing fragment");

        // refresh data
        NotificationsAdapter adapter = (NotificationsAdapter) getListAdapter();
        // The adapter is emptied and refilled from NotificationHelper, so the header placeholder
        // is re-inserted. Always returns false.
        adapter.clear();
        adapter.addAll(getVerseNotifications());
        adapter.notifyDataSetChanged();

        return false;
    }

    /*
     * INTERFACE METHODS
     */

    /**
     * Interface method handler from {@link AdapterView.OnItemClickListener}.
     * Show the {@link NotificationDateTimeSettingView} to modify the notification date and time.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 is the null header entry whenever it exists, so it is never opened in the
        // editor.
        if(position != 1) {
            final VerseNotification notification =
                    (VerseNotification) getListView().getItemAtPosition(position);

            // The editor is cleared before this notification's type, date and repeat days are
            // loaded.
            mNotificationDateTime.reset();
            mNotificationDateTime.setIsDailyVerse(notification.isDaily());
            mNotificationDateTime.setDateTime(notification.getNotificationDate());
            mNotificationDateTime.setRepeatDates(notification.getRepeatDates());
            if(notification.isDaily()) {
                mNotificationDateTime.expand();
            } else {
                mNotificationDateTime.expand();
            }
            // The listener is replaced on each tap, so Done and Cancel apply to the notification
            // tapped last.
            mNotificationDateTime.setNotificationDateTimeSettingsListener(
                    new NotificationDateTimeSettingView.NotificationDateTimeSettingsListener() {
                @Override
                public void didClickDone(List<Integer> dates, Calendar dateAndTime) {

                    // A non-daily notification without repeat days and with a past date is
                    // deleted altogether
                    if(!notification.isDaily() &&
                            (dates == null || dates.size() == 0)
                            && GregorianCalendar.getInstance().after(dateAndTime)) {
                        // For example, a one-time notification with no repeat days set to a time
                        // already passed is removed entirely rather than rescheduled.
                        NotificationHelper.removeVerseNotification(getActivity(), notification);
                        refresh();
                    }
                    else {
                        // Remove the currently scheduled notification
                        NotificationHelper.removeScheduledNotification(getActivity(), notification);

                        // Update details on all other notification types
                        if(notification.isDaily()) {
                            // A daily notification counts as active only when at least one repeat
                            // day is chosen; an empty or null list switches it off.
                            notification.setIsActive(dates != null && dates.size() > 0);
                        }
                        notification.setRepeatDates(dates);
                        notification.setNotificationDate(dateAndTime);

                        // The edited notification is saved before its active state is checked.
                        NotificationHelper.addUpdateVerseNotification(getActivity(), notification);

                        // If inactive make sure nothing stays scheduled
                        if(!notification.isActive()) {
                            // After saving, an inactive notification is unscheduled again, so the
                            // save leaves nothing scheduled for it.
                            NotificationHelper.removeScheduledNotification(getActivity(), notification);
                        }
                        refresh();
                    }

                }
                // Cancel leaves the notification unchanged.
                @Override
                public void didClickCancel() {

                }
            });

        }


    }

    /**
     * Gets a list of {@link VerseNotification} and adds an
     * extra entry for displaying the current group for all the notifications.
     */
    private List<VerseNotification> getVerseNotifications() {
        // Wrapped in a new ArrayList so the insert below works on a list of its own.
        List<VerseNotification> verseNotifications = new ArrayList<>(NotificationHelper
                .getVerseNotifications(getActivity()));
        // With notifications [a, b] the result is [a, null, b]. With zero or one notification
        // nothing is inserted and there is no header.
        if (verseNotifications.size() > 1) {
            verseNotifications.add(1, null);
        }

        return verseNotifications;
    }

    /**
     * An array adapter for all verse notifications
     */
    public class NotificationsAdapter extends ArrayAdapter<VerseNotification> {

        public NotificationsAdapter(Context context, List<VerseNotification> objects) {
            // Every row uses this layout, the group header included.
            super(context, R.layout.list_item_verse_notification, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Use memory converting for performance
            if (convertView == null) {
                // New rows are inflated once and their child views cached in a ViewHolder stored
                // as the row's tag.
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.list_item_verse_notification, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.titleText = (FontTextSizeTitleTextView) convertView
                        .findViewById(R.id.list_item_verse_notif_text_title);
                viewHolder.repeatText = (FontTextSizeTextView) convertView
                        .findViewById(R.id.list_item_verse_notif_text_repeats);
                viewHolder.activeChkBox = (CheckBox) convertView
                        .findViewById(R.id.list_item_verse_notif_checkbox_active);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Display data on screen
            final VerseNotification notification = getItem(position);

            // Only the first notification gets an active checkbox.
            if (position == 0) {
                viewHolder.activeChkBox.setVisibility(View.VISIBLE);
                // Only the first notification can be switched on or off from the list. The
                // listener of a recycled row is dropped first, so binding does not fire it.
                viewHolder.activeChkBox.setOnCheckedChangeListener(null);
                viewHolder.activeChkBox.setChecked(notification.isActive());
                viewHolder.activeChkBox.setOnCheckedChangeListener(new CompoundButton
                        .OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The notification is read again by position when the box is toggled, not
                        // taken from bind time.
                        final VerseNotification notification = getItem(position);
                        notification.setIsActive(isChecked);

                        if (!isChecked) {
                            // Save and cancel the scheduled notification
                            NotificationHelper.addUpdateVerseNotification(getContext(), notification);
                            // Switching off saves the inactive state first, then cancels whatever
                            // is scheduled.
                            NotificationHelper.removeScheduledNotification(getContext(), notification);
                        } else {
                            // Find next available date for the notification
                            Calendar notifDate = notification.nextNotificationDateAfterNow();
                            // Switching on moves the date to the next occurrence after now before
                            // saving, so a date already passed is not reused.
                            notification.setNotificationDate(notifDate);
                            NotificationHelper.addUpdateVerseNotification(getContext(), notification);
                        }
                        // The list is rebuilt so the row reflects the saved state.
                        refresh();
                    }
                });
            } else {
                // Hidden on every other row, including recycled views that showed it for position
                // 0.
                viewHolder.activeChkBox.setVisibility(View.GONE);
            }

            // Set title and description based on the view to show.
            if (position == 1) {
                // Notification Group header
                viewHolder.repeatText.setVisibility(View.GONE);
                // Position 1 holds the null placeholder, so it shows the group title and no repeat
                // text.
                viewHolder.titleText.setText(getContext().getString(R.string.my_notifications_title));
            } else {
                // Every other row shows the notification's title and its repeat summary.
                viewHolder.titleText.setText(notification.getTitle(getActivity()));
                viewHolder.repeatText.setVisibility(View.VISIBLE);
                viewHolder.repeatText.setText(notification.repeatsText(getContext()));
            }

            return convertView;
        }

        /**
         * Caches the title, repeat text and checkbox of one row so recycled views skip
         * findViewById.
         */
        private class ViewHolder {
            public FontTextSizeTitleTextView titleText;
            public FontTextSizeTextView repeatText;
            public CheckBox activeChkBox;
        }
    }

}
