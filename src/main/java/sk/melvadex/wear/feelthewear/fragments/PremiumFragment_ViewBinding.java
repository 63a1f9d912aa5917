/*
 * Butter Knife binding for the premium screen: the constructor finds the notice text and six
 * buttons in the inflated view and stores them in the fragment's fields, and unbind nulls all
 * seven fields and the target, so it can run only once.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class PremiumFragment_ViewBinding implements Unbinder {
  private PremiumFragment target;

  public PremiumFragment_ViewBinding(PremiumFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has another type, so the
    // layout must hold all seven views.
    target.m_NoticeGoPremiumTextView = Utils.findRequiredViewAsType(source, R.id.notice_go_premium, "field 'm_NoticeGoPremiumTextView'", TextView.class);
    target.m_UnlockExtrasButton1 = Utils.findRequiredViewAsType(source, R.id.btn_unlock_premium_1, "field 'm_UnlockExtrasButton1'", AppCompatButton.class);
    target.m_UnlockExtrasButton2 = Utils.findRequiredViewAsType(source, R.id.btn_unlock_premium_2, "field 'm_UnlockExtrasButton2'", AppCompatButton.class);
    target.m_UnlockExtrasButton3 = Utils.findRequiredViewAsType(source, R.id.btn_unlock_premium_3, "field 'm_UnlockExtrasButton3'", AppCompatButton.class);
    target.m_RestorePurchasesButton = Utils.findRequiredViewAsType(source, R.id.btn_restore_purchases, "field 'm_RestorePurchasesButton'", AppCompatButton.class);
    target.m_RedeemPromoCodeButton = Utils.findRequiredViewAsType(source, R.id.btn_redeem_promo_code, "field 'm_RedeemPromoCodeButton'", AppCompatButton.class);
    target.m_RateAppButton = Utils.findRequiredViewAsType(source, R.id.btn_rate_app, "field 'm_RateAppButton'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    PremiumFragment target = this.target;
    // target is nulled before the fields, so any later unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_NoticeGoPremiumTextView = null;
    target.m_UnlockExtrasButton1 = null;
    target.m_UnlockExtrasButton2 = null;
    target.m_UnlockExtrasButton3 = null;
    target.m_RestorePurchasesButton = null;
    target.m_RedeemPromoCodeButton = null;
    target.m_RateAppButton = null;
  }
}
