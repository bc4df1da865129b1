package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This interface implements a blocking queue mechanism, that is remove waits
 * for one or more inserts.
 *
 */

public interface BlockingQueue<E, R> extends Queue<E, R> {
    /**
     * Wakes any remove that is waiting; once stopped, remove no longer waits for inserts.
     */
    void stop();

    boolean isStopped();
}
