/*
 * Collects the parsed JSON entries that BillingHelper passes in: addPurchaseData fills skus and
 * addDetails fills details. Both are package-private, so only the billing util package adds to
 * them. A parsing error propagates as JSONException, and nothing is added for that entry.
 */
package sk.melvadex.android.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the Play billing service reported: the SKUs it lists as purchased and, after a query, the
 * details of the SKUs asked for.
 */
public final class Purchase {

    /** Details by SKU; empty unless a query asked for them. */
    public final Map<String, Details> details = new HashMap<>();
    /** The SKUs reported with purchaseState 0 (purchased). */
    public final Set<String> skus = new HashSet<>();

    /** Adds one INAPP_PURCHASE_DATA entry, JSON with productId and purchaseState. */
    void addPurchaseData(final String json) throws JSONException {
        final JSONObject data = new JSONObject(json);
        // optInt defaults to 0, so an entry without purchaseState counts as purchased; any other
        // state is skipped.
        if (data.optInt("purchaseState", 0) == 0) {
            // getString throws JSONException when productId is missing.
            skus.add(data.getString("productId"));
        }
    }

    /** Adds one DETAILS_LIST entry, JSON with productId and price. */
    void addDetails(final String json) throws JSONException {
        final JSONObject data = new JSONObject(json);
        // A later entry for the same productId replaces the earlier one; a missing price gives
        // optString's default rather than an error.
        details.put(data.getString("productId"), new Details(data.optString("price")));
    }

    public static final class Details {
        /** Formatted price, with its currency. */
        public final String price;

        Details(final String price) {
            this.price = price;
        }
    }
}
