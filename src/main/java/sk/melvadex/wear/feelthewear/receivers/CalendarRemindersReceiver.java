/*
 * Handles calendar event reminder broadcasts. It applies the same suppression check and
 * pattern/sound lookup that the notification listener uses, under a fixed settings key for
 * calendar reminders. It then hands the slow work to a CalendarReminderTask on a new thread while
 * a timed partial wake lock is held. It returns early, doing nothing, when the broadcast is not a
 * reminder, when the reminder is suppressed, or when neither a pattern nor a sound is configured.
 */
package sk.melvadex.wear.feelthewear.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import sk.melvadex.wear.feelthewear.MyNotificationListenerService;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistory;
import sk.melvadex.wear.feelthewear.model.data.VibrationHistoryStore;
import sk.melvadex.wear.feelthewear.model.dtos.Recyclable;

public class CalendarRemindersReceiver extends BroadcastReceiver {

    /**
     * Created on the first handled reminder and then reused. CalendarReminderTask writes its log
     * entry through it.
     */
    VibrationHistory vibrationHistory;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent == null || !CalendarContract.ACTION_EVENT_REMINDER.equals(intent.getAction()))
            return;

        if (vibrationHistory == null) {
            vibrationHistory = new VibrationHistoryStore(context);
        }

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final AppSettings settings = new PreferenceSettings(context, "sk.samplecoder.ftw.calendar.reminders");

        boolean suppressed = MyNotificationListenerService.shouldSuppressVibration(context, pref, settings, "sk.samplecoder.ftw.calendar.reminders", null, 0);

        if (suppressed)
            return;

        Recyclable notificationConfig = MyNotificationListenerService.resolveSoundConfig(context, pref, settings, "sk.samplecoder.ftw.calendar.reminders", null);

        String vibrationPattern = null;
        String soundUri = null;
        int soundVolume = -1;

        // The fields are copied into locals before recycle(), so nothing reads the object after it
        // has been handed back.
        if (notificationConfig != null) {
            vibrationPattern = notificationConfig.pattern;
            soundUri = notificationConfig.soundUri;
            soundVolume = notificationConfig.soundVolume;
            notificationConfig.recycle();
        }

        // An empty pattern counts as no pattern. For example, pattern "" with a null sound URI
        // returns here.
        if ((vibrationPattern == null || vibrationPattern.length() == 0) && soundUri == null)
            return;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sk.samplecoder.wear.feelthewear");
        // The 7000 ms timeout covers the task's connect, its node query of up to 2 s and the
        // configured delay. The lock releases itself when the timeout ends.
        wakeLock.acquire(7000);

        final GoogleApiClient apiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();

        // onReceive must return quickly, so the blocking connect and the sleep run on their own
        // thread.
        Thread thread = new Thread(new CalendarReminderTask(this, apiClient, pref, vibrationPattern, context, soundUri, soundVolume, intent));
        thread.start();

    }

}
