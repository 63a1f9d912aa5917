package sk.melvadex.wear.feelthewear.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

/**
 * Plays battery sounds only on transitions, comparing each broadcast with the last state held in
 * the service.
 */
final class BatteryReceiver extends BroadcastReceiver {
    final SystemStateListenerService service;

    BatteryReceiver(final SystemStateListenerService service) {
        this.service = service;
    }

    /**
     * Receives battery change broadcast intent and executes sounds according to its data.
     * <p>
     * The intent always has some battery percentage, battery status and plugged state.
     * These parameters are checked against the previous values to ensure that
     * sound is played only while entering one of the following:
     * -- battery level low
     * -- charging
     * -- battery fully charged
     *
     * @param context context of the calling application
     * @param intent  the received intent
     */
    public final void onReceive(Context context, Intent intent) {
        if (null != intent) {

            // level: current battery level
            // scale: maximum battery level
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            final int batteryLevel;

            // Integer percentage: level 45 of scale 50 gives 90. Truncation means 100 only when
            // level equals scale. Missing extras give -1.
            if ((level >= 0) && (scale > 0)) {
                batteryLevel = (level * 100 / scale);
            } else {
                batteryLevel = -1;
            }

            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // restore last battery level and last status from preferences
            if (-1 == service.lastBatteryLevel) {
                service.lastBatteryLevel = prefs.getInt(SystemStateListenerService.KEY_LAST_BATTERY_LEVEL, 0);
                service.lastBatteryStatus = prefs.getInt(SystemStateListenerService.KEY_LAST_BATTERY_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                service.lastPluggedType = prefs.getInt(SystemStateListenerService.KEY_LAST_PLUGGED_TYPE, 0);
                service.chargedSinceLowBattery = prefs.getBoolean(SystemStateListenerService.KEY_CHARGED_SINCE_LAST_LOW_BATTERY, true);
            }

            // get sound URIs from preferences
            final String sndChargingBegan = prefs.getString("watch_notify_charging_starts:sound_uri", "0");
            final String sndFullyCharged = prefs.getString("watch_notify_fully_charged:sound_uri", "0");
            final String sndBatteryLow = prefs.getString("watch_notify_battery_low:sound_uri", "0");

            // get volume levels from preferences
            final int generalVolumeLevel = prefs.getInt("custom_sound_volume_value", -1);

            // fire charging begins event if charging began and its sound is set
            if (!("0".equals(sndChargingBegan))
                    && (service.lastBatteryStatus != status)
                    && (BatteryManager.BATTERY_STATUS_CHARGING == status)) {

                // do NOT play the sound if battery is already fully charged
                if (service.lastBatteryLevel != 100) {
                    int specificVolume = prefs.getInt("watch_notify_charging_starts:custom_sound_volume_value", 75);

                    // if the app settings for specific sound say "Use general" then use the general volume value
                    if (specificVolume < 0) {
                        specificVolume = generalVolumeLevel;
                    }

                    SoundPlayerService.sendPlaySoundIntent(context, Uri.parse(sndChargingBegan), specificVolume, false);
                }
            }

            // fire full charge event if battery is full and its sound is set
            if (!("0".equals(sndFullyCharged))
                    && (service.lastBatteryLevel != batteryLevel)
                    && (batteryLevel == 100)) {
                int specificVolume = prefs.getInt("watch_notify_fully_charged:custom_sound_volume_value", 75);

                // if the app settings for specific sound say "Use general" then use the general volume value
                if (specificVolume < 0) {
                    specificVolume = generalVolumeLevel;
                }

                SoundPlayerService.sendPlaySoundIntent(context, Uri.parse(sndFullyCharged), specificVolume, false);
            }

            // fire battery low event if battery is low, its sound is set and
            // we have the flag that we were charged up after last low state
            if (!("0".equals(sndBatteryLow))) {
                // Any charging broadcast re-arms the low warning. The flag is only updated while a
                // low-battery sound is set.
                if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
                    service.chargedSinceLowBattery = true;
                } else {
                    final int critBatteryLevel = prefs.getInt("watch_notify_battery_low:battery_level", 15);
                    // Fires once per discharge. With threshold 15, it plays at 15 but not again at
                    // 14 until charging is seen.
                    if ((batteryLevel <= critBatteryLevel) && service.chargedSinceLowBattery) {
                        int specificVolume = prefs.getInt("watch_notify_battery_low:custom_sound_volume_value", 75);

                        // if the app settings for specific sound say "Use general" then use the general volume value
                        if (specificVolume < 0) {
                            specificVolume = generalVolumeLevel;
                        }

                        SoundPlayerService.sendPlaySoundIntent(context, Uri.parse(sndBatteryLow), specificVolume, false);
                        service.chargedSinceLowBattery = false;
                    }
                }
            }

            // save changed values
            service.lastBatteryLevel = batteryLevel;
            service.lastPluggedType = plugged;
            service.lastBatteryStatus = status;

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(SystemStateListenerService.KEY_LAST_BATTERY_LEVEL, service.lastBatteryLevel);
            editor.putInt(SystemStateListenerService.KEY_LAST_BATTERY_STATUS, service.lastBatteryStatus);
            editor.putInt(SystemStateListenerService.KEY_LAST_PLUGGED_TYPE, service.lastPluggedType);
            editor.putBoolean(SystemStateListenerService.KEY_CHARGED_SINCE_LAST_LOW_BATTERY, service.chargedSinceLowBattery);
            editor.commit();
        }
    }
}
