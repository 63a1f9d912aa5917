/*
 * Persists each app's vibration pattern, pattern name, sound and block flag in the default shared
 * preferences. Each key is a fixed prefix plus the item's packageName. Every change is also
 * mirrored onto the AppVibratePattern passed in, so callers see it without reloading. loadPattern
 * fills an item from storage. The other methods change the item first and then write through an
 * editor with apply. Blocking removes the pattern, sound and last-vibration entries, while setting
 * a pattern or sound removes the block flag, so these methods keep a block and a pattern or sound
 * from being stored together.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.Notifications.PatternFormat;

public final class PreferencePatternStore implements PatternStore {

  private static final String PREFIX_VIBRATE_PATTERN_KEY = "pattern:";
  private static final String PREFIX_VIBRATE_PATTERN_NAME_KEY = "pattern_name:";
  private static final String PREFIX_BLOCK_KEY = "block:";
  private static final String PREFIX_SOUND_NAME_KEY = "sound_name:";
  private static final String PREFIX_SOUND_URI_KEY = "sound_uri:";
  private static final String PREFIX_LAST_VIBRATION_KEY = "last_vibration:";

  private final WeakReference<Context> contextRef;
  private final SharedPreferences prefs;

  public PreferencePatternStore(Context c) {
    contextRef = new WeakReference<Context>(c);
    prefs = PreferenceManager.getDefaultSharedPreferences(c);
  }

  @Override
  public synchronized void loadPattern(AppVibratePattern item) {
    if (item == null) {
      return;
    }
    // When no name is stored for this package the string is null, and the spannable is derived
    // from whatever was read, so the two stay in step.
    item.vibratePatternName = prefs.getString(PREFIX_VIBRATE_PATTERN_NAME_KEY + item.packageName, null);
    item.vibratePatternNameSpannable = PatternFormat.colorizePattern(item.vibratePatternName);

    item.vibratePatternString = prefs.getString(PREFIX_VIBRATE_PATTERN_KEY + item.packageName, null);
    // Only the string form is stored, so the long[] pattern is rebuilt here by parsing it.
    item.vibratePattern = PatternFormat.parsePattern(item.vibratePatternString);

    item.blocked = prefs.getBoolean(PREFIX_BLOCK_KEY + item.packageName, false);

    item.soundName = prefs.getString(PREFIX_SOUND_NAME_KEY + item.packageName, null);
    item.soundUri = prefs.getString(PREFIX_SOUND_URI_KEY + item.packageName, null);

    // Volume is not kept by this store; every load resets it to -2.
    item.customSoundVolume = -2;
  }

  @Override
  public synchronized boolean blockPattern(AppVibratePattern item) {
    // A null item reports true, and an already blocked item is left as it is, so repeated calls
    // never flip it back the way toggleBlocked would.
    if (item == null || item.blocked) {
      return true;
    }

    return toggleBlocked(item);
  }

  @Override
  public synchronized boolean toggleBlocked(AppVibratePattern item) {
    if (item == null) {
      return false;
    }

    // The in-memory flag flips first, and its new value decides which branch is persisted.
    item.blocked = !item.blocked;

    SharedPreferences.Editor editor = prefs.edit();
    if (item.blocked) {
      // block - remove vibration and flip switch
      editor.putBoolean(PREFIX_BLOCK_KEY + item.packageName, item.blocked);
      editor.remove(PREFIX_VIBRATE_PATTERN_KEY + item.packageName);
      editor.remove(PREFIX_VIBRATE_PATTERN_NAME_KEY + item.packageName);
      editor.remove(PREFIX_SOUND_NAME_KEY + item.packageName);
      editor.remove(PREFIX_SOUND_URI_KEY + item.packageName);
      // The last-vibration entry goes too, so a later unblock starts without an entry left over
      // from before the block.
      editor.remove(PREFIX_LAST_VIBRATION_KEY + item.packageName);
      // set it also here for object itself
      item.vibratePatternName = null;
      item.vibratePatternNameSpannable = null;
      item.vibratePattern = null;
      item.vibratePatternString = null;
      item.soundName = null;
      item.soundUri = null;
    } else {
      // enable - remove the flag
      editor.remove(PREFIX_BLOCK_KEY + item.packageName);
    }

    // apply writes in the background, but the item fields are already updated, so callers can rely
    // on them right away.
    editor.apply();

    // Returns the new state; for example, toggling an unblocked item yields true.
    return item.blocked;
  }

  @Override
  public synchronized void setVibratePattern(AppVibratePattern item, long[] pattern, String patternName) {
    if (item == null) {
      return;
    }

    item.vibratePattern = pattern;
    item.vibratePatternName = patternName;

    // The string is what gets persisted, and loadPattern parses it back into the long[].
    item.vibratePatternString = PatternFormat.patternToString(item.vibratePattern);
    item.vibratePatternNameSpannable = PatternFormat.colorizePattern(item.vibratePatternName);

    item.blocked = false;

    // save
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PREFIX_VIBRATE_PATTERN_KEY + item.packageName, item.vibratePatternString);
    // A null patternName acts as a removal of the name key, because SharedPreferences treats
    // putString with null as remove.
    editor.putString(PREFIX_VIBRATE_PATTERN_NAME_KEY + item.packageName, item.vibratePatternName);
    editor.remove(PREFIX_BLOCK_KEY + item.packageName);
    editor.apply();
  }

  @Override
  public synchronized void removeVibratePattern(AppVibratePattern item) {
    if (item == null) {
      return;
    }

    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(PREFIX_VIBRATE_PATTERN_KEY + item.packageName);
    editor.remove(PREFIX_VIBRATE_PATTERN_NAME_KEY + item.packageName);
    // Sound keys are left in place; only the pattern keys and the last-vibration entry are
    // cleared.
    editor.remove(PREFIX_LAST_VIBRATION_KEY + item.packageName);
    editor.apply();

    item.vibratePattern = null;
    item.vibratePatternName = null;
    item.vibratePatternString = null;
    item.vibratePatternNameSpannable = null;
  }

  @Override
  public void setSound(AppVibratePattern item, String soundName, String soundUri) {
    // The name and the uri must both be present; a call missing either one changes nothing,
    // neither in memory nor in storage.
    if (item == null || soundName == null || soundUri == null) {
      return;
    }

    item.soundName = soundName;
    item.soundUri = soundUri;

    // remove possible blocked state
    item.blocked = false;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PREFIX_SOUND_NAME_KEY + item.packageName, item.soundName);
    editor.putString(PREFIX_SOUND_URI_KEY + item.packageName, item.soundUri);
    editor.remove(PREFIX_BLOCK_KEY + item.packageName);
    editor.apply();
  }

  @Override
  public void removeSound(AppVibratePattern item) {
    if (item == null) {
      return;
    }

    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(PREFIX_SOUND_NAME_KEY + item.packageName);
    editor.remove(PREFIX_SOUND_URI_KEY + item.packageName);
    // As in removeVibratePattern, the last-vibration entry is dropped together with the sound
    // keys.
    editor.remove(PREFIX_LAST_VIBRATION_KEY + item.packageName);
    editor.apply();

    item.soundName = null;
    item.soundUri = null;
  }

}
