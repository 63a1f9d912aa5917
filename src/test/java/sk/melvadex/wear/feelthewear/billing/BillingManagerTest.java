/*
 * Checks that BillingManager grants premium only for a premium SKU the bound billing service
 * lists, and that PurchaseStore holds the same set. A premium purchase made with 1 as the second
 * argument unlocks nothing, while the same SKU added with 0 does. After each change to the
 * service's list, queryPurchases is called again and both the manager and the store are read.
 */
package sk.melvadex.wear.feelthewear.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sk.melvadex.android.billing.util.PlayBillingDouble;
import sk.melvadex.wear.feelthewear.AppConstants;

/** Premium comes only from what a bound Play billing service reports; the widgets' gate reads the same. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, clearing billing left by other test classes as well as this
     * one.
     */
    @Before
    @After
    public void forgetBilling() {
        PlayBillingDouble.forget();
    }

    @Test
    public void onlyAPremiumSkuTheBoundServiceReportsAsPurchasedUnlocks() {
        final String premium = AppConstants.PremiumSkus.PREMIUM_TIER_SKUS.get(0);
        final PlayBillingDouble service = PlayBillingDouble.bind();
        service.purchases.add(PlayBillingDouble.purchase("some.other.item", 0));
        service.purchases.add(PlayBillingDouble.purchase(premium, 1));
        final BillingManager manager = BillingManager.getInstance(app);
        // Idling delivers whatever the manager posted while it was being created, so the first
        // asserts see its startup query.
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isPremium());
        assertEquals(Collections.emptySet(), storedPurchases());

        service.purchases.add(PlayBillingDouble.purchase(premium, 0));
        // The result of queryPurchases(false) is read right away with no idling, so this test
        // relies on it updating before it returns.
        manager.queryPurchases(false);
        assertTrue(manager.isPremium());
        assertEquals(Collections.singleton(premium), storedPurchases());

        // A refunded item is no longer listed.
        service.purchases.clear();
        // An empty list must clear both the premium flag and the stored set, so a stale store
        // cannot keep premium.
        manager.queryPurchases(false);
        assertFalse(manager.isPremium());
        assertEquals(Collections.emptySet(), storedPurchases());
    }

    /**
     * Loads into a fresh set each time, so each assertion sees only what is stored now.
     */
    private Set<String> storedPurchases() {
        final Set<String> purchases = new HashSet<>();
        PurchaseStore.loadPurchases(app, purchases);
        return purchases;
    }
}
