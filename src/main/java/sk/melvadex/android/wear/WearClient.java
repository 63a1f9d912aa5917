/*
 * Connects to the Wearable API through a GoogleApiClient built and connected in the constructor,
 * and once connected listens for capability changes and messages. It keeps two node sets, capable
 * nodes from capability results and connected nodes from NodeApi, and whenever the connected set
 * refreshes it reports to a weakly held ConnectionListener whether no, some or all connected nodes
 * are capable. Messages on the configured path are decoded as UTF-8 and passed to the listener.
 * release() disconnects and drops the listener; disconnect() also removes the listeners added in
 * onConnected.
 */
package sk.melvadex.android.wear;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class WearClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        CapabilityApi.CapabilityListener,
        MessageApi.MessageListener,
        WearConnector {

    private final String capabilityName;
    private final String messagePath;
    private GoogleApiClient client;

    /**
     * Filled from capability results here and by CapabilityResultCallback; null until the first
     * one arrives.
     */
    Set<Node> capableNodes;
    List<Node> connectedNodes;

    /**
     * Held weakly so the client does not keep the listener alive; each callback checks both the
     * reference and its target for null.
     */
    WeakReference<ConnectionListener> listener;


    public WearClient(Context context, String capabilityName, String messagePath) {
        this.capabilityName = capabilityName;
        this.messagePath = messagePath;
        client = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
    }


    @Override
    public final void setListener(ConnectionListener listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        } else {
            this.listener = null;
        }
    }


    @Override
    public final void connect() {
        client.connect();
    }


    @Override
    public final void disconnect() {
        if (client.isConnected() || client.isConnecting()) {
            Wearable.CapabilityApi.removeCapabilityListener(client, this, capabilityName);
            Wearable.MessageApi.removeListener(client, this);
            client.disconnect();
        }
    }


    @Override
    public final void release() {
        // Unlike disconnect(), this leaves the message and capability listeners registered and
        // only disconnects.
        if (client.isConnected() || client.isConnecting()) {
            client.disconnect();
        }

        setListener(null);
    }


    @Override
    public final List<Node> getConnectedNodes() {
        // An empty list comes back until the first connected-node result arrives.
        return connectedNodes == null ? Collections.<Node>emptyList() : connectedNodes;
    }


    @Override
    public final void onConnected(Bundle bundle) {
        // The capability query and the node refresh are both asynchronous and may complete in
        // either order, which is why each reporting path first checks that both node sets are
        // present.
        Wearable.MessageApi.addListener(client, this);
        Wearable.CapabilityApi.addCapabilityListener(client,this, capabilityName);
        // FILTER_REACHABLE counts only capable nodes that are connected now, like the node list.
        Wearable.CapabilityApi.getCapability(client, capabilityName,CapabilityApi.FILTER_REACHABLE).setResultCallback(
                new CapabilityResultCallback(this));
        refreshNodes();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        // do nothing
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult){
        // do nothing
    }


    @Override
    public final void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        // A capability change replaces the capable set and re-queries connected nodes, so the next
        // report uses fresh values of both.
        capableNodes = capabilityInfo.getNodes();
        refreshNodes();
    }


    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        if (listener == null) {
            return;
        }
        ConnectionListener connectionListener = listener.get();
        if (connectionListener == null) {
            return;
        }

        String path = messageEvent.getPath();
        // The path match ignores case; messages on other paths are dropped.
        if (messagePath.equalsIgnoreCase(path)) {

            try {
                connectionListener.onMessage(new String(messageEvent.getData(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    private void refreshNodes() {
        // The callback stores connectedNodes and reports by the same rules as
        // CapabilityResultCallback: an empty connected list gives onNoNodes, fewer capable than
        // connected gives onNodesPartial, otherwise onNodesReady, and a missing set gives
        // onNodesUnknown.
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public final void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                if (getConnectedNodesResult.getStatus().isSuccess()) {
                    connectedNodes = getConnectedNodesResult.getNodes();
                    if (listener != null) {
                        ConnectionListener connectionListener = listener.get();
                        if (connectionListener == null) {
                            return;
                        } else if (capableNodes != null && connectedNodes != null) {
                            if (connectedNodes.isEmpty()) {
                                connectionListener.onNoNodes();
                            } else if (capableNodes.size() < connectedNodes.size()) {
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
        });
    }
}
