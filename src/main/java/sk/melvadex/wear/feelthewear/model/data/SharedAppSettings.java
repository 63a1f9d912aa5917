/*
 * Reads and writes app-wide settings held in default shared preferences: advanced mode, the
 * vibration and text-to-speech mute flags, whether the wear app was installed and its version
 * code. Every preference access locks on the class object, so all instances serialize against each
 * other. Other checks go through a weakly held context to the notification listener service and
 * the package manager, and return false once that context has been collected. Toggle methods read
 * the current flag, write its inverse through the matching setter and return that inverse.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import sk.melvadex.android.wear.AppVersion;
import sk.melvadex.wear.feelthewear.MyNotificationListenerService;

public class SharedAppSettings implements GeneralSettings {

    private final WeakReference<Context> contextRef;
    private final SharedPreferences prefs;

    public SharedAppSettings(Context appContext) {
        synchronized (SharedAppSettings.class) {
            contextRef = new WeakReference<>(appContext);
            // Preferences come from the application context, while contextRef keeps the context
            // exactly as passed in.
            prefs = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
        }
    }

    /** is the advanced mode enabled? */
    @Override
    public final synchronized boolean isAdvancedMode() {
        synchronized (SharedAppSettings.class) {
            final String KEY_ADVANCED_MODE_BACKING_FIELD = "advanced_mode";
            // Advanced mode is only read in this class; it defaults to false when never stored.
            return prefs.getBoolean(KEY_ADVANCED_MODE_BACKING_FIELD, false);
        }
    }

    /** are vibrations muted? */
    @Override
    public final boolean isVibrationsMuted() {
        synchronized (SharedAppSettings.class) {
            final String KEY_BACKING_FIELD = "mute_vibrations";
            return prefs.getBoolean(KEY_BACKING_FIELD, false);
        }
    }

    /** save vibrations mute setting */
    @Override
    public final void setVibrationsMuted(boolean isMuted) {
        // Skips the edit when the stored flag already equals the requested one.
        if (this.isVibrationsMuted() != isMuted) {
            synchronized (SharedAppSettings.class) {
                final String KEY_BACKING_FIELD = "mute_vibrations";
                // apply saves asynchronously, but the new value is visible at once to reads from
                // the same preferences.
                prefs.edit().putBoolean(KEY_BACKING_FIELD, isMuted).apply();
            }
        }
    }

    /** are text-to-speech notifications muted? */
    private boolean isTtsMuted() {
        synchronized (SharedAppSettings.class) {
            final String KEY_BACKING_FIELD = "mute_tts";
            return prefs.getBoolean(KEY_BACKING_FIELD, false);
        }
    }

    /** save text-to-speech notifications mute setting */
    @Override
    public final void setTtsMuted(boolean isMuted) {
        if (this.isTtsMuted() != isMuted) {
            synchronized (SharedAppSettings.class) {
                final String KEY_BACKING_FIELD = "mute_tts";
                prefs.edit().putBoolean(KEY_BACKING_FIELD, isMuted).apply();
            }
        }
    }

    /** toggle the vibrations mute setting and return the value after the change */
    @Override
    public final boolean toggleVibrationsMuted() {
        final boolean isMuted = this.isVibrationsMuted();
        this.setVibrationsMuted(!isMuted);
        // Returns the value computed before the write, e.g. stored false gives true, which is also
        // what was saved.
        return !isMuted;
    }

    /** toggle the text-to-speech notifications mute setting and return the value after the change */
    @Override
    public final boolean toggleTtsMuted() {
        final boolean isMuted = this.isTtsMuted();
        this.setTtsMuted(!isMuted);
        return !isMuted;
    }

    @Override
    public final boolean isNotificationAccessGranted() {
        final Context context = this.contextRef.get();
        // Without a live context the permission is reported as not granted.
        return (context != null) ? MyNotificationListenerService.isListenerEnabled(context) : false;
    }

    @Override
    public final boolean isNotificationListenerConnected() {
        final Context context = this.contextRef.get();
        return (context != null) ? MyNotificationListenerService.isServiceCrashed(context) : false;
    }

    /** is the Android Wear companion app installed on the phone? */
    @Override
    public final boolean isWearAppPresent() {
        boolean isPresent = false;

        final Context context = this.contextRef.get();
        if (context != null) {
            final PackageManager pm = context.getPackageManager();

            try {
                final String ANDROID_WEAR_COMPANION_PACKAGE = "com.google.android.wearable.app";
                // Only the lookup's success matters; the returned info is discarded, and
                // NameNotFoundException means the package is absent.
                pm.getPackageInfo(ANDROID_WEAR_COMPANION_PACKAGE, PackageManager.GET_ACTIVITIES);
                isPresent = true;

            } catch (PackageManager.NameNotFoundException nameException) {
                isPresent = false;
            }
        }

        return isPresent;
    }

    @Override
    public final int getAppVersionCode() {
        // Delegates to AppVersion; unlike the wear version code below, nothing is read from
        // preferences.
        return AppVersion.getVersionCode();
    }

    /** is the wear app installed? */
    @Override
    public final boolean isWearAppInstalled() {
        synchronized (SharedAppSettings.class) {
            final String KEY_WEAR_APP_INSTALLED = "wear_app_installed";
            // Defaults to false until markWearAppInstalled stores true; nothing in this class
            // resets it.
            return prefs.getBoolean(KEY_WEAR_APP_INSTALLED, false);
        }
    }

    /** remember that the wear app has been installed */
    @Override
    public final void markWearAppInstalled() {
        synchronized (SharedAppSettings.class) {
            final String KEY_WEAR_APP_INSTALLED = "wear_app_installed";
            prefs.edit().putBoolean(KEY_WEAR_APP_INSTALLED, true).apply();
        }
    }

    /** get wear application version code, or -1 if not stored */
    @Override
    public final int getWearAppVersionCode() {
        synchronized (SharedAppSettings.class) {
            final String KEY_WEAR_APP_VERSION_CODE = "wear_app_version_code";
            // -1 is returned until setWearAppVersionCode has stored a value.
            final int NO_VERSION_CODE = -1;
            return prefs.getInt(KEY_WEAR_APP_VERSION_CODE, NO_VERSION_CODE);
        }
    }

    /** set wear application version code */
    @Override
    public final void setWearAppVersionCode(int versionCode) {
        synchronized (SharedAppSettings.class) {
            final String KEY_WEAR_APP_VERSION_CODE = "wear_app_version_code";
            // Overwrites any earlier code without comparing, unlike the mute setters.
            prefs.edit().putInt(KEY_WEAR_APP_VERSION_CODE, versionCode).apply();
        }
    }
}
