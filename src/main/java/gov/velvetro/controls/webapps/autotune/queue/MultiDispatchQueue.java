package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This class implements a thread per queue such that insert returns immediately
 * and the dispatcher.dispatch(request) is called in a thread that calls
 * queue.remove, which is expected to block until there are elements in the
 * queue. Each insert wakes one remove. All exceptions must be caught, logged
 * and steps taken to correct failures. Termination of the queue is indicated by
 * Queue.remove returning null.
 *
 */

public class MultiDispatchQueue<E, R> {
    private final BlockingQueue<E, R> queue;
    private final Thread thread;

    /**
     * Interface for queue dispatching.
     *
     */
    public interface Dispatcher<E> {
        /**
         * Dispatch a single queue element
         *
         * @param task
         *            the elements that signaled the queue
         */

        void dispatch(E task);
    }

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
    public MultiDispatchQueue(BlockingQueue<E, R> queue, final Dispatcher<R> dispatcher, final String name) {
        this.queue = queue;
        thread = new Thread(new Runnable() {
            public void run() { // This loop is permanent until the queue is
                                // stopped
                try {
                    dispatch(dispatcher);
                } catch (RuntimeException e) {
                    // Dispatch exceptions are caught per element, so only failures from the queue
                    // itself reach here, and the thread then ends.
                    System.out.println("MultiDispatchQueue " + name + " loop terminating unexpectedly: " + e);
                    e.printStackTrace();
                }
            }
        }, "MultiDispatchQueue: " + name);
        // Non-daemon, so the JVM keeps running until stop ends this loop.
        thread.setDaemon(false);
        thread.start();
    }

    /**
     * MultiDispatchQueue Dispatcher engine code
     *
     * @param dispatcher
     *            Invoked to dispatch queue
     */

    private void dispatch(Dispatcher<R> dispatcher) {
        // Exits only when isStopped is true, checked after each remove returns.
        do {
            R r = queue.remove();
            // Null means stopped, or a timed queue's null default; it is skipped and the loop
            // condition decides whether to continue.
            if (r != null) {
                try {
                    dispatcher.dispatch(r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } while (!queue.isStopped());
    }

    /**
     * Pass through to Queue insert
     *
     * @see gov.velvetro.controls.webapps.autotune.queue.Queue#insert(java.lang.Object)
     * @param e
     *            queue element
     * @return position of inserted element from head of the queue starting with
     *         1
     */

    public int insert(E e) {
        return queue.insert(e);
    }

    /**
     * Permanently stops further dispatching on this queue. Queued and
     * remove requests still operational.
     */

    public void stop() {
        queue.stop();
        // A dispatcher calling stop from the dispatch thread would otherwise join itself and never
        // return.
        if (Thread.currentThread() != thread) {
            do { // wait until the dispatch thread has finished
                try {
                    // Interrupts are ignored; joining repeats until the thread is dead.
                    thread.join();
                } catch (InterruptedException ignored) {
                }
            } while (thread.isAlive());
        }
    }

    /**
     * @return number of elements waiting dispatch for this queue
     */

    public int length() {
        return queue.length();
    }

    public Object[] toArray() {
        // Goes straight to the queue's toArray, without stopping or joining the dispatch thread
        // here.
        return queue.toArray(new Object[0]);
    }

    synchronized public <T> T[] toArray(T[] a) { // leave T[] to load appropriate toArray
        // Stops and joins the dispatch thread first, so no remove takes elements during the drain.
        this.stop(); // protect toArray from insert after emptying queue
        return queue.toArray(a);
    }
}
