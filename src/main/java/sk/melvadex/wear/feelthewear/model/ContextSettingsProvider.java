/*
 * Supplies receiver settings as a ComponentReceiverState built on the application context,
 * creating a new one on each getSettings call.
 */
package sk.melvadex.wear.feelthewear.model;

import android.content.Context;

import sk.melvadex.wear.feelthewear.model.data.ComponentReceiverState;
import sk.melvadex.wear.feelthewear.model.data.ReceiverState;

public final class ContextSettingsProvider implements SettingsProvider {

  private final Context appContext;

  public ContextSettingsProvider(Context context) {
    // Keeping the application context, not the caller's, stops this provider from holding an
    // activity or service alive.
    appContext = context.getApplicationContext();
  }

  @Override
  public final ReceiverState getSettings() {
    return new ComponentReceiverState(appContext);
  }
}
