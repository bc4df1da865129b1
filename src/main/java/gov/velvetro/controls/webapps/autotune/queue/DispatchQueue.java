package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This class implements a thread per queue such that insert returns immediately
 * and the dispatcher.dispatch(request) is called in a thread that calls
 * queue.remove, which is expected to block until there are elements in the
 * queue. Each insert wakes one remove and "length()" indicates the number of
 * "buffered" inserts. All exceptions must be caught, logged and steps taken to
 * correct failures. Termination of the queue is indicated by Queue.remove
 * returning null. The existing queue can only be terminated.
 *
 */

public class DispatchQueue<E> extends MultiDispatchQueue<E, E> {
    /**
     * Create a thread that dispatches requests from the queue. This class
     * ensures that only one thread loop is running simultaneously
     *
     * @param queue
     *            the queue to dispatch from
     * @param dispatcher
     *            The method that processes the request
     * @param name
     *            The name associated with this Dispatch, cannot be null
     */
    public DispatchQueue(BlockingQueue<E, E> queue, Dispatcher<E> dispatcher, String name) {
        // Same engine with R equal to E, so each removed element is dispatched on its own rather
        // than as a batch; the thread starts inside this constructor.
        super(queue, dispatcher, name);
    }

    /**
     * Interface for queue dispatching of single elements.
     *
     */
    public interface Dispatcher<E> extends MultiDispatchQueue.Dispatcher<E> {
    }
}
