// Stand-in for Google Play services' ChannelApi, which no registry serves: opens channels to the
// nodes of the in-memory watch link.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class ChannelApi {
    ChannelApi() {
    }

    /** Fails, with no channel, for a node that is not connected. */
    public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path) {
        return new PendingResult<>(new OpenChannelResult(WearableLink.openChannel(nodeId, path)));
    }

    public static final class OpenChannelResult extends LinkResult {
        private final Channel channel;

        OpenChannelResult(Channel channel) {
            super(channel != null);
            this.channel = channel;
        }

        public Channel getChannel() {
            return channel;
        }
    }
}
