// Stand-in for Google Play services' MessageApi, which no registry serves: sends messages over
// the in-memory watch link and registers the listeners incoming messages go to.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class MessageApi {
    MessageApi() {
    }

    /** Fails for a node that is not connected. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // The bytes are kept uncopied, so changing data afterwards changes the recorded message.
        return new PendingResult<>(new SendMessageResult(WearableLink.sendMessage(nodeId, path, data)));
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        WearableLink.addMessageListener(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        WearableLink.removeMessageListener(listener);
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult extends LinkResult {
        SendMessageResult(boolean success) {
            super(success);
        }
    }
}
