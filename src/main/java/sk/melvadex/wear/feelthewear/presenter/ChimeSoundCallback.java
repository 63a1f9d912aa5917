/*
 * Passes sound picker results for one preference key on to the preferences view.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;

/**
 * Sound picker callback for the preference named by key. A selection shows the sound's title and
 * URI in its summary, and clearing restores the plain preference.
 */
public final class ChimeSoundCallback implements Navigator.SoundPickCallback {
    /**
     * The view is fetched through the presenter at callback time, so the callback follows
     * whichever view is attached.
     */
    final PreferencesPresenter presenter;
    final String key;

    public ChimeSoundCallback(PreferencesPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void onSoundSelected(String soundUri, String soundTitle) {
        // savePreference receives the key, then the URI, then the title.
        this.presenter.getView().savePreference(this.key, soundUri, soundTitle);
    }

    @Override
    public void onCleared() {
        this.presenter.getView().resetPreference(this.key);
    }
}
