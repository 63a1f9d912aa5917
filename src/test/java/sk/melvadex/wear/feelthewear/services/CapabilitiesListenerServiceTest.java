/*
 * Drives CapabilitiesListenerService directly with changes to one capability. An empty node set
 * means the phone is gone, and a nearby node means it is back. With disconnect and reconnection
 * alerts on, going away posts notification 1 with the default vibration pattern and starts a
 * service carrying the configured sound URI. Coming back cancels that notification and vibrates
 * the same pattern. The other cases show that a far node with disconnect alerts off raises
 * nothing, and that obeyed theater mode posts the alert silently.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

/** The phone going away from the watch and coming back. */
@RunWith(RobolectricTestRunner.class)
public class CapabilitiesListenerServiceTest {
    private static final String CAPABILITY = "sk_mf_connected_to_watch";

    private final Application app = RuntimeEnvironment.getApplication();
    private CapabilitiesListenerService service;

    @Before
    public void setUp() {
        // Both alert kinds are turned on and the disconnect alert is given a sound URI. Individual
        // tests change these values as needed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_phone_disconnect", true)
                .putBoolean("notify_phone_disconnect_reconnection", true)
                .putString("notify_phone_disconnect:sound_uri", "content://sounds/away").commit();
        // The service is created through Robolectric so its callback can be called directly,
        // without a real capability client.
        service = Robolectric.buildService(CapabilitiesListenerService.class).create().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void goingAwayAlertsAndComingBackClearsTheAlertAndVibrates() {
        service.onCapabilityChanged(new CapabilityInfo(CAPABILITY, new HashSet<Node>()));

        Notification alert = shadowOf(notifications()).getNotification(1);
        assertArrayEquals(CapabilitiesListenerService.DEFAULT_VIBRATION_PATTERN, alert.vibrate);
        // The sound is played by starting a service whose data is the configured URI.
        assertEquals("content://sounds/away", shadowOf(app).getNextStartedService().getDataString());

        service.onCapabilityChanged(new CapabilityInfo(CAPABILITY, Collections.singleton(new Node("phone", true))));

        assertNull(shadowOf(notifications()).getNotification(1));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(CapabilitiesListenerService.DEFAULT_VIBRATION_PATTERN, shadowOf(vibrator).getPattern());
    }

    @Test
    public void aFarNodeRaisesNoDisconnectAlertWhenOnlyReconnectionIsAsked() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_phone_disconnect", false).commit();

        // The node is not nearby, and with disconnect alerts off no notification or sound follows.
        service.onCapabilityChanged(new CapabilityInfo(CAPABILITY, Collections.singleton(new Node("phone", false))));

        assertNull(shadowOf(notifications()).getNotification(1));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void obeyedTheaterModeSilencesTheAlertUnlessForced() {
        // Theater mode is on and obeyed, and this alert is not forced through it.
        Settings.Global.putInt(app.getContentResolver(), "theater_mode_on", 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("obey_theater_mode", true)
                .putBoolean("notify_phone_disconnect:force_in_theater_mode", false).commit();

        service.onCapabilityChanged(new CapabilityInfo(CAPABILITY, new HashSet<Node>()));

        // The alert is still posted, but with no vibration pattern, and no sound service is
        // started.
        assertNull(shadowOf(notifications()).getNotification(1).vibrate);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
