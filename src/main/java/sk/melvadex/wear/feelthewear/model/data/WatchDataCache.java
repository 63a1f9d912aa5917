package sk.melvadex.wear.feelthewear.model.data;

import java.util.Map;
import java.util.Set;

/**
 * Maps per watch, looked up by a string key. getLastWatchName returns the name most recently set
 * for any watch.
 */
public interface WatchDataCache {

    Set<String> getKnownWatchKeys();

    Map<String, String> getSettings(String key);

    void putSettings(String key, Map<String, String> value);

    Map<String, String> getState(String key);

    void putState(String key, Map<String, String> value);

    Map<String, String> getWatchMap(String key);

    void putWatchMap(String key, Map<String, String> value);

    Map<String, String> getExtras(String key);

    void putExtras(String key, Map<String, String> value);

    String getWatchName(String key);

    void setWatchName(String key, String value);

    String getLastWatchName();

    void setFlag(String flagName, boolean value);

    boolean getFlag(String flagName);

    void removeNode(String key);
}
