// Stand-in for the interface of the Play billing service (in-app billing API version 3, the
// IInAppBillingService AIDL that apps bind with the action com.android.vending.billing.InAppBillingService.BIND
// in package com.android.vending), which no registry serves: only the members BillingHelper calls,
// and a Stub that a service in this process (e.g. a test's) extends. No Play Store runs here, so the
// app never gets one bound on its own and answers as unpaid / billing unavailable.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this has no onTransact, so calls arriving through the binder
     * from another process never reach these methods.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder when it lives in this process; null otherwise (this stand-in has no remote proxy). */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
