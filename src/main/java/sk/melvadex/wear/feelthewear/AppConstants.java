/*
 * Builds app-wide lookup tables once, in static initializers: the set of preference keys stored
 * for the watch, the lists of in-app product ids, and a per-package registry of notification
 * parsers. The watch key set also takes in the chime pattern names and chime sound URI keys from
 * Patterns, so that class is initialised when WatchPrefKeys first loads. The parser registry is
 * filled lazily on the first getHandler call, which supplies the Context. Every later call hands
 * back those same parser instances. EMPTY_PATTERN is a shared one-element vibration pattern.
 */
package sk.melvadex.wear.feelthewear;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import sk.melvadex.wear.feelthewear.parsers.GmailNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.GoogleInboxNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.GoogleMessengerNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.HangoutsNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.NotificationParser;
import sk.melvadex.wear.feelthewear.parsers.PhoneCallsNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.SignalNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.SlackNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.UniversalNotificationParser;
import sk.melvadex.wear.feelthewear.parsers.WhatsappNotificationParser;

public final class AppConstants {

    public final static class WatchPrefKeys {
        /**
         * Held in a set, so a lookup by key costs constant time and a key added twice is kept
         * once. The capacity of 50 is only a starting size, and the set grows past it as needed.
         */
        public final static HashSet<String> WATCH_PREF_KEYS = new HashSet<>(50);

        static {
            // common watch settings
            WATCH_PREF_KEYS.add("watch_screen_on_behaviour");
            WATCH_PREF_KEYS.add("watch_turn_on_screen");
            WATCH_PREF_KEYS.add("watch_screen_time_out");
            WATCH_PREF_KEYS.add("phone_call_repeat_vibration_pause");
            WATCH_PREF_KEYS.add("watch_charging_behaviour");
            WATCH_PREF_KEYS.add("quiet_hours_days");
            WATCH_PREF_KEYS.add("quiet_hours_start_time");
            WATCH_PREF_KEYS.add("quiet_hours_until_time");
            WATCH_PREF_KEYS.add("mute_vibrations");
            WATCH_PREF_KEYS.add("obey_theater_mode");
            WATCH_PREF_KEYS.add("mute_watch_vibrations_when_its_display_is_off");
            WATCH_PREF_KEYS.add("custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("custom_sound_volume_value");
            WATCH_PREF_KEYS.add("quiet_hours_ignore_apps");
            WATCH_PREF_KEYS.add("obey_watch_priority_mode");
            WATCH_PREF_KEYS.add("mute_tts");
            WATCH_PREF_KEYS.add("tts_shake_to_stop");
            WATCH_PREF_KEYS.add("tts_shake_to_read_again");
            WATCH_PREF_KEYS.add("tts_wait_until_shake");

            // chime settings
            WATCH_PREF_KEYS.addAll(Patterns.ChimePatternNames.patterns);
            // The chime keys come from the two lists in Patterns rather than being written out
            // here. Whatever those lists hold when this block runs becomes part of the set.
            WATCH_PREF_KEYS.addAll(Patterns.ChimePatternNames.ChimeSoundUriKeys.soundUriKeys);
            WATCH_PREF_KEYS.add("hourly_chime_custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("hourly_chime_custom_sound_volume_value");

            // phone connection and watch battery notification settings
            WATCH_PREF_KEYS.add("notify_phone_disconnect");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_reconnection");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_show_notification");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_after_wifi_disconnects");
            // Some keys put a colon rather than an underscore before their suffix. They are stored
            // exactly as written, so any lookup must use the same spelling.
            WATCH_PREF_KEYS.add("notify_phone_disconnect:force_in_theater_mode");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_pattern");
            WATCH_PREF_KEYS.add("notify_phone_disconnect:sound_uri");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_custom_sound_volume_value");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_reconnection_pattern");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_reconnection:sound_uri");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_reconnection_custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("notify_phone_disconnect_reconnection:custom_sound_volume_value");
            WATCH_PREF_KEYS.add("watch_notify_charging_starts:sound_uri");
            WATCH_PREF_KEYS.add("watch_notify_charging_starts:custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("watch_notify_charging_starts:custom_sound_volume_value");
            WATCH_PREF_KEYS.add("watch_notify_fully_charged:sound_uri");
            WATCH_PREF_KEYS.add("watch_notify_fully_charged:custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("watch_notify_fully_charged:custom_sound_volume_value");
            WATCH_PREF_KEYS.add("watch_notify_battery_low:sound_uri");
            WATCH_PREF_KEYS.add("watch_notify_battery_low:custom_sound_volume_enabled");
            WATCH_PREF_KEYS.add("watch_notify_battery_low:custom_sound_volume_value");
            WATCH_PREF_KEYS.add("watch_notify_battery_low:battery_level");
        }
    }

    public final static class PremiumSkus {
        /**
         * Three current tier ids, each of which also appears in ALL_PREMIUM_SKUS.
         */
        public final static ArrayList<String> PREMIUM_TIER_SKUS = new ArrayList<>(4);

        /**
         * Full list of product ids, older tiers included, covering every entry of
         * PREMIUM_TIER_SKUS and DEFAULT_PREMIUM_SKUS. It is assigned once, in the static block
         * below.
         */
        public final static ArrayList<String> ALL_PREMIUM_SKUS;

        /**
         * Single-entry list holding the first id of ALL_PREMIUM_SKUS.
         */
        public final static ArrayList<String> DEFAULT_PREMIUM_SKUS;

        static {
            PREMIUM_TIER_SKUS.add("sk.mf.ftw.iap.premium2");
            PREMIUM_TIER_SKUS.add("sk.mf.ftw.iap.premium4");
            PREMIUM_TIER_SKUS.add("sk.mf.ftw.iap.premium6");

            ALL_PREMIUM_SKUS = new ArrayList<>(4);
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium");
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium2");
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium3");
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium4");
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium5");
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium6");
            ALL_PREMIUM_SKUS.add("sk.mf.ftw.iap.FIX_FOR_NULL_PURCHASE_CRASH_AFTER_BUYING_IT_AGAIN");

            DEFAULT_PREMIUM_SKUS = new ArrayList<>(1);
            DEFAULT_PREMIUM_SKUS.add("sk.mf.ftw.iap.premium");
        }
    }

    public final static class NotificationHandlerRegistry {

        /**
         * Maps a package name to the parser used for its notifications. It stays empty until the
         * first getHandler call fills it.
         */
        private final static HashMap<String, NotificationParser> handlersByPackage = new HashMap<>(8);
        /**
         * Parser for any package without an entry in handlersByPackage. It is null until
         * getHandler has run once.
         */
        public static NotificationParser defaultHandler;

        /**
         * Returns the parser registered for packageName, or defaultHandler when there is none. An
         * empty map acts as the "not yet built" flag, so the parsers are created only on the first
         * call. They receive the application context rather than the caller's context. Example: a
         * package missing from the map, such as "a.b", gets the shared
         * UniversalNotificationParser.
         */
        public static NotificationParser getHandler(Context context, final String packageName) {
            if (handlersByPackage.isEmpty()) {
                context = context.getApplicationContext();
                defaultHandler = new UniversalNotificationParser(context);
                // Two package names use the phone-call parser type, each with its own instance.
                handlersByPackage.put("com.example.ftw.phonecall", new PhoneCallsNotificationParser(context));
                handlersByPackage.put("com.example.ftw.phonecall2", new PhoneCallsNotificationParser(context));
                handlersByPackage.put("com.google.android.gm", new GmailNotificationParser(context));
                handlersByPackage.put("com.google.android.apps.inbox", new GoogleInboxNotificationParser(context));
                handlersByPackage.put("com.google.android.talk", new HangoutsNotificationParser(context));
                handlersByPackage.put("com.google.android.apps.messaging", new GoogleMessengerNotificationParser(context));
                handlersByPackage.put("com.whatsapp", new WhatsappNotificationParser(context));
                handlersByPackage.put("org.thoughtcrime.securesms", new SignalNotificationParser(context));
                handlersByPackage.put("com.Slack", new SlackNotificationParser(context));
            }

            // A null packageName is accepted: HashMap.get(null) finds no entry here, so the
            // default parser is returned.
            NotificationParser handler = handlersByPackage.get(packageName);
            if (null == handler)
                handler = defaultHandler;

            return handler;
        }
    }

    /**
     * Pattern holding the single value 0, kept as one static instance rather than allocated at
     * each use.
     */
    public final static long[] EMPTY_PATTERN = new long[]{0};

}
