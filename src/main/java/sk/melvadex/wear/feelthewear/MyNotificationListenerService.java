/*
 * Listens for posted and removed notifications and turns each one that passes a chain of filters
 * into a vibration pattern, sound and optional spoken text for a paired watch, optionally repeated
 * by alarm. onNotificationPosted asks shouldSuppressVibration first, then resolveSoundConfig
 * (which calls resolveSoundVolume) for what to play, starts speech on a worker thread and hands
 * the pattern to sendToWatch off the main thread. Repeats are exact alarms whose PendingIntents
 * sit in the static pendingAlarms map keyed by package and notification id.
 * RepeatedVibrationBroadcastReceiver fires them and reschedules until the count is reached, while
 * removals and cancelStaleAlarms cancel alarms whose notification is gone. A single static
 * Wearable client is shared under the class lock and dropped in onDestroy.
 */
package sk.melvadex.wear.feelthewear;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sk.melvadex.wear.feelthewear.specialapps.NotificationThrottle;
import sk.melvadex.wear.feelthewear.parsers.NotificationParser;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistory;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistoryStore;
import sk.melvadex.wear.feelthewear.model.dtos.Recyclable;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

public class MyNotificationListenerService extends NotificationListenerService implements Handler.Callback {
    /**
     * Shared by every caller of sendToWatch, including worker threads and the broadcast receiver
     * path; it is read and replaced only while holding the class lock.
     */
    private static GoogleApiClient wearApiClient;
    /**
     * Keys are "package$notificationId", so each notification has at most one pending repeat
     * alarm. The map itself is the lock for every access, because the alarm receiver and the
     * listener callbacks touch it from different threads.
     */
    private static final Map<String, PendingIntent> pendingAlarms = new LinkedHashMap<String, PendingIntent>();
    /**
     * getActiveNotifications may only be called while the system has the listener bound, so
     * cancelStaleAlarms does nothing while this is false.
     */
    private boolean listenerConnected = false;
    /**
     * Created lazily by getVibrationHistory from the application context and then reused for the
     * rest of the process.
     */
    static VibrationHistory vibrationHistory;

    @Override
    public void onCreate() {
        // Reset before anything else so no stale sweep runs until onListenerConnected reports the
        // binding.
        listenerConnected = false;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting and clearing the shared client here makes the next sendToWatch build and
        // connect a new one.
        synchronized (MyNotificationListenerService.class) {
            if (wearApiClient != null) {
                wearApiClient.disconnect();
                wearApiClient = null;
            }
        }
    }

    @TargetApi(21)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        // Each new notification is also a chance to drop repeat alarms for notifications that have
        // since gone.
        cancelStaleAlarms();
        Ranking ranking = new Ranking();
        rankingMap.getRanking(sbn.getKey(), ranking);
        // With "obey_priority_mode" off every notification passes. With it on, only those the
        // current Do Not Disturb filter lets through reach the base method, which forwards to the
        // one-argument onNotificationPosted below; the rest are dropped silently.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("obey_priority_mode", false) || ranking.matchesInterruptionFilter()) {
            super.onNotificationPosted(sbn, rankingMap);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final String packageName = sbn.getPackageName();
        final Notification notification = sbn.getNotification();
        final int notificationId = sbn.getId();
        final Context appContext = this;


        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        final AppSettings appSettings = new PreferenceSettings(appContext, packageName);
        // Tracks whether speech was started, so the notification is still logged to history even
        // when nothing is sent to the watch.
        boolean spoke = false;

        // All work, including speech and history logging, is skipped when the notification is
        // suppressed.
        if (!shouldSuppressVibration(appContext, preferences, appSettings, packageName, notification, notificationId)) {

            String soundUri = null;
            String pattern = null;
            // -1 means no volume override; it stays -1 when resolveSoundConfig finds neither a
            // pattern nor a sound.
            int soundVolume = -1;
            Recyclable soundConfig = resolveSoundConfig(appContext, preferences, appSettings, packageName, notification);
            if(soundConfig != null) {
                pattern = soundConfig.pattern;
                soundUri = soundConfig.soundUri;
                soundVolume = soundConfig.soundVolume;
                // The fields are copied out before recycling, so soundConfig must not be used
                // after this line.
                soundConfig.recycle();
            }

            // Speech is tried even when no pattern or sound was found, so a notification can be
            // only read out.
            if(!Helpers.isTtsMuted(appContext)) {
                spoke = speakNotification(appSettings, notification, soundVolume);
            }

            try {
                boolean turnScreenOn = preferences.getBoolean("watch_turn_on_screen", false);

                // A screen-on request alone is reason enough to contact the watch, even with no
                // pattern and no sound.
                if(pattern != null || soundUri != null || turnScreenOn) {
                    // sendToWatch blocks on connecting and on a node query, so on the main looper
                    // the same arguments go to a NotificationRunnable on a new thread instead;
                    // other threads call it directly.
                    if(Looper.getMainLooper() == Looper.myLooper()) {
                        Thread thread = new Thread(new NotificationRunnable(appContext, packageName, pattern, soundUri, soundVolume, preferences));
                        thread.start();
                    } else {
                        sendToWatch(appContext, pattern, soundUri, soundVolume, preferences);
                    }
                }
            } catch (Throwable e) {
                // If dispatching fails, a notification that was already spoken is still recorded
                // before the error propagates.
                if (spoke) {
                    logSpokenNotification(sbn, notification, packageName);
                }
                throw e;
            }

            // Past this point something audible or vibrating was sent. Without a pattern or sound
            // only the spoken case is logged and no repeat is scheduled.
            if (pattern == null && soundUri == null) {
                if (spoke) {
                    logSpokenNotification(sbn, notification, packageName);
                }
                return;
            }

            // Builds "Title: text", or just the text when the title is empty; on releases before
            // KitKat no extras are read and the title stays "".
            String title = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Bundle b = sbn.getNotification().extras;
                if (b != null) {
                    title = b.getString(Notification.EXTRA_TITLE, "");
                    if (title.length() > 0) {
                        title += ": ";
                    }

                    title += Notifications.NotificationTexts.getNotificationText(notification);
                }
            }
            String bundleDump = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? Notifications.NotificationTexts.bundleToString(sbn.getNotification().extras) : "";
            String contactName = null;
            // A package-specific parser, when one is registered, pulls out the contact name stored
            // with the history entry.
            NotificationParser parser = AppConstants.NotificationHandlerRegistry.getHandler(appContext, packageName);
            if (parser != null) {
                contactName = parser.getTitle(notification);
            }

            String category = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                category = notification.category;
            }

            // Repeats run when the global repeat switch or the app's own repetition setting is on.
            // A count of 0 turns them off even with the global switch on, and the first alarm
            // carries retry number 0.
            if (preferences.getBoolean("repeat_notification_vibration", false) || appSettings.isCustomRepetitions()) {
                final int repeats = appSettings.getCustomRepetitionsCount();
                if (repeats != 0) {
                    scheduleRepeat(appContext, preferences, appSettings, packageName, pattern, soundUri, soundVolume, title, sbn.getId(), category, 0, contactName, bundleDump);
                }
            }

            // The original delivery is logged with retry number 0; repeats are logged from
            // sendAndScheduleRepeat with retries + 1.
            getVibrationHistory(appContext).logVibration(sbn.getPackageName(), title, sbn.getId(), category, 0, contactName, bundleDump);
        }
    }

    /**
     * Records a notification that was read out aloud.
     */
    private void logSpokenNotification(StatusBarNotification sbn, Notification notification, String packageName) {
        // Same title, dump, contact and category rules as the posted path, so spoken-only entries
        // look like vibrated ones in the history.
        String title = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle b = sbn.getNotification().extras;
            if (b != null) {
                title = b.getString(Notification.EXTRA_TITLE, "");
                if (title.length() > 0) {
                    title += ": ";
                }

                title += Notifications.NotificationTexts.getNotificationText(notification);
            }
        }
        String bundleDump = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? Notifications.NotificationTexts.bundleToString(sbn.getNotification().extras) : "";
        String contactName = null;
        NotificationParser parser = AppConstants.NotificationHandlerRegistry.getHandler(this, packageName);
        if (parser != null) {
            contactName = parser.getTitle(notification);
        }
        String category = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            category = notification.category;
        }

        getVibrationHistory(this).logVibration(sbn.getPackageName(), title, sbn.getId(), category, 0, contactName, bundleDump);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        // The base implementation forwards to the one-argument onNotificationRemoved below.
        super.onNotificationRemoved(sbn, rankingMap);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if(sbn != null) {
            // The removed notification's own repeat is cancelled by its key first, then alarms for
            // any other notification no longer active are swept.
            cancelRepeat(this, sbn.getPackageName(), sbn.getId());
            cancelStaleAlarms();
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Set before the sweep so cancelStaleAlarms is allowed to query active notifications.
        listenerConnected = true;
        cancelStaleAlarms();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        listenerConnected = false;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message is reported as handled without any action.
        return true;
    }

    private void cancelStaleAlarms() {
        if(!listenerConnected) {
            return;
        } else {
            final StatusBarNotification[] activeNotifications;
            try {
                // Any failure here, such as the listener having just been unbound, ends the sweep
                // quietly and leaves every alarm in place.
                activeNotifications = this.getActiveNotifications();
                if(activeNotifications == null) {
                    return;
                }
            } catch(Throwable e) {
                return;
            }
            HashSet<String> activeKeys = new HashSet<String>(activeNotifications.length);
            for (StatusBarNotification notification : activeNotifications) {
                // Builds the same "package$id" key format that scheduleRepeat uses, so entries can
                // be matched. For example, a repeat stored as "pkg$7" is cancelled once no active
                // notification from pkg has id 7.
                activeKeys.add(notification.getPackageName() + "$" + notification.getId());
            }

            synchronized (pendingAlarms) {
                if(pendingAlarms.size() != 0) {
                    Iterator<Map.Entry<String, PendingIntent>> iter = pendingAlarms.entrySet().iterator();

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    while (iter.hasNext()) {
                        try {
                            Map.Entry<String, PendingIntent> registeredAlarm = iter.next();
                            if (!activeKeys.contains(registeredAlarm.getKey())) {
                                PendingIntent pendingIntent = registeredAlarm.getValue();
                                if (pendingIntent != null) {
                                    alarmManager.cancel(pendingIntent);
                                }
                                // Removing through the iterator keeps the loop valid while entries
                                // are dropped.
                                iter.remove();
                            }
                        } catch(Throwable e) {
                            // An error stops the sweep; entries not yet visited stay until the
                            // next call.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Blocking call, never to be run on the main thread. The Wearable client is created on first
     * use, under the class lock so concurrent workers share one, and kept until onDestroy
     * disconnects it.
     */
    static void sendToWatch(Context appContext, String pattern, String soundUri, int soundVolume, SharedPreferences preferences) {
        final GoogleApiClient client;
        synchronized (MyNotificationListenerService.class) {
            // A client that exists but has lost its connection is replaced rather than
            // reconnected; blockingConnect waits on this thread, which is why this method must
            // stay off the main thread.
            if(wearApiClient == null || !wearApiClient.isConnected()) {
                wearApiClient = new GoogleApiClient.Builder(appContext)
                        .addApi(Wearable.API)
                        .build();
                wearApiClient.blockingConnect();
            }
            // The local copy is used outside the lock so a concurrent onDestroy clearing the field
            // does not affect this call.
            client = wearApiClient;
        }

        int vibrationDelay = 0;
        int vibrateOnPhone = 0;
        // Both preferences are stored as strings. A value that is missing or not a number leaves
        // 0: no delay and no phone vibration.
        try {
            vibrationDelay = Integer.parseInt(preferences.getString("vibration_delay", "0"));
            vibrateOnPhone = Integer.parseInt(preferences.getString("phone_vibrations_behaviour", "0"));
        } catch(NumberFormatException e) {

        } catch(NullPointerException e) {

        }
        // The node list is fetched before the delay and waits at most 2000 ms; on timeout the
        // result may hold no nodes, which makes behaviour 2 treat the watch as offline.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await(2000, TimeUnit.MILLISECONDS);
        if(vibrationDelay > 0) {
            try {
                // vibration_delay is in milliseconds and holds this thread, not the caller of
                // onNotificationPosted.
                Thread.sleep(vibrationDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long[] parsedPattern = Notifications.PatternFormat.parsePattern(pattern);

        // Behaviour 1 vibrates the phone as well as the watch, once, since a repeat index of -1
        // means the pattern is not looped.
        if(vibrateOnPhone == 1 && parsedPattern != null) {
            Vibrator vibrator = (Vibrator) appContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(parsedPattern, -1);
        }

        // The watch request is made even when the pattern fails to parse, so a sound or screen-on
        // request alone still goes out.
        WatchDataSenderService.startSendFeel(appContext, parsedPattern, soundUri, soundVolume);


        boolean wearOnline = false;
        if(nodes != null) {
            Iterator<Node> iterator = nodes.getNodes().iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                // Nodes with the id "cloud" are not counted, so wearOnline is true only when at
                // least one other node is connected.
                if(!"cloud".equals(node.getId())) {
                    wearOnline = true;
                }
            }
        }
        // Behaviour 2 vibrates the phone only as a fallback when no watch node was found.
        if(vibrateOnPhone == 2 && !wearOnline && parsedPattern != null) {
            Vibrator vibrator = (Vibrator) appContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(parsedPattern, -1);
        }
    }


    /**
     * @return true if spoke, false otherwise
     */
    private boolean speakNotification(AppSettings appSettings, Notification notification, int volume) {
        // Text is built as "App name. Title. Text" from the enabled parts and trimmed; an empty
        // result means nothing is spoken and false is returned.
        if(!appSettings.isUseTts()) {
            return false;
        }

        String tts = "";
        if(appSettings.isTtsReadAppsName()) {
            PackageManager pm = getPackageManager();
            try {
                String sourcePackage = appSettings.getName();
                // The package passed to the lookup is the name held by the settings object. If the
                // lookup throws, the app name and its ". " are both left out and building
                // continues with the title.
                PackageInfo packageInfo = pm.getPackageInfo(sourcePackage, PackageManager.GET_META_DATA);
                if(packageInfo != null && packageInfo.applicationInfo != null)
                    tts += packageInfo.applicationInfo.loadLabel(pm).toString();
                else if("sk.samplecoder.ftw.calendar.reminders".equals(sourcePackage)) {
                    tts += getResources().getString(R.string.special_app__calendar_reminders);
                }
                tts += ". ";
            } catch (Throwable e) {}
        }
        if(notification.extras != null) {

            if(appSettings.isTtsReadTitle()) {
                tts += notification.extras.getString(Notification.EXTRA_TITLE, "");
                tts += ". ";
            }

            // The screen offers no switch for the text itself, so it is always read.
            tts += Notifications.NotificationTexts.getNotificationText(notification);
        }
        tts = tts.trim();
        if(!tts.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String lang = prefs.getString("tts_language", null);

            // Speech runs on its own thread so the listener callback is not held while the text is
            // sent to the watch.
            Thread thread = new Thread(new DelayedWatchDataTask(this, tts, lang, volume));
            thread.start();

            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first match wins: global mute, per-package rules,
     * progress and ongoing notifications, quiet hours, silent notifications, screen state, and
     * last the per-app minimum interval. Only the final check writes to preferences, so earlier
     * matches leave the stored timestamp untouched.
     */
    public static boolean shouldSuppressVibration(Context appContext, SharedPreferences preferences, AppSettings appSettings, String packageName, Notification notification, int notificationId) {
        boolean muted = preferences.getBoolean("mute_vibrations", false);
        if(muted) {
            return true;
        }

        if (notification != null) {
            boolean suppress = false;
            // Each branch matches a package by name and, for some, specific notification ids; the
            // numeric ids are used as they stand.
            if ("com.whatsapp".equals(packageName) && notificationId == 4) {
                suppress = true;
            } else if ("android".equals(packageName)) { // Android System
                suppress = true;
            } else if ("com.android.systemui".equals(packageName)) { // System UI
                suppress = true;
            } else if ("com.android.vending".equals(packageName) || "com.android.providers.downloads".equals(packageName)) { // Play Store, downloads
                suppress = true;
            } else if ("com.cloudmagic.mail".equals(packageName) && NotificationThrottle.checkAndMark(preferences, notificationId)) {
                suppress = true;
            } else if("com.ubercab".equals(packageName) && notificationId == 1) {
                suppress = true;
            } else if("com.snapchat.android".equals(packageName) && (notificationId == 100 || notificationId == 101 || notificationId == 107)) {
                suppress = true;
            } else if ("com.google.android.gm".equals(packageName)) {
                if(notificationId == -27020348) {
                    suppress = true;
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // gmail without title and subtext
                    if (notification.extras.getString(Notification.EXTRA_TITLE) == null && notification.extras.getString(Notification.EXTRA_SUB_TEXT) == null) {
                        suppress = true;
                    }
                }
            }


            // Packages listed in "vibrate_for_all_notifications_apps" skip the progress and
            // ongoing checks below.
            if(!preferences.getStringSet("vibrate_for_all_notifications_apps", new HashSet<String>()).contains(packageName)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && notification.extras != null) {
                    int progress = notification.extras.getInt(Notification.EXTRA_PROGRESS, 0);
                    int progressMax = notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0);
                    // A notification part way through a progress bar is suppressed. For example 40
                    // of 100 suppresses, while 0 of 100 or 100 of 100 pass.
                    if(progress != 0 && progress != progressMax) {
                        suppress = true;
                    }
                }
                if (Notification.FLAG_ONGOING_EVENT == (notification.flags & Notification.FLAG_ONGOING_EVENT)) {
                    suppress = true;
                }
            }


            if (suppress) {
                return true;
            }
        }

        Set<String> ignoreQuietHoursApps = preferences.getStringSet("quiet_hours_ignore_apps", new HashSet<String>());
        // Quiet hours suppress every app except those listed in "quiet_hours_ignore_apps".
        if(Helpers.isQuietHoursNow(preferences) && !ignoreQuietHoursApps.contains(packageName)) {
            return true;
        }

        if(preferences.getBoolean("ignore_silent_notifications", false) && notification != null) {
            if (notification.vibrate != null || notification.sound != null || notification.defaults == Notification.DEFAULT_ALL || (notification.defaults & Notification.DEFAULT_SOUND) == Notification.DEFAULT_SOUND || (notification.defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE) {
                return true;
            }
        }

        boolean screenOn;
        // From Lollipop the default display's state is read; older releases fall back to
        // PowerManager.isScreenOn.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //if screen is on
            Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            screenOn = (display != null && (Display.STATE_ON == display.getState()));
        } else {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
        }
        // Any "phone_screen_on_behaviour" value other than "0" suppresses while the screen is on.
        if (screenOn && !"0".equals(preferences.getString("phone_screen_on_behaviour", "0"))) {
            return true;
        }


        {
            final long now = System.currentTimeMillis();
            final long lastNotification = preferences.getLong("last_vibration:" + packageName, 0L);
            // The current time is stored before comparing, so a suppressed notification still
            // resets the window. With the default 5000 ms, notifications 3 s apart keep
            // suppressing each other for as long as they keep arriving that fast.
            preferences.edit().putLong("last_vibration:" + packageName, now).apply();
            // A negative per-app minimum interval means no setting and falls back to 5000 ms; 0
            // disables throttling.
            final long throttleTime = (appSettings.getMinimumInterval() >= 0) ? appSettings.getMinimumInterval() : 5000L;

            long minDiff = now - lastNotification;
            if (minDiff < throttleTime) {
                return true;
            }

        }

        return false;
    }

    /**
     * Returns null when there is nothing to play; otherwise a pooled Recyclable that the caller
     * must copy from and then recycle.
     */
    public static Recyclable resolveSoundConfig(Context appContext, SharedPreferences preferences, AppSettings appSettings, String packageName, Notification notification) {
        if(preferences == null || packageName == null || packageName.length() == 0)
            return null;

        String sound = null;
        String pattern = null;

        if(notification != null) {
            NotificationParser parser = AppConstants.NotificationHandlerRegistry.getHandler(appContext, packageName);
            if(parser != null) {
                // The contact name from the package's parser selects a per-contact sound and
                // pattern, which take precedence over the app settings.
                String title = parser.getTitle(notification);
                if (title != null) {
                    sound = appSettings.getContactSoundUri(title);
                    pattern = appSettings.getContactPattern(title);
                }
            }
        }

        if(pattern == null)
            pattern = preferences.getString("pattern:" + packageName, null);

        // The shared all-apps pattern is used only when no app pattern is stored and the app is
        // not marked "block:". An app pattern stored as "" counts as set, so the fallback is
        // skipped and the empty value becomes null below.
        if(pattern == null && !preferences.getBoolean("block:" + packageName, false))
            pattern = preferences.getString("pattern:com.example.ftw.all", null);


        if(sound == null)
            sound = preferences.getString("sound_uri:" + packageName, null);

        if(sound == null && !preferences.getBoolean("block:" + packageName, false))
            sound = preferences.getString("sound_uri:com.example.ftw.all", null);

        // At least one of pattern and sound must be non-empty; an empty string is returned as null
        // so callers only test for null.
        if((pattern != null && pattern.length() != 0) || (sound != null && sound.length() != 0)) {
            Recyclable soundConfig = Recyclable.obtain();
            soundConfig.pattern = (pattern == null || pattern.length() == 0) ? null : pattern;
            soundConfig.soundUri = (sound == null || sound.length() == 0) ? null : sound;
            soundConfig.soundVolume = resolveSoundVolume(appContext, preferences, appSettings, packageName, notification);
            return soundConfig;
        }
        return null;
    }

    /**
     * Resolves the volume in priority order: per-contact custom volume, the app's custom volume,
     * then the global "custom_sound_volume_value". It returns -1 when none applies.
     */
    public static int resolveSoundVolume(Context appContext, SharedPreferences preferences, AppSettings appSettings, String packageName, Notification notification) {
        int soundVolume = -1;
        if(appSettings == null) {
            // Lets callers without their own settings object pass null.
            appSettings = new PreferenceSettings(appContext, packageName);
        }

        if(notification != null) {
            NotificationParser parser = AppConstants.NotificationHandlerRegistry.getHandler(appContext, packageName);
            String title = (parser != null) ? parser.getTitle(notification) : null;
            if(title != null && appSettings.isContactUseCustomVolume(title)) {
                soundVolume = appSettings.getContactVolume(title);
                return soundVolume;
            }
        }

        if(appSettings.isUseCustomSoundVolume()) {
            soundVolume = appSettings.getCustomSoundVolume();
        } else if(preferences.getBoolean("custom_sound_volume_enabled", false)) {
            soundVolume = preferences.getInt("custom_sound_volume_value", -1);
        }

        return soundVolume;
    }

    public static boolean isListenerEnabled(Context appContext) {
        if(appContext == null) {
            return false;
        }

        ComponentName componentName = new ComponentName(appContext,
                MyNotificationListenerService.class);
        // The secure setting lists enabled listener components in flattened form, so a substring
        // match on this component's flattened name tells whether access was granted.
        String flat = Settings.Secure.getString(appContext.getContentResolver(),
                "enabled_notification_listeners");
        return (flat != null && flat.contains(componentName.flattenToString()));
    }

    public static boolean isServiceCrashed(Context appContext) {
        if(appContext == null) {
            return false;
        }

        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if(runningServices != null) {
            Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningServiceInfo service = it.next();
                // Only the first entry for this class is checked, and any recorded crash makes the
                // result true.
                if (MyNotificationListenerService.class.getName().equals(service.service.getClassName())) {
                    return service.crashCount > 0;
                }
            }
        }
        return false;
    }


    /**
     * Despite the name it sends once and logs the delivery with retry number retries + 1;
     * scheduling the next repeat is done by the receiver, not here.
     */
    static final void sendAndScheduleRepeat(Context appContext, String packageName, String pattern, String soundUri, int soundVolume, SharedPreferences preferences, String title, int sbnId, String category, int retries, String contactName, String bundleDump) {
        sendToWatch(appContext, pattern, soundUri, soundVolume, preferences);
        getVibrationHistory(appContext).logVibration(packageName, title, sbnId, category, retries+1, contactName, bundleDump);
    }

    private static VibrationHistory getVibrationHistory(Context appContext) {
        if(vibrationHistory == null) {
            vibrationHistory = new VibrationHistoryStore(appContext.getApplicationContext());
        }
        return vibrationHistory;
    }

    /**
     * Every value needed to replay the notification is packed into the alarm intent, because the
     * receiver may run after this service has gone. The retry number is the index of the next
     * delivery.
     */
    private static void scheduleRepeat(Context appContext, SharedPreferences preferences, AppSettings appSettings, String packageName, String pattern, String soundUri, int soundVolume, String title, int sbnId, String category, int retries, String contactName, String bundleDump) {
        Bundle extras = new Bundle();
        extras.putString("package_name", packageName);
        extras.putInt("notification_id", sbnId);
        extras.putString("notification_title", title);
        extras.putString("notification_category", category);
        extras.putInt("retry_number", retries);
        extras.putString("bundle_dump", bundleDump);
        extras.putString("contact_name", contactName);
        extras.putInt("sound_volume", soundVolume);
        if(pattern != null)
            extras.putString("pattern", pattern);
        if(soundUri != null)
            extras.putString("sound_uri", soundUri);


        // Replaces any repeat already pending for the same notification so only one alarm per key
        // exists.
        cancelRepeat(appContext, packageName, sbnId);


        // The interval is in seconds. A negative app setting falls back to
        // "repeat_notification_vibration_interval", and then to 20 if that preference is not a
        // number.
        long interval = -1;
        if(appSettings.isCustomRepetitions()) {
            interval = appSettings.getCustomRepetitionsInterval();
        }
        if(interval < 0) {
            interval = 20;
            try {
                interval = Long.parseLong(preferences.getString("repeat_notification_vibration_interval", "20"));
            } catch(NumberFormatException e) {
            }
        }
        if(interval >= 0) {
            // For short intervals a partial wake lock covers the wait with about 5% extra: 20 s
            // gives 20 × 1050 = 21000 ms.
            if(interval <= 30) {
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sk.melvadex.wear.feelthewear");
                wakeLock.acquire(interval * 1050);
            }

            Intent in = new Intent(appContext , RepeatedVibrationBroadcastReceiver.class);
            // The current time in the action makes each intent distinct, so getBroadcast with
            // request code 0 creates a new PendingIntent instead of matching an earlier alarm's.
            in.setAction("sk.melvadex.wear.feelthewearactions.VIBRATE_WATCH/" + packageName + "/" + System.currentTimeMillis());

            in.putExtras(extras);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, in, PendingIntent.FLAG_ONE_SHOT);

            synchronized (pendingAlarms) {
                // Registered before the alarm is set, so a removal or sweep after this point can
                // find and cancel it.
                pendingAlarms.put(packageName + "$" + sbnId , pendingIntent);
            }

            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP with the exact, idle-allowed variant where available makes the repeat
            // fire on time even in Doze; before KitKat only the inexact set is available.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval*1000, pendingIntent);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000, pendingIntent);
            }
        }
    }

    private static void cancelRepeat(Context appContext, String packageName, int sbnId) {
        PendingIntent pendingIntent;
        synchronized (pendingAlarms) {
            // Removal and cancelling are split so the AlarmManager call happens outside the map
            // lock.
            pendingIntent = pendingAlarms.remove(packageName + "$" + sbnId);
        }
        if(pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }



    /**
     * Fires once per scheduled repeat, sends it on a worker thread and, while the limit allows,
     * schedules the next one with the retry number one higher.
     */
    public static class RepeatedVibrationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String packageName = extras.getString("package_name");
            int sbnId = extras.getInt("notification_id", Integer.MIN_VALUE);
            String title = extras.getString("notification_title");
            String category = extras.getString("notification_category");
            // A missing retry number reads as Integer.MAX_VALUE, which fails the repeats <
            // maxRepeats test unless repeats are unlimited.
            int repeats = extras.getInt("retry_number", Integer.MAX_VALUE);
            String pattern = extras.getString("pattern");
            String soundUri = extras.getString("sound_uri");
            String bundleDump = extras.getString("bundle_dump");
            String contactName = extras.getString("contact_name");
            int soundVolume = extras.getInt("sound_volume", -1);

            // Alarms without a pattern are dropped, so a sound-only notification is never
            // repeated.
            if(packageName != null && pattern != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                AppSettings appSettings = new PreferenceSettings(context, packageName);

                // -2 means the app sets no count of its own. Then the global switch gives the
                // "repeat_notification_vibration_count" value, or -1 (unlimited) when that is not
                // a number, and with the switch off the count is 0.
                int maxRepeats = -2;
                if(appSettings.isCustomRepetitions())
                    maxRepeats = appSettings.getCustomRepetitionsCount();
                if(maxRepeats == -2) {
                    if (preferences.getBoolean("repeat_notification_vibration", false)) {
                        maxRepeats = -1;
                        try {
                            maxRepeats = Integer.parseInt(preferences.getString("repeat_notification_vibration_count", "-1"));
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        maxRepeats = 0;
                    }
                }

                // With maxRepeats 3, alarms carrying 0, 1 and 2 each send; the alarm carrying 2
                // schedules nothing more because 2 + 1 < 3 fails. A count of -1 keeps scheduling
                // until the notification is removed.
                if (maxRepeats == -1 || repeats < maxRepeats) {
                    Thread thread = new Thread(new VibrationRetryTask(context, packageName, pattern, soundUri, soundVolume, preferences, title, sbnId, category, repeats, contactName, bundleDump));
                    thread.start();

                    if (maxRepeats == -1 || repeats + 1 < maxRepeats) {
                        scheduleRepeat(context, preferences, appSettings, packageName, pattern, soundUri, soundVolume, title, sbnId, category, repeats + 1, contactName, bundleDump);
                    }
                }
            }
        }
    }

}
