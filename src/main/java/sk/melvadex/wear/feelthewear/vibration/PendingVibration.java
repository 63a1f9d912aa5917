/*
 * Holds a vibration pattern, a sound URI and a volume until call() forwards them to
 * WatchDataSenderService.startSendFeel. The context is held only through a weak reference, so
 * call() passes whatever that reference still returns.
 */
package sk.melvadex.wear.feelthewear.vibration;

import android.content.Context;

import java.lang.ref.WeakReference;

import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

public final class PendingVibration implements VibrationSender {
    private long[] pattern;
    private String soundUri;
    private int soundVolume;
    /**
     * Weak, so this object does not keep the context alive; get() may return null once the context
     * has been collected.
     */
    private WeakReference<Context> contextRef;

    public PendingVibration(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final void setVibration(long[] pattern, String soundUri, int soundVolume) {
        this.pattern = pattern;
        this.soundUri    = soundUri;
        this.soundVolume = soundVolume;
    }

    @Override
    public final void call() {
        // Sends the last values given to setVibration. Before any such call, pattern and soundUri
        // are null.
        WatchDataSenderService.startSendFeel(contextRef.get(), pattern, soundUri, soundVolume);
    }
}
