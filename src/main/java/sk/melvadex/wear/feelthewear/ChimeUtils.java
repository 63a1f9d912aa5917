/*
 * Static helpers for the chime. ConnectionMode turns the current power and screen state, together
 * with the user's behaviour preferences, into an alert mode number. PatternUtils parses or builds
 * vibration patterns in the off-then-on millisecond layout.
 */
package sk.melvadex.wear.feelthewear;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public final class ChimeUtils {
    public static final class ConnectionMode {
        /**
         * How the watch alerts now, from the behaviour the user chose for it (arrays
         * watch_behaviour_values): 0 vibrates as usual, 1 does not vibrate (the screen may still
         * turn on), 2 gives a short buzz only. While charging "watch_charging_behaviour" applies,
         * else while the display is on "watch_screen_on_behaviour", else 0.
         */
        public static int getMode(Context context) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Stays "0", a normal vibration, when the watch is neither charging nor interactive.
            String behaviour = "0";

            // The battery broadcast is sticky, so a null receiver just reads the current state.
            final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Any non-zero EXTRA_PLUGGED value (AC, USB or wireless) counts as charging.
            if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                // Defaults to "1", so with no stored choice a charging watch does not vibrate.
                behaviour = prefs.getString("watch_charging_behaviour", "1");
            } else if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
                behaviour = prefs.getString("watch_screen_on_behaviour", "0");
            }

            try {
                // A stored value that is not a number falls back to 0.
                return Integer.parseInt(behaviour);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static final class PatternUtils {
        public static long[] parsePattern(String pattern) {
            // Delegates to Notifications.PatternFormat, so both sides parse the same format.
            return Notifications.PatternFormat.parsePattern(pattern);
        }

        /**
         * A rhythm of three pulses of the given length with the given pause between them, e.g.
         * (250, 500) gives {0, 250, 500, 250, 500, 250}.
         */
        public static long[] buildPattern(long pulse, long pause) {
            // The leading 0 is the off time, so the first pulse starts at once.
            return new long[] {0, pulse, pause, pulse, pause, pulse};
        }
    }
}
