/*
 * Edits one app entry's vibration pattern and sound through PatternCursorPresenter's pattern
 * store. A chosen pattern is saved; the remove button clears it. Either way, only the two
 * phone-call package names also trigger a preference sync and a service state update, and only
 * while the presenter's context can still be obtained. The sound button opens a separate picker
 * whose results go straight to the store.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;

import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.services.FeelTheWearService;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * Pattern callback for one app entry. canPickSound returns false, and a separate sound picker is
 * opened from onSoundPickerClick (the picker's sound button) instead.
 */
public final class HistoryPatternCallback implements Navigator.VibratePatternCallback {
    /**
     * Supplies the patternStore, the appContext reference and the chimeRepository used as the
     * sound picker's source.
     */
    final PatternCursorPresenter presenter;
    /**
     * Used as the store key on every call; the sync checks below tolerate null, but
     * onSoundPickerClick dereferences it directly.
     */
    final AppVibratePattern pattern;

    public HistoryPatternCallback(PatternCursorPresenter presenter, AppVibratePattern pattern) {
        this.presenter = presenter;
        this.pattern = pattern;
    }

    @Override
    public void onPatternChosen(boolean noVibrate, long[] vibratePattern, String soundTitle) {
        // A no-vibration choice leaves the stored pattern untouched.
        if (!noVibrate) {
            presenter.patternStore.setVibratePattern(this.pattern, vibratePattern, soundTitle);
            // If the context was already collected, the pattern stays saved but no sync happens.
            Context context = presenter.appContext.get();
            if (context != null && this.pattern != null) {
                // Only the two phone-call entries need a preference sync and a service state
                // update. Other apps are only written to the store.
                if ("com.example.ftw.phonecall".equals(this.pattern.packageName) || "com.example.ftw.phonecall2".equals(this.pattern.packageName)) {
                    WatchDataSenderService.startSyncPrefs(context);
                    FeelTheWearService.updateServiceState(context);
                }
            }
        }
    }

    @Override
    public void onRemovePatternClick() {
        // The remove button clears this entry's pattern, then runs the same phone-call sync as a
        // chosen pattern.
        presenter.patternStore.removeVibratePattern(this.pattern);
        Context context = presenter.appContext.get();
        // Unlike onPatternChosen, the removal itself happens even when the context is gone.
        if (context != null && this.pattern != null) {
            if ("com.example.ftw.phonecall".equals(this.pattern.packageName) || "com.example.ftw.phonecall2".equals(this.pattern.packageName)) {
                WatchDataSenderService.startSyncPrefs(context);
                FeelTheWearService.updateServiceState(context);
            }

        }
    }

    @Override
    public void onSoundPickerClick() {
        // Tells the sound picker whether this entry is one of the two phone-call entries.
        boolean isPhoneCallEnabled = "com.example.ftw.phonecall".equals(this.pattern.packageName) || "com.example.ftw.phonecall2".equals(this.pattern.packageName);
        // The picker starts from the entry's current sound name. A selection stores title and URI
        // in that order, and clearing removes the sound.
        Navigator.showSoundPicker(presenter.chimeRepository, this.pattern.soundName, isPhoneCallEnabled, new Navigator.SoundPickCallback() {
            @Override
            public void onSoundSelected(String soundUri, String soundTitle) {
                // setSound takes title before URI, the reverse of the callback's parameter order.
                presenter.patternStore.setSound(pattern, soundTitle, soundUri);
            }

            @Override
            public void onCleared() {
                // Clearing removes only the sound; the vibration pattern stays.
                presenter.patternStore.removeSound(pattern);
            }
        });
    }

    @Override
    public boolean canPickSound() {
        // Keeps the picker's built-in sound option hidden, since this entry uses its own sound
        // button instead.
        return false;
    }
}
