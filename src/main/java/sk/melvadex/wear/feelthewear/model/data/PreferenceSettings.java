/*
 * Stores one app's advanced notification settings in a private preferences file named after the
 * app. Two sets of app names are kept in the default preferences and shared across instances: the
 * apps that ignore quiet hours and the apps that vibrate for all notifications. Contact rules are
 * stored as a set of Base64-encoded names, and each encoded name prefixes keys for an id, an
 * exact-match flag, a pattern, a sound and a volume. Lookups by contact name first try the exact
 * stored name, then scan contacts whose exact-match flag is false for one contained, ignoring
 * case, in the given name.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;
import sk.melvadex.wear.feelthewear.Notifications.PatternFormat;

public final class PreferenceSettings implements AppSettings {

  private static final String KEY_MINIMUM_INTERVAL = "key_minimum_interval_between_vibrations";
  private static final String KEY_IGNORE_QUIET_HOURS = "key_ignore_quiet_hours";
  private static final String KEY_IGNORE_QUIET_HOURS_APPS = "quiet_hours_ignore_apps";
  private static final String KEY_VIBRATE_FOR_ALL_NOTIFICATIONS = "key_vibrate_for_all_notifications";
  private static final String KEY_VIBRATE_FOR_ALL_NOTIFICATIONS_APPS = "vibrate_for_all_notifications_apps";
  private static final String KEY_CUSTOM_REPETITIONS = "key_custom_repetitions";
  private static final String KEY_CUSTOM_REPETITIONS_INTERVAL = "key_custom_repetitions_interval";
  private static final String KEY_CUSTOM_REPETITIONS_NUMBER_OF_REPEATS = "key_custom_repetitions_number_of_repeats";
  private static final String KEY_CONTACT_NAMES_SET = "key_contacts_names_set";
  private static final String KEY_USE_CUSTOM_SOUND_VOLUME = "key_use_custom_sound_volume";
  private static final String KEY_CUSTOM_SOUND_VOLUME_VALUE = "key_custom_sound_volume_value";
  private static final String KEY_USE_TTS = "key_use_tts";
  private static final String KEY_TTS_READ_APPS_NAME = "key_tts_read_apps_name";
  private static final String KEY_TTS_READ_CONTACTS_NAME = "key_tts_read_contacts_name";
  private static final String KEY_TTS_READ_TITLE = "key_tts_read_title";
  private static final String PREFIX_CONTACT_ID_KEY = "contact_id:";
  private static final String PREFIX_CONTACT_MATCH_NAME_EXACTLY_KEY = "contact_match_name_exactly:";
  private static final String PREFIX_CONTACT_PATTERN_KEY = "contact_pattern:";
  private static final String PREFIX_CONTACT_PATTERN_NAME_KEY = "contact_pattern_name:";
  private static final String PREFIX_CONTACT_SOUND_URI_KEY = "contact_sound_uri:";
  private static final String PREFIX_CONTACT_SOUND_NAME_KEY = "contact_sound_name:";
  private static final String PREFIX_CONTACT_USE_CUSTOM_SOUND_VOLUME_KEY = "contact_use_custom_sound_volume:";
  private static final String PREFIX_CONTACT_CUSTOM_SOUND_VOLUME_VALUE_KEY = "contact_custom_sound_volume_value:";

  /**
   * The app name serves twice: it names the private preferences file and it is the entry added to
   * or removed from the shared app sets.
   */
  private final String settingsName;
  private final SharedPreferences prefs;
  /**
   * The default preferences are shared by every instance and hold the per-feature sets of app
   * names.
   */
  private final SharedPreferences defaultPrefs;
  /**
   * Supplies the random id assigned to each newly added contact.
   */
  private final Random random;

  public PreferenceSettings(Context c, String appName) {
    settingsName = appName;
    // For example, an appName of "mail" gives the file "advanced_app_settings_mail", keeping each
    // app's settings apart.
    prefs = c.getSharedPreferences("advanced_app_settings_" + appName, Context.MODE_PRIVATE);
    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
    random = new Random();
  }

  @Override
  public final String getName() {
    return settingsName;
  }

  @Override
  public synchronized long getMinimumInterval() {
    // Returns -1 when no interval has ever been set.
    return prefs.getLong(KEY_MINIMUM_INTERVAL, -1);
  }

  @Override
  public synchronized void setMinimumInterval(long minimumInterval) {
    prefs.edit()
        .putLong(KEY_MINIMUM_INTERVAL, minimumInterval)
        .apply();
  }

  @Override
  public synchronized boolean isIgnoreQuietHours() {
    return prefs.getBoolean(KEY_IGNORE_QUIET_HOURS, false);
  }

  @Override
  public synchronized void setIgnoreQuietHours(boolean ignore) {
    prefs.edit()
        .putBoolean(KEY_IGNORE_QUIET_HOURS, ignore)
        .apply();

    // the set shared by all apps lives in the default preferences; work on a copy of it
    Set<String> apps = new HashSet<>(defaultPrefs.getStringSet(KEY_IGNORE_QUIET_HOURS_APPS, new HashSet<String>()));
    // Adding a name that is already present, or removing one that is absent, leaves the set as it
    // was, so calling again with the same flag changes nothing.
    if (ignore) {
      apps.add(settingsName);
    } else {
      apps.remove(settingsName);
    }
    defaultPrefs.edit()
        .putStringSet(KEY_IGNORE_QUIET_HOURS_APPS, apps)
        .apply();
  }

  @Override
  public boolean isVibrateForAllNotifications() {
    return prefs.getBoolean(KEY_VIBRATE_FOR_ALL_NOTIFICATIONS, false);
  }

  @Override
  public void setVibrateForAllNotifications(boolean vibrate) {
    // Works like setIgnoreQuietHours: the flag goes to this app's file and the membership goes to
    // the shared set in the default preferences.
    prefs.edit()
        .putBoolean(KEY_VIBRATE_FOR_ALL_NOTIFICATIONS, vibrate)
        .apply();

    // the set shared by all apps lives in the default preferences; work on a copy of it
    Set<String> apps = new HashSet<>(defaultPrefs.getStringSet(KEY_VIBRATE_FOR_ALL_NOTIFICATIONS_APPS, new HashSet<String>()));
    if (vibrate) {
      apps.add(settingsName);
    } else {
      apps.remove(settingsName);
    }
    defaultPrefs.edit()
        .putStringSet(KEY_VIBRATE_FOR_ALL_NOTIFICATIONS_APPS, apps)
        .apply();
  }

  @Override
  public synchronized boolean isCustomRepetitions() {
    return prefs.getBoolean(KEY_CUSTOM_REPETITIONS, false);
  }

  @Override
  public synchronized void setCustomRepetitions(boolean customRepetitions) {
    // Turning repetitions off drops the interval and the count, so their getters fall back to -1
    // and -2 until new values are set.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(KEY_CUSTOM_REPETITIONS, customRepetitions);
    if (!customRepetitions) {
      // clear the old values
      editor.remove(KEY_CUSTOM_REPETITIONS_INTERVAL);
      editor.remove(KEY_CUSTOM_REPETITIONS_NUMBER_OF_REPEATS);
    }
    editor.apply();
  }

  @Override
  public synchronized long getCustomRepetitionsInterval() {
    return prefs.getLong(KEY_CUSTOM_REPETITIONS_INTERVAL, -1);
  }

  @Override
  public synchronized void setCustomRepetitionsInterval(long interval) {
    prefs.edit()
        .putLong(KEY_CUSTOM_REPETITIONS_INTERVAL, interval)
        .apply();
  }

  @Override
  public synchronized int getCustomRepetitionsCount() {
    // Returns -2 when no count is stored, a different default from the interval's -1.
    return prefs.getInt(KEY_CUSTOM_REPETITIONS_NUMBER_OF_REPEATS, -2);
  }

  @Override
  public synchronized void setCustomRepeatCount(int count) {
    prefs.edit()
        .putInt(KEY_CUSTOM_REPETITIONS_NUMBER_OF_REPEATS, count)
        .apply();
  }

  @Override
  public synchronized boolean addContact(String name) {
    // A null or empty name is rejected with false before any encoding.
    if (name == null || name.length() == 0) {
      return false;
    }
    // Names are stored URL-safe Base64 encoded; for example "Ann" becomes "QW5u".
    name = encodeName(name);

    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());

    // Only a name not yet in the set gets a new id. Re-adding an existing contact keeps its id and
    // other keys and returns false.
    boolean added = names.add(name);
    if (added) {
      SharedPreferences.Editor editor = prefs.edit();

      // add contact to the set
      editor.putStringSet(KEY_CONTACT_NAMES_SET, names);
      // other default values
      editor.putLong(PREFIX_CONTACT_ID_KEY + name, random.nextLong());

      editor.apply();
    }

    return added;
  }

  @Override
  public synchronized void removeContact(String name) {
    if (name == null) {
      return;
    }
    // The name is encoded the same way as in addContact, so the set entry and every per-contact
    // key match what was stored.
    name = encodeName(name);

    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());
    names.remove(name);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(KEY_CONTACT_NAMES_SET, names);
    // All eight per-contact key prefixes used in this class are cleared, so re-adding the name
    // later starts from defaults. Removing a name that was never added still rewrites the set.
    editor.remove(PREFIX_CONTACT_ID_KEY + name);
    editor.remove(PREFIX_CONTACT_MATCH_NAME_EXACTLY_KEY + name);
    editor.remove(PREFIX_CONTACT_PATTERN_KEY + name);
    editor.remove(PREFIX_CONTACT_PATTERN_NAME_KEY + name);
    editor.remove(PREFIX_CONTACT_SOUND_URI_KEY + name);
    editor.remove(PREFIX_CONTACT_SOUND_NAME_KEY + name);
    editor.remove(PREFIX_CONTACT_USE_CUSTOM_SOUND_VOLUME_KEY + name);
    editor.remove(PREFIX_CONTACT_CUSTOM_SOUND_VOLUME_VALUE_KEY + name);
    editor.apply();
  }

  @Override
  public synchronized String getContactPattern(String name) {
    if (name == null) {
      return null;
    }
    String encodedName = encodeName(name);

    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());

    // An exact stored name wins and returns its pattern, or an empty string if the contact has
    // none.
    if (names.contains(encodedName)) {
      return prefs.getString(PREFIX_CONTACT_PATTERN_KEY + encodedName, "");
    } else {
      // Fallback: the lowered incoming name, such as "mom mobile", matches a non-exact contact
      // "Mom" because it contains "mom". The first such contact in set iteration order wins, and
      // that order is unspecified.
      name = name.toLowerCase();

      for (String contactName : names) {
        String c = decodeName(contactName);
        // Contacts default to exact matching, so only those whose flag was set to false take part
        // in substring matching.
        if (isMatchNameExactly(c)) {
          continue;
        }

        if (c != null && name.contains(c.toLowerCase())) {
          return prefs.getString(PREFIX_CONTACT_PATTERN_KEY + contactName, "");
        }
      }
    }

    // A null result means no contact matched, unlike the empty string returned for a matched
    // contact without a pattern.
    return null;
  }

  @Override
  public synchronized void setContactPattern(String name, String pattern, String patternName) {
    if (name == null) {
      return;
    }

    // addContact makes sure the name is in the set with an id. If the name is already there, it
    // returns false and changes nothing.
    addContact(name);
    SharedPreferences.Editor editor = prefs.edit();

    name = encodeName(name);

    // A null pattern clears both the pattern and its name. A pattern given with a null name clears
    // only the name.
    if (pattern != null) {
      editor.putString(PREFIX_CONTACT_PATTERN_KEY + name, pattern);
      if (patternName != null) {
        editor.putString(PREFIX_CONTACT_PATTERN_NAME_KEY + name, patternName);
      } else {
        editor.remove(PREFIX_CONTACT_PATTERN_NAME_KEY + name);
      }
    } else {
      editor.remove(PREFIX_CONTACT_PATTERN_KEY + name);
      editor.remove(PREFIX_CONTACT_PATTERN_NAME_KEY + name);
    }
    editor.apply();
  }

  @Override
  public synchronized String getContactSoundUri(String name) {
    if (name == null) {
      return null;
    }
    String encodedName = encodeName(name);

    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());

    // Uses the same exact-then-substring lookup as getContactPattern, but returns the sound uri
    // instead.
    if (names.contains(encodedName)) {
      return prefs.getString(PREFIX_CONTACT_SOUND_URI_KEY + encodedName, "");
    } else {
      name = name.toLowerCase();

      for (String contactName : names) {
        String c = decodeName(contactName);
        if (isMatchNameExactly(c)) {
          continue;
        }

        if (c != null && name.contains(c.toLowerCase())) {
          return prefs.getString(PREFIX_CONTACT_SOUND_URI_KEY + contactName, "");
        }
      }
    }

    return null;
  }

  @Override
  public synchronized void setContactSoundUri(String name, String soundUri, String soundName) {
    if (name == null) {
      return;
    }

    addContact(name);
    SharedPreferences.Editor editor = prefs.edit();

    name = encodeName(name);

    // Mirrors setContactPattern: a null uri clears both sound keys, and a null sound name clears
    // only the name.
    if (soundUri != null) {
      editor.putString(PREFIX_CONTACT_SOUND_URI_KEY + name, soundUri);
      if (soundName != null) {
        editor.putString(PREFIX_CONTACT_SOUND_NAME_KEY + name, soundName);
      } else {
        editor.remove(PREFIX_CONTACT_SOUND_NAME_KEY + name);
      }
    } else {
      editor.remove(PREFIX_CONTACT_SOUND_URI_KEY + name);
      editor.remove(PREFIX_CONTACT_SOUND_NAME_KEY + name);
    }
    editor.apply();
  }

  /**
   * Takes a decoded name and re-encodes it to build the key. A null name or an unset flag counts
   * as exact, which keeps that contact out of substring matching.
   */
  private boolean isMatchNameExactly(String name) {
    if (name == null) {
      return true;
    }
    name = encodeName(name);
    return prefs.getBoolean(PREFIX_CONTACT_MATCH_NAME_EXACTLY_KEY + name, true);
  }

  @Override
  public void setContactMatchExactly(String name, boolean exactly) {
    if (name == null) {
      return;
    }
    name = encodeName(name);
    prefs.edit()
        .putBoolean(PREFIX_CONTACT_MATCH_NAME_EXACTLY_KEY + name, exactly)
        .apply();
  }

  @Override
  public synchronized List<VibratePatternRecord> getContacts() {
    // Builds one record per stored name. The defaults match those of the single-contact lookups:
    // exact match true, custom volume off, volume 75, and id 0 when missing.
    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());
    List<VibratePatternRecord> recordNames = new ArrayList<>(names.size());
    for (String name : names) {
      VibratePatternRecord record = new VibratePatternRecord();
      record.id = prefs.getLong(PREFIX_CONTACT_ID_KEY + name, 0);
      // names are stored Base64 encoded
      record.contactName = decodeName(name);
      record.matchNameExactly = prefs.getBoolean(PREFIX_CONTACT_MATCH_NAME_EXACTLY_KEY + name, true);
      record.vibratePatternString = prefs.getString(PREFIX_CONTACT_PATTERN_KEY + name, null);
      record.vibratePatternName = prefs.getString(PREFIX_CONTACT_PATTERN_NAME_KEY + name, null);
      record.soundUri = prefs.getString(PREFIX_CONTACT_SOUND_URI_KEY + name, null);
      record.soundName = prefs.getString(PREFIX_CONTACT_SOUND_NAME_KEY + name, null);
      record.useCustomSoundVolume = prefs.getBoolean(PREFIX_CONTACT_USE_CUSTOM_SOUND_VOLUME_KEY + name, false);
      record.customSoundVolume = prefs.getInt(PREFIX_CONTACT_CUSTOM_SOUND_VOLUME_VALUE_KEY + name, 75);
      // compute other values
      record.vibratePattern = PatternFormat.parsePattern(record.vibratePatternString);
      record.vibratePatternNameSpannable = PatternFormat.colorizePattern(record.vibratePatternName);
      recordNames.add(record);
    }
    return recordNames;
  }

  @Override
  public boolean hasContacts() {
    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());
    // An empty or never-written set both give false.
    return names.size() > 0;
  }

  @Override
  public boolean isUseCustomSoundVolume() {
    return prefs.getBoolean(KEY_USE_CUSTOM_SOUND_VOLUME, false);
  }

  @Override
  public void setUseCustomSoundVolume(boolean use) {
    prefs.edit()
        .putBoolean(KEY_USE_CUSTOM_SOUND_VOLUME, use)
        .apply();
  }

  @Override
  public int getCustomSoundVolume() {
    // Returns 75 when no custom volume has been saved.
    return prefs.getInt(KEY_CUSTOM_SOUND_VOLUME_VALUE, 75);
  }

  @Override
  public void setCustomSoundVolume(int volume) {
    prefs.edit()
        .putInt(KEY_CUSTOM_SOUND_VOLUME_VALUE, volume)
        .apply();
  }

  @Override
  public boolean isUseTts() {
    return prefs.getBoolean(KEY_USE_TTS, false);
  }

  @Override
  public void setUseTts(boolean useTts) {
    prefs.edit()
        .putBoolean(KEY_USE_TTS, useTts)
        .apply();
  }

  @Override
  public boolean isTtsReadAppsName() {
    return prefs.getBoolean(KEY_TTS_READ_APPS_NAME, false);
  }

  @Override
  public void setTtsReadAppsName(boolean read) {
    prefs.edit()
        .putBoolean(KEY_TTS_READ_APPS_NAME, read)
        .apply();
  }

  @Override
  public boolean isTtsReadContactsName() {
    return prefs.getBoolean(KEY_TTS_READ_CONTACTS_NAME, false);
  }

  @Override
  public void setTtsReadContactsName(boolean read) {
    prefs.edit()
        .putBoolean(KEY_TTS_READ_CONTACTS_NAME, read)
        .apply();
  }

  @Override
  public boolean isTtsReadTitle() {
    // Reading the title defaults to on, unlike the other text-to-speech flags, which default to
    // off.
    return prefs.getBoolean(KEY_TTS_READ_TITLE, true);
  }

  @Override
  public void setTtsReadTitle(boolean read) {
    prefs.edit()
        .putBoolean(KEY_TTS_READ_TITLE, read)
        .apply();
  }


  @Override
  public boolean isContactUseCustomVolume(String name) {
    if (name == null) {
      return false;
    }
    String encodedName = encodeName(name);

    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());

    // Uses the same exact-then-substring lookup as getContactPattern. An unmatched or null name
    // gives false.
    if (names.contains(encodedName)) {
      return prefs.getBoolean(PREFIX_CONTACT_USE_CUSTOM_SOUND_VOLUME_KEY + encodedName, false);
    } else {
      name = name.toLowerCase();

      for (String contactName : names) {
        String c = decodeName(contactName);
        if (isMatchNameExactly(c)) {
          continue;
        }

        if (c != null && name.contains(c.toLowerCase())) {
          return prefs.getBoolean(PREFIX_CONTACT_USE_CUSTOM_SOUND_VOLUME_KEY + contactName, false);
        }
      }
    }

    return false;
  }

  @Override
  public void setContactUseCustomVolume(String name, boolean useCustom) {
    if (name == null) {
      return;
    }

    // Like setContactMatchExactly, this writes the flag without adding the name to the contact
    // set.
    name = encodeName(name);
    prefs.edit()
        .putBoolean(PREFIX_CONTACT_USE_CUSTOM_SOUND_VOLUME_KEY + name, useCustom)
        .apply();
  }

  @Override
  public int getContactVolume(String name) {
    if (name == null) {
      // 75 is returned for a null name, for a name matching no contact, and for a matched contact
      // without a stored volume.
      return 75;
    }
    String encodedName = encodeName(name);

    Set<String> names = prefs.getStringSet(KEY_CONTACT_NAMES_SET, new HashSet<String>());

    // Uses the same exact-then-substring lookup as getContactPattern, but reads the stored volume
    // instead.
    if (names.contains(encodedName)) {
      return prefs.getInt(PREFIX_CONTACT_CUSTOM_SOUND_VOLUME_VALUE_KEY + encodedName, 75);
    } else {
      name = name.toLowerCase();

      for (String contactName : names) {
        String c = decodeName(contactName);
        if (isMatchNameExactly(c)) {
          continue;
        }

        if (c != null && name.contains(c.toLowerCase())) {
          return prefs.getInt(PREFIX_CONTACT_CUSTOM_SOUND_VOLUME_VALUE_KEY + contactName, 75);
        }
      }
    }

    return 75; // default value
  }

  @Override
  public void setContactVolume(String name, int volume) {
    if (name == null) {
      return;
    }

    // Writes the volume without adding the name to the contact set.
    name = encodeName(name);
    prefs.edit()
        .putInt(PREFIX_CONTACT_CUSTOM_SOUND_VOLUME_VALUE_KEY + name, volume)
        .apply();
  }


  private static String encodeName(String name) {
    String encodedName = null;
    try {
      // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP adds no line breaks, so the
      // result fits inside a preference key. The method returns null if the encoding exception is
      // caught.
      encodedName = Base64.encodeToString(name.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return encodedName;
  }

  private static String decodeName(String name) {
    String decodedString = null;
    try {
      // Uses the same flags as encodeName, so decoding an encoded name gives back the original
      // text.
      decodedString = new String(Base64.decode(name, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return decodedString;
  }
}
