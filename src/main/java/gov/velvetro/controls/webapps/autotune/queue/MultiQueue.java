package gov.velvetro.controls.webapps.autotune.queue;

import java.lang.reflect.Array;

/**
 * This class implements a wrapper around SimpleQueue that collects multiple
 * inserts until a remove is called. Keep in mind that this behaves as if there
 * is one remove. If there are multiple remove threads, data will be lost.
 *
 */
public class MultiQueue<E> implements Queue<E, E[]> {
    /**
     * underlying non-blocking queue
     */
    private final SimpleQueue<E> queue = new SimpleQueue<>();
    /**
     * array with which to create T[]
     */
    private final Object array;

    /**
     * The class has to keep track of the implementing class
     *
     * @param e
     *            A genuine implementing instance
     */

    public MultiQueue(E e) {
        // Zero-length array of e's runtime class, so remove returns a correctly typed E[]; e must
        // not be null.
        array = Array.newInstance(e.getClass(), 0);
    }

    @Override
    synchronized public int insert(E request) {
        queue.insert(request);
        // Length after insert, which is this element's position from the head.
        return queue.length();
    }

    @Override
    synchronized public E[] remove() {
        // Returns every queued element at once, since toArray empties the queue; null when empty.
        return queue.isEmpty() ? null : queue.toArray((E[]) array);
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
        return queue.toArray();
    }

    @Override
    synchronized public <T> T[] toArray(T[] a) {
        return queue.toArray(a);
    }
}
