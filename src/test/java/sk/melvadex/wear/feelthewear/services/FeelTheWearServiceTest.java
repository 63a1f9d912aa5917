/*
 * Robolectric tests drive the phone-side call watcher by broadcasting phone-state changes and
 * reading the JSON messages that reach the fake watch link. setUp connects one watch node and
 * grants the phone-state and contacts permissions. It also registers a contacts provider that
 * answers every lookup, stores a row default pattern and a per-contact pattern for the call row,
 * and starts the service, so its receiver is in place before any test broadcasts. Each test sends
 * states through phoneState, then waits on WatchLinkSupport for the running message count and
 * parses the /phone_call texts in order.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.QueryOnlyProvider;
import sk.melvadex.wear.feelthewear.WatchLinkSupport;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;

/** The phone-state watcher sends /phone_call on ringing and the stop message afterwards. */
@RunWith(RobolectricTestRunner.class)
public class FeelTheWearServiceTest {

    /** The phone's contacts, as PhoneLookup answers: one contact for every number. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * The arguments are ignored, so whatever number the service looks up resolves to this one
         * contact; that is why the ringing message carries the contact's name and the contact's
         * own pattern.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name"});
            cursor.addRow(new Object[] {"1", "Ann Smith"});
            return cursor;
        }
    }

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // A connected node must exist before the service sends, or the call messages would have
        // nowhere to go.
        WatchLinkSupport.connectWatches("watch");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Registering under the contacts authority routes the service's PhoneLookup queries to
        // Contacts above.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        // The row default "0;1000;500" is stored first and the contact then gets "0;100"; the
        // ringing test expects "0;100", so the contact's pattern wins over the row default.
        prefs.edit().putString("pattern:com.example.ftw.phonecall2", "0;1000;500").commit();
        new PreferenceSettings(app, "com.example.ftw.phonecall2").setContactPattern("Ann Smith", "0;100", null);
        // Starting the service here registers its phone-state receiver before the tests broadcast.
        Robolectric.buildService(FeelTheWearService.class).create().startCommand(0, 1);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingSendsTheCallWithTheContactAndIdleSendsTheStop() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        WatchLinkSupport.awaitMessages(1);
        JSONObject ringing = new JSONObject(WatchLinkSupport.texts("/phone_call").get(0));
        assertEquals("RINGING", ringing.getString("state"));
        assertEquals("Ann Smith", ringing.getString("contact_name"));
        assertEquals("0;100", ringing.getString("vibrate_pattern"));
        // Neither the row nor the contact was given a volume, so the message carries -1.
        assertEquals(-1, ringing.getInt("sound_volume"));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        WatchLinkSupport.awaitMessages(2);
        JSONObject stop = new JSONObject(WatchLinkSupport.texts("/phone_call").get(1));
        assertEquals("IDLE", stop.getString("state"));
        // The stop carries no pattern, and its name is "hidden number" although the same number
        // was broadcast, so the stop message does not take the looked-up contact name.
        assertFalse(stop.has("vibrate_pattern"));
        assertEquals("hidden number", stop.getString("contact_name"));
    }

    @Test
    public void aCallInQuietHoursReachesTheWatchWhenTheRowInUseIgnoresThem() {
        // The quiet window covers all seven days from 0:00 to 23:59, so the ring falls inside it
        // whenever the test runs; only the row's ignore flag lets the message out.
        prefs.edit().putStringSet("quiet_hours_days", new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7")))
                .putString("quiet_hours_start_time", "0:00").putString("quiet_hours_until_time", "23:59").commit();
        new PreferenceSettings(app, "com.example.ftw.phonecall2").setIgnoreQuietHours(true);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, WatchLinkSupport.awaitMessages(1).size());
    }

    @Test
    public void aSecondRingWithinTwoSecondsIsIgnored() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        WatchLinkSupport.awaitMessages(1);
        // This second RINGING arrives well within two seconds of the first.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Awaiting two messages still returns one, so awaitMessages hands back what has arrived
        // even when fewer than asked.
        assertEquals(1, WatchLinkSupport.awaitMessages(2).size());
    }

    @Test
    public void keepAliveRunsTheServiceInTheForeground() {
        // The flag is written before a second service instance starts, because startCommand is
        // where it takes effect.
        prefs.edit().putBoolean("force_keep_alive", true).commit();
        FeelTheWearService service = Robolectric.buildService(FeelTheWearService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
