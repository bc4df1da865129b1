package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This class implements a blocking queue with an downstream timeout that makes
 * a best effort to return a default value if remove is not completed in the
 * timeout period.
 *
 * @param <E>
 *            Type of data contained in queue
 */

public class TimedBlockingQueue<E> extends SimpleBlockingQueue<E> {
    private final long timeout;
    private final E def;

    /**
     * Constructor of a Queue backed by a Timed Blocking thread.
     *
     * @param queue
     *            The queue to add the effect of the timeout
     * @param timeout
     *            The timeout limit in milliseconds
     * @param def
     *            The default value to use when the timeout occurs. Can be null.
     */

    public TimedBlockingQueue(Queue<E, E> queue, long timeout, E def) {
        super(queue);
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout value must be positive");
        }
        this.timeout = timeout;
        this.def = def;
    }

    @Override
    synchronized public E remove() {
        long start = System.currentTimeMillis();
        long remaining = timeout;
        // remaining > 0 keeps wait from receiving 0, which would wait with no limit.
        while ((!isStopped()) && queue.isEmpty() && (remaining > 0)) {
            try {
                // Bounded wait; insert's notifyAll or stop can end it early.
                wait(remaining);
            } catch (InterruptedException ignored) {
            }
            remaining = timeout - (System.currentTimeMillis() - start);
        }
        // Unlike the parent, a stopped queue still hands out queued elements; def is returned only
        // when empty, whether after a timeout or a stop.
        return queue.isEmpty() ? def : queue.remove();
    }
}
