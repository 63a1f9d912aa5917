/*
 * Calls a presenter makes on the Premium screen's view: the purchase state with prices and owned
 * SKUs, progress dialogs for unlocking and restoring, and a toast for each purchase or restore
 * outcome. It extends Mosby's MvpView so a presenter can attach to it.
 */
package sk.melvadex.wear.feelthewear.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Map;
import java.util.Set;

/**
 * Contract for the Premium screen; the toasts tell the outcome of a purchase or a restore.
 */
public interface PurchaseView extends MvpView {
    void showPurchaseState(boolean premium, Map<String, String> premiumTierPricesBySku, Set<String> purchasedSkus);
    void showNotYetUnlockedToast();
    void showUnlockingDialog();
    void showRestoringDialog();
    void showRestoredToast();
    void showThankYouToast();
    void showPurchaseCanceledToast();
    void showLibraryInitializingToast();
    void showVerificationFailedToast();
    void showAlreadyBoughtToast();
    void showPurchaseErrorToast();
    void showRestoreFailedToast(String error);
    void onPurchaseFinished();
    void onPurchaseFailed();
    void dismissDialog();
}
