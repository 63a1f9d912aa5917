/*
 * Resets WearableLink and ButterKnife's global click debounce, then asks the package manager for
 * the app's launch intent. It builds and fully sets up that activity under Robolectric, and idles
 * the main looper so work posted during startup has run before the controller is returned. The
 * result is cast to a MainActivity controller, so the launcher activity must be MainActivity for a
 * caller's get() to work.
 */
package sk.melvadex.wear.feelthewear;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wearable.WearableLink;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

/** Starts the app as the launcher does: the activity the manifest names for the launcher intent. */
public final class Launcher {

    private Launcher() {
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> start() {
        WearableLink.reset();
        // ButterKnife's click debounce is global: a test that ended before the main looper ran its
        // re-enable would leave every later click ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the getComponent call below then fails.
        final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            final Class<? extends Activity> launched =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final ActivityController<MainActivity> controller =
                    (ActivityController<MainActivity>) Robolectric.buildActivity(launched, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
