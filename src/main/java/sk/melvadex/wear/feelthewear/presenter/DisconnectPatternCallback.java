/*
 * Applies the pattern picker's result to one app entry. Choosing no vibration writes "0" under the
 * preference key and removes the entry's pattern from the presenter's pattern store. A real
 * pattern is saved in the store and a preference sync is started. The sound and remove buttons do
 * nothing.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * Pattern picker callback for one app entry. Its pattern field is the entry whose vibration is
 * changed.
 */
public final class DisconnectPatternCallback implements Navigator.VibratePatternCallback {
    final PreferencesPresenter presenter;
    final SharedPreferences prefs;
    final String key;
    /**
     * The entry whose pattern the store changes; it is set once from the constructor's
     * initialValue.
     */
    final AppVibratePattern pattern;
    final Context context;

    public DisconnectPatternCallback(PreferencesPresenter presenter, SharedPreferences prefs, String key, AppVibratePattern initialValue, Context appContext) {
        this.presenter = presenter;
        this.prefs = prefs;
        this.key = key;
        this.pattern = initialValue;
        this.context = appContext;
    }

    @Override
    public void onPatternChosen(boolean noVibrate, long[] vibratePattern, String soundTitle) {
        // Choosing no vibration writes "0" under the key and drops the stored pattern for this
        // entry instead of saving an empty one.
        if (noVibrate) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, "0");
            editor.apply();
            presenter.patternStore.removeVibratePattern(this.pattern);
            this.presenter.getView().showPatternRevertedToDefault();
        } else {
            // Only this branch syncs preferences to the watch.
            presenter.patternStore.setVibratePattern(this.pattern, vibratePattern, soundTitle);
            WatchDataSenderService.startSyncPrefs(context);
        }
    }

    @Override
    public void onSoundPickerClick() {
    }

    @Override
    public void onRemovePatternClick() {
    }

    @Override
    public boolean canPickSound() {
        // Lets the picker offer its sound option.
        return true;
    }
}
