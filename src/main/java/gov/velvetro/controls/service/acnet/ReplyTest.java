package gov.velvetro.controls.service.acnet;

import java.io.IOException;
import java.util.HashMap;

public class ReplyTest implements AcnetRequestHandler {

    final HashMap<Integer, ReplyThread> replyThreads =
            new HashMap<Integer, ReplyThread>();

    final AcnetConnection connection;

    public ReplyTest() throws AcnetStatusException {
        connection = AcnetConnection.open("BLAST");
        connection.handleRequests(this);
    }

    public void handle(AcnetRequest r) {
        System.out.println("Starting replier for request " + r.id());
        // Keyed by request id so that a later cancel carrying the same id finds its thread.
        replyThreads.put(r.id(), new ReplyThread(r));
    }

    public void handle(AcnetCancel c) {
        ReplyThread t = replyThreads.remove(c.id());
        if(t != null) {
            // This only sets a flag, so the thread stops after the reply it is currently sending.
            t.cancelled = true;
        }
    }

    public static void main(String args[]) throws IOException,
                                                  AcnetStatusException,
                                                  InterruptedException {
        final ReplyTest t = new ReplyTest();

        // Blocks main indefinitely while the connection's handlers answer requests.
        synchronized(t.getClass()) {
            t.getClass().wait();
        }
    }
}
