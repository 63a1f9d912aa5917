/*
 * Does the blocking work for one calendar reminder off the main thread. It connects the Wearable
 * client, queries the connected nodes, waits for the optional configured delay, and then vibrates
 * the phone and/or starts WatchDataSenderService to play the pattern and sound on the watches, as
 * the "phone_vibrations_behaviour" preference decides. Last, it logs the reminder in the
 * receiver's vibration history and disconnects the client that the receiver built for it.
 */
package sk.melvadex.wear.feelthewear.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

final class CalendarReminderTask implements Runnable {
    private final CalendarRemindersReceiver receiver;
    private final GoogleApiClient apiClient;
    private final SharedPreferences preferences;
    private final String vibrationPattern;
    private final Context context;
    private final String soundUri;
    private final int soundVolume;
    private final Intent intent;

    @Override
    public final void run() {
        // blockingConnect may not run on the main thread, which is why this work sits in a
        // Runnable.
        apiClient.blockingConnect();

        // await caps the node query at 2000 ms, so a slow query can't hold back the reminder for
        // longer than that.
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(apiClient).await(2000, TimeUnit.MILLISECONDS);

        int behaviour = 0;
        int delay = 0;

        // Both values are stored as strings. A non-numeric value throws and is swallowed, which
        // leaves the values not yet parsed at 0. For example, a bad "vibration_delay" leaves both
        // delay and behaviour at 0, because behaviour is parsed second.
        try {
            delay = Integer.parseInt(preferences.getString("vibration_delay", "0"));
            behaviour = Integer.parseInt(preferences.getString("phone_vibrations_behaviour", "0"));
        } catch (RuntimeException ex) {
            // just ignored
        }

        // The delay is in milliseconds: "1500" waits 1.5 s before any vibration or send. An
        // interrupt is only logged, and the task goes on.
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A null result skips the local vibration below but is still passed to the sender.
        final long[] vibratePattern = Notifications.PatternFormat.parsePattern(vibrationPattern);

        // Behaviour 1 always vibrates the phone as well as the watch. A repeat index of -1 plays
        // the pattern once.
        if (behaviour == 1 && vibratePattern != null) {
            Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, -1);
        }

        boolean sendFeelSuccess = false;

        // Any node whose id is not "cloud" counts as a watch, so one such node is enough to start
        // the send.
        if (result != null) {
            List<Node> nodes = result.getNodes();
            for (Node node : nodes) {
                String id = node.getId();
                if (!"cloud".equals(id)) {
                    sendFeelSuccess = true;
                }
            }
            // WatchDataSenderService sends to every watch itself, so it is started once.
            if (sendFeelSuccess) {
                WatchDataSenderService.startSendFeel(context, vibratePattern, soundUri, soundVolume);
            }
        }

        // Behaviour 2 vibrates the phone only as a fallback when no watch node was found.
        // Behaviour 0, the default, never vibrates the phone.
        if (behaviour == 2) {
            if (!sendFeelSuccess && vibratePattern != null) {
                Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibratePattern, -1);
            }
        }

        // The event URI string is used as the logged title. It is an empty string when the intent
        // has no data.
        Uri eventUri = intent.getData();
        String eventTitle;
        if (eventUri != null) {
            eventTitle = eventUri.toString();
        } else {
            eventTitle = "";
        }

        receiver.vibrationHistory.logVibration("sk.samplecoder.ftw.calendar.reminders", eventTitle, 0, "",
                0, null, "event_title: ");
        // The client is disconnected only after the send and the log, so it stays connected for
        // the whole run.
        apiClient.disconnect();
    }

    /**
     * All values are captured on the main thread by CalendarRemindersReceiver. The task only reads
     * them.
     */
    CalendarReminderTask(final CalendarRemindersReceiver receiver, final GoogleApiClient apiClient, final SharedPreferences preferences, final String vibrationPattern, final Context context, final String soundUri, final int soundVolume, final Intent intent) {
        this.receiver = receiver;
        this.apiClient = apiClient;
        this.preferences = preferences;
        this.vibrationPattern = vibrationPattern;
        this.context = context;
        this.soundUri = soundUri;
        this.soundVolume = soundVolume;
        this.intent = intent;
    }
}
