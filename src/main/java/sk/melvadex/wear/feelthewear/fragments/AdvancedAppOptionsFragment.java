/*
 * Edits the advanced options of one app's vibration pattern through a RecyclerView. The adapter
 * draws its rows from a pattern, a contact list and a hint text. newInstance stores the pattern in
 * the fragment arguments, onCreate unwraps it, and createPresenter reads it, so the presenter can
 * only be built after onCreate has run with arguments. Most adapter callbacks write a value into
 * the presenter's settings, copy it onto the presenter's pattern and then save the pattern. The
 * view methods swap adapter fields and ask for a redraw. The sound pickers use the first watch the
 * cache knows and fall back to a "not supported" toast.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.parceler.Parcels;

import java.util.List;
import java.util.Map;
import java.util.Set;

import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Helpers;
import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.adapters.AdvancedAppOptionsAdapter;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.PreferencePatternStore;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.model.dtos.VibratePatternRecord;
import sk.melvadex.wear.feelthewear.presenter.PatternEditPresenter;
import sk.melvadex.wear.feelthewear.views.AdvancedAppOptionsView;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/**
 * Serves as both the presenter's view and the adapter's action listener; onCreateView hands this
 * fragment to the adapter as its listener.
 */
public class AdvancedAppOptionsFragment extends MvpFragmentNative<AdvancedAppOptionsView, PatternEditPresenter> implements AdvancedAppOptionsView, AdvancedAppOptionsAdapter.ActionListener {

    @BindView(R.id.recycler_view) RecyclerView m_RecyclerView;
    /**
     * Created in onCreateView. showPattern, updateContact, showContacts and
     * showContactsSupportHint dereference it, so they assume the view has already been created.
     */
    AdvancedAppOptionsAdapter adapter;

    /**
     * Set in onCreate from the arguments. The same reference is passed to the presenter in
     * createPresenter and to the adapter in onCreateView.
     */
    AppVibratePattern pattern;

    @Override
    public final PatternEditPresenter createPresenter() {
        Activity activity = getActivity();

        // Dereferences pattern.packageName, so pattern must already hold the unwrapped arguments.
        // The settings store and the notification handler are both looked up by that package name.
        return new PatternEditPresenter(getActivity()
            , pattern
            , new PreferencePatternStore(activity)
            , new PreferenceSettings(activity, pattern.packageName)
            , new MemoryWatchDataCache(activity)
            , AppConstants.NotificationHandlerRegistry.getHandler(activity, pattern.packageName));
    }

    /**
     * Stores the pattern under the "picked_app" key, which onCreate reads back. Parcels.wrap makes
     * it a Parcelable so it can travel in the arguments Bundle.
     */
    public static AdvancedAppOptionsFragment newInstance(AppVibratePattern p) {
        AdvancedAppOptionsFragment fragment = new AdvancedAppOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("picked_app", Parcels.wrap(p));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, pattern stays null and the later pattern.packageName call in
        // createPresenter throws.
        if (getArguments() != null) {
            pattern = Parcels.unwrap(getArguments().getParcelable("picked_app"));
            // Builds the coloured pattern name only when the passed pattern doesn't carry one
            // already.
            if (pattern.vibratePatternNameSpannable == null) {
                pattern.vibratePatternNameSpannable = Notifications.PatternFormat.colorizePattern(pattern.vibratePatternName);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_advanced_app_options, container, false);
        ButterKnife.bind(this, view);

        m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Stable ids must be set before the adapter is attached.
        adapter = new AdvancedAppOptionsAdapter(pattern, this);
        adapter.setHasStableIds(true);
        m_RecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        // Turns on the up arrow and sets the title on every resume, so they are in place each time
        // this screen comes back to the front. The casts require an AppCompatActivity host.
        super.onResume();
        ((AppCompatActivity)this.getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)this.getActivity()).getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity)this.getActivity()).getDelegate().getSupportActionBar().setTitle(R.string.screen__advanced_options__title);
    }

    // View methods

    @Override
    public final void showPattern(AppVibratePattern appVibratePattern) {
        // Replaces the adapter's pattern and redraws only position 0. The pattern is passed as the
        // change payload.
        adapter.vibratePattern = appVibratePattern;
        adapter.notifyItemChanged(0, appVibratePattern);
    }

    @Override
    public final void updateContact(VibratePatternRecord record) {
        // A null record, or a contact list that hasn't been loaded, is ignored. Rows are matched
        // by id and only the first match is replaced; for example, a match at list index 2
        // refreshes adapter position 5.
        if (record != null && adapter.contacts != null) {
            for (int i = 0; i < adapter.contacts.size(); i++) {
                if (adapter.contacts.get(i).id == record.id) {
                    adapter.contacts.set(i, record);
                    // contact items are offset by 3 in the adapter
                    adapter.notifyItemChanged(i + 3, record);
                    return;
                }
            }
        }
    }

    @Override
    public final void showContactAlreadySet() {
        // Only this toast and the sounds one check isDetached alone; the permission messages also
        // check the activity, its finishing state and the view.
        if (!isDetached())
            Toast.makeText(getActivity(), R.string.toast__contact_already_set_for_this_app, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showContacts(List<VibratePatternRecord> records) {
        // Takes the list as given and redraws every row, since the number of contact rows can
        // change.
        adapter.contacts = records;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showSoundsNotSupported() {
        if (!isDetached())
            Toast.makeText(getActivity(), R.string.toast__connected_watch_does_not_support_sounds, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showContactsSupportHint(Spannable hint) {
        // A null hint falls back to the contact not supported text. No notify call follows, so the
        // new hint shows on the next bind.
        if (hint != null)
            adapter.supportHintMessage = hint;
        else
            adapter.supportHintMessage = new SpannableString(Html.fromHtml(getActivity().getString(R.string.text__contact_not_supported)));
    }

    @Override
    public final void showPackageNameCopied(String appName) {
        final Resources res = getActivity().getResources();
        // A null app name becomes an empty string so the formatted message never shows the word
        // null.
        String message = res.getString(R.string.toast__app_package_name_was_copied_into_clipboard, appName != null ? appName : "");

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showPackageNameCopyFailed(String appName) {
        final Resources res = getActivity().getResources();
        // Same null handling as showPackageNameCopied.
        String message = res.getString(R.string.toast__could_not_copy_app_package_name_into_clipboard, appName != null ? appName : "");

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showPermissionsRationale(AppVibratePattern pattern) {
        Activity activity = getActivity();
        View view = getView();
        // Shows nothing unless the activity is alive and not finishing, the view exists and the
        // fragment isn't detached.
        if (activity != null && view != null && !activity.isFinishing() && !isDetached()) {
            StringBuilder permissionsString = new StringBuilder();
            // Keeps the last dot-separated part of each permission name. For example,
            // android.permission.READ_CONTACTS and android.permission.READ_CALL_LOG become
            // "READ_CONTACTS & READ_CALL_LOG".
            for (int i = 0; i < pattern.contactsPermissions.length; i++) {
                String permission = pattern.contactsPermissions[i];
                final String[] split = permission.split("\\.");
                // split drops trailing empty strings, so a name made only of dots gives an empty
                // array, which this check skips.
                if (split.length > 0)
                    permissionsString.append(split[split.length - 1]);

                // The separator goes between entries, never after the last one.
                if (i != pattern.contactsPermissions.length-1)
                    permissionsString.append(" & ");
            }
            final Resources res = activity.getResources();
            String message = res.getString(R.string.toast__app_needs_permission_description, pattern.appName, permissionsString.toString().trim());
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void showPermissionsDenied() {
        Activity activity = getActivity();
        View view = getView();
        // Same guard as showPermissionsRationale.
        if (activity != null && view != null && !activity.isFinishing() && !isDetached()) {
            Toast.makeText(activity, R.string.toast__app_permissions_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean shouldShowPermissionRationale(String permission) {
        // Asks the host activity, not the fragment. requestPermissions below also goes through the
        // activity, so the permission result arrives at the activity's callback.
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
    }

    @Override
    public final void requestPermissions(AppVibratePattern pattern) {
        ActivityCompat.requestPermissions(getActivity(), pattern.contactsPermissions, pattern.contactsPermissionRequestCode);
    }


    // Listener methods

    @Override
    public final void onPatternClick() {
        // Pattern, interval and contact dialogs are left to the presenter, while the toggles below
        // change state directly here.
        getPresenter().showPickVibratePatternDialog();
    }

    @Override
    public final void onSoundClick() {
        PatternEditPresenter presenter = getPresenter();
        // Only the first key the set returns is used; with several known watches, which one that
        // is depends on the set's iteration order.
        Set<String> nodeIds = presenter.watchDataCache.getKnownWatchKeys();
        if (nodeIds.size() > 0) {
            String nodeId = nodeIds.iterator().next();
            Map<String, String> sounds;
            // phone call patterns use ringtones instead of notification sounds
            if (!"com.example.ftw.phonecall".equals(presenter.pattern.packageName)
                    && !"com.example.ftw.phonecall2".equals(presenter.pattern.packageName)) {
                sounds = presenter.watchDataCache.getNotificationSounds(nodeId);
            } else {
                sounds = presenter.watchDataCache.getRingtoneSounds(nodeId);
            }
            // An empty or null sound map removes that watch from the cache and ends in the "not
            // supported" toast. With no known watch, the toast shows at once.
            if (sounds != null && sounds.size() > 0) {
                presenter.pickSound(sounds, null);
                return;
            }
            presenter.watchDataCache.removeNode(nodeId);
        }
        presenter.getView().showSoundsNotSupported();
    }

    @Override
    public final void onMinimumIntervalClick() {
        getPresenter().showIntervalPicker();
    }

    @Override
    public final void onIgnoreQuietHoursChanged(boolean newValue) {
        PatternEditPresenter presenter = getPresenter();
        Activity activity = getActivity();
        // The settings store is written before startSyncPrefs runs, and the pattern is saved last.
        presenter.settings.setIgnoreQuietHours(newValue);
        // Mirrors the stored setting on the presenter's pattern so both hold the same value before
        // the pattern is saved.
        presenter.pattern.ignoreQuietHours = newValue;
        WatchDataSenderService.startSyncPrefs(activity);
        presenter.savePattern();
    }

    @Override
    public final void onAllNotificationsChanged(boolean newValue) {
        PatternEditPresenter presenter = getPresenter();
        presenter.settings.setVibrateForAllNotifications(newValue);
        presenter.pattern.vibrateForAllNotifications = newValue;
        // Syncs prefs to the watch only for the "com.example.ftw.phonecall" package; other
        // packages, including "com.example.ftw.phonecall2", only save the pattern.
        if ("com.example.ftw.phonecall".equals(presenter.pattern.packageName)) {
            WatchDataSenderService.startSyncPrefs(presenter.context);
        }
        presenter.savePattern();
    }

    @Override
    public final void onCustomRepetitionsChanged(boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        presenter.settings.setCustomRepetitions(checked);
        presenter.pattern.customRepetitions = checked;
        // Turning the option off also resets the pattern's interval to -1 and its repeat count to
        // -2 before saving. Turning it on leaves both values unchanged.
        if (!checked) {
            presenter.pattern.customRepetitionsInterval = -1L;
            presenter.pattern.customRepetitionsNumberOfRepeats = -2;
        }
        presenter.savePattern();
    }

    @Override
    public final void onCustomRepeatIntervalClick() {
        getPresenter().showCustomRepetitionsIntervalPicker();
    }

    @Override
    public final void onCustomNumberOfRepeatsClick() {
        getPresenter().showCustomRepetitionsNumberOfRepeatsPicker();
    }

    @Override
    public final void onAddNewContactClick() {
        getPresenter().addNewContactClick();
    }

    @Override
    public final void onContactRemoveClick(VibratePatternRecord record) {
        PatternEditPresenter presenter = getPresenter();
        // Does nothing without a notification handler for this package. Contacts are removed by
        // name, then the whole list is reloaded from settings rather than edited in place.
        if (presenter.notificationHandler != null) {
            presenter.settings.removeContact(record.contactName);
            if (presenter.isViewAttached()) {
                presenter.getView().showContacts(presenter.settings.getContacts());
            }
        }
    }

    @Override
    public final void onContactSoundClick(VibratePatternRecord record) {
        PatternEditPresenter presenter = getPresenter();
        // Same watch and sound lookup as onSoundClick, with two differences: the picked sound is
        // tied to this record, and nothing happens without a notification handler.
        if (presenter.notificationHandler != null) {
            Set<String> nodeIds = presenter.watchDataCache.getKnownWatchKeys();
            if (nodeIds.size() > 0) {
                String nodeId = nodeIds.iterator().next();
                Map<String, String> sounds;
                if (!"com.example.ftw.phonecall".equals(presenter.pattern.packageName)
                        && !"com.example.ftw.phonecall2".equals(presenter.pattern.packageName)) {
                    sounds = presenter.watchDataCache.getNotificationSounds(nodeId);
                } else {
                    sounds = presenter.watchDataCache.getRingtoneSounds(nodeId);
                }
                if (sounds != null && sounds.size() > 0) {
                    presenter.pickSound(sounds, record);
                    return;
                }
                presenter.watchDataCache.removeNode(nodeId);
            }
            presenter.getView().showSoundsNotSupported();
        }
    }

    @Override
    public final void onContactVibrationPatternClick(VibratePatternRecord record) {
        getPresenter().showContactVibrationPatternPicker(record);
    }

    @Override
    public final void onContactMatchNameChanged(VibratePatternRecord record, boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        // A null record is ignored. Settings are keyed by contact name; the record gets the same
        // value and is then saved through the presenter.
        if (record != null) {
            presenter.settings.setContactMatchExactly(record.contactName, checked);
            record.matchNameExactly = checked;
            presenter.saveContact(record);
        }
    }

    @Override
    public final void onUseCustomSoundVolumeChanged(boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        presenter.settings.setUseCustomSoundVolume(checked);
        presenter.pattern.useCustomSoundVolume = checked;
        presenter.savePattern();
        // Previews the pattern's current sound at its stored volume, but only when the option is
        // switched on, after the save.
        if (checked) {
            presenter.playSound(presenter.pattern.soundUri, presenter.pattern.customSoundVolume);
        }
    }

    @Override
    public final void onCustomSoundVolumeChanged(int position) {
        PatternEditPresenter presenter = getPresenter();
        // Every call stores, saves and then plays the sound at the new volume.
        presenter.settings.setCustomSoundVolume(position);
        presenter.pattern.customSoundVolume = position;
        presenter.savePattern();
        presenter.playSound(presenter.pattern.soundUri, presenter.pattern.customSoundVolume);
    }

    @Override
    public final void onTtsChanged(boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        // Same order as the other toggles: write the setting, mirror it on the pattern, save.
        presenter.settings.setUseTts(checked);
        presenter.pattern.useTts = checked;
        presenter.savePattern();
    }

    @Override
    public final void onTtsReadAppsNameChanged(boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        presenter.settings.setTtsReadAppsName(checked);
        presenter.pattern.ttsReadAppsName = checked;
        presenter.savePattern();
    }

    @Override
    public final void onTtsReadContactsNameChanged(boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        presenter.settings.setTtsReadContactsName(checked);
        presenter.pattern.ttsReadContactsName = checked;
        presenter.savePattern();
    }

    @Override
    public final void onTtsReadTitleChanged(boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        presenter.settings.setTtsReadTitle(checked);
        presenter.pattern.ttsReadTitle = checked;
        presenter.savePattern();
    }

    @Override
    public final void onContactUseCustomVolumeChanged(VibratePatternRecord record, boolean checked) {
        PatternEditPresenter presenter = getPresenter();
        // A null record is ignored. Otherwise this works like onUseCustomSoundVolumeChanged for
        // one contact and previews that contact's own sound and volume.
        if (record != null) {
            presenter.settings.setContactUseCustomVolume(record.contactName, checked);
            record.useCustomSoundVolume = checked;
            presenter.saveContact(record);
            if (checked) {
                presenter.playSound(record.soundUri, record.customSoundVolume);
            }
        }
    }

    @Override
    public final void onContactCustomVolumeChanged(VibratePatternRecord record, int progress) {
        PatternEditPresenter presenter = getPresenter();
        // Like onCustomSoundVolumeChanged, but keyed by the contact name and saved as a contact.
        if (record != null) {
            presenter.settings.setContactVolume(record.contactName, progress);
            record.customSoundVolume = progress;
            presenter.saveContact(record);
            presenter.playSound(record.soundUri, record.customSoundVolume);
        }
    }

    @Override
    public final void onCopyPackageNameClick() {
        PatternEditPresenter presenter = getPresenter();
        // Copies under the clipboard label "App". Success or failure is reported only when the
        // presenter still has a view attached.
        if (Helpers.copyToClipboard(presenter.context, "App", presenter.pattern.packageName)) {
            if (presenter.isViewAttached()) {
                presenter.getView().showPackageNameCopied(presenter.pattern.appName);
            }
        } else if (presenter.isViewAttached()) {
            presenter.getView().showPackageNameCopyFailed(presenter.pattern.appName);
        }
    }

}
