/*
 * Reacts to changes of the "sk_mf_connected_to_watch" capability to alert the user when the phone
 * link drops and when it comes back. With no nodes, or for a node that is not nearby,
 * notifyPhoneDisconnect posts notification id 1 or vibrates, and may play a sound. A reachable
 * node instead clears id 1 and, if enabled, runs the reconnection vibration and sound.
 * Notification id 1 is the state the two paths share: with notifications on, a reconnection alert
 * is only given while a disconnect notification is still showing. User preferences decide every
 * alert, pattern, theater-mode exemption and volume.
 */
package sk.melvadex.wear.feelthewear.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Set;

import sk.melvadex.wear.feelthewear.DeviceUtils;
import sk.melvadex.wear.feelthewear.R;

public class CapabilitiesListenerService extends WearableListenerService {

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        super.onCapabilityChanged(capabilityInfo);

        if("sk_mf_connected_to_watch".equals(capabilityInfo.getName())) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean notifyDisconnect = preferences.getBoolean("notify_phone_disconnect", false);
            boolean notifyReconnect = preferences.getBoolean("notify_phone_disconnect_reconnection", false);

            //if user doesn't want any of these notifications, filter it out here
            if (!notifyDisconnect && !notifyReconnect) {
                return;
            }

            // When true, a node that is not nearby is handled like a reachable one instead of
            // raising a disconnect.
            boolean notifyDisconnectEnabledAfterWifiConnected = preferences.getBoolean("notify_phone_disconnect_after_wifi_disconnects", false);

            Set<Node> connectedWatchNodes = capabilityInfo.getNodes();

            if (connectedWatchNodes.isEmpty()) { //no node is connected to the watch


                if (notifyDisconnect) {
                    notifyPhoneDisconnect();
                }

            } else {
                // Nodes are handled one at a time, so in a single change several nodes can each
                // raise their own alert.
                for (Node node : connectedWatchNodes) {


                    //a node that is not nearby counts as disconnect unless the user waits for Wi-Fi to disconnect
                    if (!node.isNearby() && !notifyDisconnectEnabledAfterWifiConnected) {
                        if (notifyDisconnect) {
                            notifyPhoneDisconnect();
                        }
                        continue;
                    }

                    // With the disconnect notification enabled, an active notification id 1 shows
                    // that a disconnect was reported before; without it no reconnection alert
                    // follows.
                    if (preferences.getBoolean("notify_phone_disconnect_show_notification", true)) {
                        boolean notificationShown = false;
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // getActiveNotifications lists only this app's notifications, so id 1 here
                        // is the one posted by notifyPhoneDisconnect.
                        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                        if (notifications != null && notifications.length > 0) {
                            for (StatusBarNotification statusBarNotification : notifications) {
                                if (statusBarNotification.getId() == 1) {
                                    notificationShown = true;
                                    break;
                                }
                            }
                        }

                        if (!notificationShown) { //no disconnect notification to replace, skip
                            continue;
                        }

                    }


                    //phone reconnected, remove the disconnect notification
                    NotificationManagerCompat.from(this).cancel(1);

                    if (notifyReconnect) {
                        // The user pattern is a ';'-separated list of millisecond durations, such
                        // as "0;200;100;200"; fewer than two values or any number that fails to
                        // parse keeps the default.
                        long vibrationPattern[] = DEFAULT_VIBRATION_PATTERN;//fallback

                        if ("1".equals(preferences.getString("notify_phone_disconnect_reconnection_pattern", "0"))) {
                            String pattern = preferences.getString("phone_disconnect_reconnection_pattern", "");
                            String[] chunks = pattern.split(";");
                            if (chunks.length > 1) { //valid pattern
                                try {
                                    long[] vibrationArray = new long[chunks.length];
                                    for (int i = 0; i < chunks.length; i++) {
                                        vibrationArray[i] = Long.parseLong(chunks[i]);
                                    }
                                    vibrationPattern = vibrationArray;
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }

                        boolean forceTheaterMode = preferences.getBoolean("notify_phone_disconnect:force_in_theater_mode", true);
                        boolean obeyTheaterMode = preferences.getBoolean("obey_theater_mode", false);

                        boolean vibrationAllowed = true;

                        // Vibration is suppressed only when all three hold: no theater-mode
                        // override for this alert, theater mode on, and the global obey setting
                        // on.
                        if(!forceTheaterMode && DeviceUtils.isTheaterModeOn(this) && obeyTheaterMode) { //don't vibrate in theater mode
                            vibrationAllowed = false;
                        }


                        if(vibrationAllowed) { //vibrate
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // A repeat index of -1 plays the pattern once.
                            vibrator.vibrate(vibrationPattern, -1);
                        }


                        String soundFileUri = preferences.getString("notify_phone_disconnect_reconnection:sound_uri", "0");

                        // The sound is tied to vibrationAllowed, so theater mode silences it too.
                        if(!"0".equals(soundFileUri) && vibrationAllowed) {
                            int globalVolume = preferences.getInt("custom_sound_volume_value", -1);

                            int volumeLevel = preferences.getInt("phone_disconnect_reconnection:sound_volume", -1);

                            if(volumeLevel < 0) {
                                volumeLevel = globalVolume;
                            }

                            SoundPlayerService.sendPlaySoundIntent(this, Uri.parse(soundFileUri), volumeLevel, false);
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the disconnect alert with the same pattern and theater-mode rules as the reconnection
     * path, but delivers the vibration through the notification when one is shown.
     */
    private void notifyPhoneDisconnect() {
        //notify phone disconnect

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        long vibrationPattern[] = DEFAULT_VIBRATION_PATTERN;//fallback

        if ("1".equals(sharedPreferences.getString("notify_phone_disconnect_pattern", "0"))) {
            String pattern = sharedPreferences.getString("phone_disconnect_pattern", "");
            String[] chunks = pattern.split(";");
            // Same parsing as for reconnection: "0;500" becomes {0, 500}, while "500" alone or
            // "a;b" keeps the default.
            if (chunks.length > 1) { //valid pattern
                try {
                    long[] vibrationArray = new long[chunks.length];
                    for (int i = 0; i < chunks.length; i++) {
                        vibrationArray[i] = Long.parseLong(chunks[i]);
                    }
                    vibrationPattern = vibrationArray;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }


        boolean forceTheaterMode = sharedPreferences.getBoolean("notify_phone_disconnect:force_in_theater_mode", true);
        boolean obeyTheaterMode = sharedPreferences.getBoolean("obey_theater_mode", false);

        boolean vibrationAllowed = true;

        if(!forceTheaterMode && DeviceUtils.isTheaterModeOn(this) && obeyTheaterMode) { //don't vibrate in theater mode
            vibrationAllowed = false;
        }

        boolean showNotification = sharedPreferences.getBoolean("notify_phone_disconnect_show_notification", true);

        // With the notification on, vibration goes through setVibrate, which gets null when
        // theater mode disallows it; without the notification the device vibrates directly.
        if(showNotification) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(getResources().getString(R.string.notification__phone_disconnected_text_big));
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                    .setHintHideIcon(true);
            wearableExtender.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.bg_notification_phone_disconnected));
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_cellphone_disconnected_small)
                    .setContentTitle(getResources().getString(R.string.notification__phone_disconnected_title))
                    .setContentText(getResources().getString(R.string.notification__phone_disconnected_text_big))
                    .setVibrate(vibrationAllowed ? vibrationPattern : null);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            notificationBuilder = notificationBuilder.setStyle(bigTextStyle);
            // setLocalOnly keeps the notification on this device instead of bridging it to other
            // connected devices.
            notificationBuilder.setLocalOnly(true);
            notificationBuilder = notificationBuilder.extend(wearableExtender);

            // Id 1 is the one onCapabilityChanged looks for and cancels on reconnection; posting
            // it again replaces any earlier one.
            NotificationManagerCompat.from(this)
                    .notify(1, notificationBuilder.build());
        } else if(vibrationAllowed){
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrationPattern, -1);
        }

        String soundFileUri = sharedPreferences.getString("notify_phone_disconnect:sound_uri", "0");

        // As on reconnection, the sound is skipped whenever vibration is disallowed.
        if(!"0".equals(soundFileUri) && vibrationAllowed) {

            int globalVolume = sharedPreferences.getInt("custom_sound_volume_value", -1);

            int volumeLevel = sharedPreferences.getInt("notify_phone_disconnect:sound_volume", -1);

            if(volumeLevel < 0) {
                volumeLevel = globalVolume;
            }

            SoundPlayerService.sendPlaySoundIntent(this, Uri.parse(soundFileUri), volumeLevel, false);
        }
    }

    //disconnect vibration pattern
    public static final long[] DEFAULT_VIBRATION_PATTERN = {0, 250, 125, 250, 125, 250, 500, 250, 125, 250, 125, 250, 500, 250, 125, 250, 125, 250};
}
