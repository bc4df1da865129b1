/*
 * Wraps a dispatch queue that hands broadcast messages, each a Hashtable, to a Visitor. Producers
 * call insertMessage, and the queue's dispatcher calls back into dispatchMessage, which runs the
 * visitor. The constructor passes the timeout and the initial Hashtable to the TimedBlockingQueue
 * beneath the dispatcher. stop shuts the queue down when the owner is finished.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.webapps.autotune.queue.DispatchQueue;
import gov.velvetro.controls.webapps.autotune.queue.SimpleQueue;
import gov.velvetro.controls.webapps.autotune.queue.TimedBlockingQueue;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BroadcastMessageQueue {
    private final Logger logger;

    private final Visitor visitor;

    private final DispatchQueue<Hashtable<String, Object>> queue;

    public BroadcastMessageQueue(Logger logger, Visitor visitor, Hashtable<String, Object> initial, int timeout) {
        this.logger = logger;
        this.visitor = visitor;
        this.queue = new DispatchQueue<Hashtable<String,Object>>(
            new TimedBlockingQueue<Hashtable<String, Object>>(
                new SimpleQueue<Hashtable<String, Object>>(), timeout, initial),
            new DispatchQueue.Dispatcher<Hashtable<String,Object>>() {
                @Override
                public void dispatch(Hashtable<String, Object> message) {
                    dispatchMessage(message);
                }
            }, "Servlet broadcast queue");
        logger.info("Servlet broadcast queue initializing");
    }

    public void insertMessage(Hashtable<String, Object> message) {
        queue.insert(message);
    }

    /**
     * Runs from the DispatchQueue's dispatcher callback, not from the caller of insertMessage.
     * Catching RuntimeException here keeps visitor failures from reaching DispatchQueue; they are
     * logged at SEVERE instead.
     */
    private void dispatchMessage(Hashtable<String, Object> message) {
        try {
            visitor.visit(message);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error dispatching message", e);
        }
    }

    public void stop() {
        logger.info("Servlet broadcast queue finalizing");
        queue.stop();
        logger.info("Servlet broadcast queue finalized");
    }

    /**
     * Receives each dequeued message. Implementations need not catch RuntimeException, because
     * dispatchMessage logs it.
     */
    public static interface Visitor {
        public void visit(Hashtable<String, Object> message);
    }
}
