/*
 * Connects two fake watches, stores a pattern for the calendar-reminders entry and delivers an
 * event-reminder broadcast to CalendarRemindersReceiver. The receiver must send one message on the
 * /feel path to each connected node, carrying the stored pattern. It must start no service.
 */
package sk.melvadex.wear.feelthewear.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.google.android.gms.wearable.WearableLink;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.WatchLinkSupport;

/** A calendar reminder buzzes every watch once with the calendar entry's pattern. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRemindersReceiverTest {

    @Test
    public void reminderSendsOneFeelPerWatch() {
        WatchLinkSupport.connectWatches("watch1", "watch2");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pattern:sk.samplecoder.ftw.calendar.reminders", "0;400").commit();

        // Robolectric cannot match the manifest filter's <data> and drops the implicit broadcast, so the
        // reminder is addressed to the receiver.
        app.sendBroadcast(new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                Uri.parse("content://com.android.calendar/1")).setClass(app, CalendarRemindersReceiver.class));
        // Idling the main looper runs the receiver before the sent messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<WearableLink.SentMessage> sent = WatchLinkSupport.forward(2);
        // Both payloads begin with the stored "0;400", followed by the fields the receiver
        // appends. Both nodes get the same text.
        assertEquals(Arrays.asList("0;400$$-1", "0;400$$-1"), WatchLinkSupport.texts("/feel"));
        // Messages go out in the order the watches were connected.
        assertEquals("watch1", sent.get(0).nodeId);
        assertEquals("watch2", sent.get(1).nodeId);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
