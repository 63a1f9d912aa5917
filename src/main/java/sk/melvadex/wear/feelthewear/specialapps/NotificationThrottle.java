/*
 * Tells whether a notification id was already seen within the last 30 minutes. It keeps a static
 * map from id to last time and mirrors that map into SharedPreferences as a string set of
 * "id:time" entries. checkAndMark is the only entry point and is synchronized. On its first call
 * it loads the saved state; on every call it drops entries older than the window, records the
 * current time for the id and saves everything back.
 */
package sk.melvadex.wear.feelthewear.specialapps;

import android.content.SharedPreferences;
import android.util.SparseLongArray;

import java.util.HashSet;
import java.util.Set;


public final class NotificationThrottle {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long MIN_MILLIS = 30 * 60 * 1000; //30 min
    private static final String IDS_AND_TIMES_PREF_KEY = "special_apps_handling:com.cloudmagic.mail.NotificationIdsLastTime";
    /**
     * Null until the first checkAndMark call, so only the preferences passed on that first call
     * are ever loaded; every later call reads this in-memory copy.
     */
    private static SparseLongArray lastNotifiedTimes;

    public static synchronized boolean checkAndMark(SharedPreferences pref, int id) {
        final long now = System.currentTimeMillis();

        if (lastNotifiedTimes == null) {
            lastNotifiedTimes = new SparseLongArray();
            loadState(pref);
        }

        // Pruning happens before the lookup, so an id last seen more than 30 minutes ago is gone
        // and reads as never seen.
        removeExpired(now - MIN_MILLIS);
        // SparseLongArray.get returns 0 for a missing key, which the lastTime > 0 test below
        // treats as never seen.
        final long lastTime = lastNotifiedTimes.get(id);
        // The time is overwritten even when the result is true, so the window slides. Example:
        // notifications at 0, 20 and 45 minutes return false, true and true, because 45 is only 25
        // minutes after the mark at 20.
        lastNotifiedTimes.put(id, now);
        // Saves on every call, even when nothing new would be throttled.
        saveState(pref);

        // Example: last time 10 minutes ago gives 600,000 ≤ 1,800,000, so true; a missing id gives
        // false.
        return lastTime > 0 && (now - lastTime) <= MIN_MILLIS;
    }

    private static void removeExpired(final long keepUntilTime) {
        try {
            // Walks from the end so that deleting an entry does not shift the indices still to be
            // visited; entries with a time of 0 or less are never removed.
            for (int i = lastNotifiedTimes.size() - 1; i >= 0; i--) {
                final int key = lastNotifiedTimes.keyAt(i);
                final long time = lastNotifiedTimes.get(key);
                if (time > 0 && time < keepUntilTime) {
                    lastNotifiedTimes.delete(key);
                }
            }
        } catch (Throwable e) {
        }
    }

    private static void loadState(SharedPreferences pref) {
        final Set<String> saved = pref.getStringSet(IDS_AND_TIMES_PREF_KEY, null);
        if (saved != null && saved.size() > 0) {
            for (String entry : saved) {
                try {
                    // Entries that do not split into exactly two parts, or whose parts are not
                    // numbers, are skipped. Example: "42:5000" restores id 42 with time 5000.
                    final String[] idAndTime = entry.split(":");
                    if (idAndTime.length == 2) {
                        final int id = Integer.parseInt(idAndTime[0]);
                        final long time = Long.parseLong(idAndTime[1]);
                        lastNotifiedTimes.put(id, time);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    private static void saveState(SharedPreferences pref) {
        if (lastNotifiedTimes.size() > 0) {
            final Set<String> strings = new HashSet<>(lastNotifiedTimes.size());
            for (int i = lastNotifiedTimes.size() - 1; i >= 0; i--) {
                final int key = lastNotifiedTimes.keyAt(i);
                strings.add(key + ":" + lastNotifiedTimes.get(key));
            }
            // commit writes synchronously, and an empty map removes the key instead of storing an
            // empty set.
            pref.edit().putStringSet(IDS_AND_TIMES_PREF_KEY, strings).commit();
        } else {
            pref.edit().remove(IDS_AND_TIMES_PREF_KEY).commit();
        }
    }
}
