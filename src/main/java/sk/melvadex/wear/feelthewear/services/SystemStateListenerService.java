/*
 * Keeps a long-running service alive only while a screen timeout or a battery sound is configured,
 * and registers the matching broadcast receivers. startOrStopService decides from preferences
 * whether to start or stop the service. Each start command re-reads the same preferences and
 * registers or unregisters ScreenOnReceiver and BatteryReceiver, so repeated starts never register
 * a receiver twice. The battery fields are shared with BatteryReceiver, which reads and writes
 * them on each battery broadcast and stores them under the KEY_ constants.
 */
package sk.melvadex.wear.feelthewear.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class SystemStateListenerService extends Service {
    /**
     * BatteryReceiver stores the last battery state in preferences under these keys, so the state
     * survives the service being recreated.
     */
    static final String KEY_LAST_BATTERY_LEVEL = "sk.sampledev.wear.feelthewear.SystemStateListenerService.KEY_LAST_BATTERY_LEVEL";
    static final String KEY_LAST_BATTERY_STATUS = "sk.sampledev.wear.feelthewear.SystemStateListenerService.KEY_LAST_BATTERY_STATUS";
    static final String KEY_LAST_PLUGGED_TYPE = "sk.sampledev.wear.feelthewear.SystemStateListenerService.KEY_LAST_PLUGGED_TYPE";
    static final String KEY_CHARGED_SINCE_LAST_LOW_BATTERY = "sk.sampledev.wear.feelthewear.SystemStateListenerService.KEY_CHARGED_SINCE_LAST_LOW_BATTERY";
    /**
     * The last battery state, compared by BatteryReceiver against each broadcast to detect
     * transitions.
     */
    int lastBatteryLevel;
    int lastBatteryStatus;
    int lastPluggedType;
    boolean chargedSinceLowBattery;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver batteryReceiver;

    {
        // A level of -1 tells BatteryReceiver to load the saved values from preferences on its
        // first broadcast.
        lastBatteryLevel = -1;
        lastBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
        lastPluggedType = -1;
        // Starts true, so a first low-battery reading is allowed to play its sound.
        chargedSinceLowBattery = true;
    }

    public static void startOrStopService(final Context context) {
        final Intent intent = new Intent(context, SystemStateListenerService.class);

        // The service stops only when both features are off, for example a timeout of "0" and all
        // three sound URIs set to "0".
        if (!isScreenTimeoutSet(context) && !hasSoundEnabled(context)) {
            context.stopService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static boolean isScreenTimeoutSet(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String screenTimeOutValue = prefs.getString("watch_screen_time_out", "0");
        // Any value other than "0" counts as set, including "-1" for a screen wake lock without a
        // timeout.
        return (!"0".equals(screenTimeOutValue));
    }

    private static boolean hasSoundEnabled(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String chargingBeganSound = prefs.getString("watch_notify_charging_starts:sound_uri", "0");
        final String fullyChargedSound = prefs.getString("watch_notify_fully_charged:sound_uri", "0");
        final String batteryLowSound = prefs.getString("watch_notify_battery_low:sound_uri", "0");

        // True when at least one of the three battery sounds is something other than "0".
        return !(("0".equals(chargingBeganSound)) && ("0".equals(fullyChargedSound)) && ("0".equals(batteryLowSound)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        if (null != batteryReceiver) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Checked on every start command, so calling startOrStopService after a setting changes
        // adds or removes the receivers to match.
        if (isScreenTimeoutSet(this)) {
            if (null == screenReceiver) {
                final IntentFilter screenOnFilter = new IntentFilter();
                screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenReceiver = new ScreenOnReceiver(this);
                registerReceiver(screenReceiver, screenOnFilter);
            }
        } else if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        if (hasSoundEnabled(this)) {
            if (null == batteryReceiver) {
                final IntentFilter batteryChangedFilter = new IntentFilter();
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver gets the
                // current battery state right after it is registered.
                batteryChangedFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                batteryReceiver = new BatteryReceiver(this);
                registerReceiver(batteryReceiver, batteryChangedFilter);
            }
        } else if (null != batteryReceiver) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        // START_STICKY asks the system to recreate the service if it is killed, and the receivers
        // are then registered again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;    // not an IPC service
    }

    /**
     * Only the stored flag is changed; a running service keeps its in-memory flag, because
     * BatteryReceiver reads the stored value only while lastBatteryLevel is still -1.
     */
    public static void resetChargedFlag(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_CHARGED_SINCE_LAST_LOW_BATTERY, false);
        editor.commit();
    }
}
