/*
 * Tests HourlyChimeReceiver's alarm scheduling. scheduleAllChimes sets one alarm for each chime
 * key that has a setting in the default preferences, and the alarm's intent action is the key
 * itself. When the alarm fires, the receiver vibrates the chime and sets that key's next alarm.
 * scheduledMinute reschedules, finds the key's alarm and checks that it lies after now, within a
 * window and on second zero. The every-10 and every-5 chimes skip minutes that a more specific
 * chime already takes.
 */
package sk.melvadex.wear.feelthewear.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The watch's chimes: each set chime key keeps one exact alarm that plays it and sets the next. */
@RunWith(RobolectricTestRunner.class)
public class HourlyChimeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Schedules the chimes and returns the minute of the one alarm for the key, after checking its time. */
    private int scheduledMinute(String key, int withinMinutes) {
        // Capturing the time before scheduling makes the "after now" check strict.
        long before = System.currentTimeMillis();
        HourlyChimeReceiver.scheduleAllChimes(app);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (key.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime <= before + withinMinutes * 60000L);
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                assertEquals(0, at.get(Calendar.SECOND));
                return at.get(Calendar.MINUTE);
            }
        }
        throw new AssertionError("no alarm for " + key);
    }

    @Test
    public void aChimeAlarmVibratesItsPatternAndSetsTheNext() throws Exception {
        // Any stored value here gives the 15-minute key an alarm, which makes it the next
        // scheduled alarm.
        prefs.edit().putString("hourly_chime_minutes_15_pattern", "-1").commit();
        HourlyChimeReceiver.scheduleAllChimes(app);

        // Sending the pending intent by hand and idling the looper runs the receiver as if the
        // alarm had fired.
        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {0, 187, 375, 187, 375, 187}, shadowOf(vibrator).getPattern());
        // The next alarm carries the same key, so each firing re-arms its own chime.
        assertEquals("hourly_chime_minutes_15_pattern",
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void chimesFallOnTheirMinutesAndSkipMinutesOtherChimesTake() {
        prefs.edit().putString("hourly_chime_full_hour_pattern", "250").commit();
        assertEquals(0, scheduledMinute("hourly_chime_full_hour_pattern", 60));
        // A sound URI stored under the key plus ":sound_uri" is enough to schedule the 45-minute
        // chime.
        prefs.edit().putString("hourly_chime_minutes_45_pattern:sound_uri", "content://sounds/tick").commit();
        assertEquals(45, scheduledMinute("hourly_chime_minutes_45_pattern", 60));

        prefs.edit().putString("hourly_chime_minutes_30_pattern", "500").putString("hourly_chime_every_10_minutes_pattern", "250").commit();
        // With :00 and :30 taken, the every-10 chime lands on the next free multiple of 10. At
        // 10:55 it skips 11:00 and falls at 11:10, which is within the 20-minute window.
        int tenth = scheduledMinute("hourly_chime_every_10_minutes_pattern", 20);
        assertTrue(tenth % 10 == 0 && tenth != 0 && tenth != 30);

        prefs.edit().putString("hourly_chime_minutes_15_pattern", "500").putString("hourly_chime_every_5_minutes_pattern", "250").commit();
        // With :15 and :45 taken and the tens covered by the every-10 chime, every-5 falls only on
        // 05, 25, 35 or 55. From 10:12, for example, that is 10:25.
        int fifth = scheduledMinute("hourly_chime_every_5_minutes_pattern", 20);
        assertTrue(fifth % 5 == 0 && fifth % 10 != 0 && fifth != 15 && fifth != 45);

        // A pattern of "0" removes the key's alarm, so no scheduled alarm may carry it.
        prefs.edit().putString("hourly_chime_every_5_minutes_pattern", "0").commit();
        HourlyChimeReceiver.scheduleAllChimes(app);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertTrue(!"hourly_chime_every_5_minutes_pattern".equals(shadowOf(alarm.operation).getSavedIntent().getAction()));
        }
    }
}
