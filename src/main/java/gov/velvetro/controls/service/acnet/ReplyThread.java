package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

class ReplyThread extends Thread {

    final AcnetRequest request;
    final int replySize;

    boolean cancelled = false;

    public ReplyThread(AcnetRequest req) {
        this.request = req;
        this.replySize = 128;
        start();
    }

    @Override public void run() {
        ByteBuffer buf = ByteBuffer.allocateDirect(replySize);

        // Writes 64 shorts, 0 to 63, which exactly fill the 128-byte buffer.
        for(int k = 0; k < (replySize / 2); k++)
            buf.putShort((short)k);

        try {
            while(! cancelled) {
                // Rewinds to the full 128 bytes before each send so every reply carries the same
                // data.
                buf.position(0);
                buf.limit(replySize);
                request.sendReply(buf, 0);
            }
        } catch(AcnetStatusException e) {
            e.printStackTrace();
        }

        System.out.println(request.id() + " cancelled");
    }
}
