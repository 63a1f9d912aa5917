/*
 * Static helpers that hold no state of their own. They copy text to the system clipboard, read the
 * installed Google Play services version name, use stored preferences to decide whether the
 * current moment falls in quiet hours, and read the text-to-speech mute flag. Each one reads what
 * it needs from the Context or SharedPreferences it is given.
 */
package sk.melvadex.wear.feelthewear;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Set;

public final class Helpers {
    public static boolean copyToClipboard(Context context, String label, String text) {
        // A null context or null text returns false without touching the clipboard. The label is
        // handed to ClipData as given.
        if (context == null || text == null) {
            return false;
        }
        ClipData clip = ClipData.newPlainText(label, text);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        return true;
    }


    public static String getGmsVersion(Context context) {
        try {
            // Any failure, including a package that is not installed or a null context, is caught
            // by the Throwable handler and gives null instead of an exception.
            PackageInfo gms = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return gms.versionName;
        }
        catch (Throwable ignored) {
            return null;
        }
    }


    /**
     * Checks if quiet hours are set and if yes, checks if current time of a current day is within quiet hours time range
     *
     * */
    public static boolean isQuietHoursNow(SharedPreferences prefs) {
        if (prefs == null) return false;
        // Days are stored as strings of Calendar.DAY_OF_WEEK numbers, so the set must hold text
        // such as "1" for Sunday through "7" for Saturday. A missing or empty set means no quiet
        // hours at all.
        Set<String> quietHoursDays = prefs.getStringSet("quiet_hours_days", null);
        if (quietHoursDays == null || quietHoursDays.size() <= 0) return false;
        Calendar now = Calendar.getInstance();
        boolean isQuietDay = quietHoursDays.contains(Integer.toString(now.get(Calendar.DAY_OF_WEEK)));
        if (!isQuietDay) return false;
        // Times are compared as minutes since midnight. For example, 22:15 becomes 22*60+15 =
        // 1335.
        int nowTotalMins = now.get(Calendar.HOUR_OF_DAY)*60 + now.get(Calendar.MINUTE);
        // Stored times must be "H:MM" text. A value without a colon, or with a part that is not a
        // number, throws from the array index or from parseInt, and the exception reaches the
        // caller.
        String[] quietHoursStartHourMin = prefs.getString("quiet_hours_start_time", "22:00").split(":");
        int quietHoursStartMins = Integer.parseInt(quietHoursStartHourMin[0]) * 60 + Integer.parseInt(quietHoursStartHourMin[1]);
        String[] quietHoursUntilHourMin = prefs.getString("quiet_hours_until_time", "7:00").split(":");
        int quietHoursUntilMins = Integer.parseInt(quietHoursUntilHourMin[0]) * 60 + Integer.parseInt(quietHoursUntilHourMin[1]);
        // Both ends are inclusive. With start 22:00 (1320) and until 7:00 (420), the midnight
        // branch runs: 23:30 (1410) and 06:00 (360) are quiet, but 12:00 (720) is not. The day
        // test always uses today's weekday, so the early-morning part counts only when the new day
        // is itself in the set.
        if (quietHoursStartMins <= quietHoursUntilMins) {
            // range within a single day (not crossing midnight)
            return (nowTotalMins >= quietHoursStartMins && nowTotalMins <= quietHoursUntilMins);
        }
        // range crossing midnight, e.g. 22:15 => 7:00
        return (nowTotalMins >= quietHoursStartMins || nowTotalMins <= quietHoursUntilMins);
    }


    public static boolean isTtsMuted(Context context) {
        // Reads the app-wide default preferences file. A missing key means not muted.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultPrefs.getBoolean("mute_tts", false);
    }
}
