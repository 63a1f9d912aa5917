/*
 * BillingHelper.handleActivityResult calls it once per matching activity result; BillingManager
 * implements it.
 */
package sk.melvadex.android.billing.util;

/**
 * Told how a purchase flow ended. purchase holds what the Play billing service reported as bought,
 * and is null unless the result is OK.
 */
public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
