/*
 * Service that listens for phone call state changes whenever either of the two phone call entries
 * has a pattern, a sound or contact settings. Each change becomes work on a background thread:
 * PhoneCallNotifier for ringing, and PatternMessageSender for every other state.
 * updateServiceState decides whether the service runs at all. onStartCommand, which runs on every
 * start, registers or removes the phone state receiver and enters or leaves the foreground
 * according to "force_keep_alive". The has*Pattern checks re-read preferences on each call, so the
 * boot path, the start logic and the receiver always see the current configuration. The static
 * helpers build the JSON payload for a call state and read a stream fully into bytes.
 */
package sk.melvadex.wear.feelthewear.services;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sk.melvadex.wear.feelthewear.Helpers;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.PatternStore;
import sk.melvadex.wear.feelthewear.model.data.PreferencePatternStore;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

public class FeelTheWearService extends Service {

    /**
     * Built once in onCreate and disconnected in onDestroy.
     */
    GoogleApiClient apiClient;
    /**
     * Cached settings for whichever call entry was handled last. They are rebuilt when the entry's
     * package key changes.
     */
    AppSettings phoneCallSettings;
    /**
     * Created on the first phone state broadcast and then reused.
     */
    PatternStore patternStore;

    /**
     * Non-null exactly while the receiver is registered. stopPhoneStateListener keeps this
     * pairing.
     */
    private BroadcastReceiver phoneStateReceiver;

    @Override
    public void onCreate() {
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so that it doesn't outlive the destroyed service.
        stopPhoneStateListener();
        apiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean forceKeepAlive = pref.getBoolean("force_keep_alive", false);

        // The receiver exists only while at least one call entry is configured. The null check
        // keeps repeated start commands from registering it twice.
        if (hasPhoneCall2Pattern(this) || hasPhoneCallPattern(this)) {
            if (phoneStateReceiver == null) {
                // listen only when the phone state permission is granted
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

                    phoneStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {

                            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FeelTheWearService.this);

                            String action = intent.getAction();

                            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {

                                final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                                // Theater mode means only the first call entry is configured. When
                                // both are configured, the phonecall2 entry wins and theater mode
                                // is false.
                                final boolean isTheaterMode = hasPhoneCallPattern(context) && !hasPhoneCall2Pattern(context);
                                AppVibratePattern vibratePattern = new AppVibratePattern();

                                if (patternStore == null) {
                                    patternStore = new PreferencePatternStore(context);
                                }

                                // The entry with id 5 is preferred over the one with id 3. If
                                // neither is configured any more, the broadcast is ignored.
                                if (hasPhoneCall2Pattern(context)) {
                                    vibratePattern.id = 5L;
                                    vibratePattern.appName = context.getResources().getString(R.string.special_app__phone_call);
                                    vibratePattern.packageName = "com.example.ftw.phonecall2";
                                } else if (hasPhoneCallPattern(context)) {
                                    vibratePattern.id = 3L;
                                    vibratePattern.appName = context.getResources().getString(R.string.special_app__phone_call_in_theater_mode);
                                    vibratePattern.packageName = "com.example.ftw.phonecall";
                                } else {
                                    return;
                                }

                                // loadPattern gets the object keyed by packageName. The check
                                // below reads its vibratePatternString and soundUri afterwards.
                                patternStore.loadPattern(vibratePattern);

                                // Cached settings are reused only when they belong to the same
                                // package key, so switching between the two entries rebuilds them.
                                if (phoneCallSettings == null || !vibratePattern.packageName.equals(phoneCallSettings.getName())) {
                                    phoneCallSettings = new PreferenceSettings(context, vibratePattern.packageName);
                                }

                                vibratePattern.ignoreQuietHours = phoneCallSettings.isIgnoreQuietHours();
                                vibratePattern.vibrateForAllNotifications = phoneCallSettings.isVibrateForAllNotifications();
                                vibratePattern.minimumIntervalBetweenVibrations = phoneCallSettings.getMinimumInterval();
                                vibratePattern.customRepetitions = phoneCallSettings.isCustomRepetitions();
                                vibratePattern.customRepetitionsInterval = phoneCallSettings.getCustomRepetitionsInterval();
                                vibratePattern.customRepetitionsNumberOfRepeats = phoneCallSettings.getCustomRepetitionsCount();
                                vibratePattern.useCustomSoundVolume = phoneCallSettings.isUseCustomSoundVolume();
                                vibratePattern.customSoundVolume = phoneCallSettings.getCustomSoundVolume();
                                vibratePattern.useTts = phoneCallSettings.isUseTts();
                                vibratePattern.ttsReadAppsName = phoneCallSettings.isTtsReadAppsName();
                                vibratePattern.ttsReadContactsName = phoneCallSettings.isTtsReadContactsName();
                                vibratePattern.ttsReadTitle = phoneCallSettings.isTtsReadTitle();

                                // The service acts only when the chosen entry has a pattern, a
                                // sound or per-contact settings.
                                if (vibratePattern.vibratePatternString != null || vibratePattern.soundUri != null || phoneCallSettings.hasContacts()) {

                                    // RINGING goes through the quiet hours check and the debounce.
                                    // Every other state goes straight to PatternMessageSender.
                                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                                        Set<String> ignoreApps = pref.getStringSet("quiet_hours_ignore_apps", new HashSet<String>());

                                        // The call is skipped only when quiet hours are active and
                                        // the entry's package is not in "quiet_hours_ignore_apps".
                                        // During quiet hours with the package listed, it still
                                        // notifies.
                                        if (!(Helpers.isQuietHoursNow(pref) && !ignoreApps.contains(vibratePattern.packageName))) {

                                            long lastPhoneCall = pref.getLong("last_phone_call", 0);
                                            long currentTime = System.currentTimeMillis();
                                            // Debounce of 2000 ms, measured from the last accepted
                                            // call. If the last call was at t=10000 ms, a call at
                                            // 11500 (1500 ms later) is dropped, and one at 12500
                                            // (2500 ms later) passes.
                                            if (currentTime - lastPhoneCall <= 2000) {
                                                // ignore a call if there is less than 2 seconds to the previous one
                                            } else {

                                                // apply() updates the in-memory preferences at once,
                                                // so a RINGING broadcast that follows quickly
                                                // already sees the new timestamp.
                                                pref.edit()
                                                        .putLong("last_phone_call", currentTime)
                                                        .apply();

                                                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                                                new Thread(new PhoneCallNotifier(FeelTheWearService.this, isTheaterMode, context, incomingNumber, vibratePattern, state)).start();
                                            }
                                        }
                                    } else {
                                        new Thread(new PatternMessageSender(FeelTheWearService.this, state, isTheaterMode)).start();
                                    }
                                }
                            }
                        }
                    };
                    registerReceiver(phoneStateReceiver, filter);
                }
            }
        } else {
            stopPhoneStateListener();
        }

        // Runs on every start command, so changing "force_keep_alive" takes effect the next time
        // the service is started. The silent, minimum-priority notification opens MainActivity
        // when tapped.
        if (forceKeepAlive) {
            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification__force_keep_alive_text))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setVibrate(null)
                    .setSound(null)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();

            // The ongoing flag keeps the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            startForeground(31337, notification);
        } else {
            // true also removes the keep-alive notification.
            stopForeground(true);
        }

        // START_STICKY asks the system to restart the service after it is killed. The intent
        // parameter is not read, so a restart with a null intent takes the same path.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }

    /**
     * Calling this more than once is harmless: the null check skips unregistering a receiver that
     * is already gone.
     */
    private void stopPhoneStateListener() {
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * Returns UTF-8 JSON, or null for a null or blank state or a JSON error. The pattern and sound
     * are added only when non-null, and a null contact becomes "hidden number". For example, state
     * "RINGING" with a null contact and volume -1 gives
     * {"state":"RINGING","legacy":false,"contact_name":"hidden
     * number","sound_volume":-1,"always_vibrate":false}.
     */
    static byte[] buildNotificationPayload(String state, boolean legacy, String contactName, byte[] bitmap, String vibratePattern, String soundUri, int soundVolume, boolean alwaysVibrate) {
        byte[] payload = null;
        JSONObject json = new JSONObject();
        if (state == null || state.trim().length() == 0) {
            return payload;
        }

        try {
            json.put("state", state);
            json.put("legacy", legacy);
            if (vibratePattern != null) {
                json.put("vibrate_pattern", vibratePattern);
            }
            if (soundUri != null) {
                json.put("sound_uri", soundUri);
            }
            if (contactName != null) {
                json.put("contact_name", contactName);
            } else {
                json.put("contact_name", "hidden number");
            }
            json.put("sound_volume", soundVolume);
            json.put("always_vibrate", alwaysVibrate);

            // A bitmap of 1048576 bytes or more is left out, and the rest of the payload is still
            // built. The Base64 is URL-safe with no line breaks.
            if (bitmap != null && bitmap.length < 1024 * 1024) {
                String encoded = Base64.encodeToString(bitmap, Base64.URL_SAFE | Base64.NO_WRAP);
                json.put("contact_bitmap", encoded);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return payload;
        }

        try {
            payload = json.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * Reads to end of stream in 8 KiB chunks and closes the input stream on success. A read
     * failure propagates as IOException.
     */
    static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        int count;
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        while ((count = inputStream.read(buffer)) != -1) {
            byteStream.write(buffer, 0, count);
        }
        inputStream.close();
        byteStream.flush();
        byteStream.close();
        return byteStream.toByteArray();
    }

    /**
     * The single decision point for running the service: keep-alive, or either call entry
     * configured. Starting a service that is already running calls onStartCommand again, which
     * re-evaluates the receiver and the foreground state.
     */
    public static void updateServiceState(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean forceKeepAlive = pref.getBoolean("force_keep_alive", false);
        if (forceKeepAlive || hasPhoneCall2Pattern(context) || hasPhoneCallPattern(context)) {
            // start the service
            context.startService(new Intent(context, FeelTheWearService.class));
        } else {
            // stop the service
            context.stopService(new Intent(context, FeelTheWearService.class));
        }
    }

    /**
     * Any non-null pattern or sound preference counts, even an empty one, as do contact settings
     * on the entry.
     */
    public static boolean hasPhoneCallPattern(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String patternString = pref.getString("pattern:com.example.ftw.phonecall", null);
        String soundUri = pref.getString("sound_uri:com.example.ftw.phonecall", null);
        AppSettings phoneCallSettings = new PreferenceSettings(context, "com.example.ftw.phonecall");
        return (patternString != null || soundUri != null || phoneCallSettings.hasContacts());
    }

    /**
     * The same check for the phonecall2 entry, but package-private.
     */
    static boolean hasPhoneCall2Pattern(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String patternString = pref.getString("pattern:com.example.ftw.phonecall2", null);
        String soundUri = pref.getString("sound_uri:com.example.ftw.phonecall2", null);
        AppSettings phoneCallSettings = new PreferenceSettings(context, "com.example.ftw.phonecall2");
        return (patternString != null || soundUri != null || phoneCallSettings.hasContacts());
    }
}
