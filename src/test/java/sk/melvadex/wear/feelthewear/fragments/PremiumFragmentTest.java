/*
 * Drives the Premium tab of a launched MainActivity through purchase and restore: once with no
 * billing double bound, and twice with PlayBillingDouble bound. It checks toasts, button labels
 * and BillingManager's premium flag. A purchase is finished by handing onActivityResult the
 * request code 1337 and a result intent, then idling the main looper so that posted work reaches
 * the screen. The double is static state shared across tests, so it is forgotten before and after
 * each one.
 */
package sk.melvadex.wear.feelthewear.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;
import sk.melvadex.wear.feelthewear.Launcher;
import sk.melvadex.wear.feelthewear.MainActivity;
import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.billing.BillingManager;

/** The Premium tab's purchase and restore, without Play billing and with a service the test binds. */
@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {

    /**
     * Runs both before and after each test, so that no test starts with, or leaves behind, a
     * double bound by another test.
     */
    @Before
    @After
    public void forgetBilling() {
        PlayBillingDouble.forget();
    }

    @Test
    public void purchaseAndRestoreEndUnpaidWithoutPlayBilling() {
        final MainActivity activity = Launcher.start().get();
        // With billing unavailable, all three tier buttons keep the default unlock label rather
        // than showing a price.
        for (int id : new int[] {R.id.btn_unlock_premium_1, R.id.btn_unlock_premium_2, R.id.btn_unlock_premium_3}) {
            assertEquals(activity.getString(R.string.btn_unlock_premium), ((Button) activity.findViewById(id)).getText());
        }

        activity.findViewById(R.id.btn_unlock_premium_1).performClick();
        assertEquals(activity.getString(R.string.toast_in_app_library_is_initializing), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_restore_purchases).performClick();
        // The restore failure text is compared as a literal rather than as a string resource, so a
        // change to its wording in the app breaks this assertion.
        assertEquals("Could not restore purchases: Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());

        assertFalse(BillingManager.getInstance(null).isPremium());
        assertEquals(activity.getString(R.string.text__go_premium_notice),
                ((TextView) activity.findViewById(R.id.notice_go_premium)).getText().toString());
    }

    @Test
    public void aPurchaseTheServiceStartedEndsThroughRequest1337() {
        PlayBillingDouble.bind();
        final ActivityController<MainActivity> controller = Launcher.start();
        // A resume asks the service again; its prices then reach the tab's presenter.
        final MainActivity activity = controller.pause().resume().get();
        final Button tier2 = (Button) activity.findViewById(R.id.btn_unlock_premium_2);
        assertEquals("1.99 EUR", tier2.getText());

        tier2.performClick();
        // The tap is expected to start the purchase flow as an intent sender with request code
        // 1337. The result below must use the same code to reach the purchase handling.
        assertEquals(1337, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The test pairs index 1 of PREMIUM_TIER_SKUS with the second tier button tapped above.
        final String sku = AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(1);
        // RESULT_OK with RESPONSE_CODE 0 and purchase data for that SKU is the success case. The
        // looper run then lets the posted result update the toast, the flag and the button.
        shadowOf(activity).callOnActivityResult(1337, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PlayBillingDouble.purchase(sku, 0)));
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.toast_thank_you_for_upgrading_to_premium), ShadowToast.getTextOfLatestToast());
        assertTrue(BillingManager.getInstance(null).isPremium());
        assertEquals(activity.getString(R.string.btn_in_app_thank_you), tier2.getText());
        assertFalse(tier2.isEnabled());
    }

    @Test
    public void aFailedPurchaseTellsWhyAndLeavesPremiumLocked() {
        PlayBillingDouble.bind();
        final MainActivity activity = Launcher.start().get();

        assertEquals(activity.getString(R.string.toast_in_app_purchase_was_canceled),
                endPurchase(activity, Activity.RESULT_CANCELED, new Intent()));
        assertEquals(activity.getString(R.string.dlg_common_alert_in_app_already_bought_message),
                endPurchase(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7)));
        assertEquals(activity.getString(R.string.dlg_common_alert_error_purchasing_in_app_item_message),
                endPurchase(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)));
        // None of the three outcomes may unlock premium.
        assertFalse(BillingManager.getInstance(null).isPremium());
    }

    /** Taps a tier, ends its flow with the given result, and returns the toast shown. */
    private static String endPurchase(final MainActivity activity, final int resultCode, final Intent data) {
        activity.findViewById(R.id.btn_unlock_premium_3).performClick();
        shadowOf(activity).callOnActivityResult(1337, resultCode, data);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }
}
