/*
 * Stands in for the Play in-app billing service. bind registers one instance with Robolectric's
 * shadow application under the vending billing component, so the app's bindService gets this
 * binder. isBillingSupported always answers 0, and getSkuDetails prices every requested SKU with
 * the same fixed string. getBuyIntent hands back an immutable PendingIntent for the purchase
 * action, and getPurchases reports the purchases list and purchasesResponse. forget resets
 * BillingManager's singleton first, so premium found by an earlier test doesn't carry over.
 */
package sk.melvadex.android.billing.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import sk.melvadex.wear.feelthewear.billing.BillingManager;

/** A Play billing service that a test binds (the app never gets one here); it answers from its fields. */
public final class PlayBillingDouble extends IInAppBillingService.Stub {

    /** INAPP_PURCHASE_DATA_LIST of getPurchases. */
    public final ArrayList<String> purchases = new ArrayList<>();
    /** RESPONSE_CODE of getPurchases. */
    public int purchasesResponse;

    /**
     * Ends the app's billing setup and forgets its purchases, then binds a new one, reporting these
     * SKUs purchased, for every bindService of the app; the app's next billing setup asks it.
     */
    public static PlayBillingDouble bind(final String... purchased) {
        forget();
        final PlayBillingDouble service = new PlayBillingDouble();
        for (String sku : purchased) {
            // Every SKU given to bind is reported with purchaseState 0.
            service.purchases.add(purchase(sku, 0));
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
        return service;
    }

    /** Ends the app's billing setup and forgets the purchases it found, so no premium carries over between tests. */
    public static void forget() {
        BillingManager.getInstance(null).onDestroy();
        BillingManager.getInstance(null).getPurchasedSkus().clear();
    }

    /** One INAPP_PURCHASE_DATA entry as the service reports it. */
    public static String purchase(final String sku, final int purchaseState) {
        // The SKU is inserted as is: purchase("premium", 0) gives
        // {"productId":"premium","purchaseState":0}.
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + purchaseState + "}";
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // 0 is the billing OK code, so setup goes on for any API version and item type.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final ArrayList<String> details = new ArrayList<>();
        // ITEM_ID_LIST must be in skusBundle, and every SKU listed there gets a detail entry
        // priced "1.99 EUR".
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add("{\"productId\":\"" + sku + "\",\"price\":\"1.99 EUR\"}");
        }
        final Bundle answer = new Bundle();
        // No RESPONSE_CODE is put here or in getBuyIntent; BillingHelperTest shows that a missing
        // code reads as 0.
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        final Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final Bundle answer = new Bundle();
        // purchasesResponse starts at 0, so getPurchases succeeds unless a test sets another code.
        answer.putInt("RESPONSE_CODE", purchasesResponse);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return answer;
    }
}
