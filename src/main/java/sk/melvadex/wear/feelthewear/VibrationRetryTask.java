/*
 * Captures every argument of MyNotificationListenerService.sendAndScheduleRepeat at construction
 * and passes them through unchanged when run. The work can therefore be handed to another thread
 * as a plain Runnable, and it reads no shared state when it starts.
 */
package sk.melvadex.wear.feelthewear;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One repeat of a notification's vibration. MyNotificationListenerService.sendAndScheduleRepeat
 * blocks on the Wearable connection, so the repeat receiver runs this on its own thread.
 */
final class VibrationRetryTask implements Runnable {

    private final Context context;
    private final String packageName;
    private final String pattern;
    private final String soundUri;
    private final int soundVolume;
    private final SharedPreferences prefs;
    private final String title;
    private final int sbnId;
    private final String category;
    private final int retries;
    private final String contactName;
    private final String bundleDump;

    /**
     * Several parameters share a type (String, int), so a swapped argument compiles without
     * warning; keep the order in step with sendAndScheduleRepeat.
     */
    VibrationRetryTask(Context context, String packageName, String pattern, String soundUri, int soundVolume, SharedPreferences prefs, String title, int sbnId, String category, int retries, String contactName, String bundleDump) {
        this.context = context;
        this.packageName = packageName;
        this.pattern = pattern;
        this.soundUri = soundUri;
        this.soundVolume = soundVolume;
        this.prefs = prefs;
        this.title = title;
        this.sbnId = sbnId;
        this.category = category;
        this.retries = retries;
        this.contactName = contactName;
        this.bundleDump = bundleDump;
    }

    @Override
    public final void run() {
        // Runs on whatever thread executes the task; a failure here ends that repeat only.
        MyNotificationListenerService.sendAndScheduleRepeat(context, packageName, pattern, soundUri, soundVolume, prefs, title, sbnId, category, retries, contactName, bundleDump);
    }
}
