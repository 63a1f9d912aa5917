/*
 * Contract for one app's advanced notification settings. It covers the minimum interval between
 * vibrations, ignoring quiet hours, vibrating for all notifications, and custom repetitions with
 * their interval and count. It also covers per-contact rules keyed by contact name, each holding a
 * pattern, a sound, exact name matching and a sound volume, plus a global custom volume. A set of
 * text-to-speech reading flags completes it. Each value has a getter and a matching setter, so
 * callers read and write single settings independently.
 */
package sk.melvadex.wear.feelthewear.model.data;

import java.util.List;

import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;

public interface AppSettings {

  String getName();

  long getMinimumInterval();

  void setMinimumInterval(long minimumInterval);

  boolean isIgnoreQuietHours();

  void setIgnoreQuietHours(boolean ignore);

  boolean isVibrateForAllNotifications();

  void setVibrateForAllNotifications(boolean vibrate);

  boolean isCustomRepetitions();

  void setCustomRepetitions(boolean customRepetitions);

  long getCustomRepetitionsInterval();

  void setCustomRepetitionsInterval(long interval);

  int getCustomRepetitionsCount();

  /**
   * Writes the value that getCustomRepetitionsCount reads back, even though the two names differ.
   */
  void setCustomRepeatCount(int count);


  boolean addContact(String name);

  void removeContact(String name);

  String getContactPattern(String name);

  void setContactPattern(String name, String pattern, String patternName);

  String getContactSoundUri(String name);

  void setContactSoundUri(String name, String soundUri, String soundName);

  void setContactMatchExactly(String name, boolean exactly);

  List<VibratePatternRecord> getContacts();

  boolean hasContacts();

  boolean isUseCustomSoundVolume();

  void setUseCustomSoundVolume(boolean use);

  int getCustomSoundVolume();

  void setCustomSoundVolume(int volume);

  boolean isUseTts();

  void setUseTts(boolean useTts);

  boolean isTtsReadAppsName();

  void setTtsReadAppsName(boolean read);

  boolean isTtsReadContactsName();

  void setTtsReadContactsName(boolean read);

  boolean isTtsReadTitle();

  void setTtsReadTitle(boolean read);

  boolean isContactUseCustomVolume(String name);

  void setContactUseCustomVolume(String name, boolean useCustom);

  int getContactVolume(String name);

  void setContactVolume(String name, int volume);
}
