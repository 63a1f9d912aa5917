/*
 * Checks that patterns chosen on the Apps tab's special rows reach the services that use them. The
 * All apps pattern becomes what MyNotificationListenerService sends for a notification from an app
 * with no pattern of its own. The phone call pattern starts FeelTheWearService and is synced in
 * /prefs. Each test grants notification access and starts with no billing double, and the loops
 * poll for up to 20 settle rounds while the services' work finishes.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sk.melvadex.wear.feelthewear.fragments.Screens.app;
import static sk.melvadex.wear.feelthewear.fragments.Screens.find;
import static sk.melvadex.wear.feelthewear.fragments.Screens.list;
import static sk.melvadex.wear.feelthewear.fragments.Screens.row;
import static sk.melvadex.wear.feelthewear.fragments.Screens.settle;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.MyNotificationListenerService;
import sk.melvadex.wear.feelthewear.WatchLinkSupport;
import sk.melvadex.wear.feelthewear.services.FeelTheWearService;

/** Patterns picked on the Apps tab's special rows are the ones the services use. */
@RunWith(RobolectricTestRunner.class)
public class SpecialRowsReachTheServicesTest {

    @Before
    public void setUp() {
        // Forgets billing first, so that a double from an earlier test can't decide premium here.
        PlayBillingDouble.forget();
        Screens.grantNotificationAccess();
    }

    @After
    public void tearDown() {
        PlayBillingDouble.forget();
    }

    @Test
    public void allAppsPatternIsWhatAPostedNotificationOfAnAppWithoutItsOwnSends() {
        // The app is installed before launch, and no pattern is set for it, so the All apps
        // pattern has to apply to it.
        Screens.installApp("com.maps.app", "Maps");
        PlayBillingDouble.bind(AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
        final AppsFragment apps = find(Screens.launch(), AppsFragment.class);
        row(list(apps), "All apps").performClick();
        // Item 1 of the pattern dialog is expected to be the pattern 0;500;250;500 that the /feel
        // message carries.
        Screens.pick(1);
        WatchLinkSupport.runWatchSender();

        WearableLink.addNode(new Node("watch", true));
        final MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        final Notification notification = new Notification.Builder(app(), "chat").setContentTitle("Route").setContentText("Go").build();
        listener.onNotificationPosted(new StatusBarNotification("com.maps.app", "com.maps.app", 7, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
        // Polls until a /feel message is sent, running the sender each round so that queued
        // messages go out. The expected text has the pattern first and an empty sound field.
        for (int i = 0; i < 20 && WatchLinkSupport.texts("/feel").isEmpty(); i++) {
            settle();
            WatchLinkSupport.runWatchSender();
        }
        assertEquals(Arrays.asList("0;500;250;500$$-1"), WatchLinkSupport.texts("/feel"));
    }

    @Test
    public void phoneCallPatternMakesTheServiceWatchCallsAndTravelsInPrefs() {
        final Application application = (Application) app();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        final AppsFragment apps = find(Screens.launch(), AppsFragment.class);
        row(list(apps), "Phone call in theater mode").performClick();
        // Picking item 0 is expected to store 0;500 as phone_call_pattern and to start
        // FeelTheWearService.
        Screens.pick(0);

        WearableLink.addNode(new Node("watch", true));
        // Robolectric only records a service start without running the service, so the recorded
        // intent is fetched and the service is built from it below.
        final Intent started = findStarted(FeelTheWearService.class.getName());
        WatchLinkSupport.runWatchSender();
        assertEquals("0;500", WearableLink.getDataItem("/prefs").getString("phone_call_pattern", null));

        Robolectric.buildService(FeelTheWearService.class, started).create().startCommand(0, 1);
        final Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+421900000000");
        // Asserts that the running service registered a receiver for phone state changes, so the
        // broadcast below has somewhere to go.
        assertFalse(shadowOf(application).getReceiversForIntent(ringing).isEmpty());
        application.sendBroadcast(ringing);
        for (int i = 0; i < 20 && WatchLinkSupport.texts("/phone_call").isEmpty(); i++) {
            settle();
        }
        // Exactly one /phone_call message is expected for one ringing broadcast.
        assertEquals(1, WatchLinkSupport.texts("/phone_call").size());
    }

    private static Intent findStarted(String className) {
        // Returns the first started intent whose component class matches. Intents with no
        // component are skipped, and no match fails the test.
        for (Intent intent : shadowOf((Application) app()).getAllStartedServices()) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + className);
    }
}
