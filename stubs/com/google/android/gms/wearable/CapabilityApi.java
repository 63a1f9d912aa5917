// Stand-in for Google Play services' CapabilityApi, which no registry serves: looks up and
// watches the capabilities set on the in-memory watch link.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    CapabilityApi() {
    }

    // Only FILTER_REACHABLE is asked for: the nodes set for the capability that are connected now.
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String name, int nodeFilter) {
        CapabilityInfo capability = WearableLink.capability(name);
        capability.getNodes().retainAll(WearableLink.connectedNodes());
        return new PendingResult<>(new GetCapabilityResult(capability));
    }

    /**
     * Returns nothing where the library's returns a PendingResult of Status, and the client is
     * ignored.
     */
    public void addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String name) {
        WearableLink.addCapabilityListener(listener, name);
    }

    public void removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String name) {
        WearableLink.removeCapabilityListener(listener, name);
    }

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public static final class GetCapabilityResult extends LinkResult {
        private final CapabilityInfo capability;

        GetCapabilityResult(CapabilityInfo capability) {
            super(true);
            this.capability = capability;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }
    }
}
