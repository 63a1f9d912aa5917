/*
 * Sends sound picker selections for one preference key to the preferences view's summary.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;

/**
 * Sound picker callback bound to one preference key. Selecting puts the sound URI and title into
 * that preference's summary, and clearing shows the preference unchanged.
 */
public final class DisconnectSoundCallback implements Navigator.SoundPickCallback {
    /**
     * getView() is called when the picker returns, so the attached view at that time gets the
     * update.
     */
    final PreferencesPresenter presenter;
    final String key;

    public DisconnectSoundCallback(PreferencesPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void onSoundSelected(String soundUri, String soundTitle) {
        // Arguments go in the order key, URI, title.
        this.presenter.getView().savePreference(this.key, soundUri, soundTitle);
    }

    @Override
    public void onCleared() {
        this.presenter.getView().resetPreference(this.key);
    }
}
