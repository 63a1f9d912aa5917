/*
 * Tests VibrationHistoryStore's on/off switch and logging against the shared vibrations_history
 * table. Logging while history is off stores nothing, and toggleHistoryEnabled returns the new
 * state. getHistory lists rows newest first, gives the calendar-reminders package a readable app
 * name and leaves other app names null. Turning history off deletes every row.
 */
package sk.melvadex.wear.feelthewear.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.model.db.DatabaseHelper;

/** History on/off: what gets logged, in which order, and what turning it off deletes. */
@RunWith(RobolectricTestRunner.class)
public class VibrationHistoryStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingIsLoggedWhileOffAndTurningItOffDeletesTheRows() throws InterruptedException {
        // The table may hold rows from other tests, so it is emptied before counting.
        DatabaseHelper.getDatabase(context).delete("vibrations_history", null, null);
        final VibrationHistoryStore history = new VibrationHistoryStore(context);
        // History starts off, so the next log call must leave the table empty.
        assertFalse(history.isHistoryEnabled());
        history.logVibration("com.chat.app", "Hi", 1, null, 0, null, "");
        assertCount(history, 0);

        assertTrue(history.toggleHistoryEnabled());
        history.logVibration("com.chat.app", "Hi", 1, null, 0, null, "");
        // The pause orders the timestamps, so the calendar row is newer and comes first.
        Thread.sleep(20);
        // An empty contact string is read back as null, as the assertion below checks.
        history.logVibration("sk.samplecoder.ftw.calendar.reminders", "Dentist", 0, "", 0, "", "");
        // A record with an empty package is not stored, which is why the count is 2 and not 3.
        history.logVibration("", "No source", 0, "", 0, null, "");
        try (Cursor rows = history.getHistory()) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("Calendar reminder", rows.getString(rows.getColumnIndex("app_name")));
            assertNull(rows.getString(rows.getColumnIndex("contact_name")));
            rows.moveToNext();
            assertEquals("com.chat.app", rows.getString(rows.getColumnIndex("package_name")));
            assertNull(rows.getString(rows.getColumnIndex("app_name")));
            // The chat row was logged with a null argument, yet notification_category reads back
            // as an empty string, not null.
            assertEquals("", rows.getString(rows.getColumnIndex("notification_category")));
        }

        assertFalse(history.toggleHistoryEnabled());
        assertCount(history, 0);
    }

    /**
     * Each cursor is closed by try-with-resources, so repeated counts leave no cursor open.
     */
    private static void assertCount(VibrationHistory history, int count) {
        try (Cursor rows = history.getHistory()) {
            assertEquals(count, rows.getCount());
        }
    }
}
