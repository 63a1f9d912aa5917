/*
 * Covers BillingHelper's static response-code helpers and the check that lets handleActivityResult
 * end only the flow started with its saved request code. The second test binds PlayBillingDouble
 * so startSetup finds a service, and idles the main looper so setup finishes. It then sets the
 * listener, the request code and the async flag by hand, as a purchase flow in progress would have
 * them.
 */
package sk.melvadex.android.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The billing rules: response codes, and which activity result ends a purchase flow. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void responseCodesAndTheirDescriptions() {
        final Bundle answer = new Bundle();
        // A bundle with no RESPONSE_CODE reads as 0, and a long value is accepted and read back as
        // the int 7.
        assertEquals(0, BillingHelper.getResponseCodeFromBundle(answer));
        answer.putLong("RESPONSE_CODE", 7L);
        assertEquals(7, BillingHelper.getResponseCodeFromBundle(answer));

        // Descriptions have the form code:text, and codes without a text of their own get a
        // generic one.
        assertEquals("7:Item Already Owned", BillingHelper.getResponseDesc(7));
        assertEquals("-1005:User cancelled", BillingHelper.getResponseDesc(-1005));
        assertEquals("9:Unknown", BillingHelper.getResponseDesc(9));
        assertEquals("-1100:Unknown IAB Helper Error", BillingHelper.getResponseDesc(-1100));
    }

    @Test
    public void onlyTheFlowsRequestCodeEndsIt() {
        PlayBillingDouble.bind();
        final BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication());
        helper.startSetup(result -> { });
        ShadowLooper.idleMainLooper();
        final List<BillingResult> results = new ArrayList<>();
        helper.purchaseListener = (result, purchase) -> results.add(result);
        helper.requestCode = 1337;
        helper.flagStartAsync("launchPurchaseFlow");

        // A result for another request code returns false and leaves the listener uncalled, so an
        // unrelated activity result can't end the flow.
        assertFalse(helper.handleActivityResult(8888, Activity.RESULT_OK, new Intent()));
        assertTrue(results.isEmpty());

        // The matching code is consumed even with null data, and the listener gets a result whose
        // response is -1002.
        assertTrue(helper.handleActivityResult(1337, Activity.RESULT_OK, null));
        assertEquals(-1002, results.get(0).response);
        // The flow has ended, so another may start.
        helper.flagStartAsync("launchPurchaseFlow");
    }
}
