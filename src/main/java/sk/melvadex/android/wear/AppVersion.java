/*
 * Compares the installed version code with the one stored under app_version in the default
 * SharedPreferences to tell first runs from upgrades, calling the listener and storing the current
 * code. The code found stays in static fields for getVersionCode.
 */
package sk.melvadex.android.wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;


final public class AppVersion {
    private static int versionCode = -1;
    private static String versionName = "-1";

    public static void checkVersion(Context context, VersionListener listener) {
        versionName = "-1";
        versionCode = -1;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Throwable nameNotFoundException) {
            // Any failure to read the package info leaves the version code at -1.
            versionCode = -1;
        }
        versionName = Integer.toString(versionCode);

        // use SharedPreferences to detect first run
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int lastAppVersion = prefs.getInt("app_version", -1);
        if (lastAppVersion == -1) { // first run
            listener.onFirstRun();
            prefs.edit().putInt("app_version", versionCode).apply();
        } else if (lastAppVersion != versionCode) { // upgrade
            prefs.edit().putInt("app_version", versionCode).apply();
            listener.onUpgrade(lastAppVersion);
        }
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public interface VersionListener {
        void onFirstRun();
        void onUpgrade(int fromVersion);
    }
}
