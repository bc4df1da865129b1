package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

public class AcnetCancel extends AcnetPacket
{
    /**
     * Field initializers run after the super constructor, so this reads the inherited status field
     * rather than status(), which returns 0 here.
     */
    final ReplyId replyId = new ReplyId(status);

    AcnetCancel(AcnetConnection connection, ByteBuffer buffer)
    {
        super(connection, buffer);
    }

    /**
     * Get the status field.
     *
     * For cancel packets, always returns 0.
     *
     * @return status field
     */
    public final int status()
    {
        return 0;
    }

    /**
     * Returns the hash code of this cancel packet (the hash value of it correlated ReplyId).
     * @return hash code of cancel packet
     */
    public final int hashCode()
    {
        // This uses the reply id's hash, so cancels for one reply hash alike.
        return replyId.hashCode();
    }

    public final ReplyId replyId()
    {
        return replyId;
    }
}
