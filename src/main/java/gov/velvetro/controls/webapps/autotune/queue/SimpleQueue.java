/*
 * A first-in-first-out list where every method except the no-argument toArray locks the instance;
 * insert appends at the tail, remove takes the head, and toArray copies then empties the queue.
 */
package gov.velvetro.controls.webapps.autotune.queue;

import java.util.LinkedList;
import java.util.List;

/**
 * SimpleQueue implements a simple m:n queue.
 *
 */
public class SimpleQueue<E> implements Queue<E, E> {
    /**
     * The queue object
     */
    private final List<E> queue = new LinkedList<E>();

    @Override
    synchronized public int insert(E e) {
        queue.add(e);
        // The new size is the element's position from the head, counting from 1: a third element
        // returns 3.
        return queue.size();
    }

    @Override
    synchronized public E remove() {
        // Gives null on an empty queue instead of letting LinkedList throw.
        return queue.isEmpty() ? null : queue.remove(0);
    }

    @Override
    synchronized public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    synchronized public int length() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return this.toArray(new Object[0]);
    }

    @Override
    synchronized public <T> T[] toArray(T[] a) {
        Object[] result = queue.toArray(a);
        // Clearing under the same lock as the copy means no insert can be lost between the two.
        queue.clear();
        return (T[]) result;
    }
}
