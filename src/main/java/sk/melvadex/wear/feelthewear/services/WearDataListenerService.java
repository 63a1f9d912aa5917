/*
 * Receives Wearable data items and messages from the paired handheld and turns them into stored
 * settings and alerts on the watch. onDataChanged copies each key of a "/prefs" data map into the
 * default SharedPreferences. It then re-syncs SystemStateListenerService, the enabled state of
 * CapabilitiesListenerService and the hourly chime schedule. onMessageReceived dispatches on the
 * message path to pattern vibration and sound playback, incoming-call alerts, a metadata reply
 * built on a worker thread, sound deletion and speech. The Wearable client connected in onCreate
 * and the lazily built TextToSpeech engine are shared state that onDestroy tears down, and the
 * call helpers read the preferences that onDataChanged writes.
 */
package sk.melvadex.wear.feelthewear.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.melvadex.wear.feelthewear.ChimeConstants;
import sk.melvadex.wear.feelthewear.ChimeUtils;
import sk.melvadex.wear.feelthewear.DeviceUtils;
import sk.melvadex.wear.feelthewear.PatternVibrator;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.providers.AssetsFilesContentProvider;
import sk.melvadex.wear.feelthewear.providers.UploadFilesContentProvider;
import sk.melvadex.wear.feelthewear.receivers.HourlyChimeReceiver;

/**
 * Listens for Data and Messages from the phone/tablet to configure settings and vibrate/play alerts on Wear.
 */
public class WearDataListenerService extends WearableListenerService {

    // Internal Constants
    private static final String WAKE_LOCK_TAG = "sk.melvadex.wear.feelthewear";

    /**
     * Connected in onCreate and reconnected with a blocking call from the "/meta" worker thread if
     * it is not connected; onDestroy disconnects it only while it is connected or connecting.
     */
    GoogleApiClient googleApiClient;
    /**
     * Created on the first "/meta" request and reused afterwards, so later requests skip engine
     * initialisation; it is null until then and again after onDestroy shuts it down.
     */
    TextToSpeech tts;

    @Override
    public void onCreate() {
        // Connecting here means the client is usually ready by the time a "/meta" request arrives,
        // so the worker thread rarely has to block on blockingConnect.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                                                           .build();
        googleApiClient.connect();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard skips disconnecting a client that is neither connected nor connecting.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
        // shutdown releases the engine's resources, and clearing the field keeps later code from
        // reusing a shut-down engine.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Save the datamap configurations to PreferenceManager
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor collects the changes from every event in the buffer and is committed once by
        // apply after the loop, so a buffer with several "/prefs" events ends with the values of
        // the last one.
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        for (DataEvent event : dataEvents) {
            // Deleted items are ignored, so removing the data item on the handheld leaves the
            // stored preferences unchanged.
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                // Get the uri and data of the changed item
                DataItem item = event.getDataItem();
                // Only the path of the item URI is checked; the node part of the URI plays no
                // role.
                String itemPath = item.getUri().getPath();
                // compareTo returning zero is an exact, case-sensitive match; items with any other
                // path are skipped.
                if (itemPath.compareTo("/prefs") == 0) {
                    // The phone notifies the watch that there has been a change in preferences

                    DataMap config = DataMapItem.fromDataItem(item).getDataMap();

                    // Parse the lists and information from the data map, and store in shared preferences
                    edit.putString("watch_screen_on_behaviour", config.getString("watch_screen_on_behaviour", "0"));
                    // Each key is copied with the default shown in its call, which is used when
                    // the handheld omitted that key; "watch_turn_on_screen" defaults to false here
                    // and in every read of it in this file.
                    edit.putBoolean("watch_turn_on_screen", config.getBoolean("watch_turn_on_screen", false));
                    edit.putString("watch_charging_behaviour", config.getString("watch_charging_behaviour", "1"));
                    edit.putString("watch_screen_time_out", config.getString("watch_screen_time_out", "0"));
                    edit.putBoolean("mute_vibrations", config.getBoolean("mute_vibrations", false));
                    edit.putBoolean("obey_theater_mode", config.getBoolean("obey_theater_mode", false));
                    edit.putBoolean("mute_tts", config.getBoolean("mute_tts", false));
                    edit.putBoolean("tts_shake_to_stop", config.getBoolean("tts_shake_to_stop", true));
                    edit.putBoolean("tts_shake_to_read_again", config.getBoolean("tts_shake_to_read_again", false));
                    edit.putBoolean("tts_wait_until_shake", config.getBoolean("tts_wait_until_shake", false));
                    edit.putBoolean("mute_watch_vibrations_when_its_display_is_off", config.getBoolean("mute_watch_vibrations_when_its_display_is_off", false));
                    // The quiet-hours day and ignored-app lists arrive as string array lists and
                    // are stored as string sets, so their order is lost and duplicate entries
                    // collapse into one.
                    edit.putStringSet("quiet_hours_days", new HashSet<String>(config.getStringArrayList("quiet_hours_days")));
                    edit.putString("quiet_hours_start_time", config.getString("quiet_hours_start_time", "22:00"));
                    edit.putString("quiet_hours_until_time", config.getString("quiet_hours_until_time", "7:00"));
                    edit.putStringSet("quiet_hours_ignore_apps", new HashSet<String>(config.getStringArrayList("quiet_hours_ignore_apps")));
                    edit.putBoolean("obey_watch_priority_mode", config.getBoolean("obey_watch_priority_mode", true));
                    // Volume values default to -1, the same value the message handlers below pass
                    // when a message carries no volume.
                    edit.putInt("custom_sound_volume_value", config.getInt("custom_sound_volume_value", -1));

                    // Every key in the chime key tables is copied as a string with "0" as default,
                    // so a key added to those tables is synced here without further changes.
                    for (String key : ChimeConstants.ChimeKeys.KEYS) {
                        edit.putString(key, config.getString(key, "0"));
                    }
                    for (String key : ChimeConstants.ChimeKeys.TickChime.KEYS) {
                        edit.putString(key, config.getString(key, "0"));
                    }
                    edit.putInt("hourly_chime_custom_sound_volume_value", config.getInt("hourly_chime_custom_sound_volume_value", -1));

                    // Besides being stored, "notify_phone_disconnect" decides after the loop
                    // whether CapabilitiesListenerService is enabled.
                    edit.putBoolean("notify_phone_disconnect", config.getBoolean("notify_phone_disconnect", false));
                    edit.putBoolean("notify_phone_disconnect_reconnection", config.getBoolean("notify_phone_disconnect_reconnection", false));
                    edit.putBoolean("notify_phone_disconnect_show_notification", config.getBoolean("notify_phone_disconnect_show_notification", true));
                    edit.putBoolean("notify_phone_disconnect_after_wifi_disconnects", config.getBoolean("notify_phone_disconnect_after_wifi_disconnects", false));
                    edit.putBoolean("notify_phone_disconnect:force_in_theater_mode", config.getBoolean("notify_phone_disconnect:force_in_theater_mode", true));
                    edit.putString("notify_phone_disconnect_pattern", config.getString("notify_phone_disconnect_pattern", ""));
                    edit.putString("phone_disconnect_pattern", config.getString("phone_disconnect_pattern", ""));
                    edit.putString("notify_phone_disconnect_reconnection_pattern", config.getString("notify_phone_disconnect_reconnection_pattern", ""));
                    edit.putString("phone_disconnect_reconnection_pattern", config.getString("phone_disconnect_reconnection_pattern", ""));
                    edit.putString("notify_phone_disconnect:sound_uri", config.getString("notify_phone_disconnect:sound_uri", "0"));
                    edit.putString("notify_phone_disconnect_reconnection:sound_uri", config.getString("notify_phone_disconnect_reconnection:sound_uri", "0"));
                    edit.putInt("notify_phone_disconnect:sound_volume", config.getInt("notify_phone_disconnect:sound_volume", -1));
                    edit.putInt("phone_disconnect_reconnection:sound_volume", config.getInt("phone_disconnect_reconnection:sound_volume", -1));

                    edit.putString("phone_call_pattern", config.getString("phone_call_pattern", ""));
                    edit.putString("phone_call_sound_uri", config.getString("phone_call_sound_uri", ""));
                    // Stored as a string, not an int; alertIncomingCall and showIncomingCall parse
                    // it and fall back to 500 when it is not a number.
                    edit.putString("phone_call_repeat_vibration_pause", config.getString("phone_call_repeat_vibration_pause", "500"));
                    edit.putBoolean("phone_call_always_vibrate", config.getBoolean("phone_call_always_vibrate", false));

                    edit.putString("watch_notify_charging_starts:sound_uri", config.getString("watch_notify_charging_starts:sound_uri", "0"));
                    edit.putInt("watch_notify_charging_starts:custom_sound_volume_value", config.getInt("watch_notify_charging_starts:custom_sound_volume_value", -1));

                    edit.putString("watch_notify_fully_charged:sound_uri", config.getString("watch_notify_fully_charged:sound_uri", "0"));
                    edit.putInt("watch_notify_fully_charged:custom_sound_volume_value", config.getInt("watch_notify_fully_charged:custom_sound_volume_value", -1));

                    // Read from the stored preferences before apply runs, so it still holds the
                    // previous threshold to compare against the incoming one.
                    int currentLevel = defaultSharedPreferences.getInt("watch_notify_battery_low:battery_level", 15);
                    int level = config.getInt("watch_notify_battery_low:battery_level", 15);

                    edit.putString("watch_notify_battery_low:sound_uri", config.getString("watch_notify_battery_low:sound_uri", "0"));
                    edit.putInt("watch_notify_battery_low:custom_sound_volume_value", config.getInt("watch_notify_battery_low:custom_sound_volume_value", -1));
                    edit.putInt("watch_notify_battery_low:battery_level", level);

                    // For example, a stored 15 and an incoming 20 differ, so the charged flag is
                    // reset; an unchanged 15 leaves the flag alone.
                    if (currentLevel != level) {
                        // The low battery threshold was changed
                        SystemStateListenerService.resetChargedFlag(this);
                    }
                }
            }
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the reads just below already see the new values.
        edit.apply();

        // Make sure the SystemStateListenerService is running if needed
        SystemStateListenerService.startOrStopService(getApplicationContext());

        // Enable or disable the CapabilitiesListenerService based on the value of notify_phone_disconnect in SharedPreferences
        int componentEnabledState = (PreferenceManager.getDefaultSharedPreferences(this)
                                                      .getBoolean("notify_phone_disconnect", false) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // The component state is set after every data batch, even when the batch held no "/prefs"
        // event, so it always follows the stored flag.
        ComponentName componentName = new ComponentName(getApplicationContext(), CapabilitiesListenerService.class);
        // DONT_KILL_APP keeps this process running while the component's enabled state changes.
        getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName, componentEnabledState, PackageManager.DONT_KILL_APP);

        // Chimes are rescheduled after every batch, so changed chime keys take effect without a
        // restart.
        HourlyChimeReceiver.scheduleAllChimes(this);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        // Check if the received message is "/feel" indicating that it should vibrate.
        String path = messageEvent.getPath();

        // Every path except "/tts" is matched ignoring case, while "/tts" must match exactly;
        // whichever path arrives, SystemStateListenerService is re-synced at the end of the
        // method.
        if ("/feel".equalsIgnoreCase(path)) {
            // For "/feel" the mode value alone picks the branch: mode 1 at most wakes the screen,
            // mode 2 wakes and gives a fixed short buzz, and any other value plays the pattern and
            // sound carried in the message.
            int connectionMode = ChimeUtils.ConnectionMode.getMode(this);

            if (connectionMode == 1) {
                // Only turn the screen on, if enabled
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_turn_on_screen", false)) {
                    // vibrateWatch with a null pattern only holds a wake lock for 7 seconds;
                    // nothing vibrates in this branch.
                    vibrateWatch(this, null);
                }
            } else if (connectionMode == 2) {
                // Turn the screen on and vibrate briefly
                vibrateWatch(this, null);
                // {0, 250} means no initial delay, then 250 ms of vibration.
                new PatternVibrator(this, new long[] { 0, 250 }).vibrate();
            } else {
                // The message in the data field is in this format: "[vibration_pattern_separated_by_semicolons]$[sound_uri]$[sound_volume]"
                // sound_volume is optional
                byte[] data = messageEvent.getData();
                // A message without data does nothing in this mode.
                if (data != null) {
                    try {
                        String[] parts = new String(data, "utf-8").split("\\$");
                        if (parts.length > 0) {
                            // When vibrateFromPattern succeeds it already calls vibrateWatch;
                            // otherwise the screen is woken only if that preference is on. A
                            // non-numeric pattern value throws NumberFormatException, which is
                            // caught below and also skips the sound.
                            if (!vibrateFromPattern(this, parts[0]) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("watch_turn_on_screen", false)) {
                                vibrateWatch(this, null);
                            }
                            if (parts.length > 1) {
                                int volume = -1;
                                // A missing or non-numeric third part leaves volume at -1, so
                                // "...$uri$loud" still plays the sound.
                                if (parts.length > 2) {
                                    try {
                                        volume = Integer.parseInt(parts[2]);
                                    } catch (NumberFormatException ignored) {
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                                String soundUriString = parts[1];
                                // An empty URI part, as in "0;200$$50", plays no sound.
                                if (soundUriString != null && soundUriString.length() != 0) {
                                    SoundPlayerService.sendPlaySoundIntent(this, Uri.parse(soundUriString), volume, false);
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                    } catch (NullPointerException e) {
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else if ("/phone_call".equalsIgnoreCase(path)) {
            // Call messages are acted on only when the connection mode is 0.
            if (ChimeUtils.ConnectionMode.getMode(this) == 0) {
                try {
                    // The message in the data field is in a JSON format
                    JSONObject json = new JSONObject(new String(messageEvent.getData(), "utf-8"));

                    // Any state other than the ringing constant, including a missing state, is
                    // treated as the end of the call.
                    String state = json.optString("state", null);
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                        // Incoming phone call starts
                        boolean legacy = json.optBoolean("legacy", false);

                        String vibratePattern = json.optString("vibrate_pattern", null);
                        String soundUri = json.optString("sound_uri", null);
                        int volume = json.optInt("sound_volume", -1);
                        boolean alwaysVibrate = json.optBoolean("always_vibrate", false);

                        // Decoded before the branch; the legacy path passes it to showIncomingCall
                        // for the notification picture.
                        Bitmap contactBitmap = decodeContactBitmap(json);

                        // The legacy flag chooses between posting a call notification with the
                        // contact details and only starting the sound and vibration.
                        if (legacy) {
                            String contactName = json.optString("contact_name", null);

                            showIncomingCall(vibratePattern, soundUri, volume, contactName, contactBitmap, alwaysVibrate);
                        } else {
                            alertIncomingCall(vibratePattern, soundUri, volume);
                        }
                    } else {
                        // Incoming phone call stops

                        // Stop vibration
                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                        // cancel stops the repeating pattern started by alertIncomingCall or
                        // showIncomingCall; without it a looping pattern would run on after the
                        // call ends.
                        vibrator.cancel();

                        // Cancel notification
                        NotificationManagerCompat.from(this).cancel(2);

                        // Stop playing the sound if necessary
                        SoundPlayerService.sendStopPhoneCallIntent(this);
                    }
                } catch (NullPointerException e) {
                    // Null data or malformed JSON only logs a stack trace; no alert is started or
                    // stopped.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if ("/meta".equalsIgnoreCase(path)) {
            // Request for metadata

            // Hold a wakelock for 5000ms while the metadata is collected
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // The lock has a 5000 ms timeout and is never released explicitly, so it lapses on its
            // own even when the worker thread returns early.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_LOCK_TAG);
            wakeLock.acquire(5000);

            // Collect the information on a background thread, since it blocks on the connection
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Collect and send metadata about the watch and its capabilities
                    if (!googleApiClient.isConnected()) {
                        // blockingConnect waits for the connection and must not run on the main
                        // thread, which is why this work runs on its own thread.
                        googleApiClient.blockingConnect();
                    }

                    // Only continue if a node is connected
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient)
                                                                            .await(5, TimeUnit.SECONDS);
                    // The reply needs a connected node, so when none is found within the 5-second
                    // wait the request is dropped without an answer.
                    if (nodes == null || nodes.getNodes() == null || nodes.getNodes()
                                                                          .size() == 0) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject();

                    // -1 is reported when the package info cannot be read.
                    int appVersionCode = -1;
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        appVersionCode = packageInfo.versionCode;
                    } catch (Throwable ignored) {
                    }

                    try {
                        // Various metadata about the watch:
                        jsonObject.put("app_version_code", appVersionCode);
                        jsonObject.put("system_version_code", Build.VERSION.SDK_INT);
                        jsonObject.put("system_version_name", Build.VERSION.RELEASE);
                        // The Play services version is reported only when one can be read.
                        String playServicesVersionName = DeviceUtils.getPlayServicesVersionName(WearDataListenerService.this);
                        if (playServicesVersionName != null) {
                            jsonObject.put("play_services_version_name", playServicesVersionName);
                        }
                        jsonObject.put("watch_manufacturer", Build.MANUFACTURER);
                        jsonObject.put("watch_brand", Build.BRAND);
                        jsonObject.put("watch_model", Build.MODEL);

                        if (Build.SERIAL != null) {
                            jsonObject.put("watch_serial", Build.SERIAL);
                        }
                        // Sound lists are collected only when the watch has a speaker; otherwise
                        // the reply carries just has_speaker false.
                        if (DeviceUtils.hasSpeaker(WearDataListenerService.this)) {
                            jsonObject.put("has_speaker", true);

                            // Sound files included in the APK
                            Map<String, String> assetSounds = new LinkedHashMap<String, String>();
                            List<String> list = DeviceUtils.listAssets(WearDataListenerService.this, "sounds");
                            // Only ".ogg" assets are offered, each keyed by its bare name from
                            // getSoundName, so two assets with the same name before the dot keep
                            // only the later URI.
                            if (list != null && list.size() != 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    String path = list.get(i);
                                    if (path != null && path.endsWith(".ogg")) {
                                        String uri = AssetsFilesContentProvider.buildSoundUri(path);
                                        String soundName = getSoundName(uri);

                                        if (uri != null && soundName != null) {
                                            assetSounds.put(soundName, uri);
                                        }
                                    }
                                }
                            }

                            // Sound files uploaded by the user
                            Map<String, String> userSounds = new LinkedHashMap<String, String>();
                            // getDir creates the private folder if it does not exist, and list
                            // returns the names of the files uploaded into it.
                            File userSoundsFolder = getDir("user_sounds", MODE_PRIVATE);
                            String[] strings = userSoundsFolder.list();
                            List<String> userSoundsFileNames = Arrays.asList(strings);
                            if (userSoundsFileNames != null && userSoundsFileNames.size() != 0) {
                                for (int i = 0; i < userSoundsFileNames.size(); i++) {
                                    // Each uploaded file is keyed by its bare name like the
                                    // assets, so later files with the same name replace earlier
                                    // entries.
                                    String uri = UploadFilesContentProvider.buildUserSoundUri(userSoundsFileNames.get(i));
                                    String soundName = getSoundName(uri);

                                    if (uri != null && soundName != null) {
                                        userSounds.put(soundName, uri);
                                    }
                                }
                            }

                            // System notification sounds
                            Map<String, String> notificationSounds = getRingtones(RingtoneManager.TYPE_NOTIFICATION);

                            // System ringtone sounds
                            Map<String, String> ringtoneSounds = getRingtones(RingtoneManager.TYPE_RINGTONE);

                            // The order of putAll matters: asset sounds replace system sounds with
                            // the same name and user sounds replace both, while a replaced key
                            // keeps its earlier position in the LinkedHashMap.
                            notificationSounds.putAll(assetSounds);
                            notificationSounds.putAll(userSounds);

                            ringtoneSounds.putAll(assetSounds);
                            ringtoneSounds.putAll(userSounds);

                            // The two merged maps are sent only when non-empty, while user_sounds
                            // is always sent, possibly as an empty object.
                            if (notificationSounds.size() > 0) {
                                jsonObject.put("notification_sounds", new JSONObject(notificationSounds));
                            }
                            if (ringtoneSounds.size() > 0) {
                                jsonObject.put("ringtone_sounds", new JSONObject(ringtoneSounds));
                            }
                            jsonObject.put("user_sounds", new JSONObject(userSounds));
                        } else {
                            jsonObject.put("has_speaker", false);
                        }

                        // The listener receives the filled JSON and the original message; it runs
                        // when a new engine finishes initialising, or straight away with SUCCESS
                        // when an engine already exists.
                        TextToSpeech.OnInitListener listener = new MetadataInitListener(WearDataListenerService.this, jsonObject, messageEvent);
                        if (tts == null) {
                            tts = new TextToSpeech(WearDataListenerService.this, listener);
                        } else {
                            // Directly run the callback without waiting
                            listener.onInit(TextToSpeech.SUCCESS);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if ("/delete_sound".equalsIgnoreCase(path)) {
            try {
                Uri uri = Uri.parse(new String(messageEvent.getData(), "utf-8"));
                // Only a URI whose authority equals this exact string is deleted; any other URI in
                // the message is ignored.
                if ("com.example.wear.feelthewear.providers.UploadFilesProvider".equals(uri.getAuthority())) {
                    getContentResolver().delete(uri, null, null);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if ("/tts".equals(path)) {
            // Speech needs connection mode 0 and mute_tts off.
            if (ChimeUtils.ConnectionMode.getMode(this) == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mute_tts", false)) {
                try {
                    // The message in the data field is in a JSON format
                    String text = new String(messageEvent.getData(), "utf-8");
                    JSONObject json = new JSONObject(text);

                    // The JSON must contain "text", or JSONException is logged and nothing is
                    // spoken; language, volume and force fall back to null, -1 and false.
                    TtsService.start(this, json.getString("text"), json.optString("language_code", null), json.optInt("sound_volume", -1), json.optBoolean("force", false));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Make sure the SystemStateListenerService will keep running if needed
        SystemStateListenerService.startOrStopService(getApplicationContext());
    }

    /**
     * Parses a semicolon-separated pattern such as "0;200;100;200" into {0, 200, 100, 200}, holds
     * a wake lock sized to it, plays it through PatternVibrator and returns true. Null, empty or
     * single-value input returns false without vibrating, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    private static boolean vibrateFromPattern(Context context, String data) {
        if (data != null && data.length() != 0) {
            String[] parts = data.split(";");
            if (parts.length > 1) {
                long[] pattern = new long[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    pattern[i] = Long.parseLong(parts[i]);
                }

                vibrateWatch(context, pattern);
                new PatternVibrator(context, pattern).vibrate();

                return true;
            }
        }

        return false;
    }

    /**
     * Decodes the URL-safe, unwrapped Base64 "contact_bitmap" field into a Bitmap. Returns null
     * when the field is absent, when BitmapFactory cannot decode the bytes, or when decoding runs
     * out of memory.
     */
    private static Bitmap decodeContactBitmap(JSONObject json) {
        try {
            String contactBitmapString = json.optString("contact_bitmap", null);
            if (contactBitmapString != null) {
                byte[] contactBitmapBytes = Base64.decode(contactBitmapString, Base64.URL_SAFE | Base64.NO_WRAP);
                return contactBitmapBytes == null ? null : BitmapFactory.decodeByteArray(contactBitmapBytes, 0, contactBitmapBytes.length);
            }
        } catch (OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Starts the call sound and vibration without posting a notification, and only in connection
     * mode 0. The stop branch of "/phone_call" cancels the vibrator and sends the phone-call stop
     * intent to end them.
     */
    private void alertIncomingCall(String vibratePattern, String soundUri, int soundVolume) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (ChimeUtils.ConnectionMode.getMode(this) == 0) {
            // A null URI plays nothing; any other value is parsed and handed to SoundPlayerService
            // with the given volume.
            if (soundUri != null) {
                SoundPlayerService.sendPlaySoundIntent(this, Uri.parse(soundUri), soundVolume, true);
            }

            if (vibratePattern != null && vibratePattern.length() != 0) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_LOCK_TAG);
                wakeLock.acquire(7000); // Keep the CPU awake during the vibration

                // 500 ms is used when the stored pause is not a number; a stored negative value
                // makes the pattern play through once without repeating.
                int minimumInterval = 500;
                try {
                    minimumInterval = Integer.parseInt(defaultSharedPreferences.getString("phone_call_repeat_vibration_pause", "500"));
                } catch (NumberFormatException ignored) {
                }

                try {
                    String[] patternStrings = vibratePattern.split(";");
                    if (patternStrings.length > 1) {
                        // With pause 500, "0;400;200;400" becomes {0, 400, 200, 400, 500} and
                        // repeats from index 0 until cancelled. The added entry is an off-time
                        // only when the parsed count is even; with an odd count such as
                        // "0;400;200" it lands in a vibrating slot. A single value skips
                        // vibration.
                        long[] pattern = new long[minimumInterval >= 0 ? patternStrings.length + 1 : patternStrings.length];
                        for (int i = 0; i < patternStrings.length; i++) {
                            pattern[i] = Long.parseLong(patternStrings[i]);
                        }
                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                        if (minimumInterval >= 0) {
                            pattern[patternStrings.length] = minimumInterval;
                            vibrator.vibrate(pattern, 0);
                        } else {
                            vibrator.vibrate(pattern, -1);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts a maximum-priority call notification with id 2, the id the "/phone_call" stop branch
     * cancels, then starts the sound and vibration the same way alertIncomingCall does. Nothing
     * happens unless vibration is enabled or alwaysVibrate is set, theater mode, priority mode and
     * quiet hours are all off, and there is a non-empty pattern or sound URI.
     */
    private void showIncomingCall(String vibratePattern, String soundUri, int soundVolume, String contactName, Bitmap contactBitmap, boolean alwaysVibrate) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if ((DeviceUtils.isVibrationEnabled(this) || alwaysVibrate) && (!DeviceUtils.isTheaterModeOn(this) && !DeviceUtils.isPriorityModeOn(this) && !DeviceUtils.isInQuietHours(this)) &&
            (vibratePattern != null && vibratePattern.length() != 0 || soundUri != null && soundUri.length() != 0)) {
            if (contactName == null || contactName.trim()
                                                  .length() == 0) {
                // A missing or blank name is replaced by the hidden-number text.
                contactName = getResources().getString(R.string.notification__phone_call_hidden_number_big_text);
            }

            // Create a simple notification with no actions

            // Use the contact name as the big text
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(contactName);

            NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender().setHintHideIcon(false);
            // The notification gets an empty vibrate array; the call pattern is played directly on
            // the Vibrator further down.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_phone_in_talk_primary_color_48dp)
                                          .setContentTitle(getResources().getString(R.string.notification__phone_call_title))
                                          .setContentText(contactName)
                                          .setVibrate(new long[] {});
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_CALL);

            NotificationCompat.Builder styledBuilder = builder.setStyle(style);
            // setLocalOnly keeps the notification on this watch instead of bridging it to other
            // devices.
            styledBuilder.setLocalOnly(true);

            // Add the contact picture
            if (contactBitmap != null) {
                // The contact picture serves as both the wearable background and the large icon.
                extender.setBackground(contactBitmap);
                styledBuilder.setLargeIcon(contactBitmap);
            }
            styledBuilder.extend(extender);
            NotificationManagerCompat.from(this).notify(2, styledBuilder.build());

            // Play the sound
            if (soundUri != null) {
                SoundPlayerService.sendPlaySoundIntent(this, Uri.parse(soundUri), soundVolume, true);
            }

            // Vibrate
            if (vibratePattern != null && vibratePattern.length() != 0) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_LOCK_TAG);
                wakeLock.acquire(7000); // Keep the CPU awake during the vibration

                // Same pause rule as in alertIncomingCall: 500 when the stored value is not a
                // number, and a negative value means a single play-through.
                int minimumInterval = 500;
                try {
                    minimumInterval = Integer.parseInt(defaultSharedPreferences.getString("phone_call_repeat_vibration_pause", "500"));
                } catch (NumberFormatException ignored) {
                }

                try {
                    String[] patternStrings = vibratePattern.split(";");
                    if (patternStrings.length > 1) {
                        // As in alertIncomingCall, a non-negative pause adds one final entry and
                        // the pattern repeats from index 0 until cancelled.
                        long[] pattern = new long[minimumInterval >= 0 ? patternStrings.length + 1 : patternStrings.length];
                        for (int i = 0; i < patternStrings.length; i++) {
                            pattern[i] = Long.parseLong(patternStrings[i]);
                        }
                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                        if (minimumInterval >= 0) {
                            pattern[patternStrings.length] = minimumInterval;
                            vibrator.vibrate(pattern, 0);
                        } else {
                            vibrator.vibrate(pattern, -1);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acquires a wake lock; it also turns the screen on if "watch_turn_on_screen" is enabled.
     * @param vibrationWaveTimes if set to null, the wake lock is held for 7 seconds. Otherwise, it is held for 1.1 times the total duration of the pattern.
     */
    public static void vibrateWatch(Context context, long[] vibrationWaveTimes) {
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);

        PowerManager.WakeLock wakeLock;
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_turn_on_screen", false)) {
            // FULL_WAKE_LOCK with ON_AFTER_RELEASE lights the screen and leaves it on briefly
            // after the lock ends; otherwise only the CPU is kept awake.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
        } else {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_LOCK_TAG);
        }

        if (vibrationWaveTimes == null) {
            wakeLock.acquire(7000);
        } else {
            long sum = 0;
            for (long l : vibrationWaveTimes) {
                sum += l;
            }
            // Example: {0, 200, 100, 200} sums to 500 ms, so the lock is held for 550 ms; every
            // lock here is timed and lapses by itself.
            wakeLock.acquire((long) (sum * 1.1));
        }
    }

    /**
     * Converts a TextToSpeech Voice into JSON holding its name, latency, quality, network
     * requirement, features and locale parts. Voices whose features mark them as not installed
     * return null, as does a JSONException or a NullPointerException such as one from a missing
     * locale, so a null result means the voice is not reported.
     */
    static JSONObject voiceToJson(Voice voice) {
        Set<String> features = voice.getFeatures();

        if (features != null && features.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
            // Not installed, don't report it
            return null;
        }

        JSONObject jsonObject = new JSONObject(new LinkedHashMap<String, String>());
        // A voice without a feature set is reported with an empty features array.
        JSONArray jsonFeatures = features != null ? new JSONArray(features) : new JSONArray();

        try {
            jsonObject.put("name", voice.getName());
            jsonObject.put("latency", voice.getLatency());
            jsonObject.put("quality", voice.getQuality());
            jsonObject.put("is_network_connection_required", voice.isNetworkConnectionRequired());
            jsonObject.put("features", jsonFeatures);

            jsonObject.put("locale_display_language", voice.getLocale()
                                                           .getDisplayLanguage());
            jsonObject.put("locale_language", voice.getLocale()
                                                    .getLanguage());
            jsonObject.put("locale_country", voice.getLocale()
                                                   .getCountry());
            jsonObject.put("locale_variant", voice.getLocale()
                                                   .getVariant());

            return jsonObject;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Map<String, String> getRingtones(int type) {
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        Map<String, String> sounds = new LinkedHashMap<String, String>();
        ringtoneManager.setType(type);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                try {
                    sounds.put(title, uri + "/" + id);
                } catch (NullPointerException ignored) {
                }
            }
            cursor.close();
        }
        return sounds;
    }

    /**
     * Returns the last path segment up to its first dot, so a path ending in "sounds/bell.ogg"
     * gives "bell" and one ending in "my.bell.ogg" gives "my". A name without a dot is returned
     * whole, and null gives null. The result is the key under which sounds are listed in the
     * metadata maps.
     */
    private static String getSoundName(String path) {
        if (path == null) {
            return null;
        } else {
            String[] uriSplit = path.split(File.separator);
            String fileName = uriSplit[uriSplit.length - 1];
            return fileName.split("\\.")[0];
        }
    }
}
