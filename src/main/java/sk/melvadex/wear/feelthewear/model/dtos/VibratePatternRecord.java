package sk.melvadex.wear.feelthewear.model.dtos;

import android.text.Spannable;

/**
 * The type Vibrate pattern record.
 *
 */
public final class VibratePatternRecord {
    /**
     * The Id.
     */
    public long id;
    /**
     * The Custom sound volume.
     */
    public int customSoundVolume;
    /**
     * A plain mutable holder with no checks. vibratePattern and vibratePatternString are separate
     * fields, and nothing here keeps them consistent.
     */
    public String contactName;
    public String vibratePatternString;
    /**
     * The Sound name.
     */
    public String soundName;
    /**
     * The Vibrate pattern name.
     */
    public String vibratePatternName;
    /**
     * The Vibrate pattern name spannable.
     */
    public Spannable vibratePatternNameSpannable;
    /**
     * The Vibrate pattern.
     */
    public long[] vibratePattern;
    /**
     * The Use custom sound volume.
     */
    public boolean useCustomSoundVolume;
    /**
     * The Match name exactly.
     */
    public boolean matchNameExactly;
    /**
     * The Sound uri.
     */
    public String soundUri;

}
