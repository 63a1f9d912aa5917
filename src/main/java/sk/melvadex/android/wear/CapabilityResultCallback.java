/*
 * Handles the one-shot capability query WearClient makes when connected: on success it stores the
 * capable nodes on the client and reports the node state to the client's listener, if one is still
 * held.
 */
package sk.melvadex.android.wear;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;

final class CapabilityResultCallback implements ResultCallback<CapabilityApi.GetCapabilityResult> {
    final WearClient wearClient;

    CapabilityResultCallback(WearClient client) {
        wearClient = client;
    }

    @Override
    public final void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
        if (getCapabilityResult.getStatus().isSuccess()) {
            CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
            wearClient.capableNodes = capabilityInfo.getNodes();
            if (wearClient.listener != null) {
                WearConnector.ConnectionListener connectionListener = wearClient.listener.get();
                if (connectionListener == null) {
                    return;
                } else if (wearClient.capableNodes != null && wearClient.connectedNodes != null) {
                    if (wearClient.connectedNodes.isEmpty()) {
                        connectionListener.onNoNodes();
                    } else if (wearClient.capableNodes.size() < wearClient.connectedNodes.size()) {
                        connectionListener.onNodesPartial();
                    } else {
                        connectionListener.onNodesReady();
                    }
                } else {
                    connectionListener.onNodesUnknown();
                }
            }
        }
    }
}
