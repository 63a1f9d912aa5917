/*
 * Drives the purchase screen from two EventBus event types. A NamedToggle carries the outcome of a
 * purchase flow. A Settings2 carries a query result with per-SKU purchase details and a title.
 * Both handlers redraw the view with the premium flag, the cached prices and the purchased SKUs
 * from the BillingManager singleton. launchPurchase starts the buy flow through the billing
 * helper; failures go either to manager.onPurchaseFinished or, when an IllegalStateException is
 * thrown, to a posted NamedToggle. The presenter receives events only between attachView and
 * detachView.
 */
package sk.melvadex.wear.feelthewear.presenter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.melvadex.android.billing.util.BillingHelper;
import sk.melvadex.android.billing.util.BillingResult;
import sk.melvadex.android.billing.util.Purchase;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.model.holders.NamedToggle;
import sk.melvadex.wear.feelthewear.model.holders.Settings2;
import sk.melvadex.wear.feelthewear.views.PurchaseView;

/** Presenter for the purchase screen */
public final class PurchasePresenter
        extends MvpBasePresenter<PurchaseView> {

    /** Price details */
    private final HashMap<String, String> purchaseDetails = new HashMap<>(8);
    /** Whether the outcome of the next query result is shown to the user */
    public boolean awaitingResult = false;

    @Override
    public final void attachView(final PurchaseView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);

        // purchaseDetails stays empty until a Settings2 event fills it, so the first draw may have
        // no prices.
        view.showPurchaseState(BillingManager.getInstance(null).isPremium(), purchaseDetails, BillingManager.getInstance(null).getPurchasedSkus());
    }

    @Override
    public final void detachView(final boolean retainInstance) {
        // Runs before super.detachView, while getView() still returns the view.
        getView().dismissDialog();

        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(final NamedToggle event) {
        if (isViewAttached()) {
            // Each outcome first ends the purchase UI, then redraws the state, then picks one
            // toast.
            getView().onPurchaseFinished();
            getView().showPurchaseState(BillingManager.getInstance(null).isPremium(), purchaseDetails, BillingManager.getInstance(null).getPurchasedSkus());

            if (event.flag) {
                getView().showThankYouToast();
            } else {
                // Levels other than 1, 2, 3, 4 and 100 show no toast; for example, level 2 is what
                // launchPurchase posts from its IllegalStateException path.
                switch (event.level) {
                    case 1:
                        getView().showPurchaseCanceledToast();
                        break;
                    case 2:
                        getView().showLibraryInitializingToast();
                        break;
                    case 3:
                        getView().showVerificationFailedToast();
                        break;
                    case 4:
                        getView().showAlreadyBoughtToast();
                        break;
                    case 100:
                        getView().showPurchaseErrorToast();
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(final Settings2 event) {
        if (event.active) {
            if (event.purchase != null) {
                // A premium SKU missing from details, or a null details map, throws
                // NullPointerException, which is swallowed. That SKU keeps any earlier price or
                // stays absent, and the loop goes on with the next one.
                for (String sku : AppConstants.PremiumSkus.PREMIUM_TIER_SKUS) {
                    try {
                        purchaseDetails.put(sku, event.purchase.details.get(sku).price);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }

        if (isViewAttached()) {
            // Called for every Settings2 event that finds a view, whatever its outcome, before the
            // toast and the redraw.
            getView().onPurchaseFailed();

            // Toast choice: premium shows restored; active but not premium shows not yet unlocked;
            // inactive shows a failure with the event's title.
            if (awaitingResult) {
                if (BillingManager.getInstance(null).isPremium()) {
                    getView().showRestoredToast();
                } else if (event.active) {
                    getView().showNotYetUnlockedToast();
                } else {
                    getView().showRestoreFailedToast(event.title);
                }
            }

            getView().showPurchaseState(BillingManager.getInstance(null).isPremium(), purchaseDetails, BillingManager.getInstance(null).getPurchasedSkus());
        }

        // Cleared even without an attached view, so a result that arrives while detached still
        // uses up the pending request.
        awaitingResult = false;
    }

    public final void launchPurchase(final Activity activity, final String sku) {
        // A null activity or SKU returns before the dialog is shown.
        if (activity == null || sku == null) {
            return;
        }

        getView().showUnlockingDialog();
        BillingManager manager = BillingManager.getInstance(activity);
        try {
            BillingHelper helper = manager.billingHelper;
            // Any IllegalStateException from these checks or later in the flow lands in the outer
            // catch, which posts a NamedToggle instead of calling the manager.
            helper.checkNotDisposed();
            helper.checkSetupDone("launchPurchaseFlow");
            // Each error path below calls flagEndAsync before reporting; the success path leaves
            // the flag set while the buy intent runs.
            helper.flagStartAsync("launchPurchaseFlow");
            if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
                BillingResult result = new BillingResult(-1009,
                        "Subscriptions are not available.");
                helper.flagEndAsync();
                if (manager != null) {
                    manager.onPurchaseFinished(result, (Purchase) null);
                }
            } else {
                try {
                    // Leftover log messages; they have no effect
                    new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ")
                            .append("inapp");
                    Bundle bundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", "");
                    int response = BillingHelper.getResponseCodeFromBundle(bundle);
                    // Any non-zero response code is handled as a failure carrying that code and
                    // the message Unable to buy item.
                    if (response != 0) {
                        new StringBuilder("Unable to buy item, Error response: ")
                                .append(BillingHelper.getResponseDesc(response));
                        helper.flagEndAsync();
                        BillingResult result = new BillingResult(response,
                                "Unable to buy item");
                        if (manager != null) {
                            manager.onPurchaseFinished(result, (Purchase) null);
                        }
                    } else {
                        PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                        new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: 1337");
                        // The listener, request code and item type are set on the helper before
                        // launching; the same 1337 is passed as the request code to
                        // startIntentSenderForResult.
                        helper.requestCode = 1337;
                        helper.purchaseListener = manager;
                        helper.purchasingItemType = "inapp";
                        // The three zeros fill the flagsMask, flagsValues and extraFlags arguments
                        // of startIntentSenderForResult.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1337, new Intent(),
                                Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                                Integer.valueOf(0).intValue());
                    }
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                    helper.flagEndAsync();
                    BillingResult result = new BillingResult(-1004,
                            "Failed to send intent.");
                    if (manager != null) {
                        manager.onPurchaseFinished(result, (Purchase) null);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                    helper.flagEndAsync();
                    BillingResult result = new BillingResult(-1001,
                            "Remote exception while starting purchase flow");
                    if (manager != null) {
                        manager.onPurchaseFinished(result, (Purchase) null);
                    }
                }
            }
        } catch (IllegalStateException ex) {
            // flag false selects the failure branch of onEvent(NamedToggle).
            NamedToggle event = new NamedToggle();
            event.flag = false;
            event.text = null;
            // Level 2 makes onEvent(NamedToggle) show showLibraryInitializingToast.
            event.level = 2;
            EventBus.getDefault().post(event);
        }
    }
}
