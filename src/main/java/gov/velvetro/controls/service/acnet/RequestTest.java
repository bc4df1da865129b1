package gov.velvetro.controls.service.acnet;

import java.io.IOException;
import java.nio.ByteBuffer;

public class RequestTest implements AcnetReplyHandler {
    final AcnetConnection connection;
    final ByteBuffer buf;
    final int node;
    AcnetRequestContext context = null;

    public RequestTest(String n) throws AcnetStatusException {
        connection = AcnetConnection.open("JNKMAN", "DCE46");
        node = connection.getNode(n);
        final int payload = 10;
        buf = ByteBuffer.allocateDirect(payload);
        sendRequest();
    }

    public void sendRequest() {
        try {
            buf.clear();
            for(int k = 0; k < 10; k++)
                buf.put((byte)0);
            // Sets limit to the 10 bytes written and position to 0, so the whole payload is sent.
            buf.flip();
            context = connection.requestMultiple(node, "BLAST", buf, 2000, this);
        } catch(Exception e) {
            System.out.println("Error sending request - " + e);
        }
    }

    /**
     * Replies are accepted and dropped.
     */
    public void handle(final AcnetReply r) {
    }

    public static void main(String args[]) throws IOException,
                                                AcnetStatusException,
                                                InterruptedException {
        final RequestTest t = new RequestTest(args[0]);

        synchronized(t.getClass()) {
            t.getClass().wait();
        }
    }
}
