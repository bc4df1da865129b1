/*
 * Adapts a MultiDispatchQueue into a queue of Hashtable messages. The MultiDispatchQueue is built
 * over a MultiBlockingQueue wrapping a MultiQueue, and its dispatcher hands arrays of messages to
 * a Callback. insertMessage forwards a message and returns the queue's int result, and stop shuts
 * the queue down.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.webapps.autotune.queue.MultiBlockingQueue;
import gov.velvetro.controls.webapps.autotune.queue.MultiDispatchQueue;
import gov.velvetro.controls.webapps.autotune.queue.MultiQueue;

import java.util.Hashtable;

public class ClientQueue {

    private final Callback callback;
    private final MultiDispatchQueue<Hashtable<String, Object>, Hashtable<String, Object>[]> queue;

    public ClientQueue(Callback callback, String name) {
        this.callback = callback;
        queue =
            new MultiDispatchQueue<Hashtable<String, Object>, Hashtable<String,Object>[]>(
                new MultiBlockingQueue<>(
                    new MultiQueue<>(new Hashtable<>())),
                new MultiDispatchQueue.Dispatcher<Hashtable<String, Object>[]>() {
                    @Override
                    public void dispatch(Hashtable<String, Object>[] messages) {
                        dispatchMessage(messages);
                    }
                }, name);
    }

    public void stop() {
        queue.stop();
    }

    public int insertMessage(Hashtable<String, Object> message) {
        return queue.insert(message);
    }

    /**
     * RuntimeExceptions from the callback are printed to standard error rather than propagated
     * into the dispatcher.
     */
    private void dispatchMessage(Hashtable<String, Object>[] messages) {
        try {
            callback.dispatch(messages);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives each batch the dispatcher delivers, as an array.
     */
    public static interface Callback {
        public void dispatch(Hashtable<String, Object>[] messages);
    }
}
