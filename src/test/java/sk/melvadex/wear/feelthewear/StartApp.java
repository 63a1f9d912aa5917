/*
 * Prints a text snapshot of the main screen after a launch with notification access already
 * granted. The single test writes the secure setting, starts MainActivity through Launcher, and
 * polls until the Apps list has items. It then reads the toolbar, the tabs, the watch info, the
 * install button and every Apps row. Rows are made by binding fresh view holders directly, and
 * texts walks each row's view tree depth first.
 */
package sk.melvadex.wear.feelthewear;

import android.content.ComponentName;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: does the host's part only. It grants notification access as the user would in
 * the system settings, starts the launcher activity, lets the app load, and prints what the screen shows.
 * Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // The setting holds flattened component names, the form the platform stores for enabled
        // notification listeners. Writing it before launch means the app finds access already on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), MyNotificationListenerService.class).flattenToString());
        final MainActivity activity = Launcher.start().get();
        final RecyclerView apps = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Polls at most 100 times at 50 ms, about five seconds, and idles the main looper each
        // round so results posted from loading get delivered. It stops as soon as any item exists
        // and does not fail if none ever arrive.
        for (int i = 0; i < 100 && apps.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_indicator);
        final StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Joins titles with ' | ' and puts nothing before the first one: tabs A, B and C print
            // 'A | B | C'.
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + titles);
        System.out.println("Watch: " + ((TextView) activity.findViewById(R.id.text_view_watch_info)).getText());
        final TextView install = (TextView) activity.findViewById(R.id.btn_install_wear_app);
        System.out.println("Install button: " + (install.getVisibility() == View.VISIBLE ? install.getText() : "hidden"));
        System.out.println("Apps tab:");
        final View grant = activity.findViewById(R.id.btn_check_notifications_permission);
        // The grant button is printed in brackets, and only while visible, to set it apart from
        // the row lines below.
        if (grant.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((TextView) grant).getText() + "]");
        }
        final RecyclerView.Adapter adapter = apps.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder of its own view type and is bound directly, so every
            // row prints even if the RecyclerView never laid them out.
            final RecyclerView.ViewHolder holder = adapter.createViewHolder(apps, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + texts(holder.itemView, new StringBuilder()));
        }
    }

    private static StringBuilder texts(final View view, final StringBuilder out) {
        // Only a TextView's own visibility is checked, so a visible TextView inside a hidden group
        // is still printed, while an empty or hidden one adds nothing. Non-group views other than
        // TextView are ignored.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
