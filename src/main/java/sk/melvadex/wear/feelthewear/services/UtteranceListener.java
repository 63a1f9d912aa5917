/*
 * Reacts to TextToSpeech progress on behalf of TtsService. When an utterance begins it starts
 * shake detection, and when one finishes or is stopped it restores the volume and then either ends
 * shake detection or keeps the device awake for a short time. The preference checks here match
 * those in TtsService.onShakeDetected.
 */
package sk.melvadex.wear.feelthewear.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.UtteranceProgressListener;

import com.sensor.shake.detection.SensorDetectionManager;

import sk.melvadex.wear.feelthewear.utils.audio.AudioHelper;

final class UtteranceListener extends UtteranceProgressListener {
    final TtsService service;

    UtteranceListener(final TtsService service) {
        this.service = service;
    }

    /**
     * An utterance error is not handled here.
     */
    public final void onError(final String utteranceId) {
    }

    @Override
    public final void onStart(String utteranceId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Detection starts only when shake-to-stop is enabled, which is the default.
        if (prefs.getBoolean("tts_shake_to_stop", true)) {
            service.startShakeDetection();
        }
    }

    @Override
    public final void onDone(final String utteranceId) {
        AudioHelper.restoreVolume(service);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

        final boolean waitUntilShake = prefs.getBoolean("tts_wait_until_shake", false);
        final boolean shakeToReadAgain = prefs.getBoolean("tts_shake_to_read_again", false);

        // Detection ends only when shaking is used just to stop speech; when waiting for a shake
        // or shake-to-read-again is on, or shake-to-stop is off, TtsService.keepAwake holds a
        // 10-second lock instead.
        if (prefs.getBoolean("tts_shake_to_stop", true) && !waitUntilShake && !shakeToReadAgain) {
            SensorDetectionManager.InstanceHolder.getInstance().stopDetection(service);
        } else {
            TtsService.keepAwake(service);
        }
    }

    @Override
    public final void onStop(final String utteranceId, final boolean interrupted) {
        super.onStop(utteranceId, interrupted);

        // Reached after tts.stop(), for example from a shake, and it restores the volume the same
        // way as onDone.
        AudioHelper.restoreVolume(service);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

        final boolean waitUntilShake = prefs.getBoolean("tts_wait_until_shake", false);
        final boolean shakeToReadAgain = prefs.getBoolean("tts_shake_to_read_again", false);

        // The same choice as in onDone: end detection, or keep the device awake for 10 seconds so
        // a shake can still replay the text.
        if (prefs.getBoolean("tts_shake_to_stop", true) && !waitUntilShake && !shakeToReadAgain) {
            SensorDetectionManager.InstanceHolder.getInstance().stopDetection(service);
        } else {
            TtsService.keepAwake(service);
        }
    }
}
