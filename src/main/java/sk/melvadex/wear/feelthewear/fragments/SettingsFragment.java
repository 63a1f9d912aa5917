/*
 * Drives the app's settings screen: it inflates the preference XML, routes clicks on action
 * entries to dialogs, pickers and external activities, and reacts to stored-value changes by
 * syncing the watch, refreshing home-screen widgets, posting events and opening pattern editors. A
 * PreferencesPresenter built from three stores is the other half: this code reads its stores and
 * repository directly, and the presenter calls back into the PreferencesView methods implemented
 * at the end. The change listener is registered in onResume and removed in onPause, so edits made
 * while paused never reach it. To cover that gap, onResume replays a fixed list of keys to refresh
 * the visible widgets.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.mosby.mvp.MvpPreferenceFragmentNative;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.Patterns;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.appwidgets.MuteTtsToggleAppWidget;
import sk.melvadex.wear.feelthewear.appwidgets.VibrationToggleAppWidget;
import sk.melvadex.wear.feelthewear.model.holders.Flag;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.model.data.PreferencePatternStore;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;
import sk.melvadex.wear.feelthewear.presenter.DisconnectPatternCallback;
import sk.melvadex.wear.feelthewear.presenter.ChimePatternCallback;
import sk.melvadex.wear.feelthewear.presenter.ChimeSoundCallback;
import sk.melvadex.wear.feelthewear.presenter.DisconnectSoundCallback;
import sk.melvadex.wear.feelthewear.presenter.ReconnectionSoundCallback;
import sk.melvadex.wear.feelthewear.presenter.ChargingStartsSoundCallback;
import sk.melvadex.wear.feelthewear.presenter.FullyChargedSoundCallback;
import sk.melvadex.wear.feelthewear.presenter.BatteryLowSoundCallback;
import sk.melvadex.wear.feelthewear.presenter.PreferenceValueSaver;
import sk.melvadex.wear.feelthewear.presenter.PreferencesPresenter;
import sk.melvadex.wear.feelthewear.services.FeelTheWearService;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;
import sk.melvadex.wear.feelthewear.views.PreferencesView;

/**
 * One instance serves as the MVP view, the shared-preference change listener and the click
 * listener for many entries; the same object is passed to every setOnPreferenceClickListener call
 * in onCreate.
 */
public class SettingsFragment
        extends MvpPreferenceFragmentNative<PreferencesView, PreferencesPresenter> implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, PreferencesView {

    @Override
    public final PreferencesPresenter createPresenter() {
        // All three stores get the hosting activity as their context, so the presenter can only be
        // built while the fragment is attached.
        Activity context= getActivity();
        return new PreferencesPresenter(
                new PreferencePatternStore(context),
                new SharedAppSettings(context),
                new MemoryWatchDataCache(context)
        );
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and before the XML is inflated, so titles
        // and summaries read from resources during inflation come after the locale switch.
        LocaleHelper.applyLocale(getActivity());
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        String appVersion;
        try {
            // Looks up this app's own package; if the lookup throws NameNotFoundException, a
            // placeholder string is used so the summary below still gets a value.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = getString(R.string.string__unknown_app_version);
        }

        // Each findPreference call here assumes the key exists in R.xml.preferences; a missing key
        // returns null, the chained call throws, and onCreate aborts.
        findPreference("pref_about_app").setSummary(getResources().getString(R.string.prefs__about_app_summary, appVersion));
        findPreference("pref_key_send_feedback").setOnPreferenceClickListener(this);
        findPreference("pref_key_rate_app").setOnPreferenceClickListener(this);
        findPreference("pref_notifications_access_system_settings").setOnPreferenceClickListener(this);
        findPreference("pref_about_app").setOnPreferenceClickListener(this);
        findPreference("pref_faq").setOnPreferenceClickListener(this);
        findPreference("pref_privacy_policy").setOnPreferenceClickListener(this);
        findPreference("pref_runtime_permissions").setOnPreferenceClickListener(this);
        // Every listener registered here is matched by key in onPreferenceClick, so a key added
        // here needs a matching branch there or its click falls through to return false.
        findPreference("pref_open_watch_play_store").setOnPreferenceClickListener(this);

        findPreference("tts_language").setOnPreferenceClickListener(this);
        findPreference("tts_more_info").setOnPreferenceClickListener(this);

        // Sound entries open a picker on click, and the picker is seeded with the display name
        // stored under the key plus ":name".
        findPreference("notify_phone_disconnect:sound_uri").setOnPreferenceClickListener(this); //sound uri change
        findPreference("notify_phone_disconnect_reconnection:sound_uri").setOnPreferenceClickListener(this); //sound uri change
        findPreference("watch_notify_charging_starts:sound_uri").setOnPreferenceClickListener(this);
        findPreference("watch_notify_fully_charged:sound_uri").setOnPreferenceClickListener(this);
        findPreference("watch_notify_battery_low:sound_uri").setOnPreferenceClickListener(this);

        // Each chime sound key from the shared list gets the same listener; onPreferenceClick
        // recognises these keys by membership in that same list.
        for(String soundUriKey: Patterns.ChimePatternNames.ChimeSoundUriKeys.soundUriKeys) {
            findPreference(soundUriKey).setOnPreferenceClickListener(this); // sound uri change
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Padding is cleared on both the list and its parent; any failure, such as a layout
            // without android.R.id.list, is caught and ignored, and the default padding stays.
            try {
                ListView lv = ((ListView) view.findViewById(android.R.id.list));
                lv.setPadding(0, 0, 0, 0);
                ((ViewGroup) lv.getParent()).setPadding(0, 0, 0, 0);
            } catch (Throwable throwable) {}
        }
    }

    @Override
    public void onStart() {
        // Re-applies the locale on every start, before the base class start runs.
        LocaleHelper.applyLocale(getActivity());
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with removal in onPause, so the listener is active only while
        // the fragment is resumed.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // These calls go to this fragment's own view method rather than the listener; they align
        // the on-screen switch, seek bar or list with the stored value, and the listener is
        // already registered when they run.
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        onPreferenceChanged(prefs, "hourly_chime_custom_sound_volume_value");
        onPreferenceChanged(prefs, "watch_notify_charging_starts:custom_sound_volume_value");
        onPreferenceChanged(prefs, "watch_notify_fully_charged:custom_sound_volume_value");
        onPreferenceChanged(prefs, "watch_notify_battery_low:battery_level");
        onPreferenceChanged(prefs, "watch_notify_battery_low:custom_sound_volume_value");
        onPreferenceChanged(prefs, "notify_phone_disconnect_custom_sound_volume_value");
        onPreferenceChanged(prefs, "notify_phone_disconnect_reconnection:custom_sound_volume_value");
        onPreferenceChanged(prefs, "custom_sound_volume_value");
        onPreferenceChanged(prefs, "mute_tts");
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the order in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final Activity context = getActivity();
        // A detached fragment has no activity, so every branch below, each of which needs a
        // context, is skipped.
        if (sharedPreferences == null) return;
        if (key == null) return;
        if(context == null) return;

        // Three exclusive branches: a language change, a disconnect pattern set to custom, and
        // everything else; only the last can run several independent actions for one key.
        if("app_language".equals(key)) {
            // showRestartNeeded re-applies the locale and then shows the restart toast.
            if(presenter.isViewAttached()) {
                presenter.getView().showRestartNeeded();
            }

        } else if( ("notify_phone_disconnect_pattern".equals(key) || "notify_phone_disconnect_reconnection_pattern".equals(key))
                && "1".equals(sharedPreferences.getString(key, "0"))) {
            // The value "1" on either disconnect pattern key selects the custom editor, and any
            // other value falls into the final branch. Each key gets its own fixed packageName
            // before loading, so the two keys load under different names.
            final AppVibratePattern vibrateData= new AppVibratePattern();
            if("notify_phone_disconnect_pattern".equals(key)) {
                vibrateData.packageName = "com.example.ftw.phonedisconnetpattern";
            } else {
                vibrateData.packageName = "com.example.ftw.phonedisconnetpattern.reconnection";
            }
            // loadPattern receives vibrateData before its vibratePattern is read for the dialog;
            // the callback gets the same object plus the key, so it can act on the edited result.
            presenter.patternStore.loadPattern(vibrateData);
            // Advanced mode is read here from the settings store, whereas the chime branch below
            // reads the "advanced_mode" boolean straight from the preferences.
            Navigator.showCustomPatternDialog(presenter.settingsStore.isAdvancedMode(), vibrateData.vibratePattern,
                    new DisconnectPatternCallback(presenter, sharedPreferences, key, vibrateData, context)
            );

        } else {
            // A change to quiet_hours_days refreshes the time entries and still continues into the
            // checks below.
            if ("quiet_hours_days".equals(key)) {
                presenter.getView().updateQuietHoursTimesEnabled();
            }

            // a value of "-10" opens the custom pattern editor
            if (Patterns.ChimePatternNames.patterns.contains(key) && "-10".equals(sharedPreferences.getString(key, "0"))) {
                // For chime keys the key itself becomes the packageName, so each chime pattern
                // loads under its own name.
                final AppVibratePattern vibrateData = new AppVibratePattern();
                vibrateData.packageName = key;
                presenter.patternStore.loadPattern(vibrateData);
                Navigator.showCustomPatternDialog(sharedPreferences.getBoolean("advanced_mode", false), vibrateData.vibratePattern,
                        new ChimePatternCallback(presenter, sharedPreferences, key, context)
                );
            } else {
                // The checks below are independent ifs, not else-if, so one key can trigger
                // several actions; the widget background key refreshes both widgets, while
                // "mute_tts" refreshes only the TTS widget.
                if ("app_widget_vibration_toggle_background".equals(key)) {
                    VibrationToggleAppWidget.sendUpdateBroadcast(context);
                    MuteTtsToggleAppWidget.sendUpdateBroadcast(context);
                }
                if ("mute_tts".equals(key)) {
                    MuteTtsToggleAppWidget.sendUpdateBroadcast(context);
                }
                // Any key in WATCH_PREF_KEYS starts a preference sync through the sender service;
                // other keys reach the watch only if a later block sends them.
                if (AppConstants.WatchPrefKeys.WATCH_PREF_KEYS.contains(key)) {
                    WatchDataSenderService.startSyncPrefs(context);
                }

                if ("advanced_mode".equals(key)) {
                    // The new advanced-mode boolean is wrapped in a Flag and posted on the default
                    // EventBus for its subscribers.
                    EventBus.getDefault().post(new Flag(sharedPreferences.getBoolean(key, false)));
                }
                if ("force_keep_alive".equals(key)) {
                    // Lets the service re-check its keep-alive state right after the switch is
                    // stored.
                    FeelTheWearService.updateServiceState(context);
                }

                // Each of the five blocks that follow watches a value/enabled pair and, only while
                // the enabled flag is true, sends the sound URI key together with its volume key;
                // turning the flag off sends nothing. Example: enabling
                // "watch_notify_battery_low:custom_sound_volume_enabled" calls sendStoredPattern
                // with "watch_notify_battery_low:sound_uri" and
                // "watch_notify_battery_low:custom_sound_volume_value".
                if (
                        "notify_phone_disconnect_custom_sound_volume_value".equals(key) ||
                                "notify_phone_disconnect_custom_sound_volume_enabled".equals(key)
                        ) {
                    if (sharedPreferences.getBoolean("notify_phone_disconnect_custom_sound_volume_enabled", false)) {
                        PreferencesPresenter.sendStoredPattern(context, sharedPreferences,
                                "notify_phone_disconnect:sound_uri",
                                "notify_phone_disconnect_custom_sound_volume_value"
                        );
                    }
                }

                // The key names here mix ":" and "_" separators
                // ("reconnection:custom_sound_volume_value" versus
                // "reconnection_custom_sound_volume_enabled"), so each string must match the XML
                // key exactly.
                if (
                        "notify_phone_disconnect_reconnection:custom_sound_volume_value".equals(key) ||
                                "notify_phone_disconnect_reconnection_custom_sound_volume_enabled".equals(key)
                        ) {
                    if (sharedPreferences.getBoolean("notify_phone_disconnect_reconnection_custom_sound_volume_enabled", false)) {
                        PreferencesPresenter.sendStoredPattern(context, sharedPreferences,
                                "notify_phone_disconnect_reconnection:sound_uri",
                                "notify_phone_disconnect_reconnection:custom_sound_volume_value"
                        );
                    }
                }

                if (
                        "watch_notify_charging_starts:custom_sound_volume_value".equals(key) ||
                                "watch_notify_charging_starts:custom_sound_volume_enabled".equals(key)
                        ) {
                    if (sharedPreferences.getBoolean("watch_notify_charging_starts:custom_sound_volume_enabled", false)) {
                        PreferencesPresenter.sendStoredPattern(context, sharedPreferences,
                                "watch_notify_charging_starts:sound_uri",
                                "watch_notify_charging_starts:custom_sound_volume_value"
                        );
                    }
                }

                if (
                        "watch_notify_fully_charged:custom_sound_volume_value".equals(key) ||
                                "watch_notify_fully_charged:custom_sound_volume_enabled".equals(key)
                        ) {
                    if (sharedPreferences.getBoolean("watch_notify_fully_charged:custom_sound_volume_enabled", false)) {
                        PreferencesPresenter.sendStoredPattern(context, sharedPreferences,
                                "watch_notify_fully_charged:sound_uri",
                                "watch_notify_fully_charged:custom_sound_volume_value"
                        );
                    }
                }

                if (
                        "watch_notify_battery_low:custom_sound_volume_value".equals(key) ||
                                "watch_notify_battery_low:custom_sound_volume_enabled".equals(key)
                        ) {
                    if (sharedPreferences.getBoolean("watch_notify_battery_low:custom_sound_volume_enabled", false)) {
                        PreferencesPresenter.sendStoredPattern(context, sharedPreferences,
                                "watch_notify_battery_low:sound_uri",
                                "watch_notify_battery_low:custom_sound_volume_value"
                        );
                    }
                }

                if (
                        "hourly_chime_custom_sound_volume_value".equals(key) ||
                                "hourly_chime_custom_sound_volume_enabled".equals(key)
                        ) {
                    if (sharedPreferences.getBoolean("hourly_chime_custom_sound_volume_enabled", false)) {
                        // The hourly chime pairs its volume key with the full-hour pattern's sound
                        // URI key, "hourly_chime_full_hour_pattern:sound_uri".
                        PreferencesPresenter.sendStoredPattern(context, sharedPreferences, "hourly_chime_full_hour_pattern:sound_uri", "hourly_chime_custom_sound_volume_value");
                    }
                }

                // Runs last for every key in this branch, after the side effects above, so the
                // widget sync reads the value as already stored.
                if (presenter.isViewAttached()) {
                    // check what to show depending on prefs values
                    PreferencesView view = presenter.getView();
                    if (view != null) {
                        view.onPreferenceChanged(sharedPreferences, key);
                    }
                }
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click to the preference's default handling.
        if (preference == null) return false;

        String preferenceKey= preference.getKey();
        // Return values follow OnPreferenceClickListener: true marks the click as handled, and
        // false lets the preference's own click behaviour run as well.
        if ("pref_key_rate_app".equals(preferenceKey) ) {
            Navigator.openPlayStoreListing();
            return true;
        }
        if ("pref_key_send_feedback".equals(preferenceKey) ) {
            // The context comes from Navigator rather than getActivity(), here and in the other
            // external launches below.
            Activity context= Navigator.getActivity();
            // SENDTO with a mailto URI targets mail apps, and the chooser lets the user pick one.
            // If launching throws ActivityNotFoundException, a toast is shown instead.
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            intent.setData(Uri.parse("mailto:feedback@app.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feel The Wear");
            try {
                Intent emailAppChooser= Intent.createChooser(intent, context.getString(R.string.dlg__send_feedback_title));
                if (emailAppChooser != null) {
                    context.startActivity(emailAppChooser);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.toast__no_email_app_was_found, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if ("pref_notifications_access_system_settings".equals(preferenceKey) ) {
            Navigator.openNotificationListenerSettings();
            return true;
        }
        if ("pref_about_app".equals(preferenceKey) ) {
            // custom dialog
            Activity context= Navigator.getActivity();
            String appVersion;
            // Repeats the version lookup from onCreate, this time using the Navigator activity.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = context.getString(R.string.string__unknown_app_version);
            }

            final SpannableString aboutDialogText = new SpannableString(context.getString(R.string.dlg__about_app_message, appVersion));
            // Linkify turns web URLs and email addresses in the message into clickable spans
            // before the text reaches the dialog.
            Linkify.addLinks(aboutDialogText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

            new MaterialDialog.Builder(context)
                    .title(R.string.dlg__about_app_title)
                    .content(aboutDialogText)
                    .positiveText(R.string.dlg__about_app_button_positive)
                    .autoDismiss(true)
                    .show();

            return true;
        }
        if ("pref_faq".equals(preferenceKey) ) {
            Activity context= Navigator.getActivity();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://info.example/faq")));
            return true;
        }

        if ("pref_privacy_policy".equals(preferenceKey) ) {
            Activity context= Navigator.getActivity();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://info.example/privacy-policy")));
            return true;
        }

        if ("pref_runtime_permissions".equals(preferenceKey) ) {
            Activity context= Navigator.getActivity();
            // Opens the system details page for this package, where its permissions can be
            // changed; the flags start it in a new task that leaves no history entry and stays out
            // of recents.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            return true;
        }
        if ("pref_open_watch_play_store".equals(preferenceKey)) {
            Navigator.openWatchPlayStore();
            return true;
        }

        // Chime sound keys are tested before the individual disconnect and battery keys below; the
        // picker gets false as its third argument here, while those five keys pass true.
        if (Patterns.ChimePatternNames.ChimeSoundUriKeys.soundUriKeys.contains(preferenceKey)) {
            // The current sound's display name is read from key + ":name", the same suffix that
            // savePreference writes and resetPreference removes; null means no name is stored.
            String soundName= getPreferenceManager().getSharedPreferences().getString(preferenceKey+":name", null);
            Navigator.showSoundPicker(
                    presenter.chimeRepository,
                    soundName,
                    false,
                    new ChimeSoundCallback(presenter, preferenceKey)
            );
            return true;
        }

        if ("notify_phone_disconnect:sound_uri".equals(preferenceKey)) {
            String soundName= getPreferenceManager().getSharedPreferences().getString(preferenceKey+":name", null);
            Navigator.showSoundPicker(
                    presenter.chimeRepository,
                    soundName,
                    true,
                    new DisconnectSoundCallback(presenter, preferenceKey)
            );
            // This and the four sound branches below return false after showing the picker, so the
            // preference's default click handling still runs.
            return false;
        }

        if ("notify_phone_disconnect_reconnection:sound_uri".equals(preferenceKey)) {
            String soundName= getPreferenceManager().getSharedPreferences().getString(preferenceKey+":name", null);
            Navigator.showSoundPicker(
                    presenter.chimeRepository,
                    soundName,
                    true,
                    new ReconnectionSoundCallback(presenter, preferenceKey)
            );
            return false;
        }

        if ("watch_notify_charging_starts:sound_uri".equals(preferenceKey)) {
            String soundName= getPreferenceManager().getSharedPreferences().getString(preferenceKey+":name", null);
            Navigator.showSoundPicker(
                    presenter.chimeRepository,
                    soundName,
                    true,
                    new ChargingStartsSoundCallback(presenter, preferenceKey)
            );
            return false;
        }

        if ("watch_notify_fully_charged:sound_uri".equals(preferenceKey)) {
            String soundName= getPreferenceManager().getSharedPreferences().getString(preferenceKey+":name", null);
            Navigator.showSoundPicker(
                    presenter.chimeRepository,
                    soundName,
                    true,
                    new FullyChargedSoundCallback(presenter, preferenceKey)
            );
            return false;
        }

        if ("watch_notify_battery_low:sound_uri".equals(preferenceKey)) {
            String soundName= getPreferenceManager().getSharedPreferences().getString(preferenceKey+":name", null);
            Navigator.showSoundPicker(
                    presenter.chimeRepository,
                    soundName,
                    true,
                    new BatteryLowSoundCallback(presenter, preferenceKey)
            );
            return false;
        }

        if ("tts_language".equals(preferenceKey)) {
            SharedPreferences sharedPref = getPreferenceManager().getSharedPreferences();
            // The stored language, or null if none is stored, preselects the picker;
            // PreferenceValueSaver gets the preferences and the key so the choice can be written
            // back.
            String language= sharedPref.getString(preferenceKey, null);
            Navigator.showLanguagePicker(
                    presenter.chimeRepository,
                    language,
                    new PreferenceValueSaver(sharedPref, preferenceKey)
            );
            return true;
        }

        // This branch has no return of its own, so after starting the viewer it falls through to
        // return false.
        if ("tts_more_info".equals(preferenceKey)) {
            Activity context= Navigator.getActivity();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://info.example/tts")));
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        // super runs first, its result is discarded, and false is always returned. A nested
        // PreferenceScreen opens as a Dialog with no toolbar, so one is inflated and inserted at
        // position 0 of the list's container.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        try {
            if (preference instanceof PreferenceScreen) {
                final Dialog dialog = ((PreferenceScreen) preference).getDialog();
                ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.list).getParent();
                Toolbar toolbar = (Toolbar) LayoutInflater.from(getActivity()).inflate(R.layout.toolbar, root, false);
                toolbar.setTitle(preference.getTitle());
                toolbar.setNavigationIcon(R.drawable.vector_wrapper_ic_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // If the list's parent is not a LinearLayout, the grandparent is tried; if neither
                // is one, the toolbar is not added and its back listener is cleared. Any
                // exception, such as a missing dialog or list, is swallowed so the screen still
                // opens.
                if (root instanceof LinearLayout) {
                    root.addView(toolbar, 0);
                } else {
                    ViewGroup parent = (ViewGroup) root.getParent();
                    if (parent instanceof LinearLayout) {
                        parent.addView(toolbar, 0);
                    } else {
                        toolbar.setNavigationOnClickListener(null);
                    }
                }
            }
        } catch (Throwable throwable) {}
        return false;
    }

    @Override
    public final void setPreferenceEnabled(boolean enabled) {
        // private preferences
        getPreferenceScreen().findPreference("watch_screen_time_out").setEnabled(enabled);
        // Each key must exist on the screen, since findPreference returns null otherwise and
        // setEnabled would throw; all eight entries share one enabled state.
        getPreferenceScreen().findPreference("hourly_chime_preference_screen").setEnabled(enabled);
        getPreferenceScreen().findPreference("phone_call_repeat_vibration_pause").setEnabled(enabled);
        getPreferenceScreen().findPreference("advanced_mode").setEnabled(enabled);
        getPreferenceScreen().findPreference("repeat_notification_vibration_preference_screen").setEnabled(enabled);
        getPreferenceScreen().findPreference("app_widget_vibration_toggle_background").setEnabled(enabled);
        getPreferenceScreen().findPreference("watch_battery_notifications__preference_screen").setEnabled(enabled);
        getPreferenceScreen().findPreference("tts__preference_screen").setEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void updateQuietHoursTimesEnabled() {
        // quiet hours
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Example: a null or empty set greys out both time entries, and a set such as {"2"}
        // enables them.
        Set<String> days = prefs.getStringSet("quiet_hours_days", null);
        if(days == null || days.size() == 0) {
            getPreferenceScreen().findPreference("quiet_hours_start_time").setEnabled(false);
            getPreferenceScreen().findPreference("quiet_hours_until_time").setEnabled(false);
        } else {
            getPreferenceScreen().findPreference("quiet_hours_start_time").setEnabled(true);
            getPreferenceScreen().findPreference("quiet_hours_until_time").setEnabled(true);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void disableUnsupportedPreferences() {
        // grey out preference if build version is < Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Preference obeyPriorityMode= findPreference("obey_priority_mode");
            if (obeyPriorityMode != null) {
                ((TwoStatePreference) obeyPriorityMode).setSummaryOff(R.string.pref__supported_on_android_5_and_newer);
                ((TwoStatePreference) obeyPriorityMode).setSummaryOn(R.string.pref__supported_on_android_5_and_newer);
                obeyPriorityMode.setEnabled(false);
            }
        }
        // Below API 23 Android has no runtime permissions, so the entry that opens the permission
        // page is disabled and given a notice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Preference notificationsAccessSystemSettings= findPreference("pref_runtime_permissions");
            if (notificationsAccessSystemSettings != null) {
                notificationsAccessSystemSettings.setSummary(R.string.pref__supported_on_android_6_and_newer);
                notificationsAccessSystemSettings.setEnabled(false);
            }
        }
    }

    @Override
    public final void showRestartNeeded() {
        // The locale is re-applied before the toast text is resolved.
        LocaleHelper.applyLocale(getActivity());
        Toast.makeText(getActivity(), R.string.toast__preference_change_needs_app_restart, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showPatternRevertedToDefault() {
        Toast.makeText(getActivity(), R.string.toast_custom_phone_disconnect_pattern_revert_to_default, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Aligns a displayed widget with the stored value; keys whose preference is missing or is
        // none of the three types are ignored.
        Preference preference= findPreference(key);
        if (preference instanceof SwitchPreference) {
            SwitchPreference switchPref= (SwitchPreference) preference;
            // A missing boolean reads as false, so the switch shows unchecked when nothing is
            // stored; setChecked is called only when the values differ.
            boolean updatedPrefValue= sharedPreferences.getBoolean(key, false);
            if (updatedPrefValue != switchPref.isChecked()) {
                switchPref.setChecked(updatedPrefValue);
            }
        } else if (preference instanceof SeekBarPreference) {
            SeekBarPreference seekBarPref= (SeekBarPreference) preference;
            // -19854 is the getInt default and serves as an absent-value marker: a missing key
            // changes nothing, and a stored value equal to it is never applied either.
            int updatedPrefValue= sharedPreferences.getInt(key, -19854);
            if (updatedPrefValue != -19854 && updatedPrefValue != seekBarPref.getCurrentValue()) {
                seekBarPref.setCurrentValue(updatedPrefValue);
            }
        } else if (preference instanceof MaterialListPreference) {
            String updatedPrefValue= sharedPreferences.getString(key, null);
            MaterialListPreference listPref= (MaterialListPreference) findPreference(key);
            // A null string means nothing is stored and is skipped; an equal value is not set
            // again.
            if (updatedPrefValue != null && !updatedPrefValue.equals(listPref.getValue())) {
                listPref.setValue(updatedPrefValue);
            }
        }
    }

    @Override
    public final void resetPreference(String key) {
        if (key != null) {
            SharedPreferences.Editor editor= getPreferenceManager().getSharedPreferences().edit();
            // Writes "0" rather than removing the key. "0" is also the default in the getString
            // checks above, so a reset never matches the "1" or "-10" branches, and dropping the
            // name makes the next picker open with none.
            editor.putString(key, "0");
            editor.remove(key+":name");
            editor.apply();
        }
    }

    @Override
    public final void savePreference(String key, String value, String title) {
        if (key != null) {
            SharedPreferences.Editor editor= getPreferenceManager().getSharedPreferences().edit();
            // The value and its display name are written in one edit; the name is what
            // onPreferenceClick later reads back as key + ":name".
            editor.putString(key, value);
            editor.putString(key+":name", title);
            editor.apply();
        }
    }

}
