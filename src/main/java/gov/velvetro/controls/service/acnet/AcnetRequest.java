package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

/**
 * A request that reached our task. Replies go back through the connection under its reply id; a
 * single-reply request takes one reply, a multiple-reply one takes replies until the last.
 */
public class AcnetRequest extends AcnetPacket {
    final ReplyId replyId;

    AcnetRequest(AcnetConnection c, ByteBuffer buf) {
        super(c, buf);
        replyId = new ReplyId(id);
    }

    public final ReplyId replyId() {
        return replyId;
    }

    public boolean multipleReply() {
        return (flags & ACNET_FLG_MLT) != 0;
    }

    public void sendReply(ByteBuffer buf, int status, boolean last) throws AcnetStatusException {
        connection.sendReply(replyId, buf, status, last || !multipleReply());
    }

    public void sendReply(ByteBuffer buf, int status) throws AcnetStatusException {
        sendReply(buf, status, false);
    }

    public void sendLastReply(ByteBuffer buf, int status) throws AcnetStatusException {
        sendReply(buf, status, true);
    }

    public void sendStatus(int status) throws AcnetStatusException {
        sendReply(null, status, false);
    }

    public void sendLastStatus(int status) throws AcnetStatusException {
        sendReply(null, status, true);
    }
}
