/*
 * Constant tables: the preference keys of the hourly chime patterns, the matching keys of each
 * chime's sound URI, and fixed vibration patterns.
 */
package sk.melvadex.wear.feelthewear;

import java.util.HashSet;

public final class Patterns {
    public static final class ChimePatternNames {
        /**
         * Holds six keys. Each pattern key plus ":sound_uri" names its entry in soundUriKeys, so a
         * new chime must be added to both sets.
         */
        public static final HashSet<String> patterns = new HashSet<>(4);

        static {
            patterns.add("hourly_chime_full_hour_pattern");
            patterns.add("hourly_chime_minutes_15_pattern");
            patterns.add("hourly_chime_minutes_30_pattern");
            patterns.add("hourly_chime_minutes_45_pattern");
            patterns.add("hourly_chime_every_10_minutes_pattern");
            patterns.add("hourly_chime_every_5_minutes_pattern");
        }

        public static final class ChimeSoundUriKeys {
            public static final HashSet<String> soundUriKeys = new HashSet<>(4);

            static {
                soundUriKeys.add("hourly_chime_full_hour_pattern:sound_uri");
                soundUriKeys.add("hourly_chime_minutes_15_pattern:sound_uri");
                soundUriKeys.add("hourly_chime_minutes_30_pattern:sound_uri");
                soundUriKeys.add("hourly_chime_minutes_45_pattern:sound_uri");
                soundUriKeys.add("hourly_chime_every_10_minutes_pattern:sound_uri");
                soundUriKeys.add("hourly_chime_every_5_minutes_pattern:sound_uri");
            }
        }
    }


    /**
     * Values follow the Android vibration pattern form: a delay before vibrating, then alternating
     * on and off times in milliseconds. For example, doublePulse means no delay, 500 ms on, 250 ms
     * off, then 500 ms on.
     */
    public static final class VibrationPatterns {
        public static final long[] singlePulse       = {0L, 500L};
        public static final long[] doublePulse       = {0L, 500L, 250L, 500L};
        public static final long[] triplePulse       = {0L, 500L, 250L, 500L, 250L, 500L};
        public static final long[] shortSinglePulse  = {0L, 250L};
        public static final long[] shortDoublePulse  = {0L, 250L, 125L, 250L};
        public static final long[] shortTriplePulse  = {0L, 250L, 125L, 250L, 125L, 250L};
        public static final long[] tinySinglePulse   = {0L, 125L};
    }
}
