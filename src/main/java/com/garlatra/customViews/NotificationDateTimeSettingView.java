/*
 * Shows an expandable panel for choosing when a push notification fires: a date, a time, a set of
 * repeating weekdays and, in daily-verse mode, an inspiration group picked from a horizontal card
 * list. Every constructor runs init(), which loads locale weekday names, inflates the layout and
 * wires the date, time, repeat, done and cancel buttons. The date, time and weekday fields it
 * fills are read back whenever a picker reopens or Done is pressed. The caller sets the activity,
 * mode, listener and date/time, then calls expand() to animate the panel open; Done and Cancel
 * notify the listener when one is set and collapse the panel to zero height.
 */
package com.garlatra.customViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.garlatra.R;
import com.garlatra.activities.MainActivity;
import com.garlatra.data.model.inspirations.InspirationProvider;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.data.model.user.User;
import com.garlatra.helpers.api.WPClient;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.ImageUtility;
import com.garlatra.helpers.utility.RealmTransactionUtils;
import com.garlatra.helpers.utility.TimeUtils;
import com.github.dmcapps.viewobjectmapper.core.ViewObjectMapper;
import com.github.dmcapps.viewobjectmapper.utils.ResourceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Height animation uses three targets: 0, ACTION_PUSH_TIME_HEIGHT and
 * ACTION_PUSH_DATE_TIME_HEIGHT. The date button becomes visible only when an expansion to the last
 * one ends.
 */
public class NotificationDateTimeSettingView extends LinearLayout {

    // region PRIVATE DATA MEMBERS

    // Inter-view properties
    private WeakReference<Activity>             mActivity;

    // Interface to output 'X' and '✓' (i.e. cancel / done button)
    public interface NotificationDateTimeSettingsListener {
        void didClickCancel();
        /**
         * selectedPushDates holds weekday indices 0 to 6 in ascending order, where 0 is Sunday;
         * dateTime has its seconds set to zero.
         */
        void didClickDone(List<Integer> selectedPushDates, Calendar dateTime);
    }
    /**
     * May stay null; Done and Cancel then only collapse the panel, and no inspiration group is
     * stored.
     */
    private NotificationDateTimeSettingsListener mNotificationDateTimeSettingsListener;

    // Members retaining date / time properties
    final String[]                              mPushDateFullWeekdays   = new String[7];
    /**
     * Both weekday arrays are indexed 0 for Sunday through 6 for Saturday, copied in init() from
     * the 1-based DateFormatSymbols tables.
     */
    final String[]                              mPushDateShortWeekday   = new String[7];
    /**
     * One flag per weekday with the same indexing. The repeat dialog writes into this array
     * directly, and Done turns the set flags into the index list sent to the listener.
     */
    final boolean[]                             mSelectedPushDates = new boolean[7];
    /**
     * Date and time parts last chosen; they stay 0 until setDateTime() or reset() runs. mMonth
     * follows Calendar.MONTH, so January is 0, and mHour runs 0 to 23.
     */
    private int                                 mYear;
    private int                                 mMonth;
    private int                                 mDay;
    private int                                 mHour;
    private int                                 mMinute;

    // Views
    private FontTextSizeTextView                mRepeatsText;
    private FontTextSizeButton                  mPushDatePicker;
    private FontTextSizeButton                  mPushTimePicker;
    private LinearLayout                        mLLInspirationTypeLayout;
    private RecyclerView                        mRVInspirationTypePicker;
    /**
     * Created anew by each expand() in daily-verse mode when the language has accounts; null
     * before the first such call.
     */
    private DailyInspirationTypeRecyclerAdapter mDailyCategoryAdapter;
    /**
     * Decides which empty-title text is shown, whether the group picker appears and which height
     * expand() picks.
     */
    boolean                                     mIsDailyVerse;

    // Expanding properties
    public static int ACTION_PUSH_DATE_TIME_HEIGHT;
    /**
     * Static, so every instance shares them and the most recent setIsDailyVerse() call sets them
     * for all. expand(int) accepts only these two values, and collapse(int) only 0 or the
     * time-only one.
     */
    public static int ACTION_PUSH_TIME_HEIGHT;
    private static final String TAG = NotificationDateTimeSettingView.class.getSimpleName();

    //endregion

    // region CONSTRUCTOR

    @SuppressLint("NewApi")
    public NotificationDateTimeSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public NotificationDateTimeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public NotificationDateTimeSettingView(Context context) {
        super(context);

        init();
    }

    // endregion

    // region OTHER PRIMARY METHOD


    /**
     * Set main activity associated with the view
     * @param activity main activity of the app
     */
    public void setActivity(Activity activity) {
        // Held weakly so this view does not keep the activity alive; it is read only to show the
        // not-logged-in alert from the group picker, and a null or cleared reference just skips
        // that alert.
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Setup what view mode the view will use
     * @param isDailyVerse [true]  = expose inspiration type; [false] = repeating date selection
     */
    public void setIsDailyVerse (boolean isDailyVerse) {
        // Recomputes both static heights, so it should run before expand() whenever the mode
        // changes.
        mIsDailyVerse = isDailyVerse;

        int inspTypePickerHeight = 0;
        // The picker's height is added only under the same condition that makes expand() show the
        // picker.
        if (Settings.getInstance().currentLangHasAccounts() && mIsDailyVerse) {
            inspTypePickerHeight = (int) getContext()
                    .getResources().getDimension(R.dimen.daily_inspiration_card_size_plus_title);
        }

        // Example: with the picker shown the time-only target is 170 dp plus the card-plus-title
        // dimension; without it, 170 dp against the fixed 260 dp of the date-and-time target.
        ACTION_PUSH_TIME_HEIGHT = AndroidUtil.convertDpToPx(this.getContext(), 170)
                                        + inspTypePickerHeight;
        ACTION_PUSH_DATE_TIME_HEIGHT = AndroidUtil.convertDpToPx(this.getContext(), 260);
    }

    /**
     * Set internal listener to listen for done (✓) and cancel (X) button click
     * @param listener listener to propagate done (✓) and cancel (X) button click to external
     */
    public void setNotificationDateTimeSettingsListener(NotificationDateTimeSettingsListener listener) {
        // Replaces any earlier listener; passing null is allowed.
        mNotificationDateTimeSettingsListener = listener;
    }

    /**
     * set date time to display
     * @param calendar the calendar containing the date time properties
     */
    public void setDateTime (Calendar calendar) {
        // The parts are kept so the pickers reopen on this value and Done can rebuild it;
        // HOUR_OF_DAY gives the 0 to 23 hour.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM d, yyyy");
        // hh is the 12-hour field padded to two digits, so 15:05 displays as "03:05 PM" in an
        // English locale.
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");

        mPushDatePicker.setText(sdfDate.format(calendar.getTime()));
        mPushTimePicker.setText(sdfTime.format(calendar.getTime()));
    }

    /**
     * Set the repeat date to be displayed
     * @param repeatDateInts integer array containing the value of date to repeat
     */
    public void setRepeatDates(List<Integer> repeatDateInts) {

        // Index idx stands for weekday idx, 0 being Sunday. Values outside 0 to 6 are ignored and
        // a null list clears every flag; for example [1, 3] selects Monday and Wednesday.
        for (int idx = 0; idx < mSelectedPushDates.length; ++idx) {
            mSelectedPushDates[idx] = (repeatDateInts != null
                    && repeatDateInts.contains(idx));
        }

        updateRepeatsTitle();
    }

    /**
     * Reset to default date, time, repeat dates.
     */
    public void reset() {
        // Date and time go back to now and every weekday is cleared before the title is rebuilt;
        // the panel height is left unchanged.
        resetDateTimePickers();
        resetToDefaultSelectedPushDates();
        updateRepeatsTitle();
    }

    //endregion

    //region OTHER SECONDARY METHOD

    /**
     * Initiated the views and default date time settings
     */
    private void init() {

        // By default set inspiration type to not show
        setIsDailyVerse(false);

        // Extract full and short weekday names for the current locale
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // getWeekdays() is indexed from Calendar.SUNDAY (1) to Calendar.SATURDAY (7) with slot 0
        // unused, so each name shifts down one place to make index 0 Sunday.
        String[] tempWeekdays = symbols.getWeekdays();
        mPushDateFullWeekdays[0] = tempWeekdays[1];
        mPushDateFullWeekdays[1] = tempWeekdays[2];
        mPushDateFullWeekdays[2] = tempWeekdays[3];
        mPushDateFullWeekdays[3] = tempWeekdays[4];
        mPushDateFullWeekdays[4] = tempWeekdays[5];
        mPushDateFullWeekdays[5] = tempWeekdays[6];
        mPushDateFullWeekdays[6] = tempWeekdays[7];
        String[] shortTemp = symbols.getShortWeekdays();
        mPushDateShortWeekday[0] = shortTemp[1];
        mPushDateShortWeekday[1] = shortTemp[2];
        mPushDateShortWeekday[2] = shortTemp[3];
        mPushDateShortWeekday[3] = shortTemp[4];
        mPushDateShortWeekday[4] = shortTemp[5];
        mPushDateShortWeekday[5] = shortTemp[6];
        mPushDateShortWeekday[6] = shortTemp[7];
        resetToDefaultSelectedPushDates();

        // Inflate view
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the layout's children directly under it, which lets the
        // findViewById calls below reach them.
        inflater.inflate(R.layout.custom_push_notification_date_time_setting, this, true);

        // Link views
        mRepeatsText    = (FontTextSizeTextView) findViewById(R.id.push_text_repeat_dates);
        mPushDatePicker = (FontTextSizeButton)  findViewById(R.id.push_date_picker);
        mPushTimePicker = (FontTextSizeButton) findViewById(R.id.push_time_picker);
        mLLInspirationTypeLayout = (LinearLayout) findViewById(R.id.push_inspiration_type_layout);
        mRVInspirationTypePicker = (RecyclerView) findViewById(R.id.push_inspiration_type_picker);

        // Hidden until an expansion to the full date-and-time height finishes.
        mPushDatePicker.setVisibility(View.GONE);
        mPushDatePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialogFragment cdp;
                // The picker opens on the stored date; the chosen date is written back to the
                // fields and redisplayed through setDateTime(), keeping the stored hour and
                // minute.
                cdp = new CalendarDatePickerDialogFragment().setOnDateSetListener(
                        new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog,
                                                  int year, int monthOfYear, int dayOfMonth) {

                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;

                                setDateTime(createCalendarFromSelection());
                            }
                        }).setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(mYear, mMonth, mDay)
                        .setDateRange(new MonthAdapter.CalendarDay(), null)
                        .setDoneText(getContext().getString(R.string.dialog_done))
                        .setCancelText(getContext().getString(R.string.dialog_cancel))
                        .setThemeCustom(R.style.BetterPickerTheme);
                // The cast requires the view's context to be an AppCompatActivity, since the
                // dialog fragment is shown through its support fragment manager.
                cdp.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "CALENDAR_PICKER");
            }
        });

        mPushTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadialTimePickerDialogFragment rtpd;
                rtpd = new RadialTimePickerDialogFragment().setOnTimeSetListener(
                        new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay,
                                                  int minute) {
                                // Only hour and minute change; the stored date is kept and
                                // setDateTime() redraws both buttons.
                                mHour = hourOfDay;
                                mMinute = minute;

                                setDateTime(createCalendarFromSelection());
                            }
                        }).setStartTime(mHour, mMinute)
                        .setDoneText(getContext().getString(R.string.dialog_done))
                        .setCancelText(getContext().getString(R.string.dialog_cancel))
                        .setThemeCustom(R.style.BetterPickerTheme);
                rtpd.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "TIME_PICKER");
            }
        });

        findViewById(R.id.push_layout_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
                builderSingle.setIcon(R.drawable.ic_launcher);
                builderSingle.setTitle(R.string.days_of_the_week);
                // Done is the negative button. It refreshes the title and, outside daily-verse
                // mode, resizes the panel: with any weekday chosen it collapses to the time-only
                // height, which hides the date button, otherwise it expands again to show the date
                // button.
                builderSingle.setNegativeButton(R.string.dialog_done,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                updateRepeatsTitle();

                                if (!mIsDailyVerse) {
                                    if (isRepeatDateSelected()) {
                                        collapse(ACTION_PUSH_TIME_HEIGHT);
                                    } else {
                                        expand();
                                    }
                                }
                            }
                        });
                // Passing mSelectedPushDates as the checked-items array makes the dialog start
                // from the current flags and update them in place as boxes are ticked, so the item
                // listener can stay empty.
                builderSingle.setMultiChoiceItems(mPushDateFullWeekdays, mSelectedPushDates,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                            }
                        });
                builderSingle.show();
            }
        });

        findViewById(R.id.push_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mNotificationDateTimeSettingsListener != null) {

                    // Example: Sunday and Friday ticked gives [0, 5].
                    List<Integer> repeatDates = new ArrayList<>();
                    for (int idx = 0; idx < mSelectedPushDates.length; ++idx) {
                        if (mSelectedPushDates[idx]) {
                            repeatDates.add(idx);
                        }
                    }

                    Calendar newCalendar = createCalendarFromSelection();

                    // Only a logged-in user in daily-verse mode, where the language has accounts,
                    // stores the chosen inspiration group: the same condition under which expand()
                    // creates mDailyCategoryAdapter.
                    if (User.isLoggedIn() && mIsDailyVerse && Settings.getInstance().currentLangHasAccounts()) {

                        RealmTransactionUtils.transactionWithHandler(new RealmTransactionUtils.RealmTransactionHandler() {
                            @Override
                            public boolean perform(Realm realm) {
                                // The group the user last tapped in the adapter, which starts as
                                // the stored group or the default chosen in expand().
                                String dailyCategory = mDailyCategoryAdapter.getSelectedDailyCategory();
                                User user = User.currentUser();

                                boolean success = true;
                                try {
                                    JSONObject inspirationGroup = new JSONObject();
                                    inspirationGroup.put("group", dailyCategory);
                                    // last_update records when the group was chosen, in UTC
                                    // seconds since the epoch.
                                    inspirationGroup.put("last_update", TimeUtils.utcSecondsSinceEpoch());
                                    user.setInspirationGroup(inspirationGroup);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    // False is handed back to RealmTransactionUtils when the JSON
                                    // object could not be built.
                                    success = false;
                                }

                                return success;
                            }
                        });

                        // Sends the current user's group through WPClient, holding the context
                        // only weakly.
                        WPClient.syncCurrentUserInspirationGroup(
                                new WeakReference<Context>(NotificationDateTimeSettingView.this.getContext()),
                                null);
                    }

                    // The listener hears about Done after the group is stored, and the panel then
                    // collapses whether or not a listener is set.
                    mNotificationDateTimeSettingsListener.didClickDone(repeatDates, newCalendar);
                }

                collapse();
            }
        });

        findViewById(R.id.push_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mNotificationDateTimeSettingsListener != null) {
                    mNotificationDateTimeSettingsListener.didClickCancel();
                }

                // Cancel leaves the date, time and weekday fields as they are; only reset() or the
                // setters change them.
                collapse();
            }
        });
    }

    /**
     * Starts from Calendar.getInstance(), so the time zone and milliseconds are those of the
     * current moment. HOUR_OF_DAY is set after HOUR, and Calendar resolves from the most recently
     * set hour field, so mHour 15 yields 3 PM rather than being read as a 12-hour value.
     */
    private Calendar createCalendarFromSelection() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mDay);
        calendar.set(Calendar.HOUR, mHour);
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, 0);

        return calendar;
    }

    /**
     * True as soon as one weekday flag is set; false only when all seven are clear.
     */
    private boolean isRepeatDateSelected() {
        boolean isRepeatDateSelected = false;
        for (boolean isSelectedPushDate : mSelectedPushDates) {
            if (isSelectedPushDate) {
                isRepeatDateSelected = true;
                break;
            }
        }

        return isRepeatDateSelected;
    }

    /**
     * All seven flags must be set; a single clear flag makes the result false.
     */
    private boolean areAllRepeatDateSelected() {
        boolean areAllRepeatDateSelected = true;
        for (boolean isSelectedPushDate : mSelectedPushDates) {
            areAllRepeatDateSelected = areAllRepeatDateSelected && isSelectedPushDate;
        }

        return areAllRepeatDateSelected;
    }

    /**
     * Clears any current selection on the repeat dates
     */
    private void resetToDefaultSelectedPushDates() {
        for (int idx = 0; idx < mSelectedPushDates.length; ++idx) {
            mSelectedPushDates[idx] = false;
        }
    }

    /**
     * Reset date and time objects to current time
     */
    private void resetDateTimePickers() {
        Calendar calendar = Calendar.getInstance();

        setDateTime(calendar);
    }

    /**
     * Update string representing the selected repeat date(s)
     */
    private void updateRepeatsTitle() {
        // Example: with Monday and Wednesday set in an English locale the text is "Mon,Wed" with
        // no space; all seven set gives the repeating_all string instead of seven names.
        String title = "";

        if (areAllRepeatDateSelected()) {
            title = getContext().getString(R.string.repeating_all);
        } else {
            for (int idx = 0; idx < mSelectedPushDates.length; ++idx) {
                if (mSelectedPushDates[idx]) {
                    if (title.length() > 0) {
                        title += ",";
                    }

                    title += mPushDateShortWeekday[idx];
                }
            }

            // No weekday set: daily-verse mode shows repeating_never and the other mode
            // repeating_none.
            if (title.equals("")) {
                if (mIsDailyVerse) {
                    title = getContext().getString(R.string.repeating_never);
                } else {
                    title = getContext().getString(R.string.repeating_none);
                }
            }
        }

        mRepeatsText.setText(title);
    }

    /**
     * Rebuilds the group picker when in daily-verse mode and the current language has accounts,
     * otherwise hides it, then animates to the height for the current mode.
     */
    public void expand() {

        if (Settings.getInstance().currentLangHasAccounts() && mIsDailyVerse) {
            mLLInspirationTypeLayout.setVisibility(View.VISIBLE);

            // Used when the user is logged out or has chosen no group yet, or when the stored group
            // has no "group" key (the JSONException leaves this value in place).
            String selectedDailyCategory = "psalms-proverbs";
            // A logged-out user keeps the default, while a stored group replaces it.
            if (User.isLoggedIn()) {
                try {
                    JSONObject inspirationGroup = User.currentUser().getInspirationGroup();
                    if (inspirationGroup != null)
                        selectedDailyCategory = inspirationGroup.getString("group");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // A fresh adapter each time, so a tap that was not confirmed with Done is dropped on
            // the next expand().
            mDailyCategoryAdapter = new DailyInspirationTypeRecyclerAdapter();
            mDailyCategoryAdapter.setSelectedDailyCategory(selectedDailyCategory);

            List<InspirationObject> dataSource = new ArrayList<>();
            int selectedPos = 0;
            JsonArray inspirations = InspirationProvider.allInspirations(getContext());

            // Each JSON entry becomes one card in provider order. If several share the chosen slug
            // the last one sets selectedPos, and with no match it stays 0.
            for (JsonElement inspirationElement : inspirations) {
                JsonObject inspirationObj = inspirationElement.getAsJsonObject();

                dataSource.add(new InspirationObject(inspirationObj));

                if (dataSource.get(dataSource.size() - 1).groupId.equals(selectedDailyCategory)) {
                    selectedPos = dataSource.size() - 1;
                }
            }

            mDailyCategoryAdapter.setDataSource(dataSource);
            mRVInspirationTypePicker.setAdapter(mDailyCategoryAdapter);

            // A single row that scrolls horizontally.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);

            // Scroll so the selected item sits in the middle of the screen
            int deviceMiddle = (int) (AndroidUtil.getScreenSize(getContext()).x / 2f);
            int itemHalfSize = (int) (getContext().getResources().getDimension(R.dimen.daily_inspiration_card_size) / 2f);
            // Example: a 1080 px wide screen and a 300 px card give an offset of 540 - 150 = 390,
            // so the selected card's left edge sits 390 px from the start and the card is centred.
            gridLayoutManager.scrollToPositionWithOffset(selectedPos, deviceMiddle - itemHalfSize);

            // The position requested above is kept as a pending scroll and applied at the
            // manager's first layout.
            mRVInspirationTypePicker.setLayoutManager(gridLayoutManager);

        } else {
            // Hidden in every other case, matching the zero extra height setIsDailyVerse() adds
            // then.
            mLLInspirationTypeLayout.setVisibility(View.GONE);
        }

        // If none of repeat date is selected, expand far enough to show the date picker as well.
        // Otherwise, only the time picker is shown
        if (!mIsDailyVerse && !isRepeatDateSelected()) {
            expand(ACTION_PUSH_DATE_TIME_HEIGHT);
        } else {
            expand(ACTION_PUSH_TIME_HEIGHT);
        }
    }

    /**
     * Any target other than the two static heights is logged and ignored. When the animation ends
     * the date button is shown only for the date-and-time height, so expanding to the time-only
     * height also hides it.
     */
    public void expand(final int toHeight) {

        if (toHeight != ACTION_PUSH_DATE_TIME_HEIGHT
                && toHeight != ACTION_PUSH_TIME_HEIGHT) {
            Log.e(TAG, "Cannot expand to the given height!");
            return;
        } else {
            Log.e(TAG, "Expanding to height: " + toHeight);
        }

        AndroidUtil.expand(this, toHeight, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (toHeight == ACTION_PUSH_DATE_TIME_HEIGHT) {
                    mPushDatePicker.setVisibility(View.VISIBLE);
                } else {
                    mPushDatePicker.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Closes fully to zero height; Done and Cancel both end here.
     */
    public void collapse () {
        collapse(0);
    }

    /**
     * Accepts only 0 or the time-only height; any other value is logged and ignored. The date
     * button is hidden when the animation ends in both cases.
     */
    public void collapse(final int toHeight) {

        if (toHeight != 0
                && toHeight != ACTION_PUSH_TIME_HEIGHT) {
            Log.e(TAG, "Cannot collapse to the given height!");
            return;
        } else {
            Log.e(TAG, "Collapse to the height: " + toHeight);
        }

        AndroidUtil.collapse(this, toHeight, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPushDatePicker.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // endregion

    // region INTERNAL CLASSES

    class InspirationObject {
        String      title;
        String      groupId;
        int         numberOfDays;

        /**
         * Expects the keys title, slug and an inspirations array: the slug becomes groupId and the
         * array length the day count shown on the card. A missing key makes get() return null and
         * the following getAs call throw.
         */
        InspirationObject(JsonObject json) {
            this.title = json.get("title").getAsString();
            this.groupId = json.get("slug").getAsString();
            this.numberOfDays = json.get("inspirations").getAsJsonArray().size();
        }

        public InspirationObject(String title, String groupId, int numberOfDays) {
            this.title = title;
            this.groupId = groupId;
            this.numberOfDays = numberOfDays;
        }
    }

    /**
     * Selection is tracked by slug rather than by position; a tap on a card changes it and redraws
     * every card.
     */
    class DailyInspirationTypeRecyclerAdapter extends RecyclerView.Adapter<DailyInspirationTypeRecyclerAdapter.InspirationViewHolder> {

        private List<InspirationObject> mDataSource;
        private String                  mSelectedDailyCategory;

        void setDataSource(List<InspirationObject> dataSource) {
            mDataSource = dataSource;
        }

        void setSelectedDailyCategory (String selectedDailyCategory) {
            mSelectedDailyCategory = selectedDailyCategory;
        }

        String getSelectedDailyCategory() {
            return mSelectedDailyCategory;
        }

        @Override
        public InspirationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since RecyclerView adds the card to the list itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_card_view, parent, false);
            return new InspirationViewHolder(parent.getContext(), view);
        }

        class InspirationViewHolder extends RecyclerView.ViewHolder {

            TextView            titleText;
            ImageView           imageView;
            RelativeLayout      borderView;

            /**
             * ViewObjectMapper fills titleText, imageView and borderView from the card view;
             * onBindViewHolder uses all three, so the mapping must succeed for binding to work.
             */
            InspirationViewHolder(Context context, View view) {
                super(view);
                ViewObjectMapper.mapObjectToView(context, this, view);
            }
        }

        @Override
        public void onBindViewHolder(InspirationViewHolder holder, int position) {

            Context context = holder.imageView.getContext();
            final InspirationObject inspiration = mDataSource.get(position);

            // Two lines: the title, then the day count followed by the days label.
            holder.titleText.setText(String.format("%s\n%d %s", inspiration.title, inspiration.numberOfDays,
                    context.getString(R.string.daily_inspiration_label_days)));

            // Looks up a drawable named after the slug with hyphens turned into underscores, so
            // "psalms-proverbs" finds psalms_proverbs. Integer.MIN_VALUE marks a missing drawable,
            // and that same image is then used instead.
            int id = ResourceUtil.getResId(inspiration.groupId.replace("-", "_"), R.drawable.class);
            if (id == Integer.MIN_VALUE) {
                id = R.drawable.psalms_proverbs;
            }

            Drawable drawable;
            // The selected card shows its border and full-colour image; every other card gets a
            // grayscale copy of the decoded bitmap.
            if (inspiration.groupId.equals(mSelectedDailyCategory)) {
                holder.borderView.setVisibility(View.VISIBLE);
                drawable = context.getResources().getDrawable(id);
            } else {
                holder.borderView.setVisibility(View.GONE);
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
                drawable = ImageUtility.drawableToGrayscaleDrawable(new BitmapDrawable(bm));
            }

            holder.imageView.setImageDrawable(drawable);
            holder.imageView.postInvalidate();
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users get an alert instead of a selection change, shown only
                    // while the activity is still held.
                    if (!User.isLoggedIn()) {
                        if (mActivity != null && mActivity.get() != null) {
                            MainActivity.showNotLoggedInAlert(mActivity.get(), "inspiration");
                        }
                    } else {
                        mSelectedDailyCategory = inspiration.groupId;
                        // The whole list is rebound so the previous card loses its border and
                        // colour as the new one gains them.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // mDataSource must be set before the adapter is attached to the list; expand() sets it
            // before calling setAdapter().
            return mDataSource.size();
        }
    }

    // endregion

}
