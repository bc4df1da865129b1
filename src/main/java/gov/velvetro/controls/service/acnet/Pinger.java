package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

class Pinger extends Thread implements AcnetReplyHandler {
    final AcnetConnection c;
    final String n;
    final ByteBuffer buf;
    double startTime;

    Pinger(AcnetConnection c, String n) {
        this.c = c;
        this.n = n;
        buf = ByteBuffer.allocateDirect(16);

        // The thread starts inside the constructor, so every field must already be set above this
        // line.
        start();
    }

    @Override public void handle(final AcnetReply r) {
        if(r.status == 0) {
            // Converts nanoseconds to milliseconds, so 2,500,000 ns prints as 2.500ms.
            double et = (System.nanoTime() - startTime) * 1.0d/1000000;
            System.out.printf("ACNET ping: %-6s %.3fms\n", n, et);
        } else if(r.status == -1535) { // request timed out
            System.out.printf("ACNET ping: %-6s timed out\n", n);
        } else {
            System.out.printf("ACNET ping: error 0x%x\n", r.status);
        }
    }

    @Override public void run() {
        try {
            while(true) {
                startTime = System.nanoTime();
                buf.clear();
                buf.putShort((short)0);
                c.requestSingle(n, "ACNET", buf, 1000, this);
                Thread.sleep(1000);
            }
        } catch(Exception e) {}
    }
}
