/*
 * Sends a text-only notification to every connected wearable node. run() connects the shared
 * client if needed and builds a payload with no contact, pattern or sound and a volume of -1, then
 * sends it on the "/phone_call" path. Connecting and each send block until done, so run() belongs
 * on a worker thread.
 */
package sk.melvadex.wear.feelthewear.services;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

final class PatternMessageSender implements Runnable {
    private final FeelTheWearService feelTheWearService;
    private final String text;
    private final boolean vibrate;

    @Override
    public final void run() {
        if (!feelTheWearService.apiClient.isConnected()) {
            feelTheWearService.apiClient.blockingConnect();
        }
        byte[] message = FeelTheWearService.buildNotificationPayload(text, vibrate, null, null, null, null, -1, false);
        if (message != null) {
            // Waits up to two seconds for the node list; a null result means nothing is sent.
            NodeApi.GetConnectedNodesResult getConnectedNodesResult = Wearable.NodeApi.getConnectedNodes(feelTheWearService.apiClient).await(2000, TimeUnit.MILLISECONDS);
            if (getConnectedNodesResult != null) {
                for (Node node : getConnectedNodesResult.getNodes()) {
                    Wearable.MessageApi.sendMessage(feelTheWearService.apiClient, node.getId(), "/phone_call", message).await();
                }
            }
        }
    }

    PatternMessageSender(FeelTheWearService feelTheWearService, String text, boolean vibrate) {
        this.feelTheWearService = feelTheWearService;
        this.text = text;
        this.vibrate = vibrate;
    }
}
