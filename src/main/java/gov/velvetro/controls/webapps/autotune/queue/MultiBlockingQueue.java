package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This implementation of a BlockingQueue accepts multiple inserts and a single
 * remove. This implementation is thread safe for a single insert
 */

public class MultiBlockingQueue<E, R> implements BlockingQueue<E, R> {
    /**
     * The queue to wrap with a blocking queue
     */
    final protected Queue<E, R> queue;
    /**
     * When true, remove() should return null
     */
    private boolean stop = false;

    /**
     * @param queue
     *            The underlying Queue to wrap
     */

    public MultiBlockingQueue(Queue<E, R> queue) {
        this.queue = queue;
    }

    @Override
    synchronized public int insert(E e) {
        // notifyAll rather than notify makes every waiting remove recheck isEmpty; holding the
        // lock means none proceeds before the insert below completes.
        notifyAll(); // we do not assume length()==1
        return queue.insert(e);
    }

    @Override
    synchronized public R remove() {
        while ((!isStopped()) && queue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        // After stop, null is returned even if elements remain; they stay queued for toArray.
        return stop ? null : queue.remove();
    }

    @Override
    synchronized public void stop() {
        stop = true;
        notifyAll();
    }

    @Override
    synchronized public boolean isStopped() {
        return stop;
    }

    @Override
    synchronized public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    synchronized public int length() {
        return queue.length();
    }

    @Override
    public Object[] toArray() {
        return this.toArray(new Object[0]);
    }

    @Override
    synchronized public <T> T[] toArray(T[] a) {
        if (!this.isStopped()) {
            // Stopping first makes remove return null, so elements drained below are not also
            // handed to a remover.
            stop(); // protect toArray from insert after emptying queue
        }
        return queue.toArray(a);
    }
}
