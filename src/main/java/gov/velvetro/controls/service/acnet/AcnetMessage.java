package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

public class AcnetMessage extends AcnetPacket {
    AcnetMessage(AcnetConnection conn, ByteBuffer buf) {
        super(conn, buf);
    }

    /**
     * Unsolicited messages carry no status, so this is always zero.
     */
    @Override
    public final int status() {
        return 0;
    }
}
