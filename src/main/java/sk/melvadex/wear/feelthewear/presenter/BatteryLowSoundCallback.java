/*
 * Routes the sound picker's results for one preference key to the presenter's current view.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;

/**
 * Sound picker callback for one preference key. A selected sound's URI and title appear in the
 * summary, and clearing restores the default preference display.
 */
public final class BatteryLowSoundCallback implements Navigator.SoundPickCallback {
    /**
     * The view is looked up on each call, so results go to whatever view is attached at that
     * moment.
     */
    final PreferencesPresenter presenter;
    final String key;

    public BatteryLowSoundCallback(PreferencesPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void onSoundSelected(String soundUri, String soundTitle) {
        // The URI comes before the title in savePreference's arguments.
        this.presenter.getView().savePreference(this.key, soundUri, soundTitle);
    }

    @Override
    public void onCleared() {
        this.presenter.getView().resetPreference(this.key);
    }
}
