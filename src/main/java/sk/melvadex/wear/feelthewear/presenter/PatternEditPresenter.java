/*
 * Drives the advanced options screen for one app. attachView registers on the EventBus and copies
 * the app's settings into the shared pattern object before showing contacts; detachView
 * unregisters. Number dialogs write both settings and the pattern object, and pattern and sound
 * picks go either to the pattern store (app level) or to settings (one contact record). Each
 * change ends by asking the view to redisplay the pattern or contact. Bus events report permission
 * results and externally set volumes.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.NumberInputListener;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.TextInputListener;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.PatternStore;
import sk.melvadex.wear.feelthewear.model.data.WatchDataCache;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;
import sk.melvadex.wear.feelthewear.model.holders.ArrayHolder;
import sk.melvadex.wear.feelthewear.model.holders.NameCode;
import sk.melvadex.wear.feelthewear.parsers.NotificationParser;
import sk.melvadex.wear.feelthewear.services.FeelTheWearService;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;
import sk.melvadex.wear.feelthewear.views.AdvancedAppOptionsView;

/**
 * Presenter of one app's advanced options. Pattern and sound picks go to the pattern store, the
 * other options and the contacts to the app's settings; the view then shows the changed pattern or
 * contact.
 */
public final class PatternEditPresenter extends MvpBasePresenter<AdvancedAppOptionsView> {

    /**
     * Application context, so the presenter does not hold the screen; it is used for permission
     * checks and service starts.
     */
    public final Context context;
    /**
     * Shared mutable object edited in place; the view reads it back through showPattern.
     */
    public final AppVibratePattern pattern;
    public final AppSettings settings;
    public final WatchDataCache watchDataCache;
    /**
     * May be null; it is only used to get the contacts hint.
     */
    public final NotificationParser notificationHandler;
    final PatternStore patternStore;

    public PatternEditPresenter(Context context, AppVibratePattern pattern, PatternStore patternStore,
                                AppSettings settings, WatchDataCache watchDataCache,
                                NotificationParser notificationHandler) {
        // Fails with a NullPointerException if context is null.
        this.context = context.getApplicationContext();
        this.pattern = pattern;
        this.patternStore = patternStore;
        this.settings = settings;
        this.watchDataCache = watchDataCache;
        this.notificationHandler = notificationHandler;
    }

    @Override
    public void attachView(AdvancedAppOptionsView view) {
        super.attachView(view);
        // greenrobot EventBus rejects a second register of the same subscriber, so attach must be
        // balanced by detach.
        EventBus.getDefault().register(this);
        // The options stored in the app's settings file, read the way the services read them.
        pattern.minimumIntervalBetweenVibrations = settings.getMinimumInterval();
        pattern.ignoreQuietHours = settings.isIgnoreQuietHours();
        pattern.vibrateForAllNotifications = settings.isVibrateForAllNotifications();
        pattern.customRepetitions = settings.isCustomRepetitions();
        pattern.customRepetitionsInterval = settings.getCustomRepetitionsInterval();
        pattern.customRepetitionsNumberOfRepeats = settings.getCustomRepetitionsCount();
        pattern.useCustomSoundVolume = settings.isUseCustomSoundVolume();
        pattern.customSoundVolume = settings.getCustomSoundVolume();
        pattern.useTts = settings.isUseTts();
        pattern.ttsReadAppsName = settings.isTtsReadAppsName();
        pattern.ttsReadContactsName = settings.isTtsReadContactsName();
        pattern.ttsReadTitle = settings.isTtsReadTitle();
        // The hint is set first; showContacts then rebinds every row.
        view.showContactsSupportHint(notificationHandler != null ? notificationHandler.getHint() : null);
        view.showContacts(settings.getContacts());
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    public void showPickVibratePatternDialog() {
        // A null record makes PatternPick save to the app's own pattern.
        Navigator.showVibratePatternPicker(false, pattern.vibratePattern, false, new PatternPick(null));
    }

    public void showContactVibrationPatternPicker(VibratePatternRecord record) {
        // The record's current pattern is preselected, and results go to this contact.
        Navigator.showVibratePatternPicker(false, record.vibratePattern, false, new PatternPick(record));
    }

    /**
     * Lists the sound names of the map. A null record picks the app's sound, else the contact's.
     */
    public void pickSound(final Map<String, String> sounds, final VibratePatternRecord record) {
        // The list order follows the map's key iteration order; the picker's index refers to this
        // list.
        final List<String> names = new ArrayList<>(sounds.keySet());
        // -1 when the current sound name is null or not among the keys.
        final int selected = names.indexOf(record == null ? pattern.soundName : record.soundName);
        Navigator.showListDialog(R.string.dlg__sounds_picker_title, names, selected, true, new Navigator.ItemPickCallback() {
            @Override
            public void onItemSelected(int which) {
                // The index is mapped back to a name and its URI through the same list and map.
                saveSound(record, names.get(which), sounds.get(names.get(which)));
            }

            @Override
            public void onNeutralClick() {
                // The neutral button clears the sound: null name and null URI.
                saveSound(record, null, null);
            }
        });
    }

    public void showIntervalPicker() {
        showNumberInput(R.string.label__minimum_interval_between_vibrations, pattern.minimumIntervalBetweenVibrations,
                new Navigator.NumberCallback() {
                    @Override
                    public void onNumberEntered(long value) {
                        // Settings are written first; savePattern after it only redisplays.
                        settings.setMinimumInterval(value);
                        pattern.minimumIntervalBetweenVibrations = value;
                        savePattern();
                    }
                });
    }

    public void showCustomRepetitionsIntervalPicker() {
        showNumberInput(R.string.label__repeat_interval, pattern.customRepetitionsInterval, new Navigator.NumberCallback() {
            @Override
            public void onNumberEntered(long value) {
                settings.setCustomRepetitionsInterval(value);
                pattern.customRepetitionsInterval = value;
                savePattern();
            }
        });
    }

    public void showCustomRepetitionsNumberOfRepeatsPicker() {
        showNumberInput(R.string.label__number_of_repeats, pattern.customRepetitionsNumberOfRepeats, new Navigator.NumberCallback() {
            @Override
            public void onNumberEntered(long value) {
                // The entered long is narrowed to int for both settings and the pattern.
                settings.setCustomRepeatCount((int) value);
                pattern.customRepetitionsNumberOfRepeats = (int) value;
                savePattern();
            }
        });
    }

    /**
     * Missing contacts permissions are requested first (with the rationale when the system asks
     * for one); otherwise the name is asked for and added.
     */
    public void addNewContactClick() {
        // A null permission list skips straight to the name dialog.
        if (pattern.contactsPermissions != null) {
            for (String permission : pattern.contactsPermissions) {
                // Returns at the first missing permission, so at most one request round happens
                // per click.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (isViewAttached()) {
                        if (getView().shouldShowPermissionRationale(permission)) {
                            getView().showPermissionsRationale(pattern);
                        }
                        // The request is made whether or not the rationale was shown; with no view
                        // attached nothing is asked and the click ends.
                        getView().requestPermissions(pattern);
                    }
                    return;
                }
            }
        }
        // Built on Navigator's current activity, not on the stored application context.
        new MaterialDialog.Builder(Navigator.getActivity())
                .title(R.string.label__add_contact)
                .input(null, null, false, new TextInputListener(new Navigator.TextCallback() {
                    @Override
                    public void onTextEntered(String text) {
                        // false means the contact was already present; the list is redrawn only
                        // after a successful add.
                        if (!settings.addContact(text)) {
                            if (isViewAttached()) {
                                getView().showContactAlreadySet();
                            }
                        } else if (isViewAttached()) {
                            getView().showContacts(settings.getContacts());
                        }
                    }
                }))
                .show();
    }

    /**
     * Stores nothing; persistence has already happened in the store or settings. With no view
     * attached it does nothing.
     */
    public void savePattern() {
        if (isViewAttached()) {
            getView().showPattern(pattern);
        }
    }

    /**
     * Like savePattern, only asks the view to redraw the record, if attached.
     */
    public void saveContact(VibratePatternRecord record) {
        if (isViewAttached()) {
            getView().updateContact(record);
        }
    }

    public void playSound(String soundUri, int volume) {
        // Sends the sound and volume to the watch service with a null second argument.
        WatchDataSenderService.startSendFeel(context, null, soundUri, volume);
    }

    /** A denied permission from the request above. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayHolder event) {
        // An empty array or all-granted results do nothing, so the user must tap add again after
        // granting.
        for (int result : event.grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (isViewAttached()) {
                    getView().showPermissionsDenied();
                }
                return;
            }
        }
    }

    /** A volume set by an external command for this app (contactName null) or one of its contacts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameCode event) {
        // Events for other packages are ignored.
        if (pattern.packageName.equals(event.packageName)) {
            if (event.contactName == null) {
                // Only the in-memory pattern gets the new volume; settings are not written here.
                pattern.customSoundVolume = event.volume;
                savePattern();
            } else if (isViewAttached()) {
                // For a contact the whole list is reloaded from settings rather than patched.
                getView().showContacts(settings.getContacts());
            }
        }
    }

    private void showNumberInput(int titleResId, long value, Navigator.NumberCallback callback) {
        new MaterialDialog.Builder(Navigator.getActivity())
                .title(titleResId)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                .input(null, value >= 0 ? String.valueOf(value) : null, new NumberInputListener(callback))
                .show();
    }

    /** Stores a sound (null name and uri remove it) for the app, or for the contact when given. */
    private void saveSound(VibratePatternRecord record, String soundName, String soundUri) {
        // At app level, removal depends on soundUri being null, not on the name.
        if (record == null) {
            if (soundUri != null) {
                patternStore.setSound(pattern, soundName, soundUri);
            } else {
                patternStore.removeSound(pattern);
            }
            // Phone-call entries are synced before the view redraws.
            syncPhoneCall();
            savePattern();
        } else {
            // Contact sounds are written even when null, which clears them in settings.
            settings.setContactSoundUri(record.contactName, soundUri, soundName);
            record.soundUri = soundUri;
            record.soundName = soundName;
            saveContact(record);
        }
    }

    /** Phone call patterns are re-synced to the watch, as in PatternCallback. */
    private void syncPhoneCall() {
        // Only the two phone-call package names need the watch sync and the service state refresh.
        if ("com.example.ftw.phonecall".equals(pattern.packageName) || "com.example.ftw.phonecall2".equals(pattern.packageName)) {
            WatchDataSenderService.startSyncPrefs(context);
            FeelTheWearService.updateServiceState(context);
        }
    }

    /**
     * Picker callback for the app's pattern (null record) or a contact's. The picker's remove
     * button (onRemovePatternClick) clears the pattern; it shows no sound button here.
     */
    final class PatternPick implements Navigator.VibratePatternCallback {
        final VibratePatternRecord record;

        PatternPick(VibratePatternRecord record) {
            this.record = record;
        }

        @Override
        public boolean canPickSound() {
            // The custom pattern entry is offered only when the billing manager reports premium.
            return BillingManager.getInstance(null).isPremium();
        }

        @Override
        public void onPatternChosen(boolean custom, long[] rawPattern, String name) {
            // A true first argument saves nothing at all.
            if (!custom) {
                savePicked(rawPattern, name);
            }
        }

        @Override
        public void onSoundPickerClick() {
        }

        @Override
        public void onRemovePatternClick() {
            // Null pattern and name take the removal paths in savePicked.
            savePicked(null, null);
        }

        private void savePicked(long[] rawPattern, String name) {
            if (record == null) {
                if (rawPattern != null) {
                    patternStore.setVibratePattern(pattern, rawPattern, name);
                } else {
                    patternStore.removeVibratePattern(pattern);
                }
                syncPhoneCall();
                savePattern();
            } else {
                // Example: a null rawPattern stores a null string, clearing the contact's pattern
                // in settings.
                record.vibratePatternString = rawPattern != null ? Notifications.PatternFormat.patternToString(rawPattern) : null;
                settings.setContactPattern(record.contactName, record.vibratePatternString, name);
                record.vibratePattern = rawPattern;
                record.vibratePatternName = name;
                // The display text is recomputed from the picked name so the row shows the new
                // pattern.
                record.vibratePatternNameSpannable = Notifications.PatternFormat.colorizePattern(name);
                saveContact(record);
            }
        }
    }
}
