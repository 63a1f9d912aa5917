/*
 * Abstraction that hands out the current ReceiverState to callers.
 */
package sk.melvadex.wear.feelthewear.model;

import sk.melvadex.wear.feelthewear.model.data.ReceiverState;

public interface SettingsProvider {

  ReceiverState getSettings();
}
