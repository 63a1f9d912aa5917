package sk.melvadex.wear.feelthewear.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All maps are static, so every instance shares one cache for the process. Only the last watch
 * name outlives the process, through shared preferences.
 */
public final class MemoryWatchDataCache implements WatchDataCache {

    /**
     * Each map is guarded by locking on itself, and null keys are never stored.
     */
    private static final HashMap<String, Map<String, String>> settingsByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> stateByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> watchByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> nameByKey = new HashMap<>(1);
    private static final HashMap<String, Map<String, String>> extrasByKey = new HashMap<>(1);
    private static final HashMap<String, Boolean> flagByKey = new HashMap<>(1);

    private static SharedPreferences prefs;
    private static String watchName = null;

    /**
     * Each construction replaces the shared prefs and reloads the last watch name, so the newest
     * context applies to every instance.
     */
    public MemoryWatchDataCache(Context appContext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        watchName = prefs.getString("KEY_LAST_KNOWN_WATCH_NAME", null);
    }

    @Override
    public final Set<String> getKnownWatchKeys() {
        Set<String> result;
        synchronized (nameByKey) {
            // Copies the keys so callers can iterate without holding the lock. Only watches that
            // have been given a name appear here.
            result = new HashSet<>(nameByKey.keySet());
        }
        return result;
    }

    @Override
    public final Map<String, String> getSettings(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (settingsByKey) {
                result = settingsByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getState(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (stateByKey) {
                result = stateByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getWatchMap(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (watchByKey) {
                result = watchByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final Map<String, String> getExtras(String watchKey) {
        Map<String, String> result;
        if (null == watchKey) {
            result = null;
        } else {
            synchronized (extrasByKey) {
                result = extrasByKey.get(watchKey);
            }
        }
        return result;
    }

    @Override
    public final void putSettings(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (settingsByKey) {
                // The caller's map is stored by reference, not copied, so later changes to it show
                // up in the cache. A null value is ignored rather than removing the entry.
                settingsByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final void putState(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (stateByKey) {
                stateByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final void putWatchMap(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (watchByKey) {
                watchByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final void putExtras(String watchKey, Map<String, String> value) {
        if (watchKey != null && value != null) {
            synchronized (extrasByKey) {
                extrasByKey.put(watchKey, value);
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
                result = (null == nameMap) ? null : nameMap.get("name");
            }
        }
        return result;
    }

    @Override
    public final void setWatchName(String watchKey, String value) {
        if (watchKey != null && value != null) {
            watchName = value;
            prefs.edit().putString("KEY_LAST_KNOWN_WATCH_NAME", watchName).apply();

            synchronized (nameByKey) {
                final String KEY_NAME = "name";
                // Reuses the existing map so its other entries survive, and only the name key is
                // replaced.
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
    public final void setFlag(String watchKey, boolean value) {
        if (watchKey != null) {
            synchronized (flagByKey) {
                flagByKey.put(watchKey, value);
            }
        }
    }

    @Override
    public final boolean getFlag(String watchKey) {
        boolean result;
        if (null == watchKey) {
            result = false;
        } else {
            synchronized (flagByKey) {
                final Boolean value = flagByKey.get(watchKey);
                // Unknown and null keys read as false.
                result = (value != null) ? value.booleanValue() : false;
            }
        }
        return result;
    }

    @Override
    public final void removeNode(String watchKey) {
        // Drops the watch from every map; the last watch name is kept.
        for (Map<String, ?> map : new Map[] {settingsByKey, stateByKey, watchByKey, nameByKey, extrasByKey, flagByKey}) {
            synchronized (map) {
                map.remove(watchKey);
            }
        }
    }

    @Override
    public final String getLastWatchName() {
        // Can be null until a name has been set or loaded from preferences.
        return watchName;
    }
}
