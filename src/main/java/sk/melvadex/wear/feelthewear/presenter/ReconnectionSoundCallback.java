/*
 * Forwards a sound picker's result to the preferences presenter's view, saving the chosen URI and
 * title under the given key, or resetting that key when the choice is cleared.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;

public final class ReconnectionSoundCallback implements Navigator.SoundPickCallback {
    final PreferencesPresenter presenter;
    final String key;

    public ReconnectionSoundCallback(PreferencesPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public void onSoundSelected(String soundUri, String soundTitle) {
        this.presenter.getView().savePreference(this.key, soundUri, soundTitle);
    }

    @Override
    public void onCleared() {
        this.presenter.getView().resetPreference(this.key);
    }
}
