/*
 * An immutable code and message pair: BillingHelper creates it, and BillingManager reads the
 * response against codes such as 0, 1, 7 and -1005.
 */
package sk.melvadex.android.billing.util;

/**
 * The outcome of a billing operation: a response code of the Play billing service (0 is OK), or
 * one of BillingHelper's own negative codes, with a message.
 */
public final class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }
}
