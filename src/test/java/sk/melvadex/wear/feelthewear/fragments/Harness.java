package sk.melvadex.wear.feelthewear.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableLink;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.data.MemoryWatchDataCache;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/** The far sides a test plays: the Play billing service, Android running the sender service; and a fragment lookup. */
public final class Harness {

    private Harness() {
    }

    /** The fragment of that type on screen (also inside the tabs), after the main looper ran. */
    public static <T extends Fragment> T find(Activity activity, Class<T> type) {
        ShadowLooper.idleMainLooper();
        return find(activity.getFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Binds a Play billing service that reports these SKUs as purchased (none: unpaid); the app's
     * next billing setup (the launched activity, or BillingManager.getInstance(context)) asks it.
     */
    public static void billingReports(final String... skus) {
        BillingManager.getInstance(null).onDestroy();
        IInAppBillingService.Stub service = new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                return answer("DETAILS_LIST", new ArrayList<String>());
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return answer("BUY_INTENT", null);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                ArrayList<String> purchases = new ArrayList<>();
                for (String sku : skus) {
                    purchases.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
                }
                return answer("INAPP_PURCHASE_DATA_LIST", purchases);
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }

    private static Bundle answer(String key, ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList(key, list);
        return bundle;
    }

    /** Runs the WatchDataSenderService intents the app started, in order, as Android does; returns how many. */
    public static int runWatchSender() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), WatchDataSenderService.class).equals(intent.getComponent())) {
                WatchDataSenderService service = Robolectric.buildService(WatchDataSenderService.class, intent)
                        .create().startCommand(0, ++count).get();
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        }
        ShadowLooper.idleMainLooper();
        return count;
    }

    /** The watch "S1", the only one known, answers /meta with one sound in each list (notification, ringtone, user). */
    public static void watchAnswersMeta() {
        MemoryWatchDataCache watches = new MemoryWatchDataCache(RuntimeEnvironment.getApplication());
        for (String watch : watches.getKnownWatchKeys()) {
            watches.removeNode(watch);
        }
        WearableLink.deliverMessage(new MessageEvent("watch", "/meta", ("{\"watch_serial\":\"S1\",\"watch_model\":\"W\","
                + "\"has_speaker\":true,\"notification_sounds\":{\"Ding\":\"content://n/ding\"},"
                + "\"ringtone_sounds\":{\"Ring\":\"content://r/ring\"},\"user_sounds\":{\"Mine\":\"" + USER_SOUND + "\"}}")
                .getBytes()));
        ShadowLooper.idleMainLooper();
    }

    public static final String USER_SOUND = "content://com.example.wear.feelthewear.providers.UploadFilesProvider/user_sounds/mine";
}
