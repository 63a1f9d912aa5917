/*
 * An ActionCallback that also accepts a vibration pattern, a sound URI and a volume to act on.
 */
package sk.melvadex.wear.feelthewear.vibration;

import sk.melvadex.android.callback.ActionCallback;

public interface VibrationSender extends ActionCallback {
    void setVibration(long[] pattern, String soundUri, int soundVolume);
}
