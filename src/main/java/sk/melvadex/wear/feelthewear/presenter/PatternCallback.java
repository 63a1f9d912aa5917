/*
 * Carries the user's pattern and sound choices for one list item into the presenter's pattern
 * writer, then redraws that row by its index. Any write for a pattern whose package name is one of
 * the two phone-call identifiers also starts a preference sync to the watch and updates the
 * service state. The writer, watch store and application context are all read through the
 * presenter's fields. Sound choices arrive through a second, anonymous callback handed to the
 * sound picker.
 */
package sk.melvadex.wear.feelthewear.presenter;

import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.services.FeelTheWearService;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/** Handles pattern and sound choices for one item of the pattern list */
public final class PatternCallback
        implements Navigator.VibratePatternCallback {

    /**
     * Source of the writer, watch store, context and view used by every handler.
     */
    final VibratePatternPresenter presenter;
    final AppVibratePattern pattern;
    /**
     * Index of the row in the view's list; passed back to updatePatternAt so only that row is
     * redrawn.
     */
    final int position;

    public PatternCallback(final VibratePatternPresenter presenter,
                    final AppVibratePattern pattern,
                    final int position) {
        this.presenter = presenter;
        this.pattern = pattern;
        this.position = position;
    }

    @Override
    public final void onPatternChosen(final boolean custom, final long[] pattern, final String soundName) {
        // A custom choice stores nothing and redraws nothing; only a non-custom choice is written.
        if (!custom) {
            // this.pattern is the list item and the bare pattern is the chosen timing array; the
            // parameter shadows the field, so the this. prefix is required.
            presenter.patternWriter.setVibratePattern(this.pattern, pattern, soundName);

            if (this.pattern != null && ("com.example.ftw.phonecall".equals(this.pattern.packageName) || "com.example.ftw.phonecall2".equals(this.pattern.packageName))) {
                // Phone call patterns are re-synced to the watch
                WatchDataSenderService.startSyncPrefs(presenter.appContext);
                FeelTheWearService.updateServiceState(presenter.appContext);
            }
            // The redraw happens after the write, so the row shows the stored values.
            if (presenter.isViewAttached())
            {
                presenter.getView().updatePatternAt(position, this.pattern);
            }
        }
    }
    @Override
    public final void onRemovePatternClick() {
        // Removing drops the stored pattern for this item rather than keeping the earlier one.
        presenter.patternWriter.removeVibratePattern(pattern);

        if (this.pattern != null && ("com.example.ftw.phonecall".equals(this.pattern.packageName) || "com.example.ftw.phonecall2".equals(this.pattern.packageName))) {
            // Phone call patterns are re-synced to the watch
            WatchDataSenderService.startSyncPrefs(presenter.appContext);
            FeelTheWearService.updateServiceState(presenter.appContext);
        }
        if (presenter.isViewAttached())
        {
            presenter.getView().updatePatternAt(position, pattern);
        }
    }

    @Override
    public final void onSoundPickerClick()
    {
        // Uses the same two package names as the sync checks and is handed to the picker together
        // with the current sound name.
        boolean isPhone = "com.example.ftw.phonecall".equals(this.pattern.packageName) || "com.example.ftw.phonecall2".equals(this.pattern.packageName);

        Navigator.showSoundPicker(presenter.watchStore, pattern.soundName, isPhone,
                new Navigator.SoundPickCallback() {
                    @Override
                    public final void onSoundSelected(final String soundName, final String soundValue) {
                        // The argument order here is value, then name, which is the reverse of the
                        // callback's name, then value.
                        presenter.patternWriter.setSound(pattern, soundValue, soundName);
                        if (presenter.isViewAttached())
                        {
                            presenter.getView().updatePatternAt(position, pattern);
                        }
                        if (pattern != null && ("com.example.ftw.phonecall".equals(pattern.packageName) || "com.example.ftw.phonecall2".equals(pattern.packageName))) {
                            // Phone call patterns are re-synced to the watch
                            WatchDataSenderService.startSyncPrefs(presenter.appContext);
                            FeelTheWearService.updateServiceState(presenter.appContext);
                        }
                    }

                    @Override
                    public final void onCleared() {
                        // Clearing removes the stored sound for the item, then redraws and syncs
                        // the same way as a selection.
                        presenter.patternWriter.removeSound(pattern);
                        if (presenter.isViewAttached())
                        {
                            presenter.getView().updatePatternAt(position, pattern);
                        }
                        if (pattern != null && ("com.example.ftw.phonecall".equals(pattern.packageName) || "com.example.ftw.phonecall2".equals(pattern.packageName))) {
                            // Phone call patterns are re-synced to the watch
                            WatchDataSenderService.startSyncPrefs(presenter.appContext);
                            FeelTheWearService.updateServiceState(presenter.appContext);
                        }
                    }
                });
    }

    @Override
    public final boolean canPickSound()
    {
        // Sound picking is offered only when the billing manager reports premium.
        return BillingManager.getInstance(null).isPremium();
    }
}
