/*
 * Contract for per-watch data cached under a watch key: sound and text-to-speech voice lists
 * stored as string maps, a watch name plus the most recently set name, a speaker flag, and removal
 * of all data for one watch.
 */
package sk.melvadex.wear.feelthewear.model.data;

import java.util.Map;
import java.util.Set;

public interface WatchDataCache {

    Set<String> getKnownWatchKeys();

    Map<String, String> getNotificationSounds(String key);

    void putNotificationSounds(String key, Map<String, String> value);

    Map<String, String> getRingtoneSounds(String key);

    void putRingtoneSounds(String key, Map<String, String> value);

    Map<String, String> getUserSounds(String key);

    void putUserSounds(String key, Map<String, String> value);

    Map<String, String> getTtsVoices(String key);

    void putTtsVoices(String key, Map<String, String> value);

    String getWatchName(String key);

    void setWatchName(String key, String value);

    String getLastWatchName();

    void setHasSpeaker(String key, boolean value);

    boolean hasSpeaker(String key);

    void removeNode(String key);
}
