/*
 * Aliases the sets held by Patterns.ChimePatternNames under the key names the watch side uses.
 * Nothing is copied, so these fields are the same set objects and show whatever Patterns holds.
 */
package sk.melvadex.wear.feelthewear;

import java.util.Set;

/**
 * The chime preference keys as the watch side names them; the sets are the ones Patterns holds.
 */
public final class ChimeConstants {
    public static final class ChimeKeys {
        /**
         * The chime pattern keys.
         */
        public static final Set<String> KEYS = Patterns.ChimePatternNames.patterns;
        /**
         * The keys an alarm is scheduled for: the pattern keys only, because HourlyChimeReceiver
         * matches a key by its prefix and a ":sound_uri" key would match too.
         */
        public static final Set<String> ALL_KEYS = KEYS;

        /**
         * Kept apart from ALL_KEYS, so the sound keys never get an alarm of their own.
         */
        public static final class TickChime {
            /**
             * The chime sound keys, each a pattern key with ":sound_uri" appended.
             */
            public static final Set<String> KEYS = Patterns.ChimePatternNames.ChimeSoundUriKeys.soundUriKeys;
        }
    }
}
