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
     * The Permission request code.
     */
    public int permissionRequestCode;
    /**
     * A plain mutable holder with no checks. vibratePattern and vibratePatternString are separate
     * fields, and nothing here keeps them consistent.
     */
    public String packageName;
    public String appName;
    /**
     * The Vibrate pattern string.
     */
    public String vibratePatternString;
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
     * The Use text to speech.
     */
    public boolean useTts;
    /**
     * The Blocked.
     */
    public boolean blocked;
    /**
     * The Sound name.
     */
    public String soundName;

}
