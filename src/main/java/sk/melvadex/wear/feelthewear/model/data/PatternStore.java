/*
 * Declares operations that change the stored settings of one AppVibratePattern: loading it,
 * blocking or toggling the block, and setting or clearing its vibration pattern and sound. Each
 * call receives the item whose fields it reads or updates.
 */
package sk.melvadex.wear.feelthewear.model.data;

import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

/**
 * Interface for CRUD that mutates AppVibratePattern
 */
public interface PatternStore {

  void loadPattern(AppVibratePattern item);

  boolean blockPattern(AppVibratePattern item);

  boolean toggleBlocked(AppVibratePattern item);

  void setVibratePattern(AppVibratePattern item, long[] pattern, String patternName);

  void removeVibratePattern(AppVibratePattern item);

  void setSound(AppVibratePattern item, String soundName, String soundUri);

  void removeSound(AppVibratePattern item);
}
