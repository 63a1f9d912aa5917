/*
 * Builds the Apps tab's three lists from the installed packages and four fixed special entries,
 * and fills each entry's stored settings through the wrapped PatternStore. findPatterns must run
 * before getAllPatterns. It splits the matching apps into those with a setting, which it returns,
 * and the rest, which it keeps for getAllPatterns. Both lists come back sorted by app name with
 * case ignored, while the special entries keep their fixed order.
 */
package sk.melvadex.wear.feelthewear.model.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

/**
 * The Apps tab's lists, each entry loaded through the wrapped store: the special entries, the
 * installed apps with a pattern, sound or block set, and the remaining installed apps. A filter
 * matches the app name or the package name, ignoring case; null or empty matches everything.
 */
public final class PersistingPatternStore implements PatternQuery {

    /**
     * Asked for by both phone-call entries under request code 101; their contacts permission uses
     * 102, and calendar reminders use 103.
     */
    private static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
    private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR};

    /**
     * Collections.sort is stable, so names that differ only in case keep the order the package
     * manager gave.
     */
    private static final Comparator<AppVibratePattern> BY_NAME = new Comparator<AppVibratePattern>() {
        @Override
        public int compare(AppVibratePattern a, AppVibratePattern b) {
            return a.appName.compareToIgnoreCase(b.appName);
        }
    };

    private final Context appContext;
    private final PatternStore store;
    /** The installed apps without a setting, as found by the last findPatterns call. */
    private volatile List<AppVibratePattern> remainingApps = new ArrayList<>();

    public PersistingPatternStore(Context context, PatternStore store) {
        appContext = context.getApplicationContext();
        this.store = store;
    }

    /** Installed apps with a pattern, sound or block; the others are kept for getAllPatterns. */
    @Override
    public List<AppVibratePattern> findPatterns(String filter) {
        final PackageManager pm = appContext.getPackageManager();
        final List<AppVibratePattern> withPattern = new ArrayList<>();
        final List<AppVibratePattern> remaining = new ArrayList<>();
        // Flags 0 lists every installed application, system apps included.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            final AppVibratePattern item = new AppVibratePattern();
            item.packageName = info.packageName;
            item.appName = info.loadLabel(pm).toString();
            // The filter is applied first, so apps that do not match cost no store lookup and
            // appear in neither list.
            if (matches(item, filter)) {
                // Derived from the package name, so the same app gets the same id on every call.
                item.id = Notifications.HashUtils.sha256ToLong(item.packageName);
                store.loadPattern(item);
                // Example: an app with no pattern or sound but with blocked set still goes into
                // the returned list.
                if (item.vibratePatternString != null || item.soundUri != null || item.blocked) {
                    withPattern.add(item);
                } else {
                    remaining.add(item);
                }
            }
        }
        Collections.sort(withPattern, BY_NAME);
        Collections.sort(remaining, BY_NAME);
        // Replaced wholesale with the result for this filter, so getAllPatterns always reflects
        // the last filter used.
        remainingApps = remaining;
        return withPattern;
    }

    /** The special entries: all apps, the two phone-call entries (labelled as FeelTheWearService labels them), calendar reminders. */
    @Override
    public List<AppVibratePattern> findPatternsMatching(String filter) {
        final List<AppVibratePattern> special = new ArrayList<>(4);
        addSpecial(special, filter, 1L, "com.example.ftw.all", R.string.special_app__all_apps, null, 0, null, 0);
        addSpecial(special, filter, 3L, "com.example.ftw.phonecall", R.string.special_app__phone_call_in_theater_mode,
                PHONE_PERMISSIONS, 101, CONTACTS_PERMISSIONS, 102);
        addSpecial(special, filter, 5L, "com.example.ftw.phonecall2", R.string.special_app__phone_call,
                PHONE_PERMISSIONS, 101, CONTACTS_PERMISSIONS, 102);
        addSpecial(special, filter, 7L, "sk.samplecoder.ftw.calendar.reminders", R.string.special_app__calendar_reminders,
                CALENDAR_PERMISSIONS, 103, null, 0);
        return special;
    }

    @Override
    public List<AppVibratePattern> getAllPatterns() {
        return remainingApps;
    }

    private void addSpecial(List<AppVibratePattern> list, String filter, long id, String packageName, int labelResId,
                            String[] permissions, int requestCode, String[] contactsPermissions, int contactsRequestCode) {
        final AppVibratePattern item = new AppVibratePattern();
        item.id = id;
        item.packageName = packageName;
        item.appName = appContext.getString(labelResId);
        // Matched against the label loaded in the current language, so a filter can hit the
        // translated name.
        if (matches(item, filter)) {
            item.permissions = permissions;
            item.permissionRequestCode = requestCode;
            item.contactsPermissions = contactsPermissions;
            item.contactsPermissionRequestCode = contactsRequestCode;
            store.loadPattern(item);
            list.add(item);
        }
    }

    private static boolean matches(AppVibratePattern item, String filter) {
        // null and the empty string both match everything.
        if (filter == null || filter.length() == 0) {
            return true;
        }
        final String f = filter.toLowerCase();
        // Example: filter "CAL" becomes "cal" and matches a label such as "Calendar reminders" as
        // well as any package name containing "cal".
        return item.appName.toLowerCase().contains(f) || item.packageName.toLowerCase().contains(f);
    }
}
