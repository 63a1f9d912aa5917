/*
 * Task that waits for the user's "vibration_delay" preference and then asks WatchDataSenderService
 * to start text-to-speech for one notification. The wait blocks whichever thread runs it.
 */
package sk.melvadex.wear.feelthewear;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

final class DelayedWatchDataTask implements Runnable {

    private final MyNotificationListenerService service;
    private final int notificationId;
    private final String notificationKey;
    private final String packageName;

    DelayedWatchDataTask(MyNotificationListenerService service, String packageName, String notificationKey, int notificationId) {
        this.service = service;
        this.packageName = packageName;
        this.notificationKey = notificationKey;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        int vibrationDelayInMs = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        try {
            // The delay is stored as a string. A value that cannot be parsed is caught and leaves
            // the delay at 0. Example: "1500" waits 1.5 s, while "abc" or "-5" starts at once.
            String vibrationDelayStr = prefs.getString("vibration_delay", "0");
            vibrationDelayInMs = Integer.parseInt(vibrationDelayStr);
        } catch (NumberFormatException | NullPointerException ignored) {
        }

        if (vibrationDelayInMs > 0) {
            try {
                Thread.sleep(vibrationDelayInMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        WatchDataSenderService.startTts(service, packageName, notificationKey, notificationId, false);
    }
}
