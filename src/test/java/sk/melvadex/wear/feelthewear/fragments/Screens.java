package sk.melvadex.wear.feelthewear.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wearable.WearableLink;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;

import sk.melvadex.wear.feelthewear.Launcher;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.MyNotificationListenerService;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.services.WatchDataSenderService;

/** What the Apps, advanced options and History screens' tests share. */
public final class Screens {

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void installApp(String packageName, String label) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Ends the billing setup and forgets the purchases it found, so no premium carries over between tests. */
    static void forgetPurchases() {
        BillingManager.getInstance(null).onDestroy();
        BillingManager.getInstance(null).getPurchasedSkus().clear();
    }

    /** Binds, for the app's billing setup, a billing service that reports the premium item purchased. */
    static void ownPremium() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub() {
                    @Override
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        return 0;
                    }

                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        final Bundle owned = new Bundle();
                        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                                new ArrayList<>(Arrays.asList("{\"productId\":\"sk.mf.ftw.iap.premium\"}")));
                        return owned;
                    }

                    @Override
                    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                        final Bundle details = new Bundle();
                        details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                        return details;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        return null;
                    }
                });
    }

    /** As the system settings screen leaves it when the user grants notification access. */
    static void grantNotificationAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), MyNotificationListenerService.class).flattenToString());
    }

    /**
     * Launcher.start(), first re-enabling ButterKnife's click debounce: a test that ended before the
     * main looper ran its re-enable leaves every later click ignored.
     */
    static MainActivity launch() {
        try {
            final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final MainActivity activity = Launcher.start().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the app's background loads have posted their results. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The page fragment of the given class in the main screen's pager. */
    static <T extends Fragment> T page(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text1 (or, for a header, the text) of every row the list shows, in order. */
    static List<String> rows(RecyclerView list) {
        layOut(list);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final TextView text = row.findViewById(android.R.id.text1);
            rows.add(String.valueOf(text != null ? text.getText() : ((TextView) row).getText()));
        }
        return rows;
    }

    /** The row view of the list whose text1 is the given text. */
    static View row(RecyclerView list, String text1) {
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
        items.getChildAt(index).performClick();
        settle();
    }

    /** The payloads of the messages the app sent on a path, in order. */
    static List<String> sent(String path) {
        final List<String> payloads = new ArrayList<>();
        for (WearableLink.SentMessage message : WearableLink.getSentMessages()) {
            if (path.equals(message.path)) {
                payloads.add(new String(message.data));
            }
        }
        return payloads;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    /** Runs the WatchDataSenderService starts the app made, as Android would, until each has stopped itself. */
    static void runWatchSender() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && WatchDataSenderService.class.getName().equals(intent.getComponent().getClassName())) {
                final WatchDataSenderService service = Robolectric.buildService(WatchDataSenderService.class, intent)
                        .create().startCommand(0, 1).get();
                for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
                    settle();
                }
            }
        }
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }
}
