package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This implementation of a BlockingQueue accepts multiple inserts and a single
 * remove. This implementation is thread safe for a single insert
 *
 * @param <E>
 *            Type of data contained in queue
 *
 */

public class SimpleBlockingQueue<E> extends MultiBlockingQueue<E, E> {


    /**
     * @param queue
     *            The underlying Queue to wrap
     */

    public SimpleBlockingQueue(Queue<E, E> queue) {
        // Fixes R to E, so remove hands back single elements; waiting and stop come from
        // MultiBlockingQueue.
        super(queue);
    }

}
