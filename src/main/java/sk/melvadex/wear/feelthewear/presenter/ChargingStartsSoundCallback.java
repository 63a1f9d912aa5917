/*
 * Forwards sound picker results for one preference key to the view of the given
 * PreferencesPresenter.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;

/**
 * Sound picker callback tied to a single preference key. On selection the view shows the sound's
 * title and URI as summary, and on clearing the bare preference.
 */
public final class ChargingStartsSoundCallback implements Navigator.SoundPickCallback {
    /**
     * getView() is resolved at callback time, not at construction, so the callback follows a
     * reattached view.
     */
    final PreferencesPresenter presenter;
    final String key;

    public ChargingStartsSoundCallback(PreferencesPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void onSoundSelected(String soundUri, String soundTitle) {
        // Argument order is key, URI, then title.
        this.presenter.getView().savePreference(this.key, soundUri, soundTitle);
    }

    @Override
    public void onCleared() {
        this.presenter.getView().resetPreference(this.key);
    }
}
