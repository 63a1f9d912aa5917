/*
 * Exercises the Apps tab as a user reaches it from launch. Before each test two apps are
 * installed, Chat gets a stored pattern, notification access is granted and billing is cleared.
 * Tests find rows by title, click or long-click them, and check the default preferences keys
 * pattern:, pattern_name: and block: followed by the package name, as well as mute_vibrations.
 * Premium comes from PlayBillingDouble, and the test-vibrate tap is followed to the watch with
 * WatchLinkSupport.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.melvadex.wear.feelthewear.fragments.Screens.app;
import static sk.melvadex.wear.feelthewear.fragments.Screens.find;
import static sk.melvadex.wear.feelthewear.fragments.Screens.list;
import static sk.melvadex.wear.feelthewear.fragments.Screens.row;
import static sk.melvadex.wear.feelthewear.fragments.Screens.rows;
import static sk.melvadex.wear.feelthewear.fragments.Screens.settle;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.WatchLinkSupport;
import sk.melvadex.wear.feelthewear.billing.BillingManager;

/** The Apps tab, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        Screens.installApp("com.chat.app", "Chat");
        Screens.installApp("com.maps.app", "Maps");
        // Chat starts with pattern '0;500' named 'Single', which puts it under 'Apps with a
        // pattern'; Maps has none and stays under 'Installed apps'.
        prefs.edit().putString("pattern:com.chat.app", "0;500").putString("pattern_name:com.chat.app", "Single").commit();
        Screens.grantNotificationAccess();
        // Cleared before and after, so only the test that binds the premium SKU sees premium.
        PlayBillingDouble.forget();
    }

    @After
    public void tearDown() {
        PlayBillingDouble.forget();
    }

    @Test
    public void listsSpecialRowsAndAppsWithTheirPatternsAndSearchFiltersThem() {
        final MainActivity activity = Screens.launch();
        final RecyclerView list = list(find(activity, AppsFragment.class));
        // The order is the 'Special' header and four special rows, then the patterned apps, then
        // other installed apps. Only the first eight rows are fixed; later rows are only checked
        // for Maps.
        assertEquals(Arrays.asList("Special", "All apps", "Phone call in theater mode", "Phone call", "Calendar reminder",
                "Apps with a pattern", "Chat", "Installed apps"), rows(list).subList(0, 8));
        assertTrue(rows(list).contains("Maps"));
        assertEquals("Single", ((TextView) row(list, "Chat").findViewById(android.R.id.text2)).getText().toString());

        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        final SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing false filters without submitting; 'MAP' matching Maps shows the filter ignores
        // case.
        search.setQuery("MAP", false);
        settle();
        // The filter drops the special rows and the now empty 'Apps with a pattern' section but
        // keeps the 'Special' header.
        assertEquals(Arrays.asList("Special", "Installed apps", "Maps"), rows(list));
    }

    @Test
    public void muteFabFlipsMuteVibrations() {
        final AppsFragment apps = find(Screens.launch(), AppsFragment.class);
        // Each FAB tap flips mute_vibrations, from false to true here and back to false below.
        apps.getView().findViewById(R.id.fab).performClick();
        assertTrue(prefs.getBoolean("mute_vibrations", false));
        // Settling between the taps lets the first tap's UI update finish.
        settle();
        apps.getView().findViewById(R.id.fab).performClick();
        // The default true would fail this if the key were missing, so it proves false was
        // written.
        assertFalse(prefs.getBoolean("mute_vibrations", true));
    }

    @Test
    public void pickedPatternIsStoredAndShownAndTestSendsFeel() {
        final AppsFragment apps = find(Screens.launch(), AppsFragment.class);
        final RecyclerView list = list(apps);
        row(list, "Maps").performClick();
        // Picking the second entry stores the pattern '0;500;250;500' under the name 'Double'.
        Screens.pick(1);
        assertEquals("0;500;250;500", prefs.getString("pattern:com.maps.app", null));
        assertEquals("Double", prefs.getString("pattern_name:com.maps.app", null));
        assertEquals("Double", ((TextView) row(list, "Maps").findViewById(android.R.id.text2)).getText().toString());

        // A connected node is added so the test send has a watch to reach.
        WearableLink.addNode(new Node("watch", true));
        row(list, "Maps").findViewById(R.id.btn_test_vibrate_pattern).performClick();
        // The test button only asks for a WatchDataSenderService start; runWatchSender runs it so
        // the message appears on /feel.
        WatchLinkSupport.runWatchSender();
        // Exactly one /feel message is expected, so any earlier send on that path would fail this.
        assertEquals(Arrays.asList("0;500;250;500$$-1"), WatchLinkSupport.texts("/feel"));
    }

    @Test
    public void withoutPremiumLongTapOnlyTellsAndAllAppsAsksToGoPremium() {
        final AppsFragment apps = find(Screens.launch(), AppsFragment.class);
        row(list(apps), "Chat").performLongClick();
        assertEquals(app().getString(R.string.toast__app_can_be_blocked_when_global_pattern_is_set), ShadowToast.getTextOfLatestToast());
        // Without premium the long tap changes nothing: no block key is written and Chat's pattern
        // stays.
        assertFalse(prefs.getBoolean("block:com.chat.app", false));
        assertEquals("0;500", prefs.getString("pattern:com.chat.app", null));

        row(list(apps), "All apps").performClick();
        // The go-premium dialog is identified by its title.
        assertEquals(app().getString(R.string.dlg_go_premium_title), Screens.dialog().getTitleView().getText().toString());
    }

    @Test
    public void withPremiumLongTapBlocksAndUnblocks() {
        // Bound before launch so premium is already known when the screen starts.
        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        final AppsFragment apps = find(Screens.launch(), AppsFragment.class);
        assertTrue(BillingManager.getInstance(null).isPremium());
        row(list(apps), "Chat").performLongClick();
        assertTrue(prefs.getBoolean("block:com.chat.app", false));
        // Blocking removes the app's pattern key entirely, not just its value.
        assertFalse(prefs.contains("pattern:com.chat.app"));
        assertEquals(app().getString(R.string.toast__app_was_blocked), ShadowToast.getTextOfLatestToast());
        // Settling refreshes the list so the second long tap acts on the blocked row.
        settle();
        row(list(apps), "Chat").performLongClick();
        // The second long tap removes the block key rather than writing false.
        assertFalse(prefs.contains("block:com.chat.app"));
    }

    @Test
    public void phoneCallRowAsksForItsPermissionsFirstAndTellsWhenDenied() {
        final MainActivity activity = Screens.launch();
        row(list(find(activity, AppsFragment.class)), "Phone call").performClick();
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG),
                Arrays.asList(request.requestedPermissions));
        // The test answers the request by hand with the same request code and both permissions
        // denied, which must produce the denial toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.toast__app_permissions_denied), ShadowToast.getTextOfLatestToast());
    }
}
