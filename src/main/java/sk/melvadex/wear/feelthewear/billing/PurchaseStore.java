/*
 * Persists the SKU set in a private SharedPreferences file and reads it back, filtered to the
 * current premium SKUs.
 */
package sk.melvadex.wear.feelthewear.billing;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import sk.melvadex.wear.feelthewear.AppConstants;

/**
 * Keeps the SKUs the Play billing service last reported as purchased (BillingManager writes them),
 * for the parts that run without BillingManager, such as the widgets.
 */
public final class PurchaseStore {

    private static final String PREFS_NAME = "purchases";
    private static final String KEY_PURCHASED_SKUS = "purchased_skus";

    /** Adds the stored premium SKUs to purchases. */
    public static void loadPurchases(final Context context, final Set<String> purchases) {
        for (String sku : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_PURCHASED_SKUS, Collections.<String>emptySet())) {
            // Stored SKUs that are no longer premium SKUs are skipped; when nothing is stored,
            // purchases is left as it was.
            if (AppConstants.PremiumSkus.ALL_PREMIUM_SKUS.contains(sku)) {
                purchases.add(sku);
            }
        }
    }

    static void savePurchases(final Context context, final Set<String> purchases) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_PURCHASED_SKUS, new HashSet<>(purchases)).apply();
    }
}
