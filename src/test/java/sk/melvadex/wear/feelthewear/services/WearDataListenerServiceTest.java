/*
 * Tests the watch's WearDataListenerService by calling onMessageReceived and onDataChanged
 * directly on one created instance, with payloads shaped as the phone sends them. Effects are read
 * from shadows: the vibrator's pattern and repeat, intents queued for SoundPlayerService and
 * TtsService, scheduled alarms, preferences, files and messages captured by WearableLink. setUp
 * resets the link and clears the shared TtsService engine so nothing from another test carries
 * over. The extra keys are spelled out as literals, so renaming them in the service means changing
 * them here too.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import sk.melvadex.wear.feelthewear.providers.UploadFilesContentProvider;

/** The watch's handler of what the phone sends: /feel, /phone_call, /prefs, /meta, /tts, /delete_sound. */
@RunWith(RobolectricTestRunner.class)
public class WearDataListenerServiceTest {
    /**
     * The keys under which the handler passes the volume and the call flag to SoundPlayerService.
     */
    private static final String EXTRA_SOUND_VOLUME = "sk.sampledev.wear.feelthewear.extra.SOUND_VOLUME";
    private static final String EXTRA_IS_PHONE_CALL = "sk.sampledev.wear.feelthewear.extra.IS_PHONE_CALL";

    private final Application app = RuntimeEnvironment.getApplication();
    private WearDataListenerService service;

    @Before
    public void setUp() {
        WearableLink.reset();
        TtsService.tts = null;
        service = Robolectric.buildService(WearDataListenerService.class).create().get();
    }

    private void receive(String path, String data) {
        // Null data becomes a null payload, as /meta uses.
        service.onMessageReceived(new MessageEvent("phone", path, data == null ? null : data.getBytes(StandardCharsets.UTF_8)));
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Started intents are taken in order until one matches the class; non-matching ones are
     * discarded, and null means none is queued.
     */
    private Intent nextStartedService(Class<?> serviceClass) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void feelVibratesThePatternAndPlaysTheSoundAtItsVolume() {
        // The payload is pattern, sound URI and volume separated by '$'.
        receive("/feel", "0;300;100;300$content://sounds/bell$40");

        assertArrayEquals(new long[] {0, 300, 100, 300}, shadowOf(vibrator()).getPattern());
        Intent sound = nextStartedService(SoundPlayerService.class);
        assertEquals(Uri.parse("content://sounds/bell"), sound.getData());
        assertEquals(40, sound.getIntExtra(EXTRA_SOUND_VOLUME, 0));
        // The default passed is true, so false proves the handler set the flag to false.
        assertFalse(sound.getBooleanExtra(EXTRA_IS_PHONE_CALL, true));
    }

    @Test
    public void phoneCallRingingAlertsAndAnyOtherStateStops() throws Exception {
        receive("/phone_call", new JSONObject().put("state", "RINGING").put("vibrate_pattern", "0;400;200;400")
                .put("sound_uri", "content://sounds/ring").put("sound_volume", 60).toString());

        // With phone_call_repeat_vibration_pause unset, 500 is appended as a pause and the pattern
        // repeats from index 0, so the ring vibrates until stopped.
        assertArrayEquals(new long[] {0, 400, 200, 400, 500}, shadowOf(vibrator()).getPattern());
        assertEquals(0, shadowOf(vibrator()).getRepeat());
        Intent ring = nextStartedService(SoundPlayerService.class);
        assertTrue(ring.getBooleanExtra(EXTRA_IS_PHONE_CALL, false));
        assertEquals(60, ring.getIntExtra(EXTRA_SOUND_VOLUME, 0));

        // Any state other than RINGING stops the call: the vibration is cancelled and the stop
        // action goes to the sound player.
        receive("/phone_call", new JSONObject().put("state", "IDLE").toString());

        assertTrue(shadowOf(vibrator()).isCancelled());
        assertEquals("sk.sampledev.wear.feelthewear.action.STOP_PHONE_CALL", nextStartedService(SoundPlayerService.class).getAction());
    }

    @Test
    public void prefsAreStoredAndTheSetChimesScheduled() {
        DataMap config = new DataMap();
        config.putStringArrayList("quiet_hours_days", new ArrayList<String>());
        config.putStringArrayList("quiet_hours_ignore_apps", new ArrayList<String>());
        config.putBoolean("notify_phone_disconnect", true);
        config.putString("hourly_chime_full_hour_pattern", "250");
        // The 30-minute chime gets only a sound, no pattern.
        config.putString("hourly_chime_minutes_30_pattern:sound_uri", "content://sounds/tick");

        service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED,
                new DataItem(Uri.parse("wear://phone/prefs"), config))));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("250", prefs.getString("hourly_chime_full_hour_pattern", null));
        // The 15-minute chime, absent from the config, is stored as "0", so a missing key
        // overwrites an older value instead of keeping it.
        assertEquals("0", prefs.getString("hourly_chime_minutes_15_pattern", null));
        assertTrue(prefs.getBoolean("notify_phone_disconnect", false));
        Set<String> scheduled = new HashSet<>();
        // Alarms carry the chime key as their action, which is how the set of scheduled chimes is
        // read back.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        Set<String> expected = new HashSet<>();
        expected.add("hourly_chime_full_hour_pattern");
        expected.add("hourly_chime_minutes_30_pattern");
        // The full-hour chime and the sound-only 30-minute chime are scheduled, and the 15-minute
        // chime stored as "0" is not.
        assertEquals(expected, scheduled);
    }

    @Test
    public void metaAnswersTheAskingNodeWithVersionSoundsAndVoices() throws Exception {
        // The answer goes back to the asking node, so that node has to be known to the link.
        WearableLink.addNode(new Node("phone", true));
        // has_speaker in the answer comes from this system feature.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.audio.output", true);
        File upload = new File(app.getDir("user_sounds", Context.MODE_PRIVATE), "bell.ogg");
        // An empty file is enough for it to be listed among the user sounds.
        new FileOutputStream(upload).close();

        ShadowTextToSpeech.addVoice(new Voice("de-de", Locale.GERMANY, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));

        receive("/meta", null);
        // The answer goes out once the speech engine the handler creates reports ready.
        for (int i = 0; i < 250 && service.tts == null; i++) {
            // The loop gives up after 250 sleeps of 20 ms, five seconds in all; if tts is still
            // null then, the next line fails.
            Thread.sleep(20);
        }
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        WearableLink.SentMessage answer = WearableLink.getSentMessages().get(0);
        assertEquals("phone", answer.nodeId);
        assertEquals("/meta", answer.path);
        JSONObject json = new JSONObject(new String(answer.data, StandardCharsets.UTF_8));
        assertTrue(json.has("app_version_code"));
        assertTrue(json.getBoolean("has_speaker"));
        // user_sounds maps the name without its extension, "bell", to the provider URI of
        // bell.ogg.
        assertEquals(UploadFilesContentProvider.buildUserSoundUri("bell.ogg"), json.getJSONObject("user_sounds").getString("bell"));
        // The voice's Locale.GERMANY is reported by its language code only.
        assertEquals("de", json.getJSONArray("tts_voices").getJSONObject(0).getString("locale_language"));
    }

    @Test
    public void ttsStartsTheServiceWhichSpeaksTheText() throws Exception {
        receive("/tts", new JSONObject().put("text", "Hello").put("language_code", "de").toString());

        Intent intent = nextStartedService(TtsService.class);
        // The handler only queues the start; the test runs the service itself and then reports the
        // engine ready.
        Robolectric.buildService(TtsService.class, intent).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
        assertEquals("de", shadowOf(tts).getCurrentLanguage().getLanguage());
    }

    @Test
    public void deleteSoundRemovesTheUploadedFile() throws Exception {
        // The delete arrives as a provider URI, so the provider must be registered for it to reach
        // the file.
        Robolectric.setupContentProvider(UploadFilesContentProvider.class, "com.example.wear.feelthewear.providers.UploadFilesProvider");
        File upload = new File(app.getDir("user_sounds", Context.MODE_PRIVATE), "bell.ogg");
        new FileOutputStream(upload).close();

        receive("/delete_sound", UploadFilesContentProvider.buildUserSoundUri("bell.ogg"));

        assertFalse(upload.exists());
    }

    @Test
    public void feelFollowsTheWatchBehaviourWhileTheScreenIsOnOrWhileCharging() {
        // With these two codes, a feel while the screen is on is dropped and a feel while charging
        // becomes one 250 ms pulse, as the asserts below show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("watch_screen_on_behaviour", "1")
                .putString("watch_charging_behaviour", "2").commit();

        receive("/feel", "0;300;100;300");
        // Robolectric's PowerManager starts out interactive, so this first feel counts as
        // screen-on.
        assertNull(shadowOf(vibrator()).getPattern());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        receive("/feel", "0;300;100;300");
        assertArrayEquals(new long[] {0, 300, 100, 300}, shadowOf(vibrator()).getPattern());

        // Sticky, so the plug state can be read later by code that was not registered when it was
        // sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        receive("/feel", "0;300;100;300");
        assertArrayEquals(new long[] {0, 250}, shadowOf(vibrator()).getPattern());
    }

    @Test
    public void payloadFieldsMayBeMissingOrMalformed() throws Exception {
        // A pattern of one value plays no vibration.
        receive("/feel", "500$$");
        assertNull(shadowOf(vibrator()).getPattern());
        // A volume that does not parse falls back to -1, and an empty pattern does not stop the
        // sound from starting.
        receive("/feel", "$content://sounds/bell$loud");
        assertEquals(-1, nextStartedService(SoundPlayerService.class).getIntExtra(EXTRA_SOUND_VOLUME, 0));

        // A /tts message without text starts no TtsService.
        receive("/tts", new JSONObject().put("language_code", "de").toString());
        assertNull(nextStartedService(TtsService.class));

        // A pause of -1 plays the ring pattern once: nothing is appended and the repeat index is
        // -1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone_call_repeat_vibration_pause", "-1").commit();
        receive("/phone_call", new JSONObject().put("state", "RINGING").put("vibrate_pattern", "0;400;200;400").toString());
        assertArrayEquals(new long[] {0, 400, 200, 400}, shadowOf(vibrator()).getPattern());
        assertEquals(-1, shadowOf(vibrator()).getRepeat());
        // An object without a state counts as not RINGING, so it stops the call too.
        receive("/phone_call", "{}");
        assertEquals("sk.sampledev.wear.feelthewear.action.STOP_PHONE_CALL", nextStartedService(SoundPlayerService.class).getAction());
    }
}
