/*
 * Keeps a log of notification vibrations in the vibrations_history table of the app database,
 * gated by a boolean in default shared preferences. logVibration checks that flag, resolves a
 * readable app name for the source package and inserts one row; getHistory returns the newest
 * rows; turning the flag off deletes every row. Each method first resolves the weakly held context
 * and does nothing, returning false or null, once it has been collected.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Date;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.db.DatabaseHelper;

public final class VibrationHistoryStore implements VibrationHistory {

    final WeakReference<Context> contextRef;

    public VibrationHistoryStore(Context appContext) {
        this.contextRef = new WeakReference<>(appContext);
    }

    /** is history enabled in settings? */
    @Override
    public final boolean isHistoryEnabled() {
        final Context context = this.contextRef.get();
        if (context == null) {
            return false;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The same key string is repeated in toggleHistoryEnabled; both must match or the toggle
        // and this check read different flags.
        final String KEY_VIBRATIONS_HISTORY_ENABLED = "sk.example.wear.feelthewear.keys.KEY_VIBRATIONS_HISTORY_ENABLED";
        return prefs.getBoolean(KEY_VIBRATIONS_HISTORY_ENABLED, false);
    }

    /** toggle setting whether to keep vibration history. return value after toggle. */
    @Override
    public final boolean toggleHistoryEnabled() {
        final Context context = this.contextRef.get();
        if (context == null) {
            return false;
        }

        // Reads the current flag through isHistoryEnabled and inverts it, e.g. stored false gives
        // true.
        final boolean isEnabled = !this.isHistoryEnabled();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String KEY_VIBRATIONS_HISTORY_ENABLED = "sk.example.wear.feelthewear.keys.KEY_VIBRATIONS_HISTORY_ENABLED";
        // commit writes synchronously, so the flag is stored before any rows are deleted below.
        prefs.edit().putBoolean(KEY_VIBRATIONS_HISTORY_ENABLED, isEnabled).commit();

        // Disabling wipes all stored rows and tells the user with a short toast; enabling touches
        // no data.
        if (false == isEnabled) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            db.delete("vibrations_history", null, null);
            Toast.makeText(context, R.string.toast__vibrations_history_was_deleted, Toast.LENGTH_SHORT).show();
        }

        return isEnabled;
    }

    /** log a single vibration notification to the database */
    @Override
    public final void logVibration(String sourcePackage, String title, int notificationId,
     String notificationCategory, int vibrationRepeats, String smsContactName, String bundleDump) {
        final Context context = this.contextRef.get();
        if (context == null || !this.isHistoryEnabled()) {
            return;
        }
        // Vibrations without a source package are not recorded, whether the package is null or
        // empty.
        if (null == sourcePackage || 0 == sourcePackage.length()) {
            return;
        }

        final SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        if (db == null) {
            return;
        }

        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Only the application label is used from this lookup; a package that is not installed
            // leaves packageInfo null.
            packageInfo = pm.getPackageInfo(sourcePackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nameException) {
            // package not found
            packageInfo = null;
        }

        final ContentValues valuesMap = new ContentValues();
        valuesMap.put("package_name", sourcePackage);
        // A missing title or category is stored as an empty string rather than NULL.
        valuesMap.put("notification_title", (title != null) ? title : "");
        valuesMap.put("notification_category", (notificationCategory != null) ? notificationCategory : "");

        if (packageInfo != null && packageInfo.applicationInfo != null) {
            final String label = packageInfo.applicationInfo.loadLabel(pm).toString();
            valuesMap.put("app_name", label);

        } else if ("sk.samplecoder.ftw.calendar.reminders".equals(sourcePackage)) {
            final String label = context.getString(R.string.special_app__calendar_reminders);
            valuesMap.put("app_name", label);
        }

        valuesMap.put("notification_id", notificationId);
        // Milliseconds since the epoch, the value getHistory sorts on.
        valuesMap.put("timestamp", new Date().getTime());
        valuesMap.put("repeat_number", vibrationRepeats);
        valuesMap.put("bundle_dump", bundleDump);
        // contact_name is set only when a non-empty name is given, so other rows leave that column
        // unset.
        if (smsContactName != null && smsContactName.length() > 0) {
            valuesMap.put("contact_name", smsContactName);
        }
        db.insert("vibrations_history", null, valuesMap);
    }

    /** get cursor to select from history table */
    @Override
    public final Cursor getHistory() {
        final Context context = this.contextRef.get();
        if (context == null) {
            return null;
        }

        final SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        if (db == null) {
            return null;
        }

        // Newest first, capped at 500 rows; the caller owns the returned cursor and must close it.
        final String querySQL = "SELECT * FROM vibrations_history ORDER BY timestamp DESC LIMIT 500";
        return db.rawQuery(querySQL, null);
    }
}
