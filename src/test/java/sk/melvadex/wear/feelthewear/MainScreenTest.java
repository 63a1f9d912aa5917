/*
 * Starts the app through Launcher and drives the watch side through WearableLink. Nodes are added,
 * the ones with the "ftw_wear_app_installed" capability are named, and the main looper is idled so
 * the activity's listeners react before the assertions. The tests cover the toolbar title and tab
 * labels, and the phone-only status when there is no node. They also cover a watch that answers
 * /meta being shown by its model, and the Install button sending one remote-intent broadcast per
 * watch that lacks the capability.
 */
package sk.melvadex.wear.feelthewear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen, its watch status line and the Install button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The capability a watch with the app installed reports; setCapability lists the nodes that
     * have it.
     */
    private static final String CAPABILITY = "ftw_wear_app_installed";

    @Before
    public void wearCompanionAppOnThePhone() {
        // The remote intent targets this package (see the last test), so the package is registered
        // with the shadow package manager before each test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.google.android.wearable.app");
    }

    @Test
    public void launcherOpensTheMainScreenWithFourTabs() {
        final MainActivity activity = Launcher.start().get();

        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_indicator);
        final List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText());
        }
        // The labels must appear in exactly this order.
        assertEquals(List.of("Apps", "Settings", "Premium", "History"), titles);
    }

    @Test
    public void withoutAWatchNodeThePhoneWorksAlone() {
        final MainActivity activity = Launcher.start().get();

        // With no node at all, the status shows the phone-only text and the Install button is
        // hidden.
        assertStatus(activity, R.string.text__phone_only_operation_mode, View.GONE);
    }

    @Test
    public void aWatchThatAnswersMetaIsShownByName() {
        final MainActivity activity = Launcher.start().get();
        final Node watch = new Node("watch-1", true);
        WearableLink.addNode(watch);
        WearableLink.setCapability(CAPABILITY, watch);
        ShadowLooper.idleMainLooper();

        // The /meta payload is the JSON a watch answers with. Its watch_model becomes the status
        // text, and since this node has the capability the Install button stays hidden.
        WearableLink.deliverMessage(new MessageEvent("watch-1", "/meta",
                "{\"app_version_code\":1,\"watch_model\":\"Round Watch\",\"watch_serial\":\"S1\",\"has_speaker\":true}".getBytes()));
        ShadowLooper.idleMainLooper();

        assertEquals("Round Watch", ((TextView) activity.findViewById(R.id.text_view_watch_info)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_install_wear_app).getVisibility());
    }

    @Test
    public void installSendsTheRemoteIntentToEachWatchWithoutTheApp() {
        final MainActivity activity = Launcher.start().get();
        WearableLink.addNode(new Node("watch-1", true));
        WearableLink.addNode(new Node("watch-2", true));
        // setCapability with no node means neither watch has the app, so the status warns and the
        // Install button shows.
        WearableLink.setCapability(CAPABILITY);
        ShadowLooper.idleMainLooper();
        assertStatus(activity, R.string.warning__install_wear_app, View.VISIBLE);

        activity.findViewById(R.id.btn_install_wear_app).performClick();

        // One broadcast per node. The app reuses one Intent and sets each node's id before sending; Android
        // copies it at each send, while Robolectric keeps the object, so the list ends with the last node.
        final List<Intent> remote = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.google.android.wearable.intent.action.REMOTE_INTENT".equals(sent.getAction())) {
                remote.add(sent);
            }
        }
        assertEquals(2, remote.size());
        final Intent last = remote.get(1);
        assertEquals("watch-2", last.getStringExtra("com.google.android.wearable.intent.extra.NODE_ID"));
        // The broadcast goes to the companion package and wraps a market intent for the app's own
        // package.
        assertEquals("com.google.android.wearable.app", last.getPackage());
        assertEquals("market://details?id=sk.melvadex.wear.feelthewear",
                ((Intent) last.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT")).getDataString());
    }

    private static void assertStatus(final MainActivity activity, final int text, final int buttonVisibility) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.text_view_watch_info)).getText().toString());
        assertEquals(buttonVisibility, activity.findViewById(R.id.btn_install_wear_app).getVisibility());
    }
}
