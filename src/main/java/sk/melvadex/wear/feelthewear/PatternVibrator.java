/*
 * Holds a pattern given at construction and plays it on demand through the Vibrator system
 * service.
 */
package sk.melvadex.wear.feelthewear;

import android.content.Context;
import android.os.Vibrator;

/**
 * Plays a vibration pattern (off and on times in ms, starting with off) once on this device.
 */
public class PatternVibrator {
    private final Context context;
    private final long[] pattern;

    public PatternVibrator(Context context, long[] pattern) {
        this.context = context;
        this.pattern = pattern;
    }

    public void vibrate() {
        // A null pattern does nothing; the -1 repeat index turns repeating off.
        if (pattern != null) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
        }
    }
}
