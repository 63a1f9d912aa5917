/*
 * Binds the Play billing service, checks in-app support, and only then marks setup done.
 * queryInventory and handleActivityResult throw IllegalStateException unless setup succeeded and
 * dispose has not run. A purchase flow is tracked through the public requestCode and
 * purchaseListener fields and the asyncOperation flag. flagStartAsync claims the flag;
 * handleActivityResult, on the matching request code, clears it, turns the returned intent into a
 * BillingResult and an optional Purchase, and hands both to the listener. getResponseDesc turns
 * service codes (0 and up) and helper codes (-1001 and down) into text for display.
 */
package sk.melvadex.android.billing.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (in-app billing API version 3): binds it, asks it for the
 * purchased items and the SKU details, and ends the purchase flow started with its buy intent.
 * Where the Play Store is missing the binding fails and setup ends with code 3 (billing
 * unavailable), so no purchase is ever reported.
 */
public class BillingHelper {

    /** Response codes of the service, 0..8. */
    private static final String[] RESPONSE_DESCS = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    /** This helper's own codes, -1000 downwards. */
    private static final String[] HELPER_DESCS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available").split("/");

    public boolean subscriptionsSupported;
    /**
     * Application context from the constructor; bindService and unbindService both go through it,
     * so dispose unbinds from the same context that bound.
     */
    public final Context context;
    /** Null until the service is connected. */
    public IInAppBillingService service;
    /** Request code of the purchase flow in progress; its activity result goes to purchaseListener. */
    public int requestCode;
    /**
     * Called by handleActivityResult for every matching result; when it is null the result is
     * dropped, and dispose sets it back to null.
     */
    public PurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    /**
     * True only after isBillingSupported answered 0; it gates queryInventory and
     * handleActivityResult.
     */
    private boolean setupDone;
    /**
     * Set by dispose and never cleared, so a disposed helper cannot be set up again; a new helper
     * must be made.
     */
    private boolean disposed;
    /**
     * Records whether bindService succeeded, so dispose calls unbindService only for a real
     * binding.
     */
    private boolean bound;
    /** Name of the flow in progress, or null. */
    private String asyncOperation;
    /**
     * Kept because unbindService needs the same connection object that was bound.
     */
    private ServiceConnection serviceConnection;

    public BillingHelper(final Context context) {
        this.context = context.getApplicationContext();
    }

    /** Binds the service; listener hears once it is connected and checked, or at once when binding fails. */
    public void startSetup(final SetupListener listener) {
        checkNotDisposed();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                // A connection that arrives after dispose is ignored: service stays null and the
                // listener is not called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                // 3 (billing unavailable) stands when asInterface gives null.
                int response = 3;
                try {
                    if (service != null) {
                        // Asks about API version 3 for in-app items only; subscriptions are not
                        // checked here.
                        response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    // -1001 is the helper's own code for a remote exception; getResponseDesc maps
                    // it to its text.
                    response = -1001;
                }
                // Any non-zero answer leaves setup undone, so later queries throw rather than
                // reach the service.
                setupDone = response == 0;
                listener.onSetupFinished(new BillingResult(response,
                        setupDone ? "Setup successful." : "Billing service unavailable on device."));
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                // If the system reconnects the service, onServiceConnected runs again and the
                // listener hears a second time.
                service = null;
            }
        };
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // bindService returns false when nothing handles the intent; no onServiceConnected follows
        // then.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            // Reported here, synchronously from within startSetup, because the connection callback
            // will never run.
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service for the purchased items and, with querySkuDetails, the details of skus, and
     * puts them into inventory. Returns the response code.
     */
    public int queryInventory(final boolean querySkuDetails, final List<String> skus, final Purchase inventory)
            throws RemoteException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // A null continuation token asks for the first page of owned in-app items.
        final Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
        int response = getResponseCodeFromBundle(owned);
        final ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // Example: code 6 returns 6; code 0 with no data list returns -1002 (bad response).
        if (response != 0 || purchaseDataList == null) {
            return response != 0 ? response : -1002;
        }
        try {
            for (String purchaseData : purchaseDataList) {
                // Entries whose purchaseState is not 0 are skipped inside Purchase; a malformed
                // one throws JSONException.
                inventory.addPurchaseData(purchaseData);
            }
            if (querySkuDetails) {
                final Bundle query = new Bundle();
                // Copied into a new ArrayList because this bundle key takes an ArrayList; skus
                // must not be null when details are asked for.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                final Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
                response = getResponseCodeFromBundle(skuDetails);
                final ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (response != 0 || detailsList == null) {
                    return response != 0 ? response : -1002;
                }
                for (String details : detailsList) {
                    inventory.addDetails(details);
                }
            }
        } catch (JSONException e) {
            // Purchases added before the bad entry stay in inventory; only the return code reports
            // the failure.
            return -1002;
        }
        // 0 means inventory holds every listed purchase and, if asked for, every returned detail.
        return 0;
    }

    /**
     * Ends the purchase flow whose request code this is and tells purchaseListener; returns false,
     * handling nothing, for any other request code.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes return before any state check, so every activity result can be
        // passed here without side effects.
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Cleared before the listener runs, so the listener may start another flow.
        flagEndAsync();

        Purchase purchase = null;
        BillingResult result;
        if (data == null) {
            result = new BillingResult(-1002, "Null data in IAB result");
        } else {
            final Bundle extras = data.getExtras();
            // Missing extras count as response 0.
            final int response = extras == null ? 0 : getResponseCodeFromBundle(extras);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // Cases: RESULT_OK with code 0 and data gives success; RESULT_OK with another code,
            // e.g. 7, passes that code on; RESULT_CANCELED gives -1005; any other result code
            // gives -1006.
            if (resultCode == Activity.RESULT_OK && response == 0) {
                if (purchaseData == null) {
                    result = new BillingResult(-1008, "IAB returned null purchaseData");
                } else {
                    purchase = new Purchase();
                    try {
                        purchase.addPurchaseData(purchaseData);
                        result = new BillingResult(0, "Success");
                    } catch (JSONException e) {
                        // Reset so the listener never gets a partly filled purchase alongside an
                        // error.
                        purchase = null;
                        result = new BillingResult(-1002, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new BillingResult(-1005, "User canceled.");
            } else {
                result = new BillingResult(-1006, "Unknown purchase response.");
            }
        }
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result, purchase);
        }
        return true;
    }

    /** Unbinds the service; the helper cannot be used after this. */
    public void dispose() {
        // There is no checkNotDisposed here, so a second dispose only clears the fields again.
        setupDone = false;
        if (bound) {
            context.unbindService(serviceConnection);
        }
        bound = false;
        disposed = true;
        service = null;
        serviceConnection = null;
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(final String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing is not set up. Can't perform operation: " + operation);
        }
    }

    /** Marks a flow in progress; a second one is refused until flagEndAsync. */
    public void flagStartAsync(final String operation) {
        // Throws while another flow is in progress, naming both, and leaves the current one set.
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    public void flagEndAsync() {
        asyncOperation = null;
    }

    /** RESPONSE_CODE of a service answer; absent means OK. */
    public static int getResponseCodeFromBundle(final Bundle bundle) {
        // Read as a plain Object and cast to Number, so Integer and Long values both work; any
        // other type throws ClassCastException.
        final Object code = bundle.get("RESPONSE_CODE");
        return code == null ? 0 : ((Number) code).intValue();
    }

    public static String getResponseDesc(final int code) {
        // Helper codes map by their distance below -1000: -1003 gives index 3, "-1003:Purchase
        // signature verification failed"; -1010 gives index 10, past the 10 entries, so
        // "-1010:Unknown IAB Helper Error".
        if (code <= -1000) {
            final int index = -1000 - code;
            return index < HELPER_DESCS.length ? HELPER_DESCS[index] : code + ":Unknown IAB Helper Error";
        }
        // Service codes index directly: 7 gives "7:Item Already Owned"; -5 or 9 gives "-5:Unknown"
        // or "9:Unknown".
        return code >= 0 && code < RESPONSE_DESCS.length ? RESPONSE_DESCS[code] : code + ":Unknown";
    }

    /**
     * Implemented by BillingManager; it hears once per startSetup, and again on a reconnect.
     */
    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }
}
