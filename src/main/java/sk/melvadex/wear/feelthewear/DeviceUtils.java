/*
 * Read-only checks that callers combine before alerting the user. They mix the user's preferences
 * from the default SharedPreferences with system state: power, theater mode, the interruption
 * filter and the audio feature. None of them writes any state; listAssets is the only one that can
 * fail, and it reports that by returning null.
 */
package sk.melvadex.wear.feelthewear;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * State of the device this runs on (the watch) and the watch settings that depend on it.
 */
public final class DeviceUtils {
    /**
     * False while vibrations are muted, or while the display is off when the user mutes the watch
     * then.
     */
    public static boolean isVibrationEnabled(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // mute_vibrations overrides every other setting.
        if (prefs.getBoolean("mute_vibrations", false)) {
            return false;
        }
        // Example: with the display-off option set and the screen off this gives false; with the
        // option unset it gives true whatever the screen does.
        return !prefs.getBoolean("mute_watch_vibrations_when_its_display_is_off", false)
                || ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isTheaterModeOn(Context context) {
        // A missing theater_mode_on setting reads as 0, meaning off.
        return Settings.Global.getInt(context.getContentResolver(), "theater_mode_on", 0) == 1;
    }

    /**
     * True when the user obeys the watch's Do Not Disturb and it lets not all interruptions through.
     */
    public static boolean isPriorityModeOn(Context context) {
        // The preference defaults to true; below Android M the interruption filter cannot be read,
        // so the answer is always false.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("obey_watch_priority_mode", true)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        final int filter = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter();
        // FILTER_UNKNOWN is treated like FILTER_ALL, so an unknown filter never silences anything.
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
    }

    public static boolean isInQuietHours(Context context) {
        return Helpers.isQuietHoursNow(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static String getPlayServicesVersionName(Context context) {
        return Helpers.getGmsVersion(context);
    }

    public static boolean hasSpeaker(Context context) {
        // Reports whether the device declares audio output at all, not whether a sound is allowed
        // now.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
    }

    /**
     * The file names in an assets folder, or null when it cannot be read.
     */
    public static List<String> listAssets(Context context, String path) {
        try {
            // Arrays.asList gives a fixed-size list, so add or remove on it throws.
            return Arrays.asList(context.getAssets().list(path));
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must handle null, which differs from an empty folder.
            return null;
        }
    }
}
