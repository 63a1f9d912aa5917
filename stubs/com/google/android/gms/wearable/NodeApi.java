// Stand-in for Google Play services' NodeApi, which no registry serves: lists the nodes connected
// to the in-memory watch link.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public final class NodeApi {
    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(WearableLink.connectedNodes()));
    }

    public static final class GetConnectedNodesResult extends LinkResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            super(true);
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
