// Stand-in for Google Play services' wearable Channel, which no registry serves: a stream between
// this device and a node. Its input gives the bytes it was made with; what is written to its
// output is kept for the far side to read (getBytesWritten).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Channel {
    private final String nodeId;
    private final String path;
    private final byte[] input;
    /**
     * Closing this stream ends nothing; writes stay in memory instead of reaching the node.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public Channel(String nodeId, String path, byte[] input) {
        this.nodeId = nodeId;
        this.path = path;
        this.input = input;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getBytesWritten() {
        return output.toByteArray();
    }

    public PendingResult<GetInputStreamResult> getInputStream(GoogleApiClient client) {
        return new PendingResult<>(new GetInputStreamResult(new ByteArrayInputStream(input)));
    }

    public PendingResult<GetOutputStreamResult> getOutputStream(GoogleApiClient client) {
        return new PendingResult<>(new GetOutputStreamResult(output));
    }

    public static final class GetInputStreamResult extends LinkResult {
        private final InputStream inputStream;

        GetInputStreamResult(InputStream inputStream) {
            super(true);
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }

    public static final class GetOutputStreamResult extends LinkResult {
        private final OutputStream outputStream;

        GetOutputStreamResult(OutputStream outputStream) {
            super(true);
            this.outputStream = outputStream;
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }
    }
}
