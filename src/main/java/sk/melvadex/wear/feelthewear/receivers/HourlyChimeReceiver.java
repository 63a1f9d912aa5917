/*
 * Plays timed chimes and keeps their one-shot alarms armed. Each chime is identified by a
 * preference key that is also used as the broadcast action. The key's value holds the vibration
 * pattern and key + ":sound_uri" holds the sound, with "0" meaning unset for both. onReceive
 * re-arms the next alarm through scheduleChime, then vibrates and/or starts the sound unless quiet
 * hours apply or the connection mode is not 0. scheduleAllChimes arms or cancels the alarm for
 * every listed key, so it must run once to start the chain that each firing then continues.
 */
package sk.melvadex.wear.feelthewear.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Set;

import sk.melvadex.wear.feelthewear.ChimeConstants;
import sk.melvadex.wear.feelthewear.ChimeUtils;
import sk.melvadex.wear.feelthewear.PatternVibrator;
import sk.melvadex.wear.feelthewear.services.SoundPlayerService;
import sk.melvadex.wear.feelthewear.services.WearDataListenerService;

public class HourlyChimeReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        // The action carries the chime key that scheduleChime set on the alarm intent.
        String chimeKey = intent.getAction();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if(chimeKey == null || sharedPreferences == null) {
            return; //cannot do anything more
        }

        String patternText = sharedPreferences.getString(chimeKey, "0");
        String soundFileUri = sharedPreferences.getString(chimeKey + ":sound_uri", "0");

        // When both pattern and sound are unset the chime is off: no alarm is re-armed, so the
        // chain for this key ends here.
        if("0".equals(patternText) && "0".equals(soundFileUri)) {
            return; // hourly chime off
        }

        //schedule next chime
        HourlyChimeReceiver.scheduleChime(context, sharedPreferences, chimeKey);

        //check quiet hours
        boolean inQuietHours = false;
        // The next alarm is already armed before these checks, so a chime silenced by quiet hours
        // or by the connection mode still fires again at its next slot.
        if(sharedPreferences != null){

            Set<String> quietHoursDays = sharedPreferences.getStringSet("quiet_hours_days", null);
            if(quietHoursDays != null && quietHoursDays.size() > 0) {
                Calendar calendar = Calendar.getInstance();
                // Calendar numbers days from Sunday = 1 to Saturday = 7, so the stored day set is
                // compared against the strings "1" to "7".
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                if(quietHoursDays.contains(Integer.toString(currentDayOfWeek))) {
                    // Times are minutes since midnight, so 23:30 gives 23 * 60 + 30 = 1410.
                    int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

                    String quietHoursStartTime = sharedPreferences.getString("quiet_hours_start_time", "22:00");
                    // The stored text is split at ':' into hours and minutes, so the default
                    // "22:00" gives 22 * 60 + 0 = 1320 and "7:00" gives 420.
                    String[] chunks = quietHoursStartTime.split(":");
                    int startHours = Integer.parseInt(chunks[0]);
                    int startMinutes = Integer.parseInt(chunks[1]);
                    int startTime = startHours *60 + startMinutes;


                    String quietHoursUntilTime = sharedPreferences.getString("quiet_hours_until_time","7:00");
                    chunks = quietHoursUntilTime.split(":");
                    int untilHours = Integer.parseInt(chunks[0]);
                    int untilMinutes = Integer.parseInt(chunks[1]);
                    int untilTime = untilHours * 60 + untilMinutes;

                    // Both ends are inclusive. With the defaults, start 1320 is after until 420,
                    // so the window wraps past midnight: 23:30 (1410) and 6:00 (360) are quiet,
                    // while 12:00 (720) is not.
                    if(startTime <= untilTime) { //quiet hours in single day
                        if(currentTime >= startTime && currentTime <= untilTime) {
                            inQuietHours = true;
                        }
                    } else { //quiet hours across days
                        if(currentTime >= startTime || currentTime <= untilTime) {
                            inQuietHours = true;
                        }
                    }
                }
            }
        }

        // Vibration and sound are both skipped in quiet hours and whenever ConnectionMode.getMode
        // returns anything but 0.
        if(!inQuietHours && ChimeUtils.ConnectionMode.getMode(context) == 0) {

            if (!"0".equals(patternText)) { //check if there is user selected pattern to play
                long repeat;
                long[] pattern = null;
                boolean patternLoaded = true;
                // Text containing ';' is a full custom pattern; any other text is read as a number
                // whose value selects one of the cases below.
                if (patternText.contains(";")) { //custom pattern
                    pattern = ChimeUtils.PatternUtils.parsePattern(patternText);
                    repeat = 0;
                } else {
                    try {
                        repeat =  Long.parseLong(patternText);
                    } catch (NumberFormatException e) {
                        patternLoaded = false; //will be skipped
                        repeat = 0;
                    }

                }

                if (patternLoaded) {
                    // A positive number n becomes {0, n}, so "500" gives {0, 500}. -1 and -2 pick
                    // two fixed built patterns. Zero, any other negative value, or a custom
                    // pattern that parsePattern returned as null leaves nothing to play.
                    if (repeat > 0) { //single vibration of given length
                        pattern = new long[] {0,repeat};
                    } else if (repeat == -1L) {
                        pattern = ChimeUtils.PatternUtils.buildPattern(187L, 375L);
                    } else if (repeat == -2L) {
                        pattern = ChimeUtils.PatternUtils.buildPattern(250L, 500L);
                    } else if (pattern == null) { //corrupted pattern
                        patternLoaded = false;
                    }
                }

                if (patternLoaded) {

                    WearDataListenerService.vibrateWatch(context, pattern);

                    PatternVibrator coupledVibrator = new PatternVibrator(context, pattern);
                    coupledVibrator.vibrate();
                }
            }


            //play sound if selected
            if(!"0".equals(soundFileUri)) {

                // The chime's own volume wins; a negative value falls back to the shared volume,
                // which is -1 when never set and is passed on as is.
                int globalVolume = sharedPreferences.getInt("custom_sound_volume_value", -1);

                int volumeLevel = sharedPreferences.getInt("hourly_chime_custom_sound_volume_value", -1);

                if(volumeLevel < 0) {
                    volumeLevel = globalVolume;
                }

                SoundPlayerService.sendPlaySoundIntent(context, Uri.parse(soundFileUri), volumeLevel, false);

            }
        }
    }




    /**
     * Schedules the next alarm for the given chime key, or cancels it when the chime is off.
     * @param context - android context
     * @param sharedPreferences - app shared preferences
     * @param chimeKey - constant string with chime key
     */
    private static void scheduleChime(Context context, SharedPreferences sharedPreferences, String chimeKey) {
        if(sharedPreferences == null || chimeKey == null) return;

        // Both preferences are read again here, so a chime that has been switched off is cancelled
        // instead of re-armed.
        String soundFileUri = sharedPreferences.getString(chimeKey + ":sound_uri", "0");
        String patternText = sharedPreferences.getString(chimeKey, "0");


        // Every PendingIntent uses request code 0, so only the action tells them apart; each key
        // therefore owns its own alarm.
        Intent chimeIntent = new Intent(context, HourlyChimeReceiver.class);
        chimeIntent.setAction(chimeKey); //chime key identifies the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling needs a PendingIntent that matches the one used to arm the alarm; the same
        // class and action make it match.
        if("0".equals(patternText) && "0".equals(soundFileUri)) {
            //disable alarm
            PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, chimeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntentAlarm);
        } else {
            // The next slot is built from the current time with seconds zeroed.
            // Calendar.getInstance is lenient, so setting HOUR_OF_DAY to 24 rolls over to 0 on the
            // next day.
            Calendar nextHourlyChime = Calendar.getInstance();
            nextHourlyChime.set(Calendar.SECOND, 0);
            nextHourlyChime.set(Calendar.MILLISECOND, 0);
            // Keys are matched by prefix. For the full hour, 14:37 becomes 15:00:00.
            if (chimeKey.startsWith("hourly_chime_full_hour_pattern")) { //every hour

                nextHourlyChime.set(Calendar.MINUTE, 0);
                nextHourlyChime.set(Calendar.HOUR_OF_DAY, nextHourlyChime.get(Calendar.HOUR_OF_DAY) + 1);
            } else if (chimeKey.startsWith("hourly_chime_minutes_15_pattern")) { // at minute 15
                // At exactly 14:15 the minute is already 15, so the alarm moves to 15:15 and a
                // chime does not re-arm for the minute it is firing in; the minute 30 and 45
                // branches follow the same rule.
                if (nextHourlyChime.get(Calendar.MINUTE) >= 15) {
                    nextHourlyChime.set(Calendar.HOUR_OF_DAY, nextHourlyChime.get(Calendar.HOUR_OF_DAY) + 1);
                }
                nextHourlyChime.set(Calendar.MINUTE, 15);

            } else if (chimeKey.startsWith("hourly_chime_minutes_30_pattern")) { // at minute 30
                if (nextHourlyChime.get(Calendar.MINUTE) >= 30) {
                    nextHourlyChime.set(Calendar.HOUR_OF_DAY, nextHourlyChime.get(Calendar.HOUR_OF_DAY) + 1);
                }
                nextHourlyChime.set(Calendar.MINUTE, 30);

            } else if (chimeKey.startsWith("hourly_chime_minutes_45_pattern")) { // at minute 45
                if (nextHourlyChime.get(Calendar.MINUTE) >= 45) {
                    nextHourlyChime.set(Calendar.HOUR_OF_DAY, nextHourlyChime.get(Calendar.HOUR_OF_DAY) + 1);
                }
                nextHourlyChime.set(Calendar.MINUTE, 45);

            } else if (chimeKey.startsWith("hourly_chime_every_10_minutes_pattern")) { // every 10 minutes
                // Rounds up to the next multiple of ten strictly after now: at 14:37 the sum is 47
                // and the result 40, while at 14:40 it is 50.
                int currentMinute = nextHourlyChime.get(Calendar.MINUTE) + 10;
                int nextMinute = currentMinute - (currentMinute % 10);

                // For example, at 14:50 the slot 60 is the full hour; with that chime set it
                // becomes 70, which the steps below turn into 15:10.
                if ((nextMinute % 60 == 0 && (!"0".equals(sharedPreferences.getString("hourly_chime_full_hour_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_full_hour_pattern:sound_uri", "0"))))
                        || (nextMinute % 60 == 30 && (!"0".equals(sharedPreferences.getString("hourly_chime_minutes_30_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_minutes_30_pattern:sound_uri", "0")))))  {
                    //skip 10 minutes when the full hour or half hour chime is set
                    nextMinute += 10;
                }

                // Values of 60 or more move to the next hour and keep the remainder as the minute.
                if (nextMinute >= 60) {
                    nextHourlyChime.set(Calendar.HOUR_OF_DAY, nextHourlyChime.get(Calendar.HOUR_OF_DAY) + 1);
                }
                nextHourlyChime.set(Calendar.MINUTE, nextMinute % 60);

            } else if (chimeKey.startsWith("hourly_chime_every_5_minutes_pattern")) { //every 5 minutes
                // Same rounding in steps of five: 14:37 gives 42 and then 40.
                int currentMinute = nextHourlyChime.get(Calendar.MINUTE) + 5;
                int nextMinute = currentMinute - (currentMinute % 5);

                //skip minutes already covered by another chime
                while ((nextMinute % 60 == 0 && (!"0".equals(sharedPreferences.getString("hourly_chime_full_hour_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_full_hour_pattern:sound_uri", "0"))))
                        || (nextMinute % 60 == 15 && (!"0".equals(sharedPreferences.getString("hourly_chime_minutes_15_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_minutes_15_pattern:sound_uri", "0"))))
                        || (nextMinute % 60 == 30 && (!"0".equals(sharedPreferences.getString("hourly_chime_minutes_30_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_minutes_30_pattern:sound_uri", "0"))))
                        || (nextMinute % 60 == 45 && (!"0".equals(sharedPreferences.getString("hourly_chime_minutes_45_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_minutes_45_pattern:sound_uri", "0"))))
                        || (nextMinute % 10 == 0 && (!"0".equals(sharedPreferences.getString("hourly_chime_every_10_minutes_pattern", "0"))
                        || !"0".equals(sharedPreferences.getString("hourly_chime_every_10_minutes_pattern:sound_uri", "0"))))) {
                    // Each step tests the new slot again against every other chime, so at 14:37,
                    // with the ten-minute and minute-45 chimes set, the slot goes 40, 45, 50 and
                    // stops at 55.
                    nextMinute += 5;
                }

                if (nextMinute >= 60) {
                    nextHourlyChime.set(Calendar.HOUR_OF_DAY, nextHourlyChime.get(Calendar.HOUR_OF_DAY) + 1);
                }
                nextHourlyChime.set(Calendar.MINUTE, nextMinute % 60);
            } else { // unknown chime key
                // An unrecognised key arms nothing, though the branch above still cancels it when
                // it is off.
                return;
            }


            // FLAG_CANCEL_CURRENT replaces any PendingIntent already registered for this key
            // before the new alarm is set.
            PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, chimeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Alarms are exact and wake the device; from API level M the AllowWhileIdle
                // variant also lets them fire during Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextHourlyChime.getTimeInMillis(), pendingIntentAlarm);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextHourlyChime.getTimeInMillis(), pendingIntentAlarm);
            }
        }
    }

    /**
     * Schedules alarms for all hourly chime keys.
     * @param context - android context
     */
    public static void scheduleAllChimes(Context context) {
        if(context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Each key is armed or cancelled from its current preferences, so calling this again
            // after settings change brings every alarm back in line with them.
            for(String chimeKey : ChimeConstants.ChimeKeys.ALL_KEYS) {
                scheduleChime(context, preferences, chimeKey);
            }
        }
    }

}
