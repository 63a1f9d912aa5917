/*
 * Accepts command intents from other apps and dispatches on the action. FEEL forwards a pattern
 * and sound to the watch. MUTE/UNMUTE and TTS_MUTE/TTS_UNMUTE flip stored mute flags, then refresh
 * the matching widget and sync preferences to the watch. TTS sends text to be spoken. SOUND_VOLUME
 * stores a 0–100 volume globally, per app or contact, or under one of three named preferences.
 * Unknown actions and malformed extras are ignored, and app volume changes and vibration mute
 * changes are also posted on the default EventBus.
 */
package sk.melvadex.wear.feelthewear.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.appwidgets.MuteTtsToggleAppWidget;
import sk.melvadex.wear.feelthewear.appwidgets.VibrationToggleAppWidget;
import sk.melvadex.wear.feelthewear.model.holders.Enabled;
import sk.melvadex.wear.feelthewear.model.holders.NameCode;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.GeneralSettings;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.data.SharedAppSettings;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

public class ExternalCommandsReceiver extends BroadcastReceiver {

    /**
     * Created on the first command and kept. setMuted and setTtsMuted depend on it having been set
     * here first.
     */
    GeneralSettings muteSettings;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();

        if (context == null || action == null)
            return;

        if (muteSettings == null) {
            muteSettings = new SharedAppSettings(context);
        }

        if ("sk.samplecoder.wear.feelthewear.command.FEEL".equals(action)) {
            // The extra is prefixed with "0;" before parsing, so "200;100" is parsed as
            // "0;200;100".
            String patternString = "0;" + intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.PATTERN");
            String soundUri = intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.SOUND_URI");
            int soundVolume = intent.getIntExtra("sk.samplecoder.wear.feelthewear.extra.SOUND_VOLUME_VALUE", -1);
            // -1 means the caller gave no volume. The global custom volume preference is used
            // instead, and it is also -1 if it was never set.
            if (soundVolume == -1) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                soundVolume = pref.getInt("custom_sound_volume_value", -1);
            }
            long[] pattern = patternString != null ? Notifications.PatternFormat.parsePattern(patternString) : null;
            WatchDataSenderService.startSendFeel(context, pattern, soundUri, soundVolume);
        } else if ("sk.samplecoder.wear.feelthewear.command.MUTE".equals(action)) {
            setMuted(context, true);
        } else if ("sk.samplecoder.wear.feelthewear.command.UNMUTE".equals(action)) {
            setMuted(context, false);
        } else if ("sk.samplecoder.wear.feelthewear.command.TTS".equals(action)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            String language = intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.LANGUAGE");
            int soundVolume = intent.getIntExtra("sk.samplecoder.wear.feelthewear.extra.SOUND_VOLUME_VALUE", -1);
            if (soundVolume == -1) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                soundVolume = pref.getInt("custom_sound_volume_value", -1);
            }
            // A TTS command without text is dropped. A null language is passed on as it is.
            if (text != null) {
                WatchDataSenderService.startTts(context, text, language, soundVolume, true);
            }
        } else if ("sk.samplecoder.wear.feelthewear.command.TTS_MUTE".equals(action)) {
            setTtsMuted(context, true);
        } else if ("sk.samplecoder.wear.feelthewear.command.TTS_UNMUTE".equals(action)) {
            setTtsMuted(context, false);
        } else if ("sk.samplecoder.wear.feelthewear.command.SOUND_VOLUME".equals(action)) {
            String soundVolumeCommandMode = intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_MODE");
            if (soundVolumeCommandMode != null) {
                // The -1000 default marks a missing extra. That value, and anything outside 0..100
                // such as 150, fails the range check, and the command is ignored.
                int soundVolumeValue = intent.getIntExtra("sk.samplecoder.wear.feelthewear.extra.SOUND_VOLUME_VALUE", -1000);
                if (soundVolumeValue >= 0 && soundVolumeValue <= 100) {
                    if ("global".equals(soundVolumeCommandMode)) {
                        // global
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                        // commit() writes synchronously, so the new volume is stored before
                        // onReceive returns.
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putInt("custom_sound_volume_value", soundVolumeValue);
                        edit.commit();
                    } else if ("app".equals(soundVolumeCommandMode)) {
                        // app
                        String packageName = intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_APP_PACKAGE_NAME");
                        String contactName = intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_APP_CONTACT_NAME");
                        // A missing or empty package ignores the command. With a contact name,
                        // only that contact's volume changes; without one, the app's custom volume
                        // changes. The event carries the package, the contact (possibly null) and
                        // the value.
                        if (packageName != null && packageName.length() > 0) {
                            AppSettings appSettings = new PreferenceSettings(context, packageName);
                            if (contactName != null) {
                                appSettings.setContactVolume(contactName, soundVolumeValue);
                            } else {
                                appSettings.setCustomSoundVolume(soundVolumeValue);
                            }
                            NameCode message = new NameCode(packageName, contactName, soundVolumeValue);
                            EventBus.getDefault().post(message);
                        }
                    } else if ("preference".equals(soundVolumeCommandMode)) {
                        // preference
                        String preferenceName = intent.getStringExtra("sk.samplecoder.wear.feelthewear.extra.COMMAND_SOUND_VOLUME_PREFERENCE_NAME");
                        if (preferenceName != null) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor edit = pref.edit();
                            // Only these three names map to keys. Any other name still commits an
                            // edit, but the edit is empty.
                            if ("phone_disconnect".equals(preferenceName)) {
                                edit.putInt("notify_phone_disconnect_custom_sound_volume_value", soundVolumeValue);
                            } else if ("phone_reconnect".equals(preferenceName)) {
                                edit.putInt("notify_phone_disconnect_reconnection:custom_sound_volume_value", soundVolumeValue);
                            } else if ("hourly_chime".equals(preferenceName)) {
                                edit.putInt("hourly_chime_custom_sound_volume_value", soundVolumeValue);
                            }
                            edit.commit();
                        }
                    }

                }
            }
        }

    }

    /**
     * Stores the flag first, then refreshes the vibration toggle widget, starts a preference sync
     * to the watch, and posts an Enabled event built from the mute value.
     */
    private void setMuted(Context context, boolean mute) {
        muteSettings.setVibrationsMuted(mute);
        VibrationToggleAppWidget.sendUpdateBroadcast(context);
        WatchDataSenderService.startSyncPrefs(context);
        Enabled message = new Enabled(mute);
        EventBus.getDefault().post(message);
    }

    /**
     * Works like setMuted for the TTS flag and its widget, but posts no EventBus event.
     */
    private void setTtsMuted(Context context, boolean mute) {
        muteSettings.setTtsMuted(mute);
        MuteTtsToggleAppWidget.sendUpdateBroadcast(context);
        WatchDataSenderService.startSyncPrefs(context);
    }

}
