/*
 * Relays sound picker outcomes for one preference key to the presenter's view.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;

/**
 * Sound picker callback for the preference at key. Selection updates its summary with the sound
 * URI and title, and clearing redisplays the preference without it.
 */
public final class FullyChargedSoundCallback implements Navigator.SoundPickCallback {
    /**
     * The view is not cached here; it is fetched from the presenter each time the picker reports
     * back.
     */
    final PreferencesPresenter presenter;
    final String key;

    public FullyChargedSoundCallback(PreferencesPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void onSoundSelected(String soundUri, String soundTitle) {
        // savePreference receives the key first, then the URI, then the title.
        this.presenter.getView().savePreference(this.key, soundUri, soundTitle);
    }

    @Override
    public void onCleared() {
        this.presenter.getView().resetPreference(this.key);
    }
}
