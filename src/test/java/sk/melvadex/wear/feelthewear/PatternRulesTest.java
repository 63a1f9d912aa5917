/*
 * Checks what notification forwarding rests on: Notifications.PatternFormat's string codec,
 * Helpers.isQuietHoursNow and NotificationThrottle.checkAndMark. Quiet-hour ranges are built
 * around the current minute through setRange, so the results don't depend on when the test runs.
 */
package sk.melvadex.wear.feelthewear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.specialapps.NotificationThrottle;

/** The pattern codec, quiet hours and the per-id throttle that the forwarding rests on. */
@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {

    @Test
    public void patternCodecRoundTripsAndRejectsBadInput() {
        // Patterns are millisecond values joined by semicolons, and a single value parses on its
        // own.
        assertEquals("0;500;250", Notifications.PatternFormat.patternToString(new long[] {0, 500, 250}));
        assertArrayEquals(new long[] {0, 500, 250}, Notifications.PatternFormat.parsePattern("0;500;250"));
        assertArrayEquals(new long[] {500}, Notifications.PatternFormat.parsePattern("500"));
        // Any non-numeric part rejects the whole string with null, and writing an empty array also
        // gives null.
        assertNull(Notifications.PatternFormat.parsePattern("0;x"));
        assertNull(Notifications.PatternFormat.patternToString(new long[0]));
        // colorizePattern's text shows the semicolon as a colon.
        assertEquals("0:500", Notifications.PatternFormat.colorizePattern("0;500").toString());
    }

    @Test
    public void quietHoursCoverTodayRangesIncludingOnesCrossingMidnight() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With no quiet days stored, it is never quiet hours.
        assertFalse(Helpers.isQuietHoursNow(prefs));
        Calendar now = Calendar.getInstance();
        // Minutes since midnight: 14:05 gives 845.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        prefs.edit().putStringSet("quiet_hours_days",
                Collections.singleton(Integer.toString(now.get(Calendar.DAY_OF_WEEK)))).commit();

        // A range that starts and ends at the current minute covers it.
        setRange(prefs, minutes, minutes);
        assertTrue(Helpers.isQuietHoursNow(prefs));
        // A range that ends just before it starts again covers every minute but the gap.
        setRange(prefs, minutes, minutes - 1);
        assertTrue(Helpers.isQuietHoursNow(prefs));
        // Starting one minute after now and ending one minute before leaves exactly the current
        // minute uncovered.
        setRange(prefs, minutes + 1, minutes - 1);
        assertFalse(Helpers.isQuietHoursNow(prefs));
        // Calendar's DAY_OF_WEEK runs from 1 to 7, so day "0" never matches and even a whole-day
        // range is not quiet.
        prefs.edit().putStringSet("quiet_hours_days", Collections.singleton("0")).commit();
        setRange(prefs, 0, 24 * 60 - 1);
        assertFalse(Helpers.isQuietHoursNow(prefs));
    }

    private static void setRange(SharedPreferences prefs, int start, int until) {
        // Wraps into 0..1439, so -1 becomes 1439, written "23:59"; the parts are unpadded, so 9:05
        // is written "9:5".
        start = (start + 24 * 60) % (24 * 60);
        until = (until + 24 * 60) % (24 * 60);
        prefs.edit().putString("quiet_hours_start_time", start / 60 + ":" + start % 60)
                .putString("quiet_hours_until_time", until / 60 + ":" + until % 60).commit();
    }

    @Test
    public void throttleSuppressesOnlyARepeatOfTheSameId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The first call for an id is not throttled and marks the id, and the second call is
        // throttled; id 8 has its own mark.
        assertFalse(NotificationThrottle.checkAndMark(prefs, 7));
        assertTrue(NotificationThrottle.checkAndMark(prefs, 7));
        assertFalse(NotificationThrottle.checkAndMark(prefs, 8));
    }
}
