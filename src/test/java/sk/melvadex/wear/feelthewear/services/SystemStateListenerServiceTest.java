/*
 * Tests SystemStateListenerService, which reacts to screen-on and battery broadcasts once started.
 * startService lets startOrStopService read the stored settings and queue the start intent, then
 * builds the service with that intent so its receivers get registered; settings must therefore be
 * written before startService. Battery broadcasts use a scale of 100, so the level equals the
 * percentage. Any sound the service plays shows up as a started-service intent, which nextSound
 * takes one at a time.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

/** The watch's screen-on and battery receivers, registered by the service its settings start. */
@RunWith(RobolectricTestRunner.class)
public class SystemStateListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void startService() {
        SystemStateListenerService.startOrStopService(app);
        // Building with the queued intent runs exactly the start that the settings asked for.
        Robolectric.buildService(SystemStateListenerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void battery(int level, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    private Intent nextSound() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void screenOnKeepsTheScreenOnForTheChosenSeconds() {
        // The timeout setting is in seconds: "30" keeps the screen on for 30 s.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("watch_screen_time_out", "30").commit();
        startService();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // 31 s is one second past the setting, so the wake lock has been released by then.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void batterySoundsPlayOnChargingAndOnceWhenLow() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("watch_notify_charging_starts:sound_uri", "content://sounds/charging")
                .putString("watch_notify_battery_low:sound_uri", "content://sounds/low").commit();
        startService();

        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("content://sounds/charging", nextSound().getDataString());
        // A second charging broadcast plays nothing: the sound follows the change into charging,
        // not each broadcast.
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(nextSound());

        // 15 percent while discharging plays the low sound, and 14 right after does not, so the
        // low sound plays once per drop rather than at every lower level.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("content://sounds/low", nextSound().getDataString());
        battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(nextSound());
    }
}
