package gov.velvetro.controls.webapps.autotune.queue;

/**
 * This interface implements the basic queue.
 *
 */

public interface Queue<E, R> {
    /**
     * Insert request at end of queue
     *
     * @param e
     *            insert at end of queue, must never be null!
     * @return position of inserted element from head of the queue starting with
     *         1
     */

    int insert(E e);

    /**
     * Remove request at start of queue
     *
     * @return the element at the head of the queue
     */

    R remove();

    /**
     * Blocking wrappers use this to decide whether remove must wait.
     */
    boolean isEmpty();

    int length();

    /**
     * The implementations here empty the queue when producing the array.
     */
    Object[] toArray();

    <T> T[] toArray(T[] a);
}
