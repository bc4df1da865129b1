package gov.velvetro.controls.applications.syndi.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**************************************************************************
 * A buffer that can store recently used objects to enable
 * back and forward navigation through the elements.
 *
 **************************************************************************
 */
public class HistoryBuffer<T> {
    /**
     * Used by the no-argument constructor. Capacity is the most entries kept before the oldest is
     * dropped.
     */
    private static final int DEFAULT_CAPACITY = 32;

    private final Object[] items;
    private final List<HistoryListener> listeners
            = new CopyOnWriteArrayList<HistoryListener>();

    /**
     * index is the current slot, and -1 means empty. length counts the filled slots, so 0 <=
     * index+1 <= length <= capacity.
     */
    private int index = -1;
    private int length = 0;

    /**********************************************************************
     * Create new, history buffer.
     **********************************************************************
     */
    public HistoryBuffer() {
        this(DEFAULT_CAPACITY);
    }

    /***************************************************************************
     *
     * Create new, history buffer with a specified capacity.
     *
     * @param capacity  history buffer size
     ***************************************************************************
     */
    public HistoryBuffer(int capacity) {
        // Zero is accepted, and negative values are rejected here.
        if (capacity < 0) {
            throw new IllegalArgumentException();
        }

        this.items = new Object[capacity];
    }

    /***************************************************************************
     *
     * Pushes an item into the current history stack and advances the current stack
     * position. Any items after the current position are forgotten.
     * If this queue overflows, the first item (the oldest one) will be discarded.
     *
     * @param item a new object
     ***************************************************************************
     */
    public synchronized void push(T item) {
        // The check is by reference, not equals(). Pushing the current object again changes
        // nothing and fires no events.
        if (item == getCurrent()) {
            return;
        }

        // The flags are captured first so that listeners hear only about real changes.
        boolean canMoveBackward = canMoveBackward();
        boolean canMoveForward = canMoveForward();
        // The current item is in the last slot. Everything shifts left by one and the oldest item
        // is dropped. With capacity 3 holding A,B,C at index 2, pushing D leaves B,C,D at index 2.
        if (index + 1 == items.length) {
            System.arraycopy(items, 1, items, 0, length - 1);
            index--;
            length--;
        }

        items[++index] = item;

        // Entries after the new item are the old forward history. They are cleared so that they
        // can be garbage collected.
        for (int i = index + 1; i < length; i++) {
            items[i] = null;
        }

        // length is cut to the new item, so forward navigation is always unavailable after a push.
        length = index + 1;

        if (canMoveBackward != canMoveBackward()) {
            fireCanMoveBackwardChanged(!canMoveBackward);
        }

        if (canMoveForward != canMoveForward()) {
            fireCanMoveForwardChanged(!canMoveForward);
        }
    }

    /***************************************************************************
     *
     * Returns the current item.
     *
     * @return  the current item
     ***************************************************************************
     */
    @SuppressWarnings("unchecked")
    public synchronized T getCurrent() {
        // Returns null when the buffer is empty or after clear().
        if (index == -1) {
            return null;
        }

        return (T)items[index];
    }

    /***************************************************************************
     *
     * Returns true if the current stack position can be moved backwards.
     *
     * @return  true if the current stack position can be moved backwards
     ***************************************************************************
     */
    public boolean canMoveBackward() {
        // These flag checks are not synchronized. Read outside a lock they may be stale.
        return index > 0;
    }

    /***************************************************************************
     *
     * Move one step backward in the item stack.
     *
     * @return  a reference to the new current item
     ***************************************************************************
     */
    @SuppressWarnings("unchecked")
    public synchronized T moveBackward() {
        if (!canMoveBackward()) {
            // A null return means there was nothing to move to. The position is unchanged and no
            // events fire.
            return null;
        }

        boolean canMoveForward = canMoveForward();
        Object item = items[--index];

        // Backward can only turn off here, and forward can only turn on.
        if (!canMoveBackward()) {
            fireCanMoveBackwardChanged(false);
        }

        if (canMoveForward != canMoveForward()) {
            fireCanMoveForwardChanged(!canMoveForward);
        }

        return (T)item;
    }

    /***************************************************************************
     *
     * Returns true if the current stack position can be moved forward.
     *
     * @return true if the current stack position can be moved forward
     ***************************************************************************
     */
    public boolean canMoveForward() {
        return index + 1 < length;
    }

    /***************************************************************************
     *
     * Move one step forward in the item stack.
     *
     * @return  a reference to the new current item
     ***************************************************************************
     */
    @SuppressWarnings("unchecked")
    public synchronized T moveForward() {
        if (!canMoveForward()) {
            return null;
        }

        boolean canMoveBackward = canMoveBackward();
        Object item = items[++index];

        // Forward can only turn off here, and backward can only turn on.
        if (!canMoveForward()) {
            fireCanMoveForwardChanged(false);
        }

        if (canMoveBackward != canMoveBackward()) {
            fireCanMoveBackwardChanged(!canMoveBackward);
        }

        return (T)item;
    }

    /***********************************************************************
     *
     * Clear the contents of this stack.
     ***********************************************************************
     */
    public synchronized void clear() {
        // Listeners are not notified here, even though both navigation flags may change.
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }

        index = -1;
        length = 0;
    }

    /***********************************************************************
     * Register a history listener.
     *
     * @param listener  A history listener.
     ***********************************************************************
     */
    public void addHistoryListener(HistoryListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        // Listeners are notified on the thread that changed the buffer, while its lock is held.
        listeners.add(listener);
    }

    /***********************************************************************
     * Unregister a history listener.
     *
     * @param listener  A history listener.
     ***********************************************************************
     */
    public void removeHistoryListener(HistoryListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.remove(listener);
    }

    /***********************************************************************
     * Notify listeners that backward navigation is available/disabled.
     *
     * @param canMove   backward navigation is available/disabled
     ***********************************************************************
     */
    private void fireCanMoveBackwardChanged(boolean canMove) {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
        // during notification.
        for (HistoryListener listener : listeners) {
            listener.canMoveBackwardChanged(canMove);
        }
    }

    /***********************************************************************
     * Notify listeners that forward navigation is available/disabled.
     *
     * @param canMove   forward navigation is available/disabled
     ***********************************************************************
     */
    private void fireCanMoveForwardChanged(boolean canMove) {
        for (HistoryListener listener : listeners) {
            listener.canMoveForwardChanged(canMove);
        }
    }

}
