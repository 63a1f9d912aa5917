/*
 * Holds one app's notification settings: vibration pattern, sound and volume, text-to-speech
 * choices, repetition, quiet hours, blocking and requested permissions. The fields are public and
 * mutable because the Parceler wrapper reads and writes them directly.
 */
package sk.melvadex.wear.feelthewear.model.dtos;

import android.text.Spannable;

import org.parceler.Parcel;

/**
 * The type App vibrate pattern.
 *
 */
@Parcel
public class AppVibratePattern {

    public long id;

    public String packageName;
    public String appName;
    public String[] permissions;
    public String[] contactsPermissions;
    public int permissionRequestCode;
    public int contactsPermissionRequestCode;

    public String vibratePatternName;
    /**
     * The parcel wrapper does not write this field, so it is null after the object is rebuilt from
     * a parcel.
     */
    public Spannable vibratePatternNameSpannable;
    /**
     * The wrapper keeps a null array apart from an empty one when parceling.
     */
    public long[] vibratePattern;
    public String vibratePatternString;

    public boolean useCustomSoundVolume;
    public int customSoundVolume;

    public boolean useTts;
    public boolean ttsReadTitle;
    public boolean ttsReadAppsName;
    public boolean ttsReadContactsName;

    //repeating
    public boolean customRepetitions;
    public long customRepetitionsInterval;
    public int customRepetitionsNumberOfRepeats;

    public boolean ignoreQuietHours;
    public boolean vibrateForAllNotifications;
    public long minimumIntervalBetweenVibrations;
    public boolean blocked;

    public String soundName;
    public String soundUri;
}
