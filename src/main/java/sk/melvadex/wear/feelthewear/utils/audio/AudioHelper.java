/*
 * Keeps one saved music volume in static state shared by every caller. applyVolume saves the
 * current level the first time and then sets the stream; restoreVolume writes the saved level back
 * and clears it. Several applies before one restore keep the earliest level, so the level from
 * before the first apply is the one that comes back.
 */
package sk.melvadex.wear.feelthewear.utils.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Sets the music stream to a sound's own volume and puts the user's volume back afterwards.
 */
public final class AudioHelper {
    /**
     * The music volume before the first applyVolume since the last restore, or -1.
     */
    private static int savedVolume = -1;

    /**
     * Sets the music stream to the given percentage of its maximum and returns true; a value
     * outside 0..100 (-1: no own volume) changes nothing and returns false.
     */
    public static synchronized boolean applyVolume(Context context, int percent) {
        if (percent < 0 || percent > 100) {
            return false;
        }
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // The level is rounded from the stream's maximum: a maximum of 15 at 50% gives 7.5, which
        // rounds to 8. Flags 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent / 100f), 0);
        return true;
    }

    public static synchronized void restoreVolume(Context context) {
        if (savedVolume != -1) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            savedVolume = -1;
        }
    }
}
