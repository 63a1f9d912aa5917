/*
 * Captures a notification's title, text, id and preferences so that
 * MyNotificationListenerService.sendToWatch can be called with them later, on whichever thread
 * runs this task.
 */
package sk.melvadex.wear.feelthewear;

import android.content.Context;
import android.content.SharedPreferences;

final class NotificationRunnable implements Runnable {

    private final Context service;
    private final int notificationId;
    private final String title;
    private final String text;
    private final SharedPreferences prefs;
    private final String packageName;

    NotificationRunnable(Context service, String packageName, String title, String text, int notificationId, SharedPreferences prefs) {
        this.service = service;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.notificationId = notificationId;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        // The stored context is used at run time, not at construction, so it must still be usable
        // when the task runs.
        MyNotificationListenerService.sendToWatch(service, title, text, notificationId, prefs);
    }
}
