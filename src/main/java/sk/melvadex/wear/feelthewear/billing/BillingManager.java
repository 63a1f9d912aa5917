/*
 * Keeps a single process-wide instance that owns one BillingHelper and listens to it for both
 * setup and purchase outcomes. getInstance with a context creates the helper and starts setup;
 * onSetupFinished stores the result and runs the first query, and every later query needs that
 * stored result. purchasedSkus is replaced after each successful query and grown after each
 * successful purchase, and it is saved to PurchaseStore both times. onDestroy disposes the helper,
 * so the next getInstance with a context starts a fresh setup.
 */
package sk.melvadex.wear.feelthewear.billing;

import android.content.Context;
import android.os.RemoteException;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

import sk.melvadex.android.billing.util.BillingHelper;
import sk.melvadex.android.billing.util.BillingResult;
import sk.melvadex.android.billing.util.Purchase;
import sk.melvadex.android.billing.util.PurchaseFinishedListener;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.model.holders.NamedToggle;
import sk.melvadex.wear.feelthewear.model.holders.Settings2;

/**
 * The app's in-app purchases. Premium is unlocked only by a premium SKU that the Play billing
 * service reported as purchased, in a query or at the end of a purchase flow. A query's outcome is
 * posted as Settings2, a purchase flow's as NamedToggle.
 */
public final class BillingManager implements PurchaseFinishedListener, BillingHelper.SetupListener {

    /**
     * Created lazily, and guarded only by the synchronized getInstance.
     */
    private static BillingManager instance;

    /** Null until getInstance gets a context, and again after onDestroy. */
    public BillingHelper billingHelper;
    /** Null while the setup runs. */
    private BillingResult setupResult;
    private Context context;
    /**
     * Filled only from the service's reports, and shared live through getPurchasedSkus.
     */
    private final Set<String> purchasedSkus = new HashSet<>();

    /** A context starts the billing setup when none is running; null only returns the instance. */
    public static synchronized BillingManager getInstance(final Context context) {
        if (instance == null) {
            instance = new BillingManager();
        }
        // billingHelper is null at first and after onDestroy, so either case starts a new setup;
        // otherwise the context is ignored.
        if (context != null && instance.billingHelper == null) {
            instance.context = context.getApplicationContext();
            instance.billingHelper = new BillingHelper(instance.context);
            // The helper is assigned before startSetup, so a synchronous bind failure already
            // finds it set in onSetupFinished.
            instance.billingHelper.startSetup(instance);
        }
        return instance;
    }

    public boolean isPremium() {
        // True if any purchased SKU is a premium SKU; an empty set gives false.
        for (String sku : purchasedSkus) {
            if (AppConstants.PremiumSkus.ALL_PREMIUM_SKUS.contains(sku)) {
                return true;
            }
        }
        return false;
    }

    public Set<String> getPurchasedSkus() {
        // The live set, not a copy: later queries change what the caller holds.
        return purchasedSkus;
    }

    /** As restorePurchases, but before the setup has ended it does nothing: the setup queries when it ends. */
    public void queryPurchases(final boolean skipSkuDetails) {
        if (billingHelper != null && setupResult != null) {
            restorePurchases(skipSkuDetails);
        }
    }

    /**
     * Asks the service for the purchased items and, unless skipSkuDetails, the prices, and posts the
     * outcome as Settings2. Throws IllegalStateException while the setup has not ended.
     */
    public void restorePurchases(final boolean skipSkuDetails) {
        if (billingHelper == null || setupResult == null) {
            throw new IllegalStateException("Billing setup has not ended yet");
        }
        final Settings2 event = new Settings2();
        event.purchase = new Purchase();
        // Example: a failed bind leaves response 3, so the title is the setup message, active is
        // false and no query runs.
        event.title = setupResult.message;
        int response = setupResult.response;
        if (response == 0) {
            try {
                // When details are asked for, the prices of every premium SKU are fetched into the
                // same Purchase.
                response = billingHelper.queryInventory(!skipSkuDetails, AppConstants.PremiumSkus.ALL_PREMIUM_SKUS,
                        event.purchase);
            } catch (RemoteException e) {
                response = -1001;
            }
            // The title becomes text such as "0:OK" or "6:Error".
            event.title = BillingHelper.getResponseDesc(response);
        }
        event.active = response == 0;
        // A failed query leaves purchasedSkus and the stored copy as they were.
        if (event.active) {
            // The service's answer is the whole truth: items no longer listed are dropped.
            purchasedSkus.clear();
            purchasedSkus.addAll(event.purchase.skus);
            PurchaseStore.savePurchases(context, purchasedSkus);
        }
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSetupFinished(final BillingResult result) {
        setupResult = result;
        // setupResult has just been set, so this query always runs and posts Settings2, even for a
        // failed setup.
        queryPurchases(false);
    }

    /**
     * Posts NamedToggle: flag when the item was bought, otherwise level 1 canceled, 4 already owned,
     * 100 any other error (level 2, billing not ready, is posted by the caller that found it so).
     */
    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
        final NamedToggle event = new NamedToggle();
        // An OK code and a parsed purchase are both needed to count as bought.
        event.flag = result.response == 0 && purchase != null;
        event.text = result.message;
        if (event.flag) {
            // Added to, not replaced, because a purchase flow reports only the item just bought.
            purchasedSkus.addAll(purchase.skus);
            PurchaseStore.savePurchases(context, purchasedSkus);
        } else if (result.response == 1 || result.response == -1005) {
            event.level = 1;
        } else if (result.response == 7) {
            event.level = 4;
        } else {
            event.level = 100;
        }
        EventBus.getDefault().post(event);
    }

    public void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        // Cleared so queryPurchases does nothing until a new setup ends.
        setupResult = null;
    }
}
