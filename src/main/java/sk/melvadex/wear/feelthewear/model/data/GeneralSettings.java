/*
 * A contract for reading and changing app-wide settings and state: notification access, the
 * companion watch app and its version, advanced mode, and the vibration and text-to-speech mutes.
 */
package sk.melvadex.wear.feelthewear.model.data;

/** application settings and states */
public interface GeneralSettings {

    boolean isNotificationAccessGranted();

    boolean isNotificationListenerConnected();

    boolean isWearAppPresent();

    int getAppVersionCode();

    boolean isAdvancedMode();

    boolean isWearAppInstalled();

    void markWearAppInstalled();

    int getWearAppVersionCode();

    void setWearAppVersionCode(int versionCode);

    boolean isVibrationsMuted();

    void setVibrationsMuted(boolean muted);

    void setTtsMuted(boolean muted);

    /**
     * Both toggle methods return the new value after the change, not the old one.
     */
    boolean toggleVibrationsMuted();

    boolean toggleTtsMuted();
}
