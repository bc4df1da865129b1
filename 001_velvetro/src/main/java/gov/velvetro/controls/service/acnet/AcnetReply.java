package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

public class AcnetReply extends AcnetPacket implements AcnetConstants {
    private final RequestId requestId;

    AcnetReply(AcnetConnection c, ByteBuffer bb) {
        super(c, bb);
        this.requestId = new RequestId(this.id);
    }

    /**
     * Builds a reply locally that has only a status, a header-sized length and an empty payload.
     */
    AcnetReply(AcnetConnection c, int buflen, RequestId requestId,
               int status) {
        super(c, ACNET_FLG_RPY, buflen, status, 0, 0, 0, 0,
                ACNET_HEADER_SIZE, ByteBuffer.allocate(0));
        this.requestId = requestId;
    }

    public boolean success() {
        return status == 0;
    }

    public final RequestId requestId() {
        return this.requestId;
    }

    /**
     * True when the more-to-come flag is clear, meaning no further replies follow for this
     * request.
     */
    public boolean last() {
        return (flags & ACNET_FLG_MLT) == 0;
    }

    /**
     * Hashes by request id, so all replies of one request land in the same bucket.
     */
    @Override
    public int hashCode() {
        return requestId.hashCode();
    }
}
