package gov.velvetro.controls.service.acnet;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Flood implements AcnetReplyHandler {

    final int node;
    final AcnetConnection connection = AcnetConnection.open();
    final ByteBuffer buf;

    volatile int pCount;
    volatile long reqTime;

    public Flood(String n) throws AcnetStatusException {
        node = connection.getNode(n);
        buf = ByteBuffer.allocateDirect(16);
        pCount = 0;
        ping();
    }

    public void ping() {
        try {
            buf.clear();
            buf.putShort((short)0);
            reqTime = System.currentTimeMillis();
            connection.requestSingle(node, "ACNET", buf, 100, this);
        } catch(Exception e) {
            System.out.println("Error sending ping request");
            // A failed send ends the program, since no reply would come back to start the next
            // ping.
            System.exit(-1);
        }
    }

    /**
     * Each reply sends the next ping, so at most one request is outstanding at a time.
     */
    public void handle(final AcnetReply r) {
        pCount++;
        ping();
    }

    public static void main(String args[]) throws IOException,
                                                AcnetStatusException,
                                                InterruptedException {
        Flood f = new Flood(args[0]);
        while(true) {
            Thread.sleep(5000);
            // The count covers a 5-second window, so 500 counts prints 100 pings/second.
            System.out.println((f.pCount / 5) + " pings/second");
            f.pCount = 0;
        }
    }
}
