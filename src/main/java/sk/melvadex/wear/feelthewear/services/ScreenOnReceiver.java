/*
 * Keeps the watch screen lit after it turns on, for a time taken from the "watch_screen_time_out"
 * preference. SystemStateListenerService registers this receiver for ACTION_SCREEN_ON only while
 * that preference is not "0", and passes itself in so the receiver can read preferences and reach
 * the power service.
 */
package sk.melvadex.wear.feelthewear.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

final class ScreenOnReceiver extends BroadcastReceiver {
    final SystemStateListenerService service;

    ScreenOnReceiver(final SystemStateListenerService service) {
        this.service = service;
    }

    /**
     * Receives screen ON broadcast intents and acquires a wake lock.
     * <p>
     * The wake lock holds either for a set amount of seconds, which can be adjusted in app settings,
     * or indefinitely.
     */
    public final void onReceive(Context context, Intent intent) {
        int timeout;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

        // Only the screen-on action leads to a wake lock; any other action falls through and
        // nothing is acquired.
        final boolean isScreenOn = intent.getAction().equals(Intent.ACTION_SCREEN_ON);

        try {
            if (isScreenOn) {
                // The setting is stored as a string, so a value that does not parse ends in the
                // NumberFormatException handler and no lock is taken.
                timeout = Integer.parseInt(prefs.getString("watch_screen_time_out", "0"));

                // Seconds become milliseconds; the 1000L factor makes the product a long, so 30
                // becomes 30000.
                final long toTimeInMillis = timeout * 1000L;
                if (timeout > 0) {
                    final PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                    // A positive timeout takes a lock that ends by itself after toTimeInMillis,
                    // for example 30 seconds for a setting of "30".
                    pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sk.sampledev.wear.feelthewear").acquire(toTimeInMillis);
                } else if (timeout == -1) {
                    final PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                    pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sk.sampledev.wear.feelthewear").acquire();
                }
            }
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
    }
}
