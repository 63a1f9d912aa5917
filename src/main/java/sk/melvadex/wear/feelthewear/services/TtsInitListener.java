/*
 * Runs when TtsService's shared static TextToSpeech finishes starting, and speaks one phone
 * request. When the "tts_wait_until_shake" preference is on and the request isn't forced, it
 * starts the service's shake detection and keeps the device awake instead of speaking. Speech uses
 * the request's language or the device default. When the request carries its own volume, the music
 * stream is set to it and speech is routed there.
 */
package sk.melvadex.wear.feelthewear.services;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import sk.melvadex.wear.feelthewear.utils.audio.AudioHelper;

/**
 * Speaks one request once the service's TextToSpeech is ready, or, when the user wants to shake
 * first and the request is not forced, waits for the shake that replays it.
 */
final class TtsInitListener implements TextToSpeech.OnInitListener {
    /**
     * UtteranceListener gets its callbacks only for speech that has an utterance id.
     */
    private static final String UTTERANCE_ID = "sk.melvadex.wear.feelthewear.tts";
    private final TtsService service;
    private final boolean force;
    private final String language;
    private final String message;
    private final int volume;

    TtsInitListener(final TtsService service, final boolean force, final String language, final String message, final int volume) {
        this.service = service;
        this.force = force;
        this.language = language;
        this.message = message;
        this.volume = volume;
    }

    @Override
    public void onInit(int status) {
        final TextToSpeech tts = TtsService.tts;

        // A failed start or a cleared engine drops the request: nothing is spoken and no shake
        // detection starts.
        if (status != TextToSpeech.SUCCESS || tts == null) {
            return;
        }

        if (!force && PreferenceManager.getDefaultSharedPreferences(service).getBoolean("tts_wait_until_shake", false)) {
            service.startShakeDetection();
            TtsService.keepAwake(service);
            return;
        }

        // The phone sends a language code such as "en", or none for the device's default.
        tts.setLanguage(language != null ? new Locale(language) : Locale.getDefault());

        final Bundle params = new Bundle();
        // applyVolume returns true only for 0..100, so only then does speech go to STREAM_MUSIC,
        // the stream whose volume it just set; with -1 the engine's default stream and the user's
        // volume stay as they are.
        if (AudioHelper.applyVolume(service, volume)) {
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
        }
        // QUEUE_FLUSH cuts off anything still speaking or queued, so the newest request replaces
        // the old ones.
        tts.speak(message, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID);
    }
}
