// Stand-in for the watch link of Google Play services' Wearable API, which no registry serves: it
// keeps, in memory and process-wide (so all the app's clients share it), the connected nodes, the
// capabilities, the messages sent, the data items put, the channels opened and the message
// listeners. A test plays the far side through its public methods.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WearableLink {
    private static final Map<String, Node> nodes = new LinkedHashMap<>();
    private static final Map<String, Set<Node>> capabilities = new HashMap<>();
    private static final List<CapabilityListenerEntry> capabilityListeners = new ArrayList<>();
    private static final List<MessageApi.MessageListener> messageListeners = new ArrayList<>();
    private static final List<SentMessage> sentMessages = new ArrayList<>();
    private static final Map<String, DataMap> dataItems = new LinkedHashMap<>();
    private static final List<Channel> channels = new ArrayList<>();

    private WearableLink() {
    }

    /** A message the app sent: the node it went to, its path and its bytes (null when it had none). */
    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private static final class CapabilityListenerEntry {
        final CapabilityApi.CapabilityListener listener;
        final String name;

        CapabilityListenerEntry(CapabilityApi.CapabilityListener listener, String name) {
            this.listener = listener;
            this.name = name;
        }
    }

    public static synchronized void addNode(Node node) {
        nodes.put(node.getId(), node);
    }

    public static synchronized void removeNode(String nodeId) {
        nodes.remove(nodeId);
    }

    /** Sets the nodes that have a capability and tells the listeners registered for it. */
    public static void setCapability(String name, Node... capableNodes) {
        final CapabilityInfo capabilityInfo;
        final List<CapabilityApi.CapabilityListener> listeners = new ArrayList<>();
        synchronized (WearableLink.class) {
            capabilities.put(name, new HashSet<>(Arrays.asList(capableNodes)));
            capabilityInfo = capability(name);
            for (CapabilityListenerEntry entry : capabilityListeners) {
                if (entry.name.equals(name)) {
                    listeners.add(entry.listener);
                }
            }
        }
        for (CapabilityApi.CapabilityListener listener : listeners) {
            listener.onCapabilityChanged(capabilityInfo);
        }
    }

    /** Hands an incoming message to every registered message listener. */
    public static void deliverMessage(MessageEvent messageEvent) {
        final List<MessageApi.MessageListener> listeners;
        synchronized (WearableLink.class) {
            listeners = new ArrayList<>(messageListeners);
        }
        for (MessageApi.MessageListener listener : listeners) {
            listener.onMessageReceived(messageEvent);
        }
    }

    public static synchronized List<SentMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /** The data map last put under a path, or null. */
    public static synchronized DataMap getDataItem(String path) {
        return dataItems.get(path);
    }

    /** The channels the app opened, in order; each tells its node, path and the bytes written. */
    public static synchronized List<Channel> getOpenedChannels() {
        return new ArrayList<>(channels);
    }

    public static synchronized void reset() {
        nodes.clear();
        capabilities.clear();
        capabilityListeners.clear();
        messageListeners.clear();
        sentMessages.clear();
        dataItems.clear();
        channels.clear();
    }

    static synchronized List<Node> connectedNodes() {
        return new ArrayList<>(nodes.values());
    }

    static synchronized boolean sendMessage(String nodeId, String path, byte[] data) {
        if (!nodes.containsKey(nodeId)) {
            return false;
        }
        // The message is only recorded and reaches no node, unlike the Play services link, which
        // delivers it.
        sentMessages.add(new SentMessage(nodeId, path, data));
        return true;
    }

    static synchronized void putDataItem(String path, DataMap dataMap) {
        // No DataEvent is raised for any listener, unlike the Play services Data Layer, which
        // reports each change.
        dataItems.put(path, dataMap);
    }

    static synchronized Channel openChannel(String nodeId, String path) {
        if (!nodes.containsKey(nodeId)) {
            return null;
        }
        // Nothing is sent back from the far side, so the channel's input is empty.
        Channel channel = new Channel(nodeId, path, new byte[0]);
        channels.add(channel);
        return channel;
    }

    static synchronized CapabilityInfo capability(String name) {
        Set<Node> capable = capabilities.get(name);
        return new CapabilityInfo(name, capable == null ? new HashSet<Node>() : new HashSet<>(capable));
    }

    static synchronized void addCapabilityListener(CapabilityApi.CapabilityListener listener, String name) {
        capabilityListeners.add(new CapabilityListenerEntry(listener, name));
    }

    static synchronized void removeCapabilityListener(CapabilityApi.CapabilityListener listener, String name) {
        for (int i = capabilityListeners.size() - 1; i >= 0; i--) {
            CapabilityListenerEntry entry = capabilityListeners.get(i);
            if (entry.listener == listener && entry.name.equals(name)) {
                capabilityListeners.remove(i);
            }
        }
    }

    static synchronized void addMessageListener(MessageApi.MessageListener listener) {
        messageListeners.add(listener);
    }

    static synchronized void removeMessageListener(MessageApi.MessageListener listener) {
        messageListeners.remove(listener);
    }
}
