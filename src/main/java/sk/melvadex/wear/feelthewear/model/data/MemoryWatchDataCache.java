/*
 * Keeps per-watch data in memory under a watch key: sound and voice lists, the watch name and
 * whether the watch has a speaker. All maps are static, so every instance shares them, and each
 * map is guarded by locking on itself. Put methods store the map they are given as is, and get
 * methods return that same object, or null when the key is null or unknown. Only the most recently
 * set name is also written to default shared preferences, so getLastWatchName can survive a
 * process restart while everything else is lost.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MemoryWatchDataCache implements WatchDataCache {

    private static final HashMap<String, Map<String, String>> notificationSoundsByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> ringtoneSoundsByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> userSoundsByKey = new HashMap<>(1);
    /**
     * Each value is a one-entry map holding the name under "name"; getKnownWatchKeys reads this
     * map's keys, so a watch counts as known only once setWatchName has been called for it.
     */
    private static final HashMap<String, Map<String, String>> nameByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> ttsVoicesByKey = new HashMap<>(1);
    private static final HashMap<String, Boolean> speakerByKey = new HashMap<>(1);

    /**
     * Static and reassigned by every constructor call, so the latest instance's context supplies
     * the preferences that all instances write to.
     */
    private static SharedPreferences prefs;
    private static String watchName = null;

    public MemoryWatchDataCache(Context appContext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Restores the last saved name, which setWatchName later overwrites; null when none was
        // ever saved.
        watchName = prefs.getString("KEY_LAST_KNOWN_WATCH_NAME", null);
    }

    @Override
    public final Set<String> getKnownWatchKeys() {
        Set<String> result;
        synchronized (nameByKey) {
            // Copies the key set inside the lock so callers can iterate without holding it and
            // without seeing later changes.
            result = new HashSet<>(nameByKey.keySet());
        }
        return result;
    }

    @Override
    public final Map<String, String> getNotificationSounds(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (notificationSoundsByKey) {
                result = notificationSoundsByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getRingtoneSounds(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (ringtoneSoundsByKey) {
                result = ringtoneSoundsByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getUserSounds(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (userSoundsByKey) {
                result = userSoundsByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getTtsVoices(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (ttsVoicesByKey) {
                result = ttsVoicesByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final void putNotificationSounds(String watchKey, Map<String, String> value) {
        // A null key or value is dropped without error; an existing entry for the key is replaced.
        if (watchKey != null && value != null) {
            synchronized (notificationSoundsByKey) {
                notificationSoundsByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final void putRingtoneSounds(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (ringtoneSoundsByKey) {
                ringtoneSoundsByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final void putUserSounds(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (userSoundsByKey) {
                userSoundsByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final void putTtsVoices(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (ttsVoicesByKey) {
                ttsVoicesByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final String getWatchName(String watchKey) {
        String result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (nameByKey) {
                final Map<String, String> nameMap = nameByKey.get(watchKey);
                // Null when the watch has never been named.
                result = (null == nameMap) ? null : nameMap.get("name");
            }
        }
        return result;
    }

    @Override
    public final void setWatchName(String watchKey, String value) {
        if (watchKey != null && value != null) {
            // The last-name field and preference change for any watch key, so getLastWatchName
            // reports whichever watch was named most recently; apply writes the preference in the
            // background.
            watchName = value;
            prefs.edit().putString("KEY_LAST_KNOWN_WATCH_NAME", watchName).apply();

            synchronized (nameByKey) {
                final String KEY_NAME = "name";
                // Reuses the existing map so only the name entry changes.
                Map<String, String> nameMap = nameByKey.get(watchKey);
                if (nameMap == null) {
                    nameMap = new HashMap<>(1);
                }
                nameMap.put(KEY_NAME, value);
                nameByKey.put(watchKey, nameMap);
            }
        }
    }

    @Override
    public final void setHasSpeaker(String watchKey, boolean value) {
        if (watchKey != null) {
            synchronized (speakerByKey) {
                speakerByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final boolean hasSpeaker(String watchKey) {
        boolean result;
        if (null == watchKey) {
            result = false;
        } else {
            synchronized (speakerByKey) {
                final Boolean value = speakerByKey.get(watchKey);
                // A watch whose speaker status was never set reports false.
                result = (value != null) ? value.booleanValue() : false;
            }
        }
        return result;
    }

    @Override
    public final void removeNode(String watchKey) {
        // Drops the watch from every map; the last watch name is kept.
        for (Map<String, ?> map : new Map[] {notificationSoundsByKey, ringtoneSoundsByKey, userSoundsByKey, nameByKey, ttsVoicesByKey, speakerByKey}) {
            // Locks each map the same way its getters and putters do; a null or unknown key
            // removes nothing.
            synchronized (map) {
                map.remove(watchKey);
            }
        }
    }

    @Override
    public final String getLastWatchName() {
        // Not synchronized; reflects the most recent setWatchName or the value loaded by the
        // latest constructor.
        return watchName;
    }
}
