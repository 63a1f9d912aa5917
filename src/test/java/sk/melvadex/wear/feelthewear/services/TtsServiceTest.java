/*
 * Tests TtsService, which keeps its speech engine in the static field tts, shared by every start.
 * setUp clears that field so each test creates a new engine. The start helper queues the intent
 * through TtsService.start and runs it on a new service instance. Only when no engine existed
 * before does it fire the init callback with SUCCESS, since the shadow engine never reports ready
 * by itself; later starts reuse the ready engine. Results are read from the shadow's last spoken
 * text and current language.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Speech on the watch: the text at its volume, and the shake that waits for it. */
@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TtsService.tts = null;
    }

    private TtsService start(String text, String language, int volume, boolean force) {
        // Read before starting, because the start creates the engine and fills tts.
        boolean newEngine = TtsService.tts == null;
        TtsService.start(app, text, language, volume, force);
        Intent intent = shadowOf(app).getNextStartedService();
        TtsService service = Robolectric.buildService(TtsService.class, intent).create().startCommand(0, 1).get();
        if (newEngine) {
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return service;
    }

    @Test
    public void speaksAtTheVolumeAndPutsTheVolumeBackWhenDone() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at the maximum makes the 40 percent drop and the restore both visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        start("Battery low", null, 40, false);

        assertEquals("Battery low", shadowOf(TtsService.tts).getLastSpokenText());
        // Volume 40 is a share of the maximum; a maximum of 15 gives Math.round(6.0f) = 6.
        assertEquals(Math.round(max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Idling the main looper lets the end of the speech run, after which the saved maximum
        // returns.
        ShadowLooper.idleMainLooper();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aTextWithNoLanguageIsSpokenInTheDefaultLocale() {
        start("Guten Tag", "de", -1, false);
        assertEquals(new Locale("de"), shadowOf(TtsService.tts).getCurrentLanguage());

        // The engine was left in German, yet a null language switches it back to the default
        // locale rather than keeping the last one.
        start("Hello", null, -1, false);
        assertEquals("Hello", shadowOf(TtsService.tts).getLastSpokenText());
        assertEquals(Locale.getDefault(), shadowOf(TtsService.tts).getCurrentLanguage());
    }

    @Test
    public void waitsForAShakeUnlessForced() {
        // With this setting on, a text that is not forced is held until a shake.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tts_wait_until_shake", true).commit();

        TtsService service = start("Meeting", null, -1, false);
        assertNull(shadowOf(TtsService.tts).getLastSpokenText());

        service.onShakeDetected();
        assertEquals("Meeting", shadowOf(TtsService.tts).getLastSpokenText());

        // force true speaks at once even though the shake setting is still on.
        start("Now", null, -1, true);
        assertEquals("Now", shadowOf(TtsService.tts).getLastSpokenText());
    }
}
