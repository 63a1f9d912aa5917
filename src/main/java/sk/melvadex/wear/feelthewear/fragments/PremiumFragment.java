/*
 * Runs the premium screen: three tier unlock buttons, plus restore, promo code and rate-app
 * buttons, a progress dialog and toasts, backed by a PurchasePresenter. onClick routes each button
 * either to the presenter's launchPurchase or, for restore, to the BillingManager singleton. The
 * PurchaseView methods below are the callbacks through which the presenter redraws button texts,
 * shows toasts and opens or closes the dialog. Tier buttons are found through a map keyed by the
 * tier SKUs, filled in onCreateView and read by showPurchaseState. One dialog is built lazily and
 * reused for both the unlocking and restoring messages.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import sk.melvadex.android.locale.LocaleHelper;
import sk.melvadex.android.mosby.mvp.MvpFragmentNative;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Navigator;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.billing.BillingManager;
import sk.melvadex.wear.feelthewear.presenter.PurchasePresenter;
import sk.melvadex.wear.feelthewear.views.PurchaseView;

public class PremiumFragment extends MvpFragmentNative implements View.OnClickListener,
        PurchaseView {

    @BindView(R.id.notice_go_premium)
    TextView m_NoticeGoPremiumTextView;

    @BindView(R.id.btn_unlock_premium_1)
    AppCompatButton m_UnlockExtrasButton1;
    @BindView(R.id.btn_unlock_premium_2)
    AppCompatButton m_UnlockExtrasButton2;
    @BindView(R.id.btn_unlock_premium_3)
    AppCompatButton m_UnlockExtrasButton3;
    @BindView(R.id.btn_restore_purchases)
    AppCompatButton m_RestorePurchasesButton;
    @BindView(R.id.btn_redeem_promo_code)
    AppCompatButton m_RedeemPromoCodeButton;
    @BindView(R.id.btn_rate_app)
    AppCompatButton m_RateAppButton;

    /**
     * Tier SKU to unlock button, filled in onCreateView for the first three tier SKUs; a tier SKU
     * with no entry here is skipped by showPurchaseState.
     */
    final HashMap<String, AppCompatButton> unlockButtonsBySku = new HashMap<String, AppCompatButton>(8);

    /**
     * Shared progress dialog; null until the first showDialog and again after dismissDialog.
     */
    MaterialDialog dialog;

    @Override
    public final MvpPresenter createPresenter() {
        return new PurchasePresenter();
    }

    public static PremiumFragment newInstance() {
        return new PremiumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LocaleHelper.applyLocale runs before the superclass call here, and onStart repeats the
        // same order.
        LocaleHelper.applyLocale(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().
                inflate(R.layout.fragment_premium, container, false);
        ButterKnife.bind(this, view);
        // PREMIUM_TIER_SKUS must hold at least three entries or get throws
        // IndexOutOfBoundsException; the order ties tiers 0, 1 and 2 to buttons 1, 2 and 3,
        // matching the ids handled in onClick.
        unlockButtonsBySku.put(AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(0), m_UnlockExtrasButton1);
        unlockButtonsBySku.put(AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(1), m_UnlockExtrasButton2);
        unlockButtonsBySku.put(AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(2), m_UnlockExtrasButton3);

        // Register listeners
        m_RestorePurchasesButton.setOnClickListener(this);
        m_RedeemPromoCodeButton.setOnClickListener(this);
        // The tier buttons get their listener through the map, so only buttons present in it react
        // to clicks.
        for (AppCompatButton skuButton : unlockButtonsBySku.values()) {
            skuButton.setOnClickListener(this);
        }
        m_RateAppButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        LocaleHelper.applyLocale(getActivity());
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        // Get activity and make sure we don't use context from detached fragment
        Activity activity = getActivity();
        // Clicks arriving after detach are dropped, since several cases pass this activity on to
        // launchPurchase.
        if (isDetached() || activity == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_restore_purchases: {
                PurchasePresenter purchasePresenter = (PurchasePresenter) presenter;
                // The presenter is marked as awaiting a result and the restoring dialog is shown
                // before the restore request is made.
                purchasePresenter.awaitingResult = true;
                ((PurchaseView) purchasePresenter.getView()).showRestoringDialog();
                try {
                    // Called with a null argument; an IllegalStateException here is handled as the
                    // billing library still initializing, so onPurchaseFailed hides the dialog and
                    // the long initializing toast follows.
                    BillingManager.getInstance(null).restorePurchases(false);
                } catch (IllegalStateException e) {
                    ((PurchaseView) purchasePresenter.getView()).onPurchaseFailed();
                    ((PurchaseView) purchasePresenter.getView()).showLibraryInitializingToast();
                }
                break;
            }
            // The promo code button buys the first default SKU rather than any tier SKU.
            case R.id.btn_redeem_promo_code:
                ((PurchasePresenter) presenter).launchPurchase(activity, AppConstants.PremiumSkus.DEFAULT_PREMIUM_SKUS.get(0));
                break;
            case R.id.btn_unlock_premium_1:
                ((PurchasePresenter) presenter).launchPurchase(activity, AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(0));
                break;
            case R.id.btn_unlock_premium_2:
                ((PurchasePresenter) presenter).launchPurchase(activity, AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(1));
                break;
            case R.id.btn_unlock_premium_3:
                ((PurchasePresenter) presenter).launchPurchase(activity, AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(2));
                break;
            case R.id.btn_rate_app:
                Navigator.openPlayStoreListing();
                break;
        }
    }

    /**
     * The notice text follows the premium flag, then each mapped tier button is either marked
     * purchased or shows its price; both maps must be non-null, while a SKU absent from the price
     * map just gives a null price.
     */
    @Override
    public final void showPurchaseState(boolean premium,
                                        Map<String, String> premiumTierPricesBySku,
                                        Set<String> purchasedSkus) {

        if (premium) {
            m_NoticeGoPremiumTextView.setText(R.string.text__notice_premium_user);
        } else {
            m_NoticeGoPremiumTextView.setText(R.string.text__go_premium_notice);
        }
        // Example: prices {tier0 to "$1.99"} and purchased {tier1} give button 1 the text "$1.99",
        // button 2 the thank-you text disabled, and button 3 the generic unlock label.
        for (String premiumSKU : AppConstants.PremiumSkus.PREMIUM_TIER_SKUS) {
            String tierSKUPrice = premiumTierPricesBySku.get(premiumSKU);

            AppCompatButton unlockTierButton = unlockButtonsBySku.get(premiumSKU);
            if (unlockTierButton != null) {
                // Enabled first so a button disabled on an earlier call becomes clickable again
                // once its SKU is no longer in purchasedSkus.
                unlockTierButton.setEnabled(true);

                if (purchasedSkus.contains(premiumSKU)) {
                    unlockTierButton.setText(R.string.btn_in_app_thank_you);
                    unlockTierButton.setEnabled(false);
                } else {
                    // A null or empty price falls back to the generic unlock label.
                    boolean hasSKUPrice = tierSKUPrice != null && tierSKUPrice.length() > 0;
                    if (hasSKUPrice) {
                        unlockTierButton.setText(tierSKUPrice);
                    } else {
                        unlockTierButton.setText(R.string.btn_unlock_premium);
                    }
                }
            }
        }
    }

    @Override
    public final void showNotYetUnlockedToast() {
        showToast(R.string.toast__premium_was_not_yet_unlocked, Toast.LENGTH_SHORT);
    }

    @Override
    public final void showUnlockingDialog() {
        showDialog(R.string.dlg_premium_unlocking_message);
    }

    @Override
    public final void showRestoringDialog() {
        showDialog(R.string.dlg_premium_restoring_message);
    }

    @Override
    public final void showRestoredToast() {
        showToast(R.string.toast__premium_restored, Toast.LENGTH_SHORT);
    }

    @Override
    public final void showThankYouToast() {
        showToast(R.string.toast_thank_you_for_upgrading_to_premium, Toast.LENGTH_SHORT);
    }

    @Override
    public final void showPurchaseCanceledToast() {
        showToast(R.string.toast_in_app_purchase_was_canceled, Toast.LENGTH_SHORT);
    }

    @Override
    public final void showLibraryInitializingToast() {
        showToast(R.string.toast_in_app_library_is_initializing, Toast.LENGTH_LONG);
    }

    @Override
    public final void showVerificationFailedToast() {
        showToast(R.string.dlg_common_alert_error_purchasing_in_app_verification_failed_message,
                Toast.LENGTH_LONG);
    }

    @Override
    public final void showAlreadyBoughtToast() {
        showToast(R.string.dlg_common_alert_in_app_already_bought_message, Toast.LENGTH_SHORT);
    }

    @Override
    public final void showPurchaseErrorToast() {
        showToast(R.string.dlg_common_alert_error_purchasing_in_app_item_message,
                Toast.LENGTH_LONG);
    }

    @Override
    public final void showRestoreFailedToast(String error) {
        // The localized template has the error text substituted by String.format, which uses the
        // default locale.
        showToast(String.format(getString(R.string.toast__failed_to_restore_purchases), error),
                Toast.LENGTH_LONG);
    }

    /**
     * Only hides the dialog, keeping the object for reuse; dismissDialog is what drops it.
     */
    @Override
    public final void onPurchaseFinished() {
        hideDialog();
    }

    @Override
    public final void onPurchaseFailed() {
        hideDialog();
    }

    @Override
    public final void dismissDialog() {
        // Dismisses and forgets the dialog so the next showDialog builds a new one; with no dialog
        // this does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showDialog(int messageStringResId) {
        Activity activity = getActivity();
        // Without an activity or after detach nothing is built or shown.
        if (activity == null || isDetached()) {
            return;
        }
        // Built once as a non-cancelable indeterminate progress dialog; later calls only replace
        // its message.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.dlg_premium_title)
                    .cancelable(false)
                    .progress(true, 0).build();
        }
        // Swapping the message lets a restore follow an unlock in the same dialog.
        dialog.setContent(messageStringResId);
        dialog.show();
    }

    private void hideDialog() {
        // Unlike the other helpers, this checks only for detach, not for an activity.
        if (dialog == null || isDetached()) {
            return;
        }
        dialog.hide();
    }

    private void showToast(int stringResId, int length) {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        // The resource is resolved with the activity, then the String overload checks attachment
        // again before showing the toast.
        showToast(activity.getString(stringResId), length);
    }

    private void showToast(String toast, int length) {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        Toast.makeText(activity, toast, length).show();
    }
}
