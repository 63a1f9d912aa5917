package sk.melvadex.android.wear;

import com.google.android.gms.wearable.Node;

import java.util.List;

public interface WearConnector {

    void connect();
    void disconnect();
    void release();
    void setListener(ConnectionListener connectionListener);
    List<Node> getConnectedNodes();


    interface ConnectionListener {
        /**
         * Called when at least as many nodes report the capability as are connected.
         */
        void onNodesReady();

        /**
         * If the needed apk is not installed on all nodes.
         */
        void onNodesPartial();

        /**
         * If no-one is connected.
         */
         void onNoNodes();

        /**
         * Called when either the capable or the connected nodes have not been fetched yet.
         */
        void onNodesUnknown();

        /**
         * Receives the payload of a message on the configured path, decoded as UTF-8.
         */
        void onMessage(String message);
    }
}
