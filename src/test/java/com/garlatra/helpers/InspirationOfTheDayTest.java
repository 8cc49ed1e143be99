/*
 * Checks that the daily inspiration verse id walks through the passages of one inspiration group,
 * one per day, by moving back the start date that Settings holds and reading the verse id again.
 * The start date is put back at the end.
 */
package com.garlatra.helpers;

import android.content.Context;

import com.garlatra.AppTestBase;
import com.garlatra.data.model.settings.Settings;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The daily verse and inspiration pick passage number (days since the first start) % (passages in the group). */
public class InspirationOfTheDayTest extends AppTestBase {

    @Test
    public void everyPassageOfTheGroupComesInTurn() {
        Context context = RuntimeEnvironment.getApplication();
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(context).build());
        // This same Calendar is moved below, and the helper is expected to see each move.
        Calendar start = Settings.getInstance().getDailyInspirationStartDate();
        long firstStart = start.getTimeInMillis();
        try {
            // A group of one passage shows it every day.
            group(context, "\"43 1:4\"");
            // 49 hours is 2 whole days, and 2 % 1 = 0, so the only passage, "43 1:4", gives verse
            // 4. The extra hour keeps the count at 2 while the test runs.
            start.setTimeInMillis(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(49));
            assertEquals(4, BibleContentHelper.inspirationVerseIdForToday(context));

            // Of three passages, the third shows on day 2, and day 3 starts over.
            group(context, "\"19 23:1\", \"20 3:5\", \"43 1:12\"");
            // Still 2 days back: 2 % 3 = 2 picks the third passage, "43 1:12", so verse 12.
            assertEquals(12, BibleContentHelper.inspirationVerseIdForToday(context));
            // 73 hours is 3 days: 3 % 3 = 0 goes back to "19 23:1", so verse 1.
            start.setTimeInMillis(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(73));
            assertEquals(1, BibleContentHelper.inspirationVerseIdForToday(context));
        } finally {
            // Put back even on failure, so later tests see the start date they began with.
            start.setTimeInMillis(firstStart);
        }
    }

    /**
     * Passages are pasted into the JSON as given, so each must already be quoted and separated by
     * commas.
     */
    private static void group(Context context, String passages) {
        Settings.getInstance().setInspirations(context, (JsonArray) new JsonParser().parse(
                "[{\"title\": \"Psalms\", \"slug\": \"psalms-proverbs\", \"inspirations\": [" + passages + "]}]"));
    }
}
