/*
 * Tests MyNotificationListenerService against WatchLinkSupport's fake watch link. A posted
 * notification is resolved to a pattern, a sound and a volume and sent on /feel as
 * "pattern$sound$volume", or, with TTS on, as JSON on /tts. A post may also write a history row
 * and schedule repeat alarms. The static helpers shouldSuppressVibration, resolveSoundConfig and
 * resolveSoundVolume are also called directly with a PreferenceSettings for the package. setUp
 * gives each test a connected watch, a cleared static history store and a freshly created service.
 */
package sk.melvadex.wear.feelthewear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistoryStore;
import sk.melvadex.wear.feelthewear.model.dtos.Recyclable;

/** A posted notification becomes a /feel (and /tts) message, a history row and repeats. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationListenerServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private MyNotificationListenerService service;

    @Before
    public void setUp() {
        // The watch is connected before the service exists, so posts have a node to go to.
        WatchLinkSupport.connectWatches("watch");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the history store is kept statically; a new sandbox application needs a new one
        MyNotificationListenerService.vibrationHistory = null;
        // create() runs the service's onCreate, so onNotificationPosted can be called without
        // binding.
        service = Robolectric.buildService(MyNotificationListenerService.class).create().get();
    }

    /**
     * The title and text are what the service joins into the history title "Ann: Lunch?" and the
     * spoken "Ann. Lunch?".
     */
    private Notification notification(String title, String text) {
        return new Notification.Builder(app).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).build();
    }

    /**
     * Wraps the notification as posted by packageName with that id, no tag, uid and pid 0, the
     * current user and the current time.
     */
    private void post(String packageName, int id, Notification notification) {
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, id, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /**
     * Scans every history row for the package, title and repeat number; the cursor is closed in
     * finally, also on the early return.
     */
    private boolean historyHas(String packageName, String title, int repeatNumber) {
        Cursor cursor = new VibrationHistoryStore(app).getHistory();
        try {
            while (cursor.moveToNext()) {
                if (packageName.equals(cursor.getString(cursor.getColumnIndex("package_name")))
                        && title.equals(cursor.getString(cursor.getColumnIndex("notification_title")))
                        && repeatNumber == cursor.getInt(cursor.getColumnIndex("repeat_number"))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void postedNotificationSendsResolvedFeelAndLogsHistory() {
        // Per-app pattern and sound are stored under "pattern:" and "sound_uri:" followed by the
        // package name.
        prefs.edit().putString("pattern:com.example.chat", "0;100;50;100")
                .putString("sound_uri:com.example.chat", "content://sounds/ding").commit();
        AppSettings settings = new PreferenceSettings(app, "com.example.chat");
        settings.setUseCustomSoundVolume(true);
        settings.setCustomSoundVolume(40);
        // Toggles history recording so this post writes a row for historyHas to find.
        new VibrationHistoryStore(app).toggleHistoryEnabled();

        post("com.example.chat", 7, notification("Ann", "Lunch?"));

        // forward is called with 1 here, and with 2 and 3 after each repeat in the repeat test,
        // before texts reads what was sent on a path.
        WatchLinkSupport.forward(1);
        assertEquals(Collections.singletonList("0;100;50;100$content://sounds/ding$40"), WatchLinkSupport.texts("/feel"));
        // The first send is logged with repeat number 0.
        assertTrue(historyHas("com.example.chat", "Ann: Lunch?", 0));
    }

    @Test
    public void withTtsOnTheBuiltTextIsSpokenOnTheWatch() throws Exception {
        new PreferenceSettings(app, "com.example.chat").setUseTts(true);
        prefs.edit().putString("tts_language", "en").commit();

        post("com.example.chat", 7, notification("Ann", "Lunch?"));

        WatchLinkSupport.forward(1);
        JSONObject tts = new JSONObject(WatchLinkSupport.texts("/tts").get(0));
        // The spoken text joins title and text with ". ", not with the ": " of the history title.
        assertEquals("Ann. Lunch?", tts.getString("text"));
        assertEquals("en", tts.getString("language_code"));
        // -1 means no own volume; on the watch, AudioHelper.applyVolume refuses it and leaves the
        // stream alone.
        assertEquals(-1, tts.getInt("sound_volume"));
        // force is false, so the watch's TtsInitListener may wait for a shake if its user asked
        // for that.
        assertFalse(tts.getBoolean("force"));
        // With TTS on, the notification goes only to /tts and nothing is sent on /feel.
        assertTrue(WatchLinkSupport.texts("/feel").isEmpty());
    }

    @Test
    public void repeatAlarmsResendUntilTheCount() {
        // The repeat count is stored as the string "2".
        prefs.edit().putString("pattern:com.example.chat", "0;300")
                .putBoolean("repeat_notification_vibration", true)
                .putString("repeat_notification_vibration_count", "2").commit();
        new VibrationHistoryStore(app).toggleHistoryEnabled();
        post("com.example.chat", 7, notification("Ann", "Lunch?"));
        WatchLinkSupport.forward(1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        int repeats = 0;
        // Fires each scheduled alarm in turn until none is left, capped at 5 so a schedule that
        // never stops ends the loop instead of hanging.
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null && repeats < 5; repeats++) {
            alarms.fireAlarm(alarm);
            // Idling the main looper runs the work posted when the alarm was delivered, before its
            // send is forwarded.
            shadowOf(Looper.getMainLooper()).idle();
            WatchLinkSupport.forward(2 + repeats);
        }

        // Exactly two repeats: after the second fire no alarm is scheduled.
        assertEquals(2, repeats);
        // The first post plus two repeats; no sound leaves the middle field empty ("$$"), and no
        // own volume gives -1.
        assertEquals(Arrays.asList("0;300$$-1", "0;300$$-1", "0;300$$-1"), WatchLinkSupport.texts("/feel"));
        // The last repeat is logged with repeat number 2.
        assertTrue(historyHas("com.example.chat", "Ann: Lunch?", 2));
    }

    @Test
    public void anAppsOwnRepetitionsOverrideTheGlobalOnes() {
        prefs.edit().putString("pattern:com.example.chat", "0;300").putString("pattern:com.example.mail", "0;300")
                .putBoolean("repeat_notification_vibration", true).commit();
        AppSettings chat = new PreferenceSettings(app, "com.example.chat");
        chat.setCustomRepetitions(true);
        // An app's own repetitions with a count of 0 win over the global switch, so the post
        // schedules no alarm.
        chat.setCustomRepeatCount(0);
        post("com.example.chat", 7, notification("Ann", "Lunch?"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        assertNull(alarms.peekNextScheduledAlarm());

        // Now the global switch is off, yet mail's own count of 1 at a 45-second interval still
        // schedules one repeat.
        prefs.edit().putBoolean("repeat_notification_vibration", false).commit();
        AppSettings mail = new PreferenceSettings(app, "com.example.mail");
        mail.setCustomRepetitions(true);
        mail.setCustomRepeatCount(1);
        mail.setCustomRepetitionsInterval(45);
        long posted = System.currentTimeMillis();
        post("com.example.mail", 8, notification("Bob", "Report"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due 45 s after the post, 45 × 1000 = 45000 ms, with a second of slack for
        // the time the post takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - posted - 45000) < 1000);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // With a count of 1, the fired repeat schedules no further one.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void filtersSuppressMutedSystemOngoingQuietAndThrottledNotifications() {
        Notification plain = notification("Ann", "Lunch?");
        Notification ongoing = notification("Ann", "Lunch?");
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        Notification progress = new Notification.Builder(app).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Ann").setProgress(100, 40, false).build();

        prefs.edit().putString("pattern:com.example.chat", "0;300").putBoolean("mute_vibrations", true).commit();
        post("com.example.chat", 7, plain);
        // With mute_vibrations on, the post starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putBoolean("mute_vibrations", false).commit();

        // Posts from the "android" package are suppressed.
        assertTrue(suppressed("android", 1, plain));
        // For com.whatsapp, id 4 is suppressed while id 5 passes.
        assertTrue(suppressed("com.whatsapp", 4, plain));
        assertFalse(suppressed("com.whatsapp", 5, plain));
        // Ongoing and progress notifications are suppressed for an ordinary app, unless that app
        // vibrates for all notifications.
        assertTrue(suppressed("app.a", 1, ongoing));
        assertTrue(suppressed("app.a", 1, progress));
        new PreferenceSettings(app, "app.b").setVibrateForAllNotifications(true);
        // This pass at id 1 starts app.b's interval for the throttle check below.
        assertFalse(suppressed("app.b", 1, ongoing));

        // the same app again within the default 5000 ms, unless its own minimum interval is shorter
        assertTrue(suppressed("app.b", 2, plain));
        new PreferenceSettings(app, "app.b").setMinimumInterval(0);
        // With a minimum interval of 0, the next post passes right away.
        assertFalse(suppressed("app.b", 3, plain));

        Calendar now = Calendar.getInstance();
        // Quiet hours covering today from 0:00 to 23:59 suppress an app that doesn't ignore them.
        prefs.edit().putStringSet("quiet_hours_days", Collections.singleton(Integer.toString(now.get(Calendar.DAY_OF_WEEK))))
                .putString("quiet_hours_start_time", "0:00").putString("quiet_hours_until_time", "23:59").commit();
        assertTrue(suppressed("app.c", 1, plain));
        new PreferenceSettings(app, "app.c").setIgnoreQuietHours(true);
        assertFalse(suppressed("app.c", 1, plain));

        prefs.edit().putString("phone_screen_on_behaviour", "1").commit();
        assertTrue(suppressed("app.d", 1, plain));
    }

    /**
     * Calls the static filter directly with fresh settings for the package, bypassing
     * onNotificationPosted and the watch link.
     */
    private boolean suppressed(String packageName, int id, Notification notification) {
        return MyNotificationListenerService.shouldSuppressVibration(app, prefs, new PreferenceSettings(app, packageName),
                packageName, notification, id);
    }

    @Test
    public void patternSoundAndVolumeResolveContactThenAppThenAllApps() {
        // Three tiers are set up: com.whatsapp's own pattern, the all-apps entry under
        // "com.example.ftw.all" with its sound, and a global volume of 30. app.blocked is blocked.
        prefs.edit().putString("pattern:com.whatsapp", "0;200").putString("pattern:com.example.ftw.all", "0;900")
                .putString("sound_uri:com.example.ftw.all", "content://sounds/all")
                .putBoolean("custom_sound_volume_enabled", true).putInt("custom_sound_volume_value", 30)
                .putBoolean("block:app.blocked", true).commit();
        AppSettings whatsapp = new PreferenceSettings(app, "com.whatsapp");
        // The contact Ann gets pattern "0;50", no sound, and her own volume of 90.
        whatsapp.setContactPattern("Ann", "0;50", null);
        whatsapp.setContactUseCustomVolume("Ann", true);
        whatsapp.setContactVolume("Ann", 90);

        // a stored contact stands for both: with no sound of its own it gets none
        assertResolved("0;50", null, 90, "com.whatsapp", notification("Ann", "hi"));
        // Bob has no contact entry, so the app pattern wins, the sound falls back to the all-apps
        // one, and the volume falls back to the global 30.
        assertResolved("0;200", "content://sounds/all", 30, "com.whatsapp", notification("Bob", "hi"));
        whatsapp.setUseCustomSoundVolume(true);
        whatsapp.setCustomSoundVolume(60);
        // The app's own volume of 60 now overrides the global 30.
        assertResolved("0;200", "content://sounds/all", 60, "com.whatsapp", notification("Bob", "hi"));
        // An app with no pattern of its own takes the all-apps pattern.
        assertResolved("0;900", "content://sounds/all", 30, "app.other", notification("Bob", "hi"));
        // A blocked app resolves to no config at all.
        assertNull(MyNotificationListenerService.resolveSoundConfig(app, prefs, new PreferenceSettings(app, "app.blocked"),
                "app.blocked", notification("Bob", "hi")));
        prefs.edit().putBoolean("custom_sound_volume_enabled", false).commit();
        // With the global volume off and no app settings, the volume is -1.
        assertEquals(-1, MyNotificationListenerService.resolveSoundVolume(app, prefs, null, "app.other", notification("Bob", "hi")));
    }

    private void assertResolved(String pattern, String sound, int volume, String packageName, Notification notification) {
        Recyclable resolved = MyNotificationListenerService.resolveSoundConfig(app, prefs,
                new PreferenceSettings(app, packageName), packageName, notification);
        assertEquals(pattern, resolved.pattern);
        assertEquals(sound, resolved.soundUri);
        assertEquals(volume, resolved.soundVolume);
        // Each resolved config is recycled once its fields have been read.
        resolved.recycle();
    }
}
