/*
 * Handles the vibration pattern picker's result for a preference-backed pattern. Each choice
 * writes SharedPreferences directly, either "0" or the serialized pattern, and only a real pattern
 * starts a preference sync to the watch. After either branch it may show a one-time battery
 * warning for the two frequent-chime keys. The sound and remove buttons do nothing here.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;
import sk.melvadex.wear.feelthewear.Notifications.PatternFormat;

/**
 * Pattern picker callback for a preference-backed pattern. Unlike the per-app callback, the
 * pattern itself is stored in the preference, serialized by PatternFormat.
 */
public final class ChimePatternCallback implements Navigator.VibratePatternCallback {
    final PreferencesPresenter presenter;
    final SharedPreferences prefs;
    final String prefKey;
    final Context appContext;

    public ChimePatternCallback(PreferencesPresenter presenter, SharedPreferences prefs, String prefKey, Context appContext) {
        this.presenter = presenter;
        this.prefs = prefs;
        this.prefKey = prefKey;
        this.appContext = appContext;
    }

    @Override
    public void onPatternChosen(boolean noVibrate, long[] vibratePattern, String title) {
        // "0" marks vibration as turned off for this key.
        if (noVibrate) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey, "0");
            editor.apply();
            presenter.getView().showPatternRevertedToDefault();
        } else {
            // The same serialized string is written twice: once under the key itself and once
            // under the "pattern:" copy that the editor reads back.
            prefs.edit().putString(prefKey, PatternFormat.patternToString(vibratePattern)).apply();
            // The editor reopens with the pattern the store loads from "pattern:" + key.
            prefs.edit().putString("pattern:" + prefKey, PatternFormat.patternToString(vibratePattern)).apply();
            // The "0" branch above starts no sync, and it leaves any "pattern:" copy in place.
            WatchDataSenderService.startSyncPrefs(appContext);
        }

        // The warning dialog below needs all three fields.
        if (appContext == null || prefs == null || prefKey == null) {
            throw new RuntimeException("context, prefs and key must be non null");
        }
        // frequent chimes drain the battery, so warn about it once
        if (("hourly_chime_every_5_minutes_pattern".equals(prefKey) || "hourly_chime_every_10_minutes_pattern".equals(prefKey))
                && !prefs.contains("warning:regular_hourly_chime_battery_warning")) {
            // The marker is written right after the dialog is shown. Both frequent-chime keys
            // share one marker, so the warning appears at most once across the two.
            new MaterialDialog.Builder(appContext).title(R.string.dlg__battery_consumption_warning_title)
                    .content(R.string.dlg__battery_consumption_warning_frequent_chimes_message)
                    .positiveText(R.string.dlg__battery_consumption_warning_button_positive).show();
            // apply() updates the in-memory preferences at once, so a second call right after
            // already sees the marker and skips the dialog.
            prefs.edit().putBoolean("warning:regular_hourly_chime_battery_warning", true).apply();
        }
    }

    @Override
    public boolean canPickSound() {
        // Lets the picker offer its sound option for chime patterns.
        return true;
    }

    @Override
    public void onSoundPickerClick() {
    }

    @Override
    public void onRemovePatternClick() {
    }


}
