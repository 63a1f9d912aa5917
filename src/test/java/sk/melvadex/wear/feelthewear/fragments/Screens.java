/*
 * Helpers shared by the screen tests. They seed the Robolectric environment (installed apps,
 * notification access, a watch's /meta answer), launch MainActivity and wait for its background
 * loads, and find fragments, list rows and dialog items. The list helpers first lay a view out at
 * a fixed 480 by 20000 size, so that every row of a RecyclerView exists as a child and child
 * indexes follow adapter order. settle() is the common wait after any action that starts
 * background work.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableLink;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import sk.melvadex.wear.feelthewear.Launcher;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.MyNotificationListenerService;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;

/** What the screens' tests share. */
public final class Screens {

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a package with the shadow package manager so that the app sees it as installed,
     * labelled with the given text.
     */
    public static void installApp(String packageName, String label) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** As the system settings screen leaves it when the user grants notification access. */
    static void grantNotificationAccess() {
        // The setting holds the flattened component name of MyNotificationListenerService, which
        // is the form the platform uses to store enabled listeners.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), MyNotificationListenerService.class).flattenToString());
    }

    /** Launcher.start(), then the app's background loads are let finish. */
    static MainActivity launch() {
        final MainActivity activity = Launcher.start().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the app's background loads have posted their results. */
    static void settle() {
        // Thirty rounds of idling the main looper and sleeping 10 ms give background threads about
        // 300 ms to post their results; a result posted later than that is missed. The final idle
        // runs whatever the last sleep let through.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The fragment of that type on screen (also inside the tabs), after the main looper ran. */
    static <T extends Fragment> T find(Activity activity, Class<T> type) {
        ShadowLooper.idleMainLooper();
        return find(activity.getFragmentManager(), type);
    }

    /**
     * Searches depth first through each fragment and then its child fragment manager. Returns the
     * first match, or null when none is on screen.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text1 (or, for a header, the text) of every row the list shows, in order. */
    static List<String> rows(RecyclerView list) {
        layOut(list);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final TextView text = row.findViewById(android.R.id.text1);
            // A row without a text1 view is taken to be a header whose root view is itself the
            // TextView. Any other row shape throws ClassCastException.
            rows.add(String.valueOf(text != null ? text.getText() : ((TextView) row).getText()));
        }
        return rows;
    }

    /** The row view of the list whose text1 is the given text. */
    static View row(RecyclerView list, String text1) {
        // Because rows() lays the list out first, its index is also the child index used below.
        final int index = rows(list).indexOf(text1);
        if (index < 0) {
            throw new AssertionError("no row " + text1 + " in " + rows(list));
        }
        return list.getChildAt(index);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the item at index in the list of the dialog shown last. */
    static void pick(int index) {
        final RecyclerView items = dialog().getRecyclerView();
        layOut(items);
        // The index counts laid-out children, so it matches the dialog's item order only because
        // layOut makes every item a child.
        items.getChildAt(index).performClick();
        settle();
    }

    static void layOut(View view) {
        // The exact height of 20000 px lets a RecyclerView create a child for every row instead of
        // only the rows that fit one screen. A list taller than that would lose its tail rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    static RecyclerView list(Fragment fragment) {
        // Throws NullPointerException if the fragment has no view yet.
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The watch "S1", the only one known, answers /meta with one sound in each list (notification, ringtone, user). */
    static void watchAnswersMeta() {
        // Known watches are removed first, so the delivered /meta answer makes S1 the only known
        // watch.
        MemoryWatchDataCache watches = new MemoryWatchDataCache(app());
        for (String watch : watches.getKnownWatchKeys()) {
            watches.removeNode(watch);
        }
        // The user sound entry points at USER_SOUND, the URI that the sounds tests later play and
        // delete.
        WearableLink.deliverMessage(new MessageEvent("watch", "/meta", ("{\"watch_serial\":\"S1\",\"watch_model\":\"W\","
                + "\"has_speaker\":true,\"notification_sounds\":{\"Ding\":\"content://n/ding\"},"
                + "\"ringtone_sounds\":{\"Ring\":\"content://r/ring\"},\"user_sounds\":{\"Mine\":\"" + USER_SOUND + "\"}}")
                .getBytes()));
        ShadowLooper.idleMainLooper();
    }

    static final String USER_SOUND = "content://com.example.wear.feelthewear.providers.UploadFilesProvider/user_sounds/mine";
}
